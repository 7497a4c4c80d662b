/*
 * Static UI helpers: toasts, one shared progress dialog, opening a deal's detail screen, and a
 * JavaScript bridge that opens tapped web images full screen. The dialog is static state, so
 * showPGDialog and hidePGDialog work from any screen but hold only one dialog at a time.
 */
package com.miremex.tmallgouwu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.miremex.library.widget.MyProgressDialog;
import com.miremex.tmallgouwu.view.ImageZoomDialog;
import com.miremex.tmallgouwu.view.NewDetailActivity;

public class UIHelper {
	/** The one progress dialog of showPGDialog/hidePGDialog. */
	private static MyProgressDialog pgdialog;

	/** A null context (a fragment already detached) shows nothing. */
	public static void ToastMessage(Context context, String msg) {
		if (context == null) return;
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg) {
		ToastMessage(context, msg);
	}

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static void showPGDialog(Context context) {
		// Closing any earlier dialog first keeps two dialogs from stacking up.
		hidePGDialog();
		pgdialog = new MyProgressDialog(context, "正在发送...");
		pgdialog.show();
	}

	/** Safe when no dialog was shown or it is already closed. */
	public static void hidePGDialog() {
		if (pgdialog != null && pgdialog.isShowing()) {
			pgdialog.dismiss();
		}
		// Clearing the field drops the reference to the dialog and to its context.
		pgdialog = null;
	}

	/** Opens a deal with the extras NewDetailActivity.initData reads. */
	public static void showDetailActivity(Activity activity, String infotitle, String bartitle,
			String infoid, int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putString("infoid", infoid);
		bundle.putString("infotitle", infotitle);
		bundle.putString("bartitle", bartitle);
		Intent i = new Intent(activity, NewDetailActivity.class);
		i.putExtras(bundle);
		// The request code comes back in the caller's onActivityResult when the detail screen
		// closes.
		activity.startActivityForResult(i, requestCode);
	}

	/**
	 * Lets the detail HTML's images, rewritten to call mWebViewImageListener.onImageClick(src),
	 * open in ImageZoomDialog.
	 */
	public static void addWebImageShow(final Activity activity, WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		// On newer platform levels, only methods marked @JavascriptInterface are reachable from
		// the page, and the page's script reaches this object by the name given as the second
		// argument.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void onImageClick(String url) {
				Intent i = new Intent(activity, ImageZoomDialog.class);
				i.putExtra("img_url", url);
				activity.startActivity(i);
			}
		}, "mWebViewImageListener");
	}
}
