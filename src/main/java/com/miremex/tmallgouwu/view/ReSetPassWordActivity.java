/*
 * Collects a username or email, asks AppDataHelper to send a password-reset mail, and reacts to
 * the result that the helper reports through the handler. On success it opens
 * ReSetPassWordEmailActivity, passing the String in msg.obj as the "email" extra, and finishes. On
 * a failure or a timeout it shows a toast and relabels the button so the user can try again.
 */
package com.miremex.tmallgouwu.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.miremex.library.AppDataHelper;
import com.miremex.library.StaticDataUtil;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 忘记密码界面
 *
 */
public class ReSetPassWordActivity extends BackBnBaseActivity {
	private EditText email_et;
	private Button submit_bn;
	private AppDataHelper appdataHelper;
	/**
	 * The handler is created with the activity, so it is bound to the main thread and can touch
	 * the views. Every branch first hides the progress dialog that SendEmail opened.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case StaticDataUtil.RESETPASSWORDEMAILSENDSUCCESS:
				UIHelper.hidePGDialog();
				Intent intentFindPw = new Intent(ReSetPassWordActivity.this,ReSetPassWordEmailActivity.class);
				// The key "email" must match the one ReSetPassWordEmailActivity reads in its
				// onCreate.
				intentFindPw.putExtra("email",(String) msg.obj);
				startActivity(intentFindPw);
				// Finishing here means that pressing back on the next screen skips this form.
				finish();
				break;
			case StaticDataUtil.RESETPASSWORDEMAILSENDFAILD:
				UIHelper.hidePGDialog();
				UIHelper.showToast(getApplicationContext(), "未能找到用户", Toast.LENGTH_LONG);
				submit_bn.setText("重新发送");
				break;
			case StaticDataUtil.RESETPASSWORDEMAILSENDTIMEOUT:
				UIHelper.hidePGDialog();
				UIHelper.showToast(getApplicationContext(), "貌似网络不给力", Toast.LENGTH_LONG);
				submit_bn.setText("重新发送");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.main_findpassword);
		setTitle("重置密码");
		appdataHelper = AppDataHelper.getAppDataHelper(getApplicationContext());
		email_et = (EditText) findViewById(R.id.emailorusername_et);
		submit_bn = (Button) findViewById(R.id.submit_findpassword);
		submit_bn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears any dialog left from an earlier attempt, so SendEmail never stacks a
				// second one.
				UIHelper.hidePGDialog();
				SendEmail();
			}
		});
	}

	/**
	 * 发送邮件
	 */
	private void SendEmail() {
		String content = email_et.getText().toString();
		// Whitespace-only input is rejected, but the untrimmed text is what gets sent.
		if ("".equals(content.trim())) {
			UIHelper.showToast(getApplicationContext(), "请输入用户名或邮箱",
					Toast.LENGTH_LONG);
		} else {
			submit_bn.setText("正在发送");
			UIHelper.showPGDialog(this);
			appdataHelper.resetPassWord(content, handler);
		}

	}
	/**
	 * 打点
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng onResume and onPause calls must be paired so that page sessions are counted.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
