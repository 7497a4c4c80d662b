/*
 * Signs the user in, either with a name and password or through a QQ or Weibo authorisation whose
 * uid is then sent to the site's OAuthLogin. Both paths go through AppDataHelper, which reports
 * back to handler with a message code. handler closes the progress dialog and, on success, writes
 * the login into UserDataUtil and closes the screen. userName, password and platform are set
 * before a request starts and are read when its result arrives.
 */
package com.miremex.tmallgouwu.view;

import android.content.Intent;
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
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 登录界面: account login, or QQ / Weibo sign-in followed by the site's OAuthLogin.
 * Leaves behind what CenterFragment's re-login reads from UserDataUtil.
 */
public class LoginActivity extends BackBnBaseActivity implements View.OnClickListener {
	private EditText username_et, password_et;
	private MyProgressDialog pgdialog;
	private AppDataHelper appdatahelper;
	private UserDataUtil userdata;
	private String userName, password;
	/**
	 * StaticDataUtil.QQ or SINAWEIBO during a third-party sign-in.
	 */
	private String platform;

	/**
	 * Created during construction on the main thread, so results are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every result closes the dialog, failures included, so a failed attempt can be
			// retried.
			if (pgdialog != null && pgdialog.isShowing()) {
				pgdialog.dismiss();
			}
			switch (msg.what) {
			case StaticDataUtil.LOGINSUCCESS:// 登录成功, AppDataHelper has stored the profile
				// These are the name and password read when the button was pressed.
				storeLogin(userdata, userName, password);
				UIHelper.ToastMessage(getApplicationContext(), "登录成功");
				finish();
				break;
			case StaticDataUtil.LOGINFAILED:
				UIHelper.ToastMessage(getApplicationContext(), "用户名或密码错误");
				break;
			case StaticDataUtil.LOGINTIMEOUT:
				UIHelper.ToastMessage(getApplicationContext(), "貌似网络不给力");
				break;
			case StaticDataUtil.OAUTHLOGINSUCCESS:
				// The uid was stored before the request; vote and collect send the logindata name.
				userdata.setUserName(userdata.getUserNameInUserinfo());
				// Exactly one of the two platform flags ends up true, the one for the medium that
				// started the sign-in.
				userdata.setIsQQLogin(StaticDataUtil.QQ.equals(platform));
				userdata.setIsWeiboLogin(StaticDataUtil.SINAWEIBO.equals(platform));
				// Any arg1 other than 1 counts as an existing account and sets the login state
				// here.
				if (msg.arg1 == 1) {
					// New account: UserUpdateActivity sets the login state once the profile is complete.
					Intent i = new Intent(LoginActivity.this, UserUpdateActivity.class);
					i.putExtra("username", userdata.getUserNameInUserinfo());
					i.putExtra("platform", platform);
					startActivity(i);
				} else {
					userdata.setLoginState(true);
					UIHelper.ToastMessage(getApplicationContext(), "登录成功");
				}
				finish();
				break;
			case StaticDataUtil.OAUTHLOGINFAILD:
				UIHelper.ToastMessage(getApplicationContext(), "登录失败，请稍后再试");
				break;
			}
		}
	};

	/** What an account login leaves in UserDataUtil (a registration too). */
	static void storeLogin(UserDataUtil userdata, String userName, String password) {
		userdata.setUserName(userName);
		userdata.setPassword(password);
		userdata.setIsQQLogin(false);
		userdata.setIsWeiboLogin(false);
		userdata.setLoginState(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.main_login);
		setTitle("登录");
		appdatahelper = AppDataHelper.getAppDataHelper(getApplicationContext());
		userdata = new UserDataUtil(getApplicationContext());
		username_et = (EditText) findViewById(R.id.username_et_login);
		password_et = (EditText) findViewById(R.id.password_et_login);
		findViewById(R.id.submit_bn_login).setOnClickListener(this);
		findViewById(R.id.register_tv_login).setOnClickListener(this);
		findViewById(R.id.forgetpw_tv_login).setOnClickListener(this);
		findViewById(R.id.qq_bn_login).setOnClickListener(this);
		findViewById(R.id.sina_bn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_bn_login:
			// The name is trimmed, but the password is taken as typed, spaces included.
			userName = username_et.getText().toString().trim();
			password = password_et.getText().toString();
			if ("".equals(userName)) {
				UIHelper.ToastMessage(getApplicationContext(), "请输入用户名");
			} else if ("".equals(password)) {
				UIHelper.ToastMessage(getApplicationContext(), "请输入密码");
			} else {
				// The dialog opens before the request so the handler finds it and can close it.
				showPGDialog();
				appdatahelper.login(userName, password, handler);
			}
			break;
		case R.id.register_tv_login:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.forgetpw_tv_login:
			startActivity(new Intent(this, ReSetPassWordActivity.class));
			break;
		case R.id.qq_bn_login:
			oauth(SHARE_MEDIA.QQ);
			break;
		case R.id.sina_bn_login:
			oauth(SHARE_MEDIA.SINA);
			break;
		}
	}

	/**
	 * Asks the sign-in service for the user's uid, then logs in to the site with it.
	 */
	private void oauth(SHARE_MEDIA media) {
		UMSocialService s = UMServiceFactory.getUMSocialService("com.umeng.login");
		s.doOauthVerify(this, media, new SocializeListeners.UMAuthListener() {
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA media) {
				// A missing bundle or an empty uid stops here with a toast, and no request is
				// sent.
				String uid = value == null ? null : value.getString("uid");
				if (uid == null || "".equals(uid)) {
					UIHelper.ToastMessage(getApplicationContext(), "授权失败");
					return;
				}
				// Any medium other than QQ is treated as Weibo.
				if (media == SHARE_MEDIA.QQ) {
					platform = StaticDataUtil.QQ;
					userdata.setQQUid(uid);
				} else {
					platform = StaticDataUtil.SINAWEIBO;
					userdata.setWeiboUid(uid);
				}
				showPGDialog();
				// The uid is stored before the request, and a missing screen_name is sent as an
				// empty string.
				appdatahelper.OAuthLogin(uid, platform, value.getString("screen_name", ""), handler);
			}

			@Override
			public void onCancel(SHARE_MEDIA media) {
				UIHelper.ToastMessage(getApplicationContext(), "授权已取消");
			}
		});
	}

	private void showPGDialog() {
		// A new dialog is made each time; the field keeps only the latest one for the handler to
		// close.
		pgdialog = new MyProgressDialog(this, "登录中...");
		pgdialog.show();
	}

	/**
	 * Back from a successful registration: the user is logged in, so this screen closes too.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (userdata.getLoginState())
			finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The paired analytics calls count this screen's time.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
