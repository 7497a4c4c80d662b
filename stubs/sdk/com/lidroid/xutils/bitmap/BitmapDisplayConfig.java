// Stand-in for xUtils' bitmap module: the display settings handed to the load callbacks.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

public class BitmapDisplayConfig {
	/**
	 * xUtils keeps this behind getBitmapConfig and setBitmapConfig rather than a public field.
	 */
	public Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
}
