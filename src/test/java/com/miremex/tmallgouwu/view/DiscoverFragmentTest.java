/*
 * Drives the main activity's second tab, the discover list, against the local server and checks
 * what it shows and does. It covers the first page laid out two tiles to a row, loading more until
 * the list runs out, asking again for a page that failed, and filtering by a left-menu category
 * whose list is cached in ACache. It also covers opening a tile's detail and recovering on return
 * after a timeout. Every test starts with openDiscover, which sets the main and content fields
 * that tab and tile read. Loads finish later than the calls that start them, so each check polls
 * with waitFor.
 */
package com.miremex.tmallgouwu.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miremex.library.ACache;
import com.miremex.library.StaticDataUtil;
import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DiscoverFragmentTest extends AppTestBase {

	/**
	 * Set by openDiscover and null before it, so tab and tile fail if they are called first.
	 */
	private MainActivity main;
	private View content;

	/** Opens the app and moves to the discover tab. */
	private void openDiscover() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		content = main.findViewById(R.id.tab_content);
		tab(1);
	}

	/**
	 * Clicks the i-th button of the tab bar; openDiscover uses index 1 to reach the discover tab.
	 */
	private void tab(int i) {
		((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(i).performClick();
	}

	/** The tile (the view that takes the tap) showing the text. */
	private View tile(String text) {
		// Climbs from the view holding the text to its first ancestor with a click listener. If
		// none exists, the walk ends in an exception once getParent no longer returns a View.
		View v = RecommendFragmentTest.find(content, text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	@Test
	public void firstPageInTwoColumns() throws Exception {
		openDiscover();
		waitFor(() -> shows(content, "发现：机械键盘入门"));
		// Tiles whose grandparent is the same view sit in one row: the first two discoveries share
		// a row and the third starts the next, which is what two columns means here.
		View row = (View) tile("发现：机械键盘入门").getParent().getParent();
		assertSame(row, tile("发现：618 凑单攻略").getParent().getParent());
		assertNotSame(row, tile("发现：通勤包推荐").getParent().getParent());
		// The first tab's deals must not show through while discover is selected.
		assertFalse(shows(content, "蒙牛 纯牛奶"));
	}

	@Test
	public void loadMoreUntilAllLoaded() throws Exception {
		openDiscover();
		waitFor(() -> shows(content, "发现：机械键盘入门"));
		// The scrolling list is the first child of the dis_waterFall_listview wrapper, not the
		// wrapper itself.
		ListView rows = (ListView) ((ViewGroup) main.findViewById(R.id.dis_waterFall_listview)).getChildAt(0);
		RecommendFragmentTest.scrollToEnd(rows);
		// The toast appears once no further page comes back, and the footer text changes with it.
		waitFor(() -> "全部信息已加载完".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已加载全部信息", ((TextView) rows.findViewById(R.id.loadingmore_tv)).getText().toString());
		assertTrue(shows(content, "发现：夏季防晒霜怎么选"));
	}

	@Test
	public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
		copies("infos", "InfoID", "1026", 18); // 24 discoveries: a page of 20 (10 rows) and 4 more
		openDiscover();
		waitFor(() -> shows(content, "发现：机械键盘入门"));
		final ListView rows = (ListView) ((ViewGroup) main.findViewById(R.id.dis_waterFall_listview)).getChildAt(0);
		// Row count after the first page, taken before the load-more attempt fails.
		final int shown = rows.getCount();
		RecommendFragmentTest.loadMoreAfterFailure(rows);
		// The repeated request brings the remaining 4 discoveries, two per row, so exactly 2 rows
		// are added. A skipped page or a page loaded twice would give another count.
		waitFor(() -> rows.getCount() == shown + 2);
	}

	@Test
	public void categoryFilterFromMenuAndItsCache() throws Exception {
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		// Seeds the cached menu with one entry that the server's list lacks, so the test can tell
		// the cached menu from the fresh one.
		cache.put("GetMenuListQueryForChildApp2",
				"[{\"MenuTitle\":\"分类\",\"MenuName\":\"缓存的攻略\",\"MenuUrl\":\"gonglve\",\"MenuType\":1}]");
		openDiscover();
		waitFor(() -> shows(content, "发现：机械键盘入门"));
		main.findViewById(R.id.title_leftBtn).performClick();
		final View left = main.findViewById(R.id.menu_frame);
		waitFor(() -> shows(left, "缓存的攻略"));
		View list = RecommendFragmentTest.find(left, "缓存的攻略");
		// Walks up from the entry's text to the ListView holding it, so the row can be clicked by
		// its text.
		while (!(list instanceof ListView)) {
			list = (View) list.getParent();
		}
		RecommendFragmentTest.clickRow((ListView) list, "缓存的攻略");
		// The category keeps the 618 guide and drops the keyboard guide; both checks together show
		// that the list was reloaded for the filter.
		waitFor(() -> shows(content, "发现：618 凑单攻略") && !shows(content, "发现：机械键盘入门"));
		assertTrue(shows(main.findViewById(R.id.menutips), "缓存的攻略"));
		// Reopening the menu after two idle seconds lets the server's list replace the cached one,
		// which brings in 家居 and drops the seeded entry.
		main.showMenu();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> shows(left, "家居") && !shows(left, "缓存的攻略"));
		// The fresh list is written back under the same cache key.
		assertTrue(cache.getAsString("GetMenuListQueryForChildApp2").contains("家居"));
	}

	@Test
	public void tileOpensDeal() throws Exception {
		openDiscover();
		waitFor(() -> shows(content, "发现：机械键盘入门"));
		tile("发现：机械键盘入门").performClick();
		Intent i = nextStarted(main);
		assertEquals("1026", i.getStringExtra("infoid"));
		final NewDetailActivity detail = Robolectric.buildActivity(NewDetailActivity.class, i).setup().get();
		final View screen = detail.getWindow().getDecorView();
		waitFor(() -> shows(screen, "发现详情") && shows(screen, "发现：机械键盘入门"));
	}

	@Test
	public void retryOnResumeAfterTimeout() throws Exception {
		// A closed port makes the first load fail, which must show the error panel and set the
		// discover retry flag.
		StaticDataUtil.setMainDomain(RecommendFragmentTest.closedPort());
		openDiscover();
		// The panel may not exist at first, so the test waits for it to exist and then for it to
		// be shown.
		waitFor(() -> main.findViewById(R.id.neterror_layout_dis) != null);
		final View panel = main.findViewById(R.id.neterror_layout_dis);
		waitFor(() -> panel.isShown());
		assertTrue(main.getConfigUtil().getDisTimeoutRetry());
		// With the domain restored, leaving the tab and coming back must retry, because the flag
		// is still set.
		StaticDataUtil.setMainDomain("localhost:" + server.getPort());
		tab(0);
		tab(1);
		waitFor(() -> shows(content, "发现：机械键盘入门"));
		// A successful retry hides the panel and clears the flag.
		assertFalse(panel.isShown() || main.getConfigUtil().getDisTimeoutRetry());
	}
}
