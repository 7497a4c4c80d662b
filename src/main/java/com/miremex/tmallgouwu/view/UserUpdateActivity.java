/*
 * Collects a nickname and email, checks both locally, then sends them with the username from the
 * launching intent to AppDataHelper.UserUpdate along with this screen's Handler. The Handler gets
 * the result code, closes the progress dialog, and on success marks the user logged in, sets the
 * QQ or Weibo flag from the intent's platform value, and finishes; other codes show a toast.
 */
package com.miremex.tmallgouwu.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.miremex.library.AppDataHelper;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.UserDataUtil;
import com.miremex.library.widget.MyProgressDialog;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.util.UIHelper;

/**
 * 完善资料
 */
public class UserUpdateActivity extends BackBnBaseActivity {
	private EditText nickname, email;
	private Button submitbn;

	private MyProgressDialog pgdialog;

	private AppDataHelper appdatahelper;

	private UserDataUtil userdata;
	private String username;
	private String platform;

	/**
	 * Built without a Looper, so it is tied to the thread that creates the activity (the UI
	 * thread), and UI calls in handleMessage are allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The null check covers a result arriving when no dialog was ever created.
			if (pgdialog != null && pgdialog.isShowing()) {
				pgdialog.dismiss();
			}
			switch (msg.what) {
			case StaticDataUtil.USERUPDATESUCCESS:
				userdata.setLoginState(true);
				// Needs a platform extra in the intent, since equals is called on it; values other
				// than these two only set the login state.
				if (platform.equals("QQ")) {
					userdata.setIsQQLogin(true);
				} else if (platform.equals("SINAWEIBO")) {
					userdata.setIsWeiboLogin(true);
				}

				UserUpdateActivity.this.finish();
				break;
			case StaticDataUtil.USERUPDATEFAILD:
				UIHelper.ToastMessage(getApplicationContext(), "貌似网络不给力");
				break;
			case StaticDataUtil.USERUPDATETIMEOUT:
				UIHelper.ToastMessage(getApplicationContext(), "貌似网络不给力");
				break;
			case StaticDataUtil.USERUPDATENICKNAMEEXIST:
				UIHelper.ToastMessage(getApplicationContext(), "昵称已被注册");
				break;
			case StaticDataUtil.USERUPDATEEMAILEXIST:
				UIHelper.ToastMessage(getApplicationContext(), "邮箱已被注册");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.main_userupdate);
		setTitle("完善资料");
		appdatahelper = AppDataHelper.getAppDataHelper(getApplicationContext());
		username = getIntent().getStringExtra("username");
		platform = getIntent().getStringExtra("platform");
		userdata = new UserDataUtil(getApplicationContext());
		initViewID();
		setListener();
	}

	private void initViewID() {
		nickname = (EditText) findViewById(R.id.nickname_et_userupdate);
		email = (EditText) findViewById(R.id.email_et_userupdate);
		submitbn = (Button) findViewById(R.id.submit_bn_userupdate);
	}

	private void setListener() {
		submitbn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nicknamevalue = nickname.getEditableText()
						.toString();
				String emailvalue = email.getEditableText().toString();

				// 昵称：2-16位字母、数字、下划线或汉字
				if (!nicknamevalue
						.matches("^[a-zA-Z\\d_\\u4e00-\\u9fa5]{2,16}$")) {// 判断昵称字符串是否正确
					UIHelper.ToastMessage(getApplicationContext(), "昵称格式不正确");
				} else if (!emailvalue.matches("^[0-9a-z][a-z0-9\\._-]{1,}@[a-z0-9-]{1,}[a-z0-9]\\.[a-z\\.]{1,}[a-z]$")) {
					UIHelper.ToastMessage(getApplicationContext(), "邮箱格式不正确");
				} else {
					// The dialog is shown before the request so the Handler has one to dismiss.
					showPGDialog();
					appdatahelper.UserUpdate(username, nicknamevalue,
							emailvalue, handler);
				}
			}
		});
	}

	private void showPGDialog() {
		// Each submit builds a new dialog, and pgdialog then refers only to the latest one.
		pgdialog = new MyProgressDialog(this, "登录中...");
		pgdialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
