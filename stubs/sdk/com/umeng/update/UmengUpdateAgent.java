// Stand-in for the Umeng update SDK: an app-store-like check that answers "no update" (1) on the UI
// thread after the call returns, unless a test has set a newer version with setUpdateResponse.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;
	private static UpdateResponse offered;

	/** Test hook: the version the service offers from now on (null = no update). */
	public static void setUpdateResponse(UpdateResponse response) {
		offered = response;
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	/**
	 * Shows no dialog itself, whereas Umeng's update pops one up for a newer version unless
	 * auto-popup is off.
	 */
	public static void update(Context context) {
		final UpdateResponse r = offered;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onUpdateReturned(r == null ? 1 : 0, r);
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse r) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + r.version)
				.setMessage(r.updateLog).setPositiveButton("确定", null).show();
	}
}
