/*
 * Shows a shopping page in an embedded WebView whose address and title arrive as intent extras,
 * with a toolbar for back, forward, reload, opening in an external browser and sharing. onCreate
 * binds the views in init, wires the listeners in setListener, then starts loading and sets up
 * WebSettings. From then on the WebView callbacks keep the arrow buttons, title text, share text
 * and progress display in step with the page. Network images are blocked at first and unblocked
 * once loading passes 80 percent or the page finishes, so text shows first. The activity adds
 * itself to AppManager on create and finishes through it on back or destroy.
 */
package com.miremex.tmallgouwu.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miremex.library.ConfigUtil;
import com.miremex.library.DateTimeUtil;
import com.miremex.library.DebugUtil;
import com.miremex.library.UserDataUtil;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.app.AppManager;
import com.miremex.tmallgouwu.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

@SuppressLint("ResourceAsColor")
public class MallViewActivity extends Activity implements OnClickListener {
	/**
	 * Toolbar buttons; backward and forward swap between the enabled and disabled drawables below
	 * after each page finishes.
	 */
	private ImageView backward, forward, refresh, browser, backbn, sharebn;
	private TextView title_web, pgtv;
	private WebView webview;
	/**
	 * Loaded once in init; onPageFinished picks one of each pair from canGoBack and canGoForward.
	 */
	private Drawable bw_enable, bw_unable, fw_enable, fw_unable;
	private String url_web;
	private ProgressBar bar_pg;
	private ConfigUtil config;
	private String shareUrl;
	/**
	 * Text put before the URL in the share message; it starts as the intent title and is replaced
	 * by each page title the WebView reports.
	 */
	private String sharecontent;
	private final String sharefrommobile = " (分享自惠购手机客户端)";

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so the analytics session covers only the time this
		// screen is in the foreground.
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_web);
		// 添加Activity到堆栈
		appmanager.addActivity(this);
		config = new ConfigUtil(getApplicationContext());
		// init must run before setListener and before the extras are applied, because both use the
		// views it looks up.
		init();
		setListener();
		Intent i = getIntent();
		Bundle b = i.getExtras();
		// The extras must carry "url" and "title"; with no extras at all, b is null and onCreate
		// throws here.
		url_web = b.getString("url");
		String title = b.getString("title");
		sharecontent = title;
		title_web.setText(title);
		webview.loadUrl(url_web);
		DebugUtil.i("webstart", url_web);

		WebSettings webSettings = webview.getSettings();
		// 开启JavaScript支持
		webSettings.setJavaScriptEnabled(true);
		// 支持插件
		webSettings.setPluginsEnabled(true);

		// 设置可以支持缩放
		webSettings.setSupportZoom(true);
		// 设置出现缩放工具
		webSettings.setBuiltInZoomControls(true);
		// setInitialScale takes a percentage, so pages open at 39 percent zoom.
		webview.setInitialScale(39);
		// 设置默认缩放级别
		webSettings.setDefaultZoom(ZoomDensity.MEDIUM);

		webSettings.setDatabaseEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		// Images are held back while loading; onPageFinished and onProgressChanged above 80 lift
		// the block.
		webview.getSettings().setBlockNetworkImage(true);
		// One private app directory holds both the web databases and the geolocation permission
		// data.
		String dir = this.getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dir);
		// 启用地理定位
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dir);
		// 开启DomStorage缓存
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginState(PluginState.ON_DEMAND);

	}

	/**
	 * Fields stay null until this runs, so every other method depends on it having run first.
	 */
	private void init() {
		this.sharebn = (ImageView) findViewById(R.id.share_bn_web);
		this.pgtv = (TextView) findViewById(R.id.pg_tv);
		this.bar_pg = (ProgressBar) findViewById(R.id.bar_pg);
		this.backward = (ImageView) findViewById(R.id.backward_bn);
		this.forward = (ImageView) findViewById(R.id.forward_bn);
		this.refresh = (ImageView) findViewById(R.id.refresh_bn);
		this.browser = (ImageView) findViewById(R.id.browser_bn);
		this.backbn = (ImageView) findViewById(R.id.back_bn);
		this.title_web = (TextView) findViewById(R.id.title_web);
		Resources res = getApplicationContext().getResources();
		this.bw_enable = res.getDrawable(R.drawable.backward_selector);
		this.bw_unable = res.getDrawable(R.drawable.backwardunable);
		this.fw_enable = res.getDrawable(R.drawable.forward_selector);
		this.fw_unable = res.getDrawable(R.drawable.forwardunable);
		this.webview = (WebView) findViewById(R.id.web_content);
	}

	/**
	 * Makes this activity the click handler for all six toolbar buttons and installs the page,
	 * download and chrome callbacks.
	 */
	private void setListener() {
		backward.setOnClickListener(this);
		forward.setOnClickListener(this);
		refresh.setOnClickListener(this);
		browser.setOnClickListener(this);
		backbn.setOnClickListener(this);
		sharebn.setOnClickListener(this);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				bar_pg.setVisibility(View.GONE);
				// 打开图片
				webview.getSettings().setBlockNetworkImage(false);
				webview.getTitle();
				// Recomputed after every page so the arrows match the new history; on the first
				// page canGoBack is false, so the backward arrow is grey and ignores taps.
				if (webview.canGoBack()) {
					backward.setImageDrawable(bw_enable);
					backward.setClickable(true);
				} else {
					backward.setImageDrawable(bw_unable);
					backward.setClickable(false);
				}
				if (webview.canGoForward()) {
					forward.setImageDrawable(fw_enable);
					forward.setClickable(true);
				} else {
					forward.setImageDrawable(fw_unable);
					forward.setClickable(false);
				}
				pgtv.setText("");
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 跳转到应用下载页
				DebugUtil.i("url", url);
				// Links to this host never load in the WebView: an analytics event records the
				// click time and user name, an external view intent opens the store page, and
				// returning true tells the WebView the navigation is handled.
				if (url.contains("app.huigou.example")) {
					HashMap<String, String> map = new HashMap<String, String>();
					String clicktime = DateTimeUtil.getNowDateAndTime();
					String username = new UserDataUtil(
							getApplicationContext()).getUserNameInUserinfo();
					// The key names both fields and the value joins them with a comma; clicktime
					// "12:00" and username "amy" give "12:00,amy".
					map.put("clicktime,username", clicktime + ","
							+ username);
					MobclickAgent.onEvent(getApplicationContext(),
							"download_miremex", map);
					Uri uri = Uri
							.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.miremex");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return true;
				}
				// Every other link loads in place, so the progress bar stays visible until
				// onPageFinished or progress 100 hides it.
				bar_pg.setVisibility(View.VISIBLE);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		this.webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				// Downloads are not handled in the app; the file URL goes to whichever app can
				// view it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				title_web.setText(title);
				// Keeps the share text matched to the page now on screen.
				sharecontent = title;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Three bands: 100 hides the bar; 0 to 70 shows the bar and the percentage; 81 to
				// 99 unblocks images and hides the bar. Values 71 to 80 change nothing, so the
				// last percentage at or below 70 stays shown.
				if (newProgress == 100) {

					bar_pg.setVisibility(View.GONE);
					pgtv.setText("");
				} else if (newProgress <= 70) {
					pgtv.setText(newProgress + "%");
					bar_pg.setVisibility(View.VISIBLE);
				} else if (newProgress > 80) {
					webview.getSettings().setBlockNetworkImage(false);
					pgtv.setText("");
					bar_pg.setVisibility(View.GONE);
				}
			}

			@Override
			// 超出数据库存储限制时扩大配额
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the estimate whatever the current quota is; an estimate of 5 MB
				// yields a 10 MB quota.
				quotaUpdater.updateQuota(estimatedSize * 2);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// 直接确认，不显示弹窗
				result.confirm();
				return true;
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// Asks the user once per request; allow, deny and cancel all answer the callback,
				// and the third argument false means the choice is not kept for later requests.
				new AlertDialog.Builder(MallViewActivity.this)
						.setMessage(origin + " 请求获取您的位置信息")
						.setPositiveButton("允许",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										callback.invoke(origin, true, false);
									}
								})
						.setNegativeButton("拒绝",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										callback.invoke(origin, false, false);
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										callback.invoke(origin, false, false);
									}
								}).show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.backward_bn:
			webview.goBack();

			break;
		case R.id.forward_bn:
			webview.goForward();
			break;
		case R.id.refresh_bn:
			webview.reload();
			break;
		case R.id.browser_bn:
			// Hands the address now shown, not the starting url_web, to an external viewer.
			Uri uri = Uri.parse(webview.getUrl());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.share_bn_web:
			// Builds title, two spaces, URL, two spaces, then the suffix; title T and URL U give
			// "T  U   (suffix)".
			shareUrl = webview.getUrl();
			// 实例化intent
			Intent shareintent = new Intent(Intent.ACTION_SEND);
			// 设置分享属性为文本类型
			shareintent.setType("text/plain");
			shareintent.putExtra(Intent.EXTRA_TEXT, sharecontent + "  "
					+ shareUrl + "  " + sharefrommobile);
			startActivity(Intent.createChooser(shareintent, "选择分享"));
			break;
		default:
			break;
		}
	}

	// 按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first, and finishes through AppManager only when there is
		// none. Returning false marks every key, back included, as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				appmanager.finishActivity(this);
			}
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webview != null) {
			try {
				// Detaches the WebView from its parent, clears it, then destroys it; the early
				// return skips the second finishActivity call, while the call below still runs if
				// any step throws.
				ViewGroup viewGroup = (ViewGroup) webview.getParent();
				if (viewGroup != null) {
					viewGroup.removeView(webview);
				}
				webview.clearCache(true);
				webview.removeAllViews();
				webview.clearHistory();
				webview.destroy();
				appmanager.finishActivity(this);
				return;
			} catch (Exception e) {

			}

		}
		appmanager.finishActivity(this);
	}

	/**
	 * Shared registry the activity joins in onCreate and leaves in onKeyDown and onDestroy.
	 */
	private AppManager appmanager = AppManager.getAppManager();
	/**
	 * Shows a weak-network toast for any message sent to it; it is bound to the thread that
	 * creates the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UIHelper.ToastMessage(getApplicationContext(), "貌似网络不给力");

		};
	};
}
