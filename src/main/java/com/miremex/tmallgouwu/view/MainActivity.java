/*
 * Runs the app's main screen, which has three content tabs (recommend, discover, coupon), each
 * paired by index with a side-menu fragment shown in the left pane of a two-sided sliding menu. A
 * tab change through FragmentTabAdapter swaps the left menu, sets the title and briefly shows the
 * menu name in menutips, which the handler hides again after MENUSHOWTIME. Lifecycle callbacks
 * forward to Umeng analytics, refresh the new-version badge and rebuild the JPush notification
 * style from ConfigUtil settings. The config, the two index-aligned fragment lists, currentIndex
 * and the two-thread pool are shared by these paths. The pool is shut down on destroy or when the
 * exit dialog's "否" path kills the process.
 */
package com.miremex.tmallgouwu.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.miremex.library.ACache;
import com.miremex.library.AppDataHelper;
import com.miremex.library.BitmapHelp;
import com.miremex.library.ConfigUtil;
import com.miremex.library.DebugUtil;
import com.miremex.library.model.UpdataInfo;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.FragmentTabAdapter;
import com.miremex.tmallgouwu.app.AppManager;
import com.miremex.tmallgouwu.service.AutoCleanCacheService;
import com.miremex.tmallgouwu.service.MemoryManagerService;
import com.miremex.tmallgouwu.util.ApplicationUtil;
import com.miremex.tmallgouwu.util.NotificationUtil;
import com.miremex.tmallgouwu.util.PushUtil;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * @Class: MainActivity.java
 * @Description: 首页界面
 * 
 */
@SuppressLint("ShowToast")
public class MainActivity extends BaseFragmentActivity implements  View.OnClickListener,TagAliasCallback {


	/**
	 * Index 0 holds RecommendFragment, index 1 DiscoverFragment and index 2 QuanFragment. ClickTitle and
	 * switchContent cast by index, so the add order in onCreate must match.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Side-menu fragments in the same tab order: RecMenuFragment at 0, DisMenuFragment at 1 and QuanMenuFragment at 2.
	 * The tab listener uses the same index for both lists.
	 */
	private List<Fragment>kindlistfragments=new ArrayList<Fragment>();

	/**
	 * Radio group that FragmentTabAdapter listens to; its checked index drives the tab listener
	 * set up in onCreate.
	 */
	private RadioGroup rgs;
	/**
	 * Badge shown or hidden on every onResume from NotificationUtil.hasNewVersion.
	 */
	private ImageView notificationicon;
	private Drawable defaultheadimg;
	private int deepgrey;
	/**
	 * Created in onCreate before any push setup reads it; setStyleBasic and the exit dialog depend
	 * on it being non-null.
	 */
	private ConfigUtil config;
	private String TAG="MainActivity";
	/**
	 * Filled only when an isNeedUpdata call parses a server reply; showNotification reads it
	 * without a null check, so a successful parse must come first.
	 */
	private UpdataInfo info;
	private AppManager appmanager = AppManager.getAppManager();
	/**
	 * Written by the tab listener and read by ClickTitle to choose which content fragment to
	 * refresh.
	 */
	private int currentIndex=0;

	/**
	 * Delay in milliseconds before runnable hides the menu-name tip.
	 */
	private int MENUSHOWTIME=1000;

	private ImageView whatsnew_iv;
	private ApplicationUtil apputil;
	private BitmapUtils bitmapUtils;
	private FragmentTabAdapter tabAdapter;
	private AppDataHelper appdataHelper;
	/**
	 * Two worker threads created in onCreate; initPushTag queues its work here.
	 */
	private ExecutorService pool;
	private TextView menutips;
	private int barcolor;
	private boolean checkapisuccess=false;



