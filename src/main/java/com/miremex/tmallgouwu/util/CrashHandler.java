/*
 * Installs itself as the process-wide uncaught-exception handler in init and remembers the handler
 * it found there. On a crash it writes one error log line, then passes the exception on.
 */
package com.miremex.tmallgouwu.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

/**
 * Logs an uncaught exception with the app version and device, then hands it to the handler
 * that was in place before (the system's), which ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// The application context is kept because this singleton lives as long as the process.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own predecessor.
		if (current != this) defaultHandler = current;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String version = pi.versionName + "(" + pi.versionCode + ")";
			Log.e(TAG, "crash in " + thread.getName() + ", version " + version + ", " + Build.MANUFACTURER
					+ " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE, ex);
		} catch (Throwable t) {
			// If looking up the package info fails, the crash is still logged, only without the
			// version and device details.
			Log.e(TAG, "crash", ex);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			// With no earlier handler, the process is killed here, so a crash never returns to the
			// failing thread.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
}
