/*
 * Tests the search entry screen and the result screen: the keyword passed in the intent, Enter as
 * a search, a stored history kept newest first with no blanks or repeats, clearing it, and the
 * deals and discoveries tabs of the results. search types a keyword, taps the button and returns
 * the intent the screen started, or null when none was started. The result screen is built
 * straight from an intent with a keyword extra, so most of its tests skip the entry screen.
 */
package com.miremex.tmallgouwu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppTestBase {

	private static SearchBaseActivity openSearch() {
		return Robolectric.buildActivity(SearchBaseActivity.class).setup().get();
	}

	private static Intent search(SearchBaseActivity s, String keyword) {
		((EditText) s.findViewById(R.id.search_et_searchbase)).setText(keyword);
		s.findViewById(R.id.search_bn_searchbase).performClick();
		return nextStarted(s);
	}

	@Test
	public void searchDealsAndKeepHistory() throws Exception {
		SearchBaseActivity s = openSearch();
		Intent i = search(s, "耳机");
		assertEquals("耳机", i.getStringExtra("keyword"));
		final SearchActivity r = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
		waitFor(() -> shows(r.findViewById(R.id.listview_re), "发现：蓝牙耳机横评"));
		// The radio button switches to the discoveries tab, whose list matches the same keyword.
		r.findViewById(R.id.dis_search_rb).performClick();
		waitFor(() -> shows(r.findViewById(R.id.listview_dis), "发现：蓝牙耳机横评"));

		// Enter in the search box searches too
		EditText kw = (EditText) s.findViewById(R.id.search_et_searchbase);
		kw.setText("牛仔裤");
		shadowOf(s).setCurrentFocus(kw);
		kw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		kw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("牛仔裤", nextStarted(s).getStringExtra("keyword"));
		// Both the down and the up event were sent, so a second null intent shows only one of them
		// starts a search.
		assertNull(nextStarted(s)); // one press, one search

		// reopened: the history, newest first; a tap searches again
		final SearchBaseActivity s2 = openSearch();
		final ListView history = (ListView) s2.findViewById(R.id.search_history_listview);
		// Two entries, 耳机 then 牛仔裤, with the newer one at index 0.
		waitFor(() -> history.getChildCount() == 2);
		assertEquals("牛仔裤", history.getAdapter().getItem(0));
		// Position 1 is the older entry, 耳机, which is searched again.
		history.performItemClick(history.getChildAt(1), 1, 1);
		assertEquals("耳机", nextStarted(s2).getStringExtra("keyword"));
		s2.findViewById(R.id.clearbn_search_history).performClick();
		assertFalse(s2.findViewById(R.id.clearbn_search_history).isShown());
		assertEquals(0, history.getAdapter().getCount());
		// A fresh screen also finds the history empty, so clearing reached the stored history, not
		// just this adapter.
		assertEquals(0, ((ListView) openSearch().findViewById(R.id.search_history_listview)).getAdapter().getCount());
		s2.findViewById(R.id.back_bn_searchbase).performClick();
		assertTrue(s2.isFinishing());
	}

	@Test
	public void blankOrRepeatedKeywordKeepsHistory() throws Exception {
		SearchBaseActivity s = openSearch();
		assertNull(search(s, "   "));
		search(s, "鼠标");
		search(s, "纸尿裤");
		// Searching 鼠标 a second time adds no entry and leaves 纸尿裤 as the newest, so a repeat keeps
		// its old place.
		search(s, "鼠标");
		ListView history = (ListView) openSearch().findViewById(R.id.search_history_listview);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("纸尿裤", history.getAdapter().getItem(0));
	}

	@Test
	public void searchResultsFilterByTabAndOpenDeal() throws Exception {
		Intent i = new Intent().putExtra("keyword", "发现");
		final SearchActivity r = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
		final ListView rec = (ListView) r.findViewById(R.id.listview_re);
		waitFor(() -> shows(rec, "夏季防晒霜"));
		assertFalse(shows(rec, "通勤包")); // not on the home list
		rec.performItemClick(rec.getChildAt(0), 0, 0);
		Intent open = nextStarted(r);
		assertEquals("发现详情", open.getStringExtra("bartitle"));
		r.findViewById(R.id.dis_search_rb).performClick();
		waitFor(() -> shows(r.findViewById(R.id.listview_dis), "通勤包"));
	}

	@Test
	public void failedLoadMoreAsksForTheSamePageAgainInBothTabs() throws Exception {
		copies("infos", "InfoID", "1021", 18); // "发现": 21 on the home list, 24 discoveries
		final SearchActivity r = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("keyword", "发现")).setup().get();
		final ListView rec = (ListView) r.findViewById(R.id.listview_re);
		waitFor(() -> shows(rec, "夏季防晒霜"));
		final int recShown = rec.getCount();
		RecommendFragmentTest.loadMoreAfterFailure(rec);
		// The expected growth follows the counts in the copies comment: one match lies past the
		// first page on the home list, and four on the discoveries tab.
		waitFor(() -> rec.getCount() == recShown + 1);
		r.findViewById(R.id.dis_search_rb).performClick();
		// The discoveries list may not exist until its tab is built, hence the null check inside
		// the wait.
		waitFor(() -> r.findViewById(R.id.listview_dis) != null && shows(r.findViewById(R.id.listview_dis), "发现"));
		final ListView dis = (ListView) r.findViewById(R.id.listview_dis);
		final int disShown = dis.getCount();
		RecommendFragmentTest.loadMoreAfterFailure(dis);
		waitFor(() -> dis.getCount() == disShown + 4);
	}

	@Test
	public void searchWithoutMatchShowsTips() throws Exception {
		Intent i = new Intent().putExtra("keyword", "冰箱");
		final SearchActivity r = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
		// With no match for 冰箱, each tab shows its tip instead of rows.
		waitFor(() -> r.findViewById(R.id.tips_tv).isShown());
		r.findViewById(R.id.dis_search_rb).performClick();
		waitFor(() -> r.findViewById(R.id.dis_tips_tv).isShown());
	}
}
