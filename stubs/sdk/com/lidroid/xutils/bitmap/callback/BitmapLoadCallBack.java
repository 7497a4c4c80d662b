// Stand-in for xUtils' bitmap module: what BitmapUtils.display reports, on the UI thread.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Unlike xUtils, there are no onPreLoad or onLoadStarted hooks, so BitmapUtils shows the loading
 * image through setDrawable.
 */
public abstract class BitmapLoadCallBack<T extends View> {

	/** Download progress; total is always above 0. */
	public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
	}

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from);

	public abstract void onLoadFailed(T container, String uri, Drawable drawable);

	/** Shows the drawable: the image of an ImageView, else the view's background. */
	public void setDrawable(T container, Drawable drawable) {
		if (container instanceof ImageView)
			((ImageView) container).setImageDrawable(drawable);
		else
			container.setBackgroundDrawable(drawable);
	}
}
