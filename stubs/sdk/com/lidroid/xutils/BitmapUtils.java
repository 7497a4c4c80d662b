// Stand-in for xUtils' BitmapUtils: loads an image URL over HTTP on a small thread pool, decodes it,
// keeps it in a small memory cache and shows it on the view on the UI thread (the loading image
// meanwhile, the failure image on failure). A view's current URL is kept in a WeakHashMap (not in
// its tag), so a late result for a recycled view is dropped.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
	private static final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true); // never keeps the process alive
			return t;
		}
	});
	private static final Handler ui = new Handler(Looper.getMainLooper());
	/**
	 * Memory is the only cache, while xUtils also keeps a disk cache by default, so here a new
	 * process downloads each image again.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 << 20) {
		@Override
		protected int sizeOf(String key, Bitmap b) {
			return b.getByteCount();
		}
	};
	private final Map<View, String> current = new WeakHashMap<View, String>();
	private final BitmapDisplayConfig config = new BitmapDisplayConfig();
	private final Context context;
	private Drawable loading, failed;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loading = context.getResources().getDrawable(resId);
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		failed = context.getResources().getDrawable(resId);
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config bitmapConfig) {
		config.bitmapConfig = bitmapConfig;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, new DefaultBitmapLoadCallBack<T>());
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		current.put(container, uri);
		if (uri == null || uri.length() == 0) {
			callBack.onLoadFailed(container, uri, failed);
			return;
		}
		Bitmap cached = cache.get(uri);
		if (cached != null) {
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		callBack.setDrawable(container, loading);
		final Bitmap.Config bitmapConfig = config.bitmapConfig;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap b = null;
				try {
					// Only URLs load: a local file path fails with MalformedURLException and shows
					// the failure image, whereas xUtils also loads local files.
					HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
					c.setConnectTimeout(10000);
					c.setReadTimeout(20000);
					final long total = c.getContentLength();
					InputStream in = c.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						final long got = out.size();
						if (total > 0)
							post(new Runnable() {
								@Override
								public void run() {
									callBack.onLoading(container, uri, config, total, got);
								}
							});
					}
					in.close();
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inPreferredConfig = bitmapConfig;
					// Decodes at full size, whereas xUtils first samples the image down to the
					// view's size or bitmapMaxSize.
					b = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size(), o);
				} catch (Exception e) {
					// shown as a failure below
				}
				final Bitmap bitmap = b;
				if (bitmap != null)
					cache.put(uri, bitmap);
				post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null)
							callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
						else
							callBack.onLoadFailed(container, uri, failed);
					}
				});
			}

			// runs r on the UI thread unless the view has been given another URL meanwhile
			private void post(final Runnable r) {
				ui.post(new Runnable() {
					@Override
					public void run() {
						if (uri.equals(current.get(container)))
							r.run();
					}
				});
			}
		});
	}
}
