/*
 * Deletes the app's cache folder in the background when its reported size is above 15 MB, then
 * stops itself. Each start command checks the size first; if no cleaning is needed the service
 * stops at once, otherwise it stops only after the background deletion has finished.
 */
package com.miremex.tmallgouwu.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.miremex.tmallgouwu.util.FileSizeUtil;

import java.io.File;

public class AutoCleanCacheService extends Service {

	private String filesDirPath;

	private Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Both the size check and the deletion act on the cache folder under the app's internal
		// files directory.
		filesDirPath = context.getFilesDir().toString();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (isNeedToClean()) {
			doclean();
		} else {
			stopSelf();
		}
		return super.onStartCommand(intent, START_FLAG_RETRY, startId);
	}

	/**
	 * 删除缓存
	 * 
	 */
	public void doclean() {
		new AsyncTask<String, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				File cacheDir = new File(filesDirPath + "/miremex/cache/");
				try {
					deleteFile(cacheDir);

				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			/**
			 * 准备删除缓存
			 */
			@Override
			protected void onPreExecute() {

				super.onPreExecute();

			}

			/**
			 * 缓存删除完成
			 */
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Stopping here, on the main thread after the delete, keeps the service running
				// for as long as the deletion runs.
				stopSelf();
			}
		}.execute("");
	}

	/**
	 * 检查缓存是否足够，返回boolean 判断是需要开启删除缓存开启
	 * 
	 * @return 是否需要删除缓存
	 */
	public boolean isNeedToClean() {
		String filePath = filesDirPath + "/miremex/cache/";
		String size = FileSizeUtil.getSize(filePath);
		boolean isneed = false;
		// Only sizes reported in megabytes are compared; any other unit leaves the result false.
		// For "20.5MB" the text before "M" is 20.5, which is above 15, so cleaning is needed.
		if (size.contains("MB")) {
			Log.i("autocleansize", size);
			Log.i("return", Double.parseDouble(size.substring(0, size.indexOf("B") - 1))+"");
			if (Double.parseDouble(size
					.substring(0, size.indexOf("M"))) > 15)
				isneed = true;
			else
				isneed = false;
		}
		return isneed;
	}

	/**
	 * Removes a file or directory tree depth first: a directory's children are deleted before the
	 * directory itself, since a non-empty directory can't be deleted.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {// 判断文件是否存在
			if (file.isFile()) {// 判断是否是文件
				file.delete();// 删除文件
			} else if (file.isDirectory()) {// 否则如果它是一个目录
				File[] files = file.listFiles();// 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
					this.deleteFile(files[i]);// 把每个文件用这个方法进行迭代
				}
			}
			file.delete();
		}
	}

}