	@Override
	protected void onRestart() {
		super.onRestart();
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		DebugUtil.i(TAG,""+checkapisuccess);

		// Checked on each resume, so a change to the new-version state shows up the next time the
		// screen comes back.
		if(NotificationUtil.hasNewVersion(getApplicationContext()))
			notificationicon.setVisibility(View.VISIBLE);
		else
			notificationicon.setVisibility(View.GONE);
		DebugUtil.i(TAG, "onResume");
		// Both branches set the latest-notification count to 1; only the stopped-push branch also
		// rebuilds the notification style first.
		if(JPushInterface.isPushStopped(getApplicationContext())){
			setStyleBasic();
			JPushInterface.setLatestNotifactionNumber(getApplicationContext(), 1);
		}
		else{
			JPushInterface.setLatestNotifactionNumber(getApplicationContext(), 1);
		}
	}






	@Override
	protected void onStop() {
		super.onStop();
		DebugUtil.i("MainActivity", "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugUtil.i("MainActivity", "onDestroy");
		if(pool!=null)
			pool.shutdown();

	}


	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
		// While push is running, the notification style is rebuilt from the current config on
		// every pause.
		if(!JPushInterface.isPushStopped(getApplicationContext())){
			setStyleBasic();
			JPushInterface.setLatestNotifactionNumber(getApplicationContext(), 1);
		}
		DebugUtil.i(TAG, "onPause");
		System.gc();

		DebugUtil.i("pushID",
				JPushInterface.getRegistrationID(getApplicationContext()));


	}



	// Push: 推送样式设置为基础样式
	private void setStyleBasic() {
		// Maps the two config switches to notification defaults: sound and vibrate gives both, one
		// switch gives just that one, neither gives DEFAULT_LIGHTS. For example sounds on and
		// vibration off yields DEFAULT_SOUND.
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为自动消失
		boolean issounds=config.getSoundsState();
		boolean isvibrate=config.getVibrationState();
		if(issounds&&isvibrate){
		builder.notificationDefaults = Notification.DEFAULT_VIBRATE|Notification.DEFAULT_SOUND;  //设置为铃声和震动
		}
		else if(issounds){
			builder.notificationDefaults = Notification.DEFAULT_SOUND;  //设置为铃声
		}
		else if(isvibrate){
			builder.notificationDefaults = Notification.DEFAULT_VIBRATE;  //设置为震动
		}
		else{
			builder.notificationDefaults =Notification.DEFAULT_LIGHTS ;  //交替闪烁
		}
		// Registered as JPush's default builder, so it applies to push notifications shown after
		// this call.
		JPushInterface.setDefaultPushNotificationBuilder(builder);
		DebugUtil.i(TAG, "setStyleBasic()");
	}



	


	/**
	 * Returns the config field set in onCreate, creating one only if the field is still null.
	 */
	public ConfigUtil getConfigUtil(){

		if(config!=null)
			return 	config;
		else{
			config=new ConfigUtil(getApplicationContext());
			return config;
		}
	}

	public void ClickTitle(){
		super.ClickTitle();

		// Refreshes the fragment of the tab last selected; the casts hold only while the add order
		// in onCreate stays Recommend, Discover, Quan.
		switch(currentIndex){
		case 0:
			RecommendFragment rec=(RecommendFragment) fragments.get(0);
			rec.refresh();
			break;
		case 1:
			DiscoverFragment   dis=(DiscoverFragment) fragments.get(1);
			dis.refresh();
			break;
		case 2:
			((QuanFragment) fragments.get(2)).refresh();
			break;

		default:
			break;
		}

	}
	/**
	 * fragmentIndex is 0, 1 or 3 (QuanMenuFragment's ID, for the coupon tab at index 2). Other values only show the content.
	 */
	public void switchContent(int fragmentIndex, String url,int type) {


		showContent() ;
		// Drops any pending hide so a timer from an earlier tip cannot hide the new one before its
		// full MENUSHOWTIME.
		handler.removeCallbacks(runnable);
		switch(fragmentIndex){

		case 0:
			RecommendFragment rec=(RecommendFragment) fragments.get(0);
			rec.refreshView(url, type);
			RecMenuFragment recmenu=(RecMenuFragment) kindlistfragments.get(0);
			menutips.setVisibility(View.VISIBLE);
			menutips.setText(recmenu.getMenuName());
			handler.postDelayed(runnable, MENUSHOWTIME);
			break;
		case 1:
			DiscoverFragment   dis=(DiscoverFragment) fragments.get(1);
			dis.refreshView(url, type);
			DisMenuFragment dismenu=(DisMenuFragment) kindlistfragments.get(1);
			menutips.setVisibility(View.VISIBLE);
			menutips.setText(dismenu.getMenuName());
			handler.postDelayed(runnable, MENUSHOWTIME);
			break;
		case 3:
			((QuanFragment) fragments.get(2)).refreshView(String.valueOf(type), url);
			menutips.setVisibility(View.VISIBLE);
			menutips.setText(((QuanMenuFragment) kindlistfragments.get(2)).getMenuName());
			handler.postDelayed(runnable, MENUSHOWTIME);
			break;
		}

	}

