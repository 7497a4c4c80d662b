/*
 * Builds the About screen: it shows the installed version name, flags a pending update remembered
 * in ConfigUtil, and wires rows for update checks, feedback and a social page. Update checks go
 * through UmengUpdateAgent; the listener set at the end of onCreate shows the update dialog or a
 * toast and stores the result in ConfigUtil, which the next visit reads. In debug builds, tapping
 * or long-pressing some rows switches or shows the API domain held by StaticDataUtil. The activity
 * joins AppManager on create; onDestroy clears the update listener and finishes through
 * AppManager.
 */
package com.miremex.tmallgouwu.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.miremex.library.APIUtil;
import com.miremex.library.AppDataHelper;
import com.miremex.library.ConfigUtil;
import com.miremex.library.DebugUtil;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.model.UpdataInfo;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.app.AppManager;
import com.miremex.tmallgouwu.util.UIHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;

public class MoreActivity extends BackBnBaseActivity {
	private LinearLayout aboutlayout, guangzhulayout, TopLayout;
	private RelativeLayout checkupdata, feedbacklayout;
	private TextView version, checkupdate_tv;
	private String versiontxt;
	private int versionCode_local;
	private ConfigUtil config;
	private AppDataHelper appDataHelper;
	private UpdataInfo info;
	private UMSocialService mController;
	private AppManager appmanager = AppManager.getAppManager();

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The update listener is static and refers to this activity, so clearing it keeps a late
		// result from showing a dialog on a destroyed screen.
		UmengUpdateAgent.setUpdateListener(null);
		appmanager.finishActivity(this);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.main_more);
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		// 添加Activity到堆栈
		appmanager.addActivity(this);
		appDataHelper = AppDataHelper.getAppDataHelper(this
				.getApplicationContext());
		this.config = new ConfigUtil(this.getApplicationContext());
		this.setTitle("关于");
		this.aboutlayout = (LinearLayout) findViewById(R.id.about_layout);
		this.checkupdata = (RelativeLayout) findViewById(R.id.checkupdata_layout);
		this.feedbacklayout = (RelativeLayout) findViewById(R.id.feedback_layout);
		this.guangzhulayout = (LinearLayout) findViewById(R.id.guanzhu_layout);
		this.version = (TextView) findViewById(R.id.version_tv);
		this.TopLayout = (LinearLayout) findViewById(R.id.top_layout);
		this.checkupdate_tv = (TextView) findViewById(R.id.checkupdate_tv);
		// The flag is the result of the last update check, so it reflects an earlier check rather
		// than the live state.
		if (this.config.hasNewVersion()) {
			this.checkupdate_tv.setText("发现新版本！");
			this.checkupdate_tv.setTextColor(this.getResources().getColor(
					R.color.listitem_price));
		}

		// Holds the installed version code, or 0 when the package lookup fails.
		versionCode_local = getVersionCode();
		this.version.setText(getVersion());

		// Only debug builds react; the toast reads back whatever domain StaticDataUtil holds after
		// the switch.
		TopLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DebugUtil.isDEBUG()) {
					APIUtil.changeApi(getApplicationContext());
					UIHelper.ToastMessage(getApplicationContext(),
							"亲，惠购已切换API为：" + StaticDataUtil.getMainDomain());
				}
			}
		});
		this.aboutlayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (DebugUtil.isDEBUG()) {
					UIHelper.ToastMessage(getApplicationContext(), "亲，惠购当前API为："
							+ StaticDataUtil.getMainDomain());
				}
				return false;
			}
		});
		this.checkupdata.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (DebugUtil.isDEBUG()) {
					// Debug only: points StaticDataUtil at a fixed domain and toasts the result.
					StaticDataUtil.setMainDomain("192.168.1.138");
					UIHelper.ToastMessage(getApplicationContext(), "亲，惠购已切换API为："
							+ StaticDataUtil.getMainDomain());

				}
				// Returning false leaves the long press unconsumed, so lifting the finger also
				// delivers the click set next and starts an update check.
				return false;
			}
		});
		this.checkupdata.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.ToastMessage(getApplicationContext(), "检查更新...");

				// The result arrives in the listener registered at the end of onCreate.
				UmengUpdateAgent.update(MoreActivity.this);
			}
		});
		this.feedbacklayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedbackAgent agent = new FeedbackAgent(MoreActivity.this);
				agent.startFeedbackActivity();

			}
		});
		this.guangzhulayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://weibo.com/Huigou");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		});

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			// 检查更新结果回调
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {

				// Status 0 is the only case treated as an available update; every other status,
				// errors included, toasts that the app is current and clears the stored flag.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(MoreActivity.this,
							updateInfo);
					config.sethasNewVersion(true);
					break;
				default:
					UIHelper.ToastMessage(getApplicationContext(), "已经是最新版本");
					config.sethasNewVersion(false);
				}
			}
		});
	}

	/**
	 * 获取当前客户端版本信息
	 */
	private String getVersion() {
		// Falls back to the Ver_unknow string when the package manager cannot find this package.
		String version;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			version = this.getResources().getString(R.string.Ver_unknow);
		}
		return version;
	}

	/**
	 * 获取当前客户端版本号
	 */
	@SuppressLint("ShowToast")
	private int getVersionCode() {
		int versioncode = 0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versioncode = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versioncode;
	}

	/**
	 * 是否需要更新
	 */
	private boolean isNeedUpdata(int versioncode_local) {
		// Starts true and ends false when the local code is at least the server's (local 12,
		// server 12 gives false) or when fetching or parsing throws; both false paths show a
		// toast. The parsed result is kept in info for showUpdateDialog.
		boolean isNeed = true;
		try {
			String result = appDataHelper.checkUpdata();
			info = JSON.parseObject(result, UpdataInfo.class);
			info.getVersion();
			int versionCode_net = info.getVersionCode();
			if (versioncode_local >= versionCode_net) {
				isNeed = false;
				Toast.makeText(MoreActivity.this, "已经是最新版本", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			isNeed = false;
			Toast.makeText(MoreActivity.this, "获取更新信息异常", Toast.LENGTH_SHORT)
					.show();
		}
		return isNeed;
	}

	/**
	 * 显示更新页面
	 */
	private void showUpdateDialog() {
		// Reads info filled by isNeedUpdata and passes the description and then the APK URL, in
		// that order, as the "updatelist" extra.
		Intent i = new Intent(MoreActivity.this, ShowUpdateActivity.class);
		ArrayList<String> updatelist = new ArrayList<String>();
		updatelist.add(info.getDescription());
		updatelist.add(info.getApkurl());
		i.putStringArrayListExtra("updatelist", updatelist);
		MoreActivity.this.startActivity(i);
	}
}
