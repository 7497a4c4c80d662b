/*
 * Drives the home screen's deal list and promotion banner against AppTestBase's server: first
 * load, paging to the end, failed and retried loads, refresh by a title tap, category filtering,
 * back-to-top and the offline panel. Each test first builds MainActivity through open() or
 * openOffline(), which fill the main and list fields that later steps read. The static helpers
 * find, clickRow, scrollToEnd, closedPort and loadMoreAfterFailure work on any ListView and are
 * reused by the search and user-tab tests. A failure is made by pointing StaticDataUtil's main
 * domain at a closed local port, then back at the server's port.
 */
package com.miremex.tmallgouwu.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miremex.library.ACache;
import com.miremex.library.StaticDataUtil;
import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

public class RecommendFragmentTest extends AppTestBase {

	/**
	 * Set by open() or openOffline(), so every test calls one of those before touching main or
	 * list.
	 */
	private MainActivity main;
	private ListView list;

	/** Opens the app and waits for the first page of latest deals. */
	private void open() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (ListView) main.findViewById(R.id.listview_re);
		// The wait is on a known row's text rather than a count, so the first page is really drawn
		// before any test asserts on it.
		waitFor(() -> shows(list, "蒙牛 纯牛奶"));
	}

	/** The shown view under v whose text holds the given text, or null. */
	static View find(View v, String text) {
		// A hidden view or a TextView is not searched further: the answer rests on shows for that
		// view alone.
		if (!v.isShown() || v instanceof TextView) {
			return shows(v, text) ? v : null;
		}
		// The loop condition also guards the cast, so a shown leaf that is not a TextView, such as
		// an ImageView, skips the loop and gives null. Children are tried in index order, so the
		// first match in a depth-first walk wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Clicks the row of the list that shows the text, as a tap on it does. */
	static void clickRow(ListView l, String text) {
		View v = find(l, text);
		// Climbs from the matching text to the list's direct child, since getPositionForView and
		// performItemClick need the row view itself. The text must be shown in l: if not, find
		// gives null and this line throws.
		while (v.getParent() != l) {
			v = (View) v.getParent();
		}
		l.performItemClick(v, l.getPositionForView(v), 0);
	}

	/** Scrolls to the list's end and lets the load it asks for answer. */
	static void scrollToEnd(ListView l) throws Exception {
		// For a count of 22 this selects position 20, which brings the end of the list into view
		// and so triggers the next page.
		l.setSelection(l.getCount() - 2);
		settle(300);
	}

	/** A localhost port nothing listens on. */
	static String closedPort() throws Exception {
		// Port 0 lets the OS pick a free port, and closing the socket frees it again, so
		// connections are refused unless something else takes it meanwhile. getLocalPort still
		// returns the bound port after close.
		ServerSocket s = new ServerSocket(0);
		s.close();
		return "localhost:" + s.getLocalPort();
	}

	/** Asks for the next page while the service is down, then with it back scrolls up and to the end again. */
	static void loadMoreAfterFailure(ListView l) throws Exception {
		StaticDataUtil.setMainDomain(closedPort());
		// Clearing toasts first means the waited-for message must come from this failed load, not
		// an earlier one.
		ShadowToast.reset();
		scrollToEnd(l);
		waitFor(() -> "貌似网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		// The domain is restored before the second scroll, so the retry reaches the server.
		// Callers then wait for the count to grow, which shows the failed page was asked for again
		// and not skipped.
		StaticDataUtil.setMainDomain("localhost:" + server.getPort());
		// Going to the top and back gives a fresh scroll to the end, since the list is already at
		// its end after the failed attempt.
		l.setSelection(0);
		settle(100);
		scrollToEnd(l);
	}

	/** Opens the app while the service is down, waits for the "no network" panel, then brings the service back. */
	private View openOffline() throws Exception {
		// The domain is switched before the activity is built, so its very first load fails.
		StaticDataUtil.setMainDomain(closedPort());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (ListView) main.findViewById(R.id.listview_re);
		final View panel = main.findViewById(R.id.neterror_iv);
		waitFor(() -> panel.isShown());
		// Only the domain is restored here; the panel stays shown until a test taps it to retry.
		StaticDataUtil.setMainDomain("localhost:" + server.getPort());
		return panel;
	}

	@Test
	public void firstPageWithPromotionBanner() throws Exception {
		open();
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp);
		// The title and dots are looked up in the ViewPager's parent, the banner header, not in
		// the whole activity.
		View head = (View) vp.getParent();
		ViewGroup dots = (ViewGroup) head.findViewById(R.id.point_layout);
		TextView title = (TextView) head.findViewById(R.id.title);
		assertEquals("今日白菜：坚果礼盒", title.getText());
		assertEquals(3, dots.getChildCount());
		final ImageView first = (ImageView) vp.getChildAt(0);
		// Waits until the first page holds a bitmap 360 pixels wide, so the banner image has
		// actually been fetched and decoded.
		waitFor(() -> first.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 360);
		vp.setCurrentItem(1);
		assertEquals("置顶推荐：保温杯", title.getText());
		// Drawables are compared by constant state, since getDrawable builds a new object on each
		// call; after moving to page 1, dot 1 must be focused and dot 0 normal.
		assertEquals(main.getResources().getDrawable(R.drawable.dot_focused).getConstantState(),
				dots.getChildAt(1).getBackground().getConstantState());
		assertEquals(main.getResources().getDrawable(R.drawable.dot_normal).getConstantState(),
				dots.getChildAt(0).getBackground().getConstantState());
		// A tap on the banner image opens the detail screen with the promotion's infoid, 1004
		// here.
		first.performClick();
		Intent i = nextStarted(main);
		assertEquals(NewDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1004", i.getStringExtra("infoid"));
	}

	@Test
	public void loadMoreUntilAllLoaded() throws Exception {
		open();
		TextView foot = (TextView) main.findViewById(R.id.loadingmore_tv);
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 25);
		scrollToEnd(list);
		// The second scroll finds nothing more, so both the toast and the footer text report that
		// all is loaded.
		waitFor(() -> "已加载全部信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已加载全部信息", foot.getText().toString());
		// Scrolling to the end again after everything is loaded must show no further toast and ask
		// for no more, so both counts stay as they were.
		int toasts = ShadowToast.shownToastCount();
		list.setSelection(0);
		settle(100);
		scrollToEnd(list);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(25, list.getCount());
	}

	@Test
	public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
		open();
		loadMoreAfterFailure(list);
		waitFor(() -> list.getCount() == 25);
	}

	@Test
	public void bannerFollowsMorePromotionsOnRefresh() throws Exception {
		// a banner of one promotion from the session cache, which is gone by the next refresh
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		cache.put("PromotionDataCache", "[{\"ProName\":\"缓存的专题\",\"ProWebsite\":\"\",\"ProImage\":\"\"}]");
		open();
		// One dot means the banner was built from the cached entry, not from the server's three
		// promotions.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.point_layout)).getChildCount());
		// Removing the entry makes the later title-tap refresh take its promotions from the
		// server.
		cache.remove("PromotionDataCache");
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 25);
		main.findViewById(R.id.title_tv).performClick();
		// Going back to 22 shows the refresh replaced both loaded pages with the first one.
		waitFor(() -> list.getCount() == 22);
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp);
		View head = (View) vp.getParent();
		// Page 2 exists only if the banner now holds the server's three promotions.
		vp.setCurrentItem(2);
		assertEquals("618 促销专题", ((TextView) head.findViewById(R.id.title)).getText());
		assertEquals(3, ((ViewGroup) head.findViewById(R.id.point_layout)).getChildCount());
	}

	@Test
	public void backToTop() throws Exception {
		open();
		final View top = main.findViewById(R.id.backtop_imgv);
		// Row 10 is far enough down for the back-to-top button to appear; tapping it must bring
		// position 0 back and hide the button again.
		list.setSelection(10);
		waitFor(() -> top.isShown());
		top.performClick();
		waitFor(() -> list.getFirstVisiblePosition() == 0 && !top.isShown());
	}

	@Test
	public void rowOpensDeal() throws Exception {
		open();
		clickRow(list, "蒙牛 纯牛奶");
		// Rows start the detail screen for a result, with StaticDataUtil.fromMainActivity as the
		// request code.
		ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(StaticDataUtil.fromMainActivity, r.requestCode);
		assertEquals("1010", r.intent.getStringExtra("infoid"));
		// The captured intent is then run, to check that the detail screen loads that same deal.
		final NewDetailActivity detail = Robolectric.buildActivity(NewDetailActivity.class, r.intent).setup().get();
		final View screen = detail.getWindow().getDecorView();
		waitFor(() -> shows(screen, "优惠详情") && shows(screen, "蒙牛 纯牛奶 250ml*24"));
	}

	@Test
	public void categoryFilterHidesBanner() throws Exception {
		open();
		final ListView menu = (ListView) main.findViewById(R.id.recmenu_listview);
		// The left title button opens the sliding menu with the categories.
		main.findViewById(R.id.title_leftBtn).performClick();
		waitFor(() -> shows(menu, "数码家电"));
		clickRow(menu, "数码家电");
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertTrue(shows(main.findViewById(R.id.menutips), "数码家电"));
		waitFor(() -> shows(list, "罗技 无线鼠标") && !shows(list, "蒙牛 纯牛奶"));
		// A filtered list has no header views, so the promotion banner is gone.
		assertEquals(0, list.getHeaderViewsCount());
	}

	@Test
	public void titleTapRefreshesAndPagingRestarts() throws Exception {
		open();
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 25);
		main.findViewById(R.id.title_tv).performClick();
		// After the refresh, paging starts over from the first page, so the second page loads
		// again to 25.
		waitFor(() -> list.getCount() == 22);
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 25);
		scrollToEnd(list);
		assertTrue(shows(list, "优衣库 男款纯棉圆领T恤"));
	}

	@Test
	public void noNetworkPanelAndRetry() throws Exception {
		View panel = openOffline();
		assertEquals("貌似网络不给力", ShadowToast.getTextOfLatestToast());
		assertTrue(main.getConfigUtil().getRecTimeoutRetry());
		panel.performClick();
		// The ViewPager is only found once the banner is built, so a retry must bring both the
		// deals and the banner.
		waitFor(() -> shows(list, "蒙牛 纯牛奶") && main.findViewById(R.id.vp) != null);
		assertFalse(panel.isShown());
	}

	@Test
	public void rowOpensDealWhenBannerNeverLoaded() throws Exception {
		// The service is back once openOffline returns, but the banner was never loaded; a
		// category and a row must still open deal 1008.
		openOffline();
		final ListView menu = (ListView) main.findViewById(R.id.recmenu_listview);
		main.findViewById(R.id.title_leftBtn).performClick();
		waitFor(() -> shows(menu, "数码家电"));
		clickRow(menu, "数码家电");
		waitFor(() -> shows(list, "罗技 无线鼠标"));
		clickRow(list, "罗技 无线鼠标");
		assertEquals("1008", nextStarted(main).getStringExtra("infoid"));
	}

	@Test
	public void menuFromCacheThenServer() throws Exception {
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		// The cached menu is stored under the key the app uses for the first menu request, so it
		// is shown at once, before the server answers.
		cache.put("GetMenuListQueryForChildApp0",
				"[{\"MenuTitle\":\"全部\",\"MenuName\":\"缓存里的分类\",\"MenuUrl\":\"\",\"MenuType\":0}]");
		open();
		final View menu = main.findViewById(R.id.menu_frame);
		main.findViewById(R.id.title_leftBtn).performClick();
		waitFor(() -> shows(menu, "缓存里的分类"));
		// Advancing the main looper's clock two seconds lets delayed work on it run before the
		// check for the server's menu.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> shows(menu, "家居日用") && !shows(menu, "缓存里的分类"));
		// The server's menu also replaces the cached copy.
		assertTrue(cache.getAsString("GetMenuListQueryForChildApp0").contains("家居日用"));
	}
}
