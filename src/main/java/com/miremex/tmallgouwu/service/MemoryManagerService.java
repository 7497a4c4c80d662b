/*
 * Fires a broadcast every minute through a repeating wake-up alarm and counts the ticks in a
 * receiver this service registers. Every twentieth tick finishes all activities and requests
 * garbage collection while the screen is off; other multiples of five set the config's flag
 * through setRecShouldRefresh. onDestroy cancels the alarm and unregisters the receiver.
 */
package com.miremex.tmallgouwu.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import com.miremex.library.ConfigUtil;
import com.miremex.library.DebugUtil;
import com.miremex.tmallgouwu.app.AppManager;

public class MemoryManagerService extends Service {

	private AlarmManager am;
	private PendingIntent pi;
	private MemoryManagerReciver receiver;
	private String TAG = "MemoryManagerService";
	private ConfigUtil config;
	private PowerManager pm;

	private AppManager appmanager = AppManager.getAppManager();
	private int exitcount = 0;
	private int COUNT = 20;
	private final int rate = 60 * 1000;

	@Override
	public void onCreate() {
		super.onCreate();
		config = new ConfigUtil(getApplicationContext());
		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		pm = (PowerManager) getSystemService(POWER_SERVICE);

		receiver = new MemoryManagerReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.miremex.MemoryManagerReciver.exit");
		registerReceiver(receiver, intentFilter);

		Intent i = new Intent("com.miremex.MemoryManagerReciver.exit");
		pi = PendingIntent.getBroadcast(getApplicationContext(), 0, i, 0);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				rate, pi); // 1分钟
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		am.cancel(pi);
		unregisterReceiver(receiver);
	}

	private class MemoryManagerReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.miremex.MemoryManagerReciver.exit")) {
				exitcount++;
				DebugUtil.e(TAG, exitcount + "");
				// A multiple of 20 is also a multiple of 5, so this branch takes those ticks and
				// the refresh flag is not set on them.
				if ((exitcount % COUNT) == 0) {
					// With the screen on, the count drops to 14, so the next check comes six
					// minutes later at 20 instead of at 40; tick 15 in between still sets the
					// refresh flag.
					if (!pm.isScreenOn()) {
						appmanager.finishAllActivity();
						System.gc();
					} else {
						// 若屏幕点亮，恢复计数
						exitcount = COUNT - 6;
					}
				} else if ((exitcount % 5) == 0) {
					config.setRecShouldRefresh(true);
				}
				abortBroadcast();
			}

		}

	};
}