	private void initPushTag(){
		// Runs off the UI thread: saves every entry of the defaultpushtag array into config, then
		// pushes the tags through PushUtil.
		pool.execute(new Runnable(){

			@Override
			public void run() {

				String[] defaulttag=getApplicationContext().getResources().getStringArray(R.array.defaultpushtag);
				List<String> list=Arrays.asList(defaulttag);
				for(int i=0;i<list.size();i++){
					config.setPushTags(list.get(i));
				}

				PushUtil.setTag(getApplicationContext());
			}});




	}

	/**
	 * 判断是否需要更新应用程序
	 * 
	 * @return true 表示需要更新  false表示无需更新
	 */
	private boolean isNeedUpdata(String versiontxt){


		try {
			// Fetches the update JSON synchronously. If the result is null and info was never set,
			// info.getVersion throws, the catch logs it and the method returns false.
			String result=appdataHelper.checkUpdata();

			if(result!=null)
				info=JSON.parseObject(result, UpdataInfo.class);

			String version=info.getVersion();

			// Any mismatch counts as an update, not only a newer one: "1.2" against a server "1.3"
			// gives true, and so would "1.3" against "1.2".
			if(!versiontxt.equals(version))
				return true;
		} catch (Exception e) {
			
			e.printStackTrace();
		}

		return false;
	}



	/**
	 * 判断是否需要更新应用程序
	 * 
	 * @return true 表示需要更新  false表示无需更新
	 */
	private boolean isNeedUpdata(int versioncode){
		try {
			String result=appdataHelper.checkUpdata();

			if(result!=null)
				info=JSON.parseObject(result, UpdataInfo.class);

			int versionCode=info.getVersionCode();
			DebugUtil.i("versioncode",versionCode+"");
			// True only when the server code is strictly greater: local 5 against server 6 gives
			// true, while 6 against 6 gives false.
			if(versioncode<versionCode)
				return true;
		} catch (Exception e) {
			
			e.printStackTrace();
		}


		return false;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DebugUtil.i(TAG, "onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DebugUtil.i(TAG, "onRestoreInstanceState");
	}

	public BitmapUtils getBitmapUtils() {
		return bitmapUtils;
	}

	public void setBitmapUtils(BitmapUtils bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}









	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setTitle(getResources().getString(R.string.app_name));

		handler.postAtTime(runnable, MENUSHOWTIME);
		MobclickAgent.updateOnlineConfig(this);
		appdataHelper = AppDataHelper.getAppDataHelper(getApplicationContext());
		UmengUpdateAgent.update(this);
		defaultheadimg=getApplicationContext().getResources().getDrawable(R.drawable.user_head);
		deepgrey=getResources().getColor(R.color.deepgrey);
		barcolor=getResources().getColor(R.color.barcolor);

		//初始化线程池
		pool = Executors.newFixedThreadPool(2); 
		appmanager.addActivity(this);//将这个activity加入到管理类中
		startService(new Intent(this, AutoCleanCacheService.class));
		startService(new Intent(this, MemoryManagerService.class));
		bitmapUtils=BitmapHelp.getBitmapUtils(getApplicationContext());
		bitmapUtils.configDefaultLoadingImage(R.color.transcolor);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.scrollerviewdefaultimage);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		config=new ConfigUtil(getApplicationContext());
		// Push is resumed and tags sent only when the saved push switch is on.
		if(config.getPushState()){
			JPushInterface.resumePush(getApplicationContext());
			PushUtil.setTag(getApplicationContext());
		}

