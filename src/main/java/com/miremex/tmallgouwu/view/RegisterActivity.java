/*
 * Collects a username, password, email and nickname, rejects the form if any of them is blank, and
 * sends it through AppDataHelper.register while a progress dialog shows. The handler closes the
 * dialog. On success it stores the credentials via LoginActivity.storeLogin and closes the screen;
 * otherwise it maps the server's reason string to a toast.
 */
package com.miremex.tmallgouwu.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.miremex.library.AppDataHelper;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.UserDataUtil;
import com.miremex.library.widget.MyProgressDialog;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册界面: a new account is logged in at once, stored as after a login.
 */
public class RegisterActivity extends BackBnBaseActivity {
	private EditText username_et, password_et, email_et, nickname_et;
	private MyProgressDialog pgdialog;
	private AppDataHelper appdatahelper;
	private UserDataUtil userdata;
	/**
	 * Held as fields because the handler needs them after the asynchronous reply, to store the
	 * login.
	 */
	private String userName, password;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pgdialog != null && pgdialog.isShowing()) {
				pgdialog.dismiss();
			}
			switch (msg.what) {
			case StaticDataUtil.REGISTERSUCCESS:// 注册成功, AppDataHelper has stored the profile
				// Uses the values captured when the form was sent, not the current text of the
				// fields.
				LoginActivity.storeLogin(userdata, userName, password);
				UIHelper.ToastMessage(getApplicationContext(), "注册成功");
				finish();
				break;
			case StaticDataUtil.REGISTERFAILED:
				// A null or unknown reason fails every equals check and gets the generic failure
				// toast; the network-failure text is shown as sent.
				String reason = (String) msg.obj;
				if ("UserNameExist".equals(reason))
					UIHelper.ToastMessage(getApplicationContext(), "用户名已被注册");
				else if ("EmailExist".equals(reason))
					UIHelper.ToastMessage(getApplicationContext(), "邮箱已被注册");
				else if ("NicknameExist".equals(reason))
					UIHelper.ToastMessage(getApplicationContext(), "昵称已被注册");
				else if (StaticDataUtil.WANGLUOBUGEILI.equals(reason))
					UIHelper.ToastMessage(getApplicationContext(), reason);
				else
					UIHelper.ToastMessage(getApplicationContext(), "注册失败，请稍后再试");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.main_register);
		setTitle("注册");
		appdatahelper = AppDataHelper.getAppDataHelper(getApplicationContext());
		userdata = new UserDataUtil(getApplicationContext());
		username_et = (EditText) findViewById(R.id.username_et_register);
		password_et = (EditText) findViewById(R.id.password_et_register);
		email_et = (EditText) findViewById(R.id.email_et_register);
		nickname_et = (EditText) findViewById(R.id.nickname_et_register);
		findViewById(R.id.submit_bn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userName = username_et.getText().toString().trim();
				// Not trimmed, so leading or trailing spaces stay part of the password; only a
				// fully empty password is rejected.
				password = password_et.getText().toString();
				String email = email_et.getText().toString().trim();
				String nickname = nickname_et.getText().toString().trim();
				if ("".equals(userName) || "".equals(password) || "".equals(email) || "".equals(nickname)) {
					UIHelper.ToastMessage(getApplicationContext(), "请填写完整的注册信息");
				} else {
					pgdialog = new MyProgressDialog(RegisterActivity.this, "正在注册...");
					pgdialog.show();
					// The dialog shown above is closed by the handler whatever code comes back.
					appdatahelper.register(userName, password, email, nickname, handler);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
