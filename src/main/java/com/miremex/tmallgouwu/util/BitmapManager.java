/*
 * Loads images into ImageViews from three places in turn: the static MemoryCache, then a file in
 * the app's files directory named by FileUtils.getFileName(url), then a download on the static
 * 10-thread pool. imageViewTags maps each view's tag to the url most recently asked for. A result
 * is shown only if that mapping still equals the url and the view's own tag equals the url, and
 * the tag is then cleared to "". Downloaded bitmaps are cached in memory and saved to the files
 * directory, so the next load is served from memory or disk. Every Handler here binds to the
 * calling thread's Looper, so the load methods must run on a Looper thread such as the UI thread.
 */
package com.miremex.tmallgouwu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.miremex.library.DebugUtil;
import com.miremex.tmallgouwu.R;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapManager {
	private final String TAG = "BitmapManager";
	/**
	 * Weak keys let an entry disappear once its tag object is no longer referenced; the
	 * synchronized wrapper guards the map for every caller.
	 */
	private static Map<Object, String> imageViewTags = Collections.synchronizedMap(new WeakHashMap<Object, String>());

	private Bitmap defaultBmp;
	private Bitmap currentBmp;
	private ImageView iv;

	private static ExecutorService pool;

	private static MemoryCache cache = new MemoryCache(); //定义内存管理类

	private boolean isbusy = false;


	static {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(10);
		}
	}

	public BitmapManager() {

	}

	public BitmapManager(Context context, Bitmap def) {
		defaultBmp = def;
		
	}

	public void setDefaultBmp(Bitmap bmp) {
		defaultBmp = bmp;
	}
	
	public void setisbusy(boolean isbusy){
		this.isbusy = isbusy;
	}

	public void loadBitmap(String url, ImageView imageView) {
		loadBitmap(url, imageView, defaultBmp, 0, 0);
	}
	public void loadBitmapWithInfoId(String infoidstr,String url,ImageView imageView, boolean isbusy){
		
		this.isbusy = isbusy;
		
		// The url rewrite runs on the pool, and this Handler brings the result back to the calling
		// thread before loadBitmap touches the view.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				loadBitmap((String)msg.obj, imageView, defaultBmp, 0, 0);
			}
			
		};
		
		// Each call gets its own runnable, so a queued row keeps its own values.
		pool.execute(new ImgurlThread(handler, infoidstr,  url,  imageView));
	}
	
	
	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp) {

		loadBitmap(url, imageView, defaultBmp, 0, 0);

	}
	

	/**
	 * run only posts a message, so setImageBitmap happens on the Looper of the thread that built
	 * this object, not on the pool thread.
	 */
	class ImageViewThread implements Runnable {
		private ImageView imageview;
		private Bitmap bitmap;
		
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				imageview.setImageBitmap(bitmap);
			}
		};
		 

		public ImageViewThread(Bitmap bitmap, ImageView imageview) {
			this.bitmap = bitmap;
			this.imageview = imageview;
		}
		
		public void setImageview(ImageView imageview) {
			this.imageview = imageview;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
				handler.sendEmptyMessage(0);
		}

	}

	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp, int width, int height) {
		imageViewTags.put(imageView.getTag(), url);
		Bitmap bitmap = getBitmapFromCache(url);

		String tag = imageViewTags.get(imageView.getTag());
		if (bitmap != null) {
			if (tag != null && tag.equals(url)) {

				// An ImageView has no children, so findViewWithTag returns the view itself only if
				// its tag equals url; clearing the tag afterwards stops a later lookup with this
				// url from matching it.
				iv = (ImageView) imageView.findViewWithTag(url);
				if (iv != null) {
					iv.setImageBitmap(bitmap);
					iv.setTag("");
				}
			}
		} else {
			// 如果本地存在图片
			String filename = FileUtils.getFileName(url);
			String filepath = imageView.getContext().getFilesDir() + File.separator + filename;
			File file  = new File(filepath);
			if(file.exists()){
				bitmap = ImageUtils.getBitmap(imageView.getContext(), filename);
				cache.put(url, bitmap);
				
				// Only a bitmap read from disk is stored here; memory-cache hits and downloads
				// leave currentBmp unchanged.
				currentBmp = bitmap;
				if (tag != null && tag.equals(url)) {
					iv = (ImageView) imageView.findViewWithTag(url);
					if (iv != null) {
						iv.setImageBitmap(bitmap);
						iv.setTag("");
					}
				}
			}else {
				// The placeholder drawable is shown at once, and the download then replaces it if
				// the view still waits for this url.
				iv = (ImageView) imageView.findViewWithTag(url);
				if (iv != null) {
					iv.setImageResource(R.drawable.scrollerviewdefaultimage);
				}
				queueJob(url, imageView, width, height);
			}
		}
	}

	
	public Bitmap getCurrentBitmap(){
		return currentBmp;
	}
	
	public Bitmap getBitmapFromCache(String url) {
		return cache.get(url);
	}

	public void queueJob(final String url, final ImageView imageView, final int width, final int height) {

		// On the calling thread this re-checks the tag, so a view that was reused for another url
		// meanwhile is left alone. A null bitmap means the download failed, and then defaultBmp is
		// set directly without checking the view's tag.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message message) {

				String tag = imageViewTags.get(imageView.getTag());
				if (tag != null && tag.equals(url)) {
					DebugUtil.e("queueJob", tag);
					if (message.obj != null) {	
						
						iv = (ImageView) imageView.findViewWithTag(url);
						if (iv != null) {
							iv.setImageBitmap((Bitmap) message.obj);
							iv.setTag("");
						}
						try {
							
							ImageUtils.saveImage(imageView.getContext(), FileUtils.getFileName(url), (Bitmap) message.obj);
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
					else {
						imageView.setImageBitmap(defaultBmp);
					}
				}
			}
		};

		pool.execute(new Runnable() {
			@Override
			public void run() {

				Message message = handler.obtainMessage();
				Bitmap bmp = downloadBitmap(url, width, height);
				message.obj = bmp;

				handler.sendMessage(message);

				DebugUtil.e(TAG, Thread.currentThread().getName() + " ");
			}
		});

	}

	/**
	 * Scaling happens only when both width and height are positive, and the loadBitmap overloads
	 * pass 0 and 0. Any exception is printed and whatever was assigned so far is returned, which
	 * is null if the download itself failed.
	 */
	private Bitmap downloadBitmap(String url, int width, int height) {
		Bitmap bitmap = null;

		try {
			bitmap = ApiClient.getNetBitmap(url);
			if (width > 0 && height > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			cache.put(url, bitmap);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;

	}

	public void pausepool() {
		// shutdown lets jobs already queued finish but rejects new ones, so execute throws
		// RejectedExecutionException until resumepool runs.
		if (pool != null && !pool.isShutdown()) {
			pool.shutdown();
			DebugUtil.i(TAG, " pool shutdown");
		}

	}

	public void resumepool() {
		// Because the pool is static, the new pool replaces the shared one for every instance.
		if (pool.isShutdown()) {
			pool = Executors.newFixedThreadPool(10);
			DebugUtil.i(TAG, " pool shutdown");
		}
	}
	
	
	class ImgurlThread implements Runnable{
		String infoidstr;
		String url;
		ImageView imageview;
		Handler handler;
		
		public ImgurlThread(Handler handler,String infoidstr,String url,ImageView imageview){
			this.handler = handler;
			this.infoidstr = infoidstr;
			this.url = url;
			this.imageview = imageview;
			
		}
		
		@Override
		public void run() {   
			Message msg = handler.obtainMessage();
			String newimgurl = url;
			try {
				// 新版本的信息使用带 _small 后缀的小图
				if(Integer.parseInt(infoidstr)>=183287 && url.lastIndexOf(".")>url.lastIndexOf("/")){
					newimgurl = url.substring(0, url.lastIndexOf(".")) + "_small" + url.substring(url.lastIndexOf("."));
				}
				else{
					newimgurl = url;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			msg.obj = newimgurl;
			handler.sendMessage(msg);
			DebugUtil.e("ImgurlThread", Thread.currentThread().getName() + " ");
		}
		
	}
	
}
