/*
 * Hands every caller the same configured image loader, so its cache and defaults are shared.
 */
package com.miremex.library;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.miremex.tmallgouwu.R;

/**
 * One BitmapUtils for the whole app, built on the application context so no Activity is kept.
 */
public class BitmapHelp {
	private static BitmapUtils bitmapUtils;
	private static Context appContext;

	public static synchronized BitmapUtils getBitmapUtils(Context context) {
		Context app = context.getApplicationContext();
		// A new application (a new process, or a new test) gets a new instance.
		if (bitmapUtils == null || appContext != app) {
			appContext = app;
			bitmapUtils = new BitmapUtils(app);
			bitmapUtils.configDefaultLoadingImage(R.color.transcolor);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.scrollerviewdefaultimage);
			// RGB_565 uses two bytes per pixel instead of four, which halves decoded image memory
			// but drops transparency.
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		}
		return bitmapUtils;
	}
}