		if(config.getQuietTimeState()){
			// Silence window is set in whole hours, with both minute values 0.
			JPushInterface.setSilenceTime(getApplicationContext(), config.getQuietTimeStart(), 0, config.getQuietTimeEnd(), 0);
		}


		apputil = (ApplicationUtil) getApplication();

		// Both lists must be filled in tab order before initSlidingMenu adds index 0 and before
		// the tab adapter can fire.
		kindlistfragments.add(new RecMenuFragment());
		kindlistfragments.add(new DisMenuFragment());
		kindlistfragments.add(new QuanMenuFragment());
		fragments.add(new RecommendFragment());
		fragments.add(new DiscoverFragment());
		fragments.add(new QuanFragment());


		menutips=(TextView) findViewById(R.id.menutips);
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		whatsnew_iv=(ImageView) findViewById(R.id.whatsnew_iv);
		notificationicon=(ImageView) findViewById(R.id.notification_main);

		config.setIsntThisVersionFirstRun();

		whatsnew_iv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				whatsnew_iv.setVisibility(View.GONE);
			}});
		tabAdapter = new FragmentTabAdapter(this, fragments,
				R.id.tab_content, rgs);


		tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener(){

			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
					int checkedId, int index) {
				getSlidingMenu().setTouchModeAbove(1); // 全屏触摸模式
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// The menu fragment for the chosen tab, taken from the same index as the content
				// fragment.
				Fragment fragment=kindlistfragments.get(index);

				// An already attached menu only gets onResume called directly; a new one is added
				// to the left menu frame in this transaction.
				if(fragment.isAdded())
					fragment.onResume();
				else
					ft.add(R.id.menu_frame,fragment);
				showTab(index); // 显示目标碎片
				ft.commit();
				// The index is stored on the Application object as well as in currentIndex, so
				// code outside this activity can read it.
				apputil.setCurrentIndex(index);
				handler.removeCallbacks(runnable);
				currentIndex=index;

				// Tabs 0 and 1 show their menu name in the tip; the coupon tab only changes the
				// title.
				switch(index){
				case 0:
					setTitle(getResources().getString(R.string.app_name));
					RecMenuFragment recmenu=(RecMenuFragment) kindlistfragments.get(0);

					menutips.setVisibility(View.VISIBLE);
					menutips.setText(recmenu.getMenuName());
					handler.postDelayed(runnable, MENUSHOWTIME);
					break;

				case 1:
					setTitle("发现频道");
					DisMenuFragment dismenu=(DisMenuFragment) kindlistfragments.get(1);

					menutips.setVisibility(View.VISIBLE);
					menutips.setText(dismenu.getMenuName());
					handler.postDelayed(runnable, MENUSHOWTIME);
					break;
				case 2:
					setTitle("优惠券");
					break;

				}
			}});

		// Needs kindlistfragments to be filled, because it attaches the first menu fragment.
		initSlidingMenu(savedInstanceState);


		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {

				// Status 0 shows the Umeng update dialog and records a new version; any other
				// status clears the flag.
				if(updateStatus==0){
					UmengUpdateAgent.showUpdateDialog(MainActivity.this,updateInfo);
					config.sethasNewVersion(true);
				}
				else{
					config.sethasNewVersion(false);
				}

			}
		});

	}

	private void showTab(int idx) {
		// Uses a separate transaction per menu fragment, showing only the one at idx and hiding
		// the rest.
		for (int i = 0; i < kindlistfragments.size(); i++) {
			Fragment fragment = kindlistfragments.get(i);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (idx == i) {
				ft.show(fragment);

			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
	}


	private void initSlidingMenu(Bundle savedInstanceState){
		// customize the SlidingMenu

		getSlidingMenu().setMode(2); // 左右两侧菜单



		getSlidingMenu().setTouchModeAbove(1); // 全屏触摸模式
		getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
		getSlidingMenu().setShadowDrawable(R.drawable.shadow);
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
		getSlidingMenu().setFadeDegree(0.35f);
		getSlidingMenu().setBehindWidthRes(R.dimen.left_menu_width);
		getSlidingMenu().setFadeEnabled(false);



		// set the Behind View
		setBehindContentView(R.layout.menu_frame);


		// Only the recommend menu is attached here; the other menus are added the first time their
		// tab is chosen.
		getSupportFragmentManager()
		.beginTransaction()
		.add(R.id.menu_frame, kindlistfragments.get(0))
		.commit();   


		//第二个菜单

		getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
		getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);


		getSlidingMenu().setRightBehindWidthRes(R.dimen.right_menu_width);
		// The right menu always holds a CenterFragment, whatever tab is active.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_two, new CenterFragment()).commit();
	}

	public void onClick(View v) {
		switch (v.getId()) {

		// Only the left title button is handled; every other view id is ignored.
		case R.id.title_leftBtn:
			DebugUtil.i("button", "click");
			showMenu();
			break;

		default:
			break;
		}
	}


	private void showNotification(){


		NotificationManager nm=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the parsed info for the ticker text, so info must already be set by an update
		// check.
		Notification n=new Notification(R.drawable.ic_launcher,"发现新版本\n"+info.getDescription()+"\n点击下载",System.currentTimeMillis());
		n.flags=Notification.FLAG_AUTO_CANCEL;

		Intent i=new Intent(this,ShowUpdateActivity.class);

		ArrayList<String> updatelist=new ArrayList<String>();
		// ShowUpdateActivity receives the description at index 0 and the APK url at index 1 under
		// the "updatelist" key.
		updatelist.add(info.getDescription());
		updatelist.add(info.getApkurl());
		i.putStringArrayListExtra("updatelist", updatelist);

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//open the target app when it was not runing
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				R.string.app_name, i, Intent.FLAG_ACTIVITY_NEW_TASK);


		n.setLatestEventInfo(this, getResources().getString(R.string.app_name)+"新版本V"+info.getVersion(), info.getDescription(), contentIntent);

		// R.string.app_name is both the request code and the notification id, so a later call
		// replaces the notification shown by an earlier one.
		nm.notify(R.string.app_name, n);
	}

	private void setVisiable() {
		// Shows the center-right button and hides the left and right ones; setInVisiable does the
		// exact opposite.
		setCenterRightBnVisiable(true);
		setRightBnVisiable(false);
		setLeftBnVisiable(false);
	}/*
	 * 设置部分组件的可见性
	 */



	private void setInVisiable() {
		setCenterRightBnVisiable(false);
		setRightBnVisiable(true);
		setLeftBnVisiable(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the what's-new image; with the sliding menu open this method does
		// nothing more, and it returns false for every key.
		if(keyCode==KeyEvent.KEYCODE_BACK){

			if(whatsnew_iv.isShown())
				whatsnew_iv.setVisibility(View.GONE);
			else if(!getSlidingMenu().isMenuShowing())
				exitBy2Click(); 	      // 调用双击退出函数

		}
		return false;

	}


	/**
	 * Static, so the armed state is shared by every instance of this activity until the timer
	 * resets it.
	 */
	private static Boolean isExit = false;
	/**
	 * The first Back press shows a toast and arms the flag. A second press within 2000 ms clears
	 * the promotion cache entry and finishes every activity tracked by AppManager. Each first
	 * press starts a new Timer thread, which ends once it has reset the flag.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; 
			Toast.makeText(this, "再按一次退出"+getResources().getString(R.string.app_name), 
					Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			final Timer timer = tExit;
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					timer.cancel();
				} 
			}, 2000);
		}    
		else {
			// The promotion cache entry is cleared before the activities are finished.
			ACache.get(this.getApplicationContext()).remove("PromotionDataCache");

			appmanager.finishAllActivity();
		}

	}


	public void finishProcess(){
		// Sends the user to the home screen and then kills this process, so nothing queued after
		// this call runs.
		Intent intent= new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid()); 
	}


	/**
	 * Hides the tip; removing callbacks also drops any other pending post of this same runnable.
	 */
	private  Runnable runnable = new Runnable() {
		public void run() {
			menutips.setVisibility(View.GONE);
			handler.removeCallbacks(runnable);
		}
	};
	/**
	 * Built during field initialisation on the thread that creates the activity, so the posted
	 * runnable updates views on that thread.
	 */
	private Handler handler=new Handler();


	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		String logs ;
		// Code 0 is logged as success; any other code is logged as an error with the alias and
		// tags.
		switch (code) {
		case 0:
			logs = "Set tag and alias success, alias = " + alias + "; tags = " + tags;
			DebugUtil.i(TAG, logs);
			break;

		default:
			logs = "Failed with errorCode = " + code + " alias = " + alias + "; tags = " + tags;
			DebugUtil.e(TAG, logs); 
			break;
		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids 1 and 2 must match the checks in onOptionsItemSelected.
		menu.add(0, 1, 1, "退出");
		menu.add(0, 2, 1, "推送设置");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == 1) { 
			showCancelDialog();
		}else if(item.getItemId() == 2) { 
			startActivity(new Intent(this,PushConfigActivity.class));
		}
		// Returns true for every item, including ids other than 1 and 2.
		return true;
	}



	/**
	 * "是" keeps push on and finishes the activities, leaving the process alive. "否" queues the tag
	 * reset, stops push and kills the process once the reset has run.
	 */
	private void showCancelDialog(){
		final Dialog dialog=new Dialog(MainActivity.this,R.style.MyDialog);
		dialog.setContentView(R.layout.main_updatadialog);
		dialog.setCancelable(true);
		Button ok=(Button) dialog.findViewById(R.id.positiveButton);
		Button cancel=(Button) dialog.findViewById(R.id.negativeButton);
		TextView title=(TextView)dialog.findViewById(R.id.title_dialog);
		TextView message=(TextView)dialog.findViewById(R.id.message_dialog);
		title.setText("退出提示");
		message.setText("退出后仍然接收推送消息吗？");
		ok.setText("是");
		ok.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The push switch is saved as on, so the next onCreate resumes push and resends
				// the tags.
				JPushInterface.resumePush(getApplicationContext());
				config.SetPushSwitchOn();
				dialog.cancel();
				appmanager.finishAllActivity();
			}
		});

		cancel.setText("否");
		cancel.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The tag reset is queued before push is stopped.
				initPushTag();
				JPushInterface.stopPush(getApplicationContext());
				dialog.cancel();
				// the tag reset queued on the pool runs to its end before the process is killed
				pool.shutdown();
				try {
					// The wait is capped at 10 seconds; if the reset takes longer, the process is
					// killed while it may still be running.
					pool.awaitTermination(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finishProcess();  
			}
		});

		dialog.show();


	}


	@SuppressLint("ShowToast")
	private String getVersion() {
		String version = "";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
	
			e.printStackTrace();
			// On lookup failure the Ver_unknow string is returned instead of a version name.
			version = getResources().getString(R.string.Ver_unknow);
		}
		return version;
	}

	@SuppressLint("ShowToast")
	public int getVersionCode() {
		int versionCode = 0;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			
			// On failure the code stays 0, so isNeedUpdata(int) would report an update for any
			// positive server code, for example 0 against 3.
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Loaded once in onCreate; this getter and the two colour getters below return null or 0 if
	 * called before then.
	 */
	public Drawable getDefaultheadimg() {
		return defaultheadimg;
	}

	public int getDeepgrey() {
		return deepgrey;
	}

	public int getBarcolor() {
		return barcolor;
	}









}
