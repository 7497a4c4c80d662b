/*
 * Shows the address the reset mail went to, opens that provider's web mail on request, and lets
 * the user resend with a 60-second cooldown. Resend passes the stored email to AppDataHelper, and
 * the handler receives the outcome. A success starts the countdown: retrycount becomes 60, the
 * button is greyed out and made unclickable, and the runnable re-posts itself through timehandler
 * every second until the count reaches zero, which restores the button. onDestroy removes any
 * pending tick.
 */
package com.miremex.tmallgouwu.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.miremex.library.AppDataHelper;
import com.miremex.library.StaticDataUtil;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

public class ReSetPassWordEmailActivity extends BackBnBaseActivity {
	private TextView email_tv;
	private Button login_email_bn;
	private Button resend_email_bn;
	private AppDataHelper appdataHelper;
	/**
	 * Read once from the intent extra and reused for every resend and for the mail link.
	 */
	private String email;
	private int retrycount = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case StaticDataUtil.RESETPASSWORDEMAILSENDSUCCESS:
				UIHelper.showToast(getApplicationContext(), "邮件发送成功！",
						Toast.LENGTH_LONG);
				UIHelper.hidePGDialog();
				// This is the number of seconds left. The first tick, one second later, shows
				// "重新发送(59)". The tick that takes the count from 1 to 0 restores the button, so it
				// stays disabled for about 60 seconds.
				retrycount = 60;
				resend_email_bn.setTextColor(getApplicationContext()
						.getResources().getColor(R.color.deepgrey));
				// The button stays unclickable during the countdown, so a new success cannot start
				// a second overlapping chain of ticks.
				resend_email_bn.setClickable(false);
				timehandler.postDelayed(runnable, 1000);
				break;
			case StaticDataUtil.RESETPASSWORDEMAILSENDFAILD:
				UIHelper.hidePGDialog();
				UIHelper.showToast(getApplicationContext(), "未能找到用户",
						Toast.LENGTH_LONG);
				break;
			case StaticDataUtil.RESETPASSWORDEMAILSENDTIMEOUT:
				UIHelper.hidePGDialog();
				UIHelper.showToast(getApplicationContext(), "貌似网络不给力",
						Toast.LENGTH_LONG);
				break;
			}
		}
	};
	Handler timehandler = new Handler();
	Runnable runnable = new Runnable() {
		public void run() {
			retrycount--;
			// The next tick is posted before the check. In the zero branch, removeCallbacks then
			// cancels that just-posted tick, so the removal has to come after this post.
			timehandler.postDelayed(this, 1000);
			if (retrycount <= 0) {
				resend_email_bn.setText("重新发送");
				resend_email_bn.setTextColor(getApplicationContext()
						.getResources().getColor(R.color.barcolor));
				resend_email_bn.setClickable(true);
				timehandler.removeCallbacks(runnable);
			} else {
				resend_email_bn.setText("重新发送(" + retrycount + ")");
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.main_findpasswordemail);
		setTitle("重置密码");
		email_tv = (TextView) findViewById(R.id.email_findpasswordemail);
		login_email_bn = (Button) findViewById(R.id.login_email_bn);
		resend_email_bn = (Button) findViewById(R.id.resend_email_bn);
		appdataHelper = AppDataHelper.getAppDataHelper(getApplicationContext());
		email = getIntent().getStringExtra("email");
		email_tv.setText("已发送密码重置邮件至\n" + email);
		login_email_bn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String emailurl = "http://mail." + email.split("@")[1];
					Uri uri = Uri.parse(emailurl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.showToast(getApplicationContext(), "对不起，跳转失败",
							Toast.LENGTH_LONG);
				}

			}
		});
		resend_email_bn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The outcome comes back asynchronously to the handler above, which also hides
				// this dialog.
				appdataHelper.resetPassWord(email, handler);
				UIHelper.showPGDialog(ReSetPassWordEmailActivity.this);

			}
		});
	}

	/**
	 * 打点
	 */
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

	/**
	 * 关闭倒数循环
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks so the runnable no longer updates the button after the activity is
		// gone.
		timehandler.removeCallbacks(runnable);
	}
}
