/*
 * Tests the deal detail screen NewDetailActivity against the local server. It covers the fields
 * and HTML body, collecting, voting once, paged reviews with a failed page asked for again, and
 * writing, replying to and mentioning reviews under the input rules. It also covers sharing, going
 * to the shop, routing body links by host, zooming images, leaving a deal opened from push, and
 * the error panel for an unknown deal. open waits until both the middle layout and the review bar
 * are shown, which is when the detail has loaded. Login state persists in the app's preferences,
 * so logIn before open makes the screen see a logged-in user.
 */
package com.miremex.tmallgouwu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miremex.library.StaticDataUtil;
import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;

@Config(shadows = NewDetailActivityTest.LoadingWebView.class)
public class NewDetailActivityTest extends AppTestBase {

	/** A WebView that finishes what it is given, as a device's does (Robolectric's reports no load or progress). */
	@Implements(WebView.class)
	public static class LoadingWebView extends ShadowWebView {
		/**
		 * Turns on Robolectric's successful page-load callbacks, so every load this WebView gets
		 * reports its start, progress and finish to the clients.
		 */
		public LoadingWebView() {
			performSuccessfulPageLoadClientCallbacks();
		}

		/**
		 * Always reports a finished page, so progress checks treat the content as loaded.
		 */
		@Implementation
		protected int getProgress() {
			return 100;
		}
	}

