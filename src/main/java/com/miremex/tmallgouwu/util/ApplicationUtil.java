/*
 * Application subclass that sets up the process when it starts: it registers the crash handler,
 * turns off debug logging, builds a 10-thread pool and starts JPush, then resumes or stops push to
 * match the push setting saved in ConfigUtil. The rest of the class holds process-wide values that
 * other code reads and writes through plain getters and setters: menu names, a search keyword, a
 * current index and two exit counters.
 */
package com.miremex.tmallgouwu.util;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.miremex.library.ConfigUtil;
import com.miremex.library.DebugUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApplicationUtil extends Application {

	private int CurrentIndex = 0;

	private String recmenuName;
	private String haimenuName;
	private String dismenuName;
	private String searchKeyWord;
	public ExecutorService imagepool;
	private ConfigUtil config;
	/**
	 * These start at 10 and 0; this class only stores them and never changes them itself.
	 */
	private int exitTime = 10, exitCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);

		DebugUtil.setDebug(false); // 关闭调试 log
		config = new ConfigUtil(getApplicationContext());

		// This pool is public and separate from the static pool in BitmapManager, so shutting one
		// down does not affect the other.
		imagepool = Executors.newFixedThreadPool(10);
		boolean ispush = config.getPushState();

		// 设置极光开启推送
		JPushInterface.init(getApplicationContext()); // 初始化 JPush
		// JPush is initialised before this and the next calls so that they act on a started
		// client; this one keeps at most one latest notification.
		JPushInterface.setLatestNotifactionNumber(getApplicationContext(), 1);
		JPushInterface.setDebugMode(false); // 设置是否关闭调试模式
		// The saved setting decides the push state on every start, so turning push off in settings
		// stays in effect after a restart.
		if (ispush) {
			JPushInterface.resumePush(getApplicationContext());
		} else {
			JPushInterface.stopPush(getApplicationContext());
		}

	}


	public String getRecmenuName() {
		return recmenuName;
	}

	public void setRecmenuName(String recmenuName) {
		this.recmenuName = recmenuName;
	}

	public String getHaimenuName() {
		return haimenuName;
	}

	public void setHaimenuName(String haimenuName) {
		this.haimenuName = haimenuName;
	}

	public String getDismenuName() {
		return dismenuName;
	}

	public void setDismenuName(String dismenuName) {
		this.dismenuName = dismenuName;
	}

	public String getSearchKeyWord() {
		return searchKeyWord;
	}

	public void setSearchKeyWord(String searchKeyWord) {
		this.searchKeyWord = searchKeyWord;
	}

	public ExecutorService getImagepool() {
		return imagepool;
	}

	public void setImagepool(ExecutorService imagepool) {
		this.imagepool = imagepool;
	}

	public int getCurrentIndex() {
		return CurrentIndex;
	}

	public int getExitTime() {
		return exitTime;
	}

	public void setExitTime(int exitTime) {
		this.exitTime = exitTime;
	}

	public int getExitCount() {
		return exitCount;
	}

	public void setExitCount(int exitCount) {
		this.exitCount = exitCount;
	}

	public void setCurrentIndex(int currentIndex) {
		CurrentIndex = currentIndex;
	}

}
