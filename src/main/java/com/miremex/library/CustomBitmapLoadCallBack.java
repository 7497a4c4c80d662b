/*
 * Shows each finished image with a cross-fade instead of the loader's default display.
 */
package com.miremex.library;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

/**
 * The list adapters' load animation: a loaded image fades in from transparent over 500 ms.
 * Failures keep the default (the configured failed image).
 */
public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

	@Override
	public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from) {
		// Layer 0 is the transparent start and layer 1 is the bitmap; startTransition blends from
		// the first to the second and replaces whatever placeholder the view held.
		TransitionDrawable td = new TransitionDrawable(new Drawable[] {
				new ColorDrawable(Color.TRANSPARENT),
				new BitmapDrawable(container.getResources(), bitmap) });
		container.setImageDrawable(td);
		// Started after setImageDrawable so the fade runs on the drawable the view actually shows.
		td.startTransition(500);
	}
}
