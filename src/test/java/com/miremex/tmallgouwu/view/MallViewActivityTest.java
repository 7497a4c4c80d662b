/*
 * Checks the in-app browser MallViewActivity, opened with url and title extras. The title follows
 * the loaded URL, and the backward, forward and refresh buttons call the WebView. Share starts a
 * chooser around a send intent. Hardware back walks the history while back_bn finishes the
 * activity, and an app-download link is sent to the store page. LoadingWebView from
 * NewDetailActivityTest makes loads complete, so the progress bar hides.
 */
package com.miremex.tmallgouwu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@Config(shadows = NewDetailActivityTest.LoadingWebView.class)
public class MallViewActivityTest extends AppTestBase {

	private MallViewActivity open(String url) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MallViewActivity.class);
		i.putExtra("url", url).putExtra("title", "优衣库");
		return Robolectric.buildActivity(MallViewActivity.class, i).setup().get();
	}

	@Test
	public void browsePageBackForwardRefreshShare() throws Exception {
		// Images on the local server serve as pages the WebView can load.
		String page = "http://localhost:" + server.getPort() + "/images/d1001.jpg";
		String link = "http://localhost:" + server.getPort() + "/images/d1002.jpg";
		MallViewActivity a = open(page);
		WebView web = a.findViewById(R.id.web_content);
		ShadowWebView sw = shadowOf(web);
		TextView title = a.findViewById(R.id.title_web);
		assertEquals(page, sw.getLastLoadedUrl());
		// Robolectric's WebView reports the URL as the page title
		assertEquals(page, title.getText().toString());
		assertFalse(a.findViewById(R.id.bar_pg).isShown());
		// With no history, the backward button starts out unclickable.
		assertFalse(a.findViewById(R.id.backward_bn).isClickable());
		// a link in the page
		sw.pushEntryToHistory(page);
		sw.pushEntryToHistory(link);
		web.loadUrl(link);
		// Lets the queued load callbacks run before the checks.
		settle(0);
		assertEquals(link, title.getText().toString());
		assertTrue(a.findViewById(R.id.backward_bn).isClickable());
		a.findViewById(R.id.backward_bn).performClick();
		assertEquals(1, sw.getGoBackInvocations());
		a.findViewById(R.id.forward_bn).performClick();
		assertEquals(1, sw.getGoForwardInvocations());
		a.findViewById(R.id.refresh_bn).performClick();
		assertEquals(1, sw.getReloadInvocations());
		a.findViewById(R.id.share_bn_web).performClick();
		// The started intent is a chooser that wraps the send intent in EXTRA_INTENT.
		Intent send = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the title and the URL, both equal to link here, followed by a fixed
		// suffix.
		assertEquals(link + "  " + link + "   (分享自惠购手机客户端)", send.getStringExtra(Intent.EXTRA_TEXT));
		// Hardware back makes the second goBack call and leaves the activity open; only back_bn
		// finishes it.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, sw.getGoBackInvocations());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.back_bn).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void appDownloadLinkOpensStore() throws Exception {
		MallViewActivity a = open("http://localhost:" + server.getPort() + "/images/d1003.jpg");
		WebView web = a.findViewById(R.id.web_content);
		// Calls the WebViewClient directly, as following a link in the page would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.huigou.example/android");
		Intent i = nextStarted(a);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The download link is replaced by the store page and opened with ACTION_VIEW outside the
		// app.
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.miremex", i.getDataString());
	}
}
