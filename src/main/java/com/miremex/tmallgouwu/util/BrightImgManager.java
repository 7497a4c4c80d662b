/*
 * Looks up drawable ids off the UI thread on a shared 6-thread pool and applies them through
 * Handlers bound to the calling thread. Two weak maps remember the latest url or index asked for
 * each view, so when requests overlap only the newest one sets the image.
 */
package com.miremex.tmallgouwu.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BrightImgManager {
	private static Map<ImageView , String > imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView , String>());
	private static Map<ImageView , Integer> salestatusimageview = Collections.synchronizedMap(new WeakHashMap<ImageView , Integer>());
	private static ExecutorService pool;
	private BrightUtil butil;	
	
	public BrightImgManager(Context ctx){
		butil = new BrightUtil(ctx);
		// The first instance creates the static pool; later ones share it.
		if (pool == null) {
			pool = Executors.newFixedThreadPool(6);
		}
	}
	
	public void loadBrightImg(final String url,final ImageView imageview){
		imageViews.put(imageview, url);
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				String tag = imageViews.get(imageview);
				if(tag!=null && tag.equals(url)){
					imageview.setImageResource(msg.what);
				}				
			};
		};
		pool.execute(new Runnable(){
			@Override
			public void run() {
				// The resource id travels back to the Handler in msg.what.
				int id = butil.getImgId(url);
				Message msg = new Message();
				msg.what = id;
				handler.sendMessage(msg);
			}
		});	
	}

	
	public void loadSaleStatuesImg(final int index,final ImageView imageview){
		salestatusimageview.put(imageview, index);
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// This unboxes the stored Integer, which is a value this method put there for the
				// same view.
				int tag = salestatusimageview.get(imageview);
				if(tag == index){
					imageview.setImageResource(msg.what);
				}				
			};
		};
		pool.execute(new Runnable(){
			@Override
			public void run() {
				int id = SaleStatusUtil.getImgId(index);
				Message msg = new Message();
				msg.what = id;
				handler.sendMessage(msg);
			}
		});	
	}
	
}