	static NewDetailActivity open(String infoid, boolean fromPush) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewDetailActivity.class);
		i.putExtra("infoid", infoid).putExtra("infotitle", "标题").putExtra("bartitle", "优惠详情");
		// Only pushes carry the flag; with it set, back leads to MainActivity instead of just
		// closing.
		if (fromPush) {
			i.putExtra("isfrompush", true);
		}
		final NewDetailActivity a = Robolectric.buildActivity(NewDetailActivity.class, i).setup().get();
		waitFor(() -> a.findViewById(R.id.mid_layout).isShown()
				&& a.findViewById(R.id.reviewcount_buttom_layout).isShown());
		return a;
	}

	/** Logs in through LoginActivity, as the user does. */
	static void logIn(String name, String password) throws Exception {
		final LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) l.findViewById(R.id.username_et_login)).setText(name);
		((EditText) l.findViewById(R.id.password_et_login)).setText(password);
		l.findViewById(R.id.submit_bn_login).performClick();
		waitFor(l::isFinishing);
	}

	/** Reviews by another user, straight to the web service. */
	static void postReviews(String infoid, int count) throws Exception {
		// Inserts count reviews as user 2, numbered from 1 in the text, so tests can find a given
		// one. The stream is opened only to send the request.
		for (int n = 1; n <= count; n++) {
			// The text is URL-encoded because it holds Chinese characters.
			new URL("http://localhost:" + server.getPort() + "/WebService.asmx/ReviewInfoInsertWithReply?userID=2&infoID="
					+ infoid + "&reviewContent=" + URLEncoder.encode("第" + n + "条评论，很实用", "UTF-8")).openStream().close();
		}
	}

	private static PopupWindow popup() {
		// The app's latest popup; vote, review and reply popups are all reached through it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void viewDealDetail() throws Exception {
		NewDetailActivity a = open("1001", false);
		assertEquals("优衣库 男款纯棉圆领T恤", text(a, R.id.infotitle_tv_newdetail));
		assertEquals("39元包邮", text(a, R.id.infoprice_tv_newdetail));
		assertEquals("天猫", text(a, R.id.mallname_tv_newdetail));
		assertEquals("小编: 小编 | ", text(a, R.id.editor_tv_newdetail));
		assertEquals("75%", text(a, R.id.vote_tv));
		// The body is loaded as data with a base URL, so the test reads the HTML from the shadow.
		String body = shadowOf((WebView) a.findViewById(R.id.content_wb)).getLastLoadDataWithBaseURL().data;
		assertTrue(body.contains("到手价 39元包邮"));
		// not on Wi-Fi, small images by default; a tap on a body image opens the zoom through the page's bridge
		String img = "http://localhost:" + server.getPort() + "/images/c1001";
		assertTrue(body.contains("<img src=\"" + img + "_small.jpg\" onClick=\"javascript:mWebViewImageListener.onImageClick('" + img + ".jpg')\""));
	}

	@Test
	public void collectAndUncollect() throws Exception {
		NewDetailActivity a = open("1005", false);
		// Collecting while logged out starts LoginActivity marked as coming from the detail
		// screen.
		a.findViewById(R.id.collect_layout).performClick();
		Intent login = nextStarted(a);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isfromdetailactivity", false));
		// Logging in through a separate LoginActivity is picked up by the still-open detail
		// screen, which collects on the next tap.
		logIn("test", "123456");
		final TextView count = a.findViewById(R.id.collect_tv);
		a.findViewById(R.id.collect_layout).performClick();
		// The collect count becomes 1 once the server accepts the collection.
		waitFor(() -> count.getText().toString().equals("1"));
		// the deal opened again shows it collected; a tap there removes it
		NewDetailActivity again = open("1005", false);
		ImageView icon = again.findViewById(R.id.collect_iv_newdetail);
		// The icon's drawable resource tells collected apart from not collected.
		assertEquals(R.drawable.collectselected, shadowOf(icon.getDrawable()).getCreatedFromResId());
		again.findViewById(R.id.collect_layout).performClick();
		waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.collectdefault, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void voteOnlyOnce() throws Exception {
		logIn("test", "123456");
		final NewDetailActivity a = open("1002", false);
		a.findViewById(R.id.vote_layout).performClick();
		popup().getContentView().findViewById(R.id.ding_bn).performClick();
		// The first vote is accepted and the share becomes 71%.
		waitFor(() -> text(a, R.id.vote_tv).equals("71%"));
		a.findViewById(R.id.vote_layout).performClick();
		popup().getContentView().findViewById(R.id.cai_bn).performClick();
		// A second vote of either kind is refused, and the share stays at 71%.
		waitFor(() -> "您已经投过票了哦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("71%", text(a, R.id.vote_tv));
	}

	@Test
	public void readReviewsWithLoadMore() throws Exception {
		// 23 reviews make a first page of 20 and a second page of 3.
		postReviews("1006", 23);
		final NewDetailActivity a = open("1006", false);
		// The bar shows how many reviews are loaded so far: 20 after the first page.
		waitFor(() -> text(a, R.id.reviewcount_tv_buttom_newdetail).equals("评论 20"));
		View sv = a.findViewById(R.id.scrollview_newdetail);
		// Scrolling to the bottom and then a move event asks for the next page.
		sv.scrollTo(0, 100000);
		// a failed load more is tried again for the same page
		StaticDataUtil.setMainDomain(RecommendFragmentTest.closedPort());
		// Against the closed port the move fails, and the toast reports it.
		sv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, 10, 0));
		waitFor(() -> "貌似网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		StaticDataUtil.setMainDomain("localhost:" + server.getPort());
		// The same page is asked for again, so the count ends at exactly 23 rather than skipping
		// or doubling.
		sv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, 10, 0));
		waitFor(() -> text(a, R.id.reviewcount_tv_buttom_newdetail).equals("评论 23"));
		// Newest come first, so the first page holds 第23条 down to 第4条; 第1条评论 shows only after the
		// second page.
		assertTrue(shows(a.findViewById(R.id.reviewlist_newdetail), "第1条评论"));
		// a tap on the review bar loads the first page again
		a.findViewById(R.id.reviewcount_buttom_layout).performClick();
		waitFor(() -> !text(a, R.id.reviewcount_tv_buttom_newdetail).equals("评论 23"));
		// The reload leaves only the first page, 20 reviews with 第23条 at the top.
		assertEquals("评论 20", text(a, R.id.reviewcount_tv_buttom_newdetail));
		assertTrue(shows(a.findViewById(R.id.reviewlist_newdetail), "第23条评论"));
	}

	/**
	 * Types into the review popup and presses send; the outcome shows as a toast.
	 */
	private static void send(PopupWindow review, String content) {
		((EditText) review.getContentView().findViewById(R.id.review_content_et)).setText(content);
		review.getContentView().findViewById(R.id.review_bn).performClick();
	}

	@Test
	public void writeReview() throws Exception {
		logIn("demo", "654321");
		final NewDetailActivity a = open("1007", false);
		a.findViewById(R.id.reviewcontentbn).performClick();
		send(popup(), "跑鞋很轻，上脚舒服，推荐");
		waitFor(() -> shows(a.findViewById(R.id.reviewlist_newdetail), "跑鞋很轻，上脚舒服"));
		assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());
		// The bar counts the new review as the deal's only one.
		assertEquals("评论 1", text(a, R.id.reviewcount_tv_buttom_newdetail));
	}

	@Test
	public void reviewRulesRefuseBadInput() throws Exception {
		NewDetailActivity a = open("1008", false);
		a.findViewById(R.id.reviewcontentbn).performClick();
		PopupWindow review = popup();
		// Sending while logged out is refused and starts LoginActivity; the popup stays for the
		// later tries.
		send(review, "登录前写的一条评论内容");
		assertEquals("登陆后即可发表评论", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		logIn("demo", "654321");
		send(review, "");
		// Both the empty text and the five-character text fail the 10-character minimum, and the
		// toast is readable at once.
		assertEquals("评论字数不可少于10", ShadowToast.getTextOfLatestToast());
		send(review, "太便宜了吧");
		assertEquals("评论字数不可少于10", ShadowToast.getTextOfLatestToast());
		// Markup such as a script tag is refused as sensitive, even though it is long enough.
		send(review, "好价<SCRIPT>alert(1)</SCRIPT>");
		assertEquals("内容含有敏感字符", ShadowToast.getTextOfLatestToast());
		// Twelve spaces meet the minimum length, but their blank-content refusal is awaited rather
		// than read at once.
		send(review, "            ");
		waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		EditText et = review.getContentView().findViewById(R.id.review_content_et);
		// Fills exactly 500 characters, the cap; appending one more at the end is refused and the
		// length stays 500.
		et.setText(new String(new char[500]).replace('\0', '好'));
		et.setSelection(500);
		et.append("多");
		assertEquals("超过字数限制", ShadowToast.getTextOfLatestToast());
		assertEquals(500, et.length());
		// After a pause nothing has been posted, and the bar still shows no reviews.
		settle(300);
		assertEquals("暂无评论，快来抢沙发吧", text(a, R.id.reviewcount_tv_buttom_newdetail));
	}

	@Test
	public void replyToAndMentionReview() throws Exception {
		logIn("test", "123456");
		final NewDetailActivity a = open("1001", false);
		final ListView list = a.findViewById(R.id.reviewlist_newdetail);
		// Deal 1001 starts with two reviews.
		waitFor(() -> list.getChildCount() == 2);
		// newest first: row 1 is 小明's review
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The mention action fills the review box with @nickname followed by a space.
		popup().getContentView().findViewById(R.id.atta_bn).performClick();
		PopupWindow review = popup();
		EditText et = review.getContentView().findViewById(R.id.review_content_et);
		assertEquals("@小明 ", et.getText().toString());
		// Cancel closes the popup; the reply below is read from the same review popup, so the
		// screen reuses one instance.
		review.getContentView().findViewById(R.id.cancel_bn).performClick();
		list.performItemClick(list.getChildAt(1), 1, 1);
		popup().getContentView().findViewById(R.id.reply_bn).performClick();
		// The reply action labels the popup with the nickname being answered.
		assertEquals("回复\"小明\":", ((TextView) review.getContentView().findViewById(R.id.reply_nickname)).getText());
		send(review, "楼上说得对，我也买了一件");
		// The reply becomes a new review at the top, and its row also shows the text of 小明's
		// review.
		waitFor(() -> list.getChildCount() == 3);
		View row = list.getChildAt(0);
		assertTrue(shows(row, "楼上说得对"));
		assertTrue(shows(row, "这个价格真不错，已经下单了"));
	}

	@Test
	public void shareDealThroughChooser() throws Exception {
		NewDetailActivity a = open("1009", false);
		a.findViewById(R.id.share_layout).performClick();
		Intent chooser = nextStarted(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text ends with the bracketed deal title and the deal's page link.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("【天猫 新人免费领抽纸 0元】  http://www.dealsite.example/youhui/1009"));
	}

	@Test
	public void goToShop() throws Exception {
		NewDetailActivity a = open("1010", false);
		a.findViewById(R.id.redirect_bn).performClick();
		Intent i = nextStarted(a);
		assertEquals(MallViewActivity.class.getName(), i.getComponent().getClassName());
		// Go-to-shop opens the deal's outgoing link in MallViewActivity, titled with the deal
		// title.
		assertEquals("http://go.deals.example/to/1010/", i.getStringExtra("url"));
		assertEquals("蒙牛 纯牛奶 250ml*24", i.getStringExtra("title"));
	}

	@Test
	public void bodyLinksOpenByKind() throws Exception {
		NewDetailActivity a = open("1011", false);
		WebView web = a.findViewById(R.id.content_wb);
		// Deal pages open NewDetailActivity and coupon pages QuanDetailActivity; the haitao host
		// and any other host open the in-app browser.
		String[] links = {"http://www.deals.example/youhui/1003", "http://quan.deals.example/detail/302",
				"http://haitao.deals.example/youhui/abc", "http://shop.example/item"};
		Class<?>[] opens = {NewDetailActivity.class, QuanDetailActivity.class, MallViewActivity.class,
				MallViewActivity.class};
		for (int k = 0; k < links.length; k++) {
			// Every link is handled inside the app, so shouldOverrideUrlLoading returns true.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links[k]));
			Intent i = nextStarted(a);
			assertEquals(opens[k].getName(), i.getComponent().getClassName());
		}
	}

	@Test
	public void zoomDetailImage() throws Exception {
		NewDetailActivity a = open("1012", false);
		a.findViewById(R.id.infoimage_iv_newdetail).performClick();
		Intent i = nextStarted(a);
		// The header image passes its full-size URL to the zoom screen.
		assertTrue(i.getStringExtra("img_url").endsWith("/images/d1012.jpg"));
		final ImageZoomDialog zoom = Robolectric.buildActivity(ImageZoomDialog.class, i).setup().get();
		final ImageView image = zoom.findViewById(R.id.image_imagezoom);
		waitFor(() -> {
			Drawable d = image.getDrawable();
			// Waits until the 360-pixel-wide image has loaded into the zoom view.
			return d != null && d.getIntrinsicWidth() == 360;
		});
		// A tap on the image closes the zoom.
		image.performClick();
		assertTrue(zoom.isFinishing());
		// a body image, through the page's bridge
		Object bridge = shadowOf((WebView) a.findViewById(R.id.content_wb)).getJavascriptInterface("mWebViewImageListener");
		// The bridge's class may not be public, so its method is found and made accessible by
		// reflection.
		Method click = bridge.getClass().getMethod("onImageClick", String.class);
		click.setAccessible(true);
		click.invoke(bridge, "http://x.example/c.jpg");
		// A body image opens the zoom with the URL the page passed in.
		assertEquals("http://x.example/c.jpg", nextStarted(a).getStringExtra("img_url"));
	}

	@Test
	public void leaveDealOpenedFromPush() throws Exception {
		NewDetailActivity a = open("1013", true);
		a.findViewById(R.id.back_bn).performClick();
		assertTrue(a.isFinishing());
		// Opened from push, back finishes the detail screen and starts MainActivity.
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void unknownDealShowsNetErrorAndRetries() throws Exception {
		// Only an id that the server does not know, with no other extras.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewDetailActivity.class).putExtra("infoid", "9999");
		final NewDetailActivity a = Robolectric.buildActivity(NewDetailActivity.class, i).setup().get();
		waitFor(() -> a.findViewById(R.id.neterror_layout_newdetail).isShown());
		// Tapping the panel shows the progress layout and tries again, which fails again and
		// brings the panel back.
		a.findViewById(R.id.neterror_layout_newdetail).performClick();
		assertTrue(a.findViewById(R.id.detail_pg_layout).isShown());
		waitFor(() -> a.findViewById(R.id.neterror_layout_newdetail).isShown());
	}
}
