/*
 * Tests the four tabs of the user's reviews and messages screen: own reviews, received reviews,
 * personal messages and system messages, each filled from the server after a login. The activity's
 * fragments list is indexed in tab order, 0 to 3, which tests use to reach one tab's own list.
 * settle(0) after a tab click lets the fragment attach before its view is read.
 */
package com.miremex.tmallgouwu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.miremex.library.StaticDataUtil;
import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserReViewAndMessageTest extends AppTestBase {

	@Test
	public void seeReviewsAndMessages() throws Exception {
		UserCollectActivityTest.login("test", "123456");
		final UserReViewAndMessageActivty a = Robolectric.buildActivity(UserReViewAndMessageActivty.class).setup()
				.get();
		final View tabs = a.findViewById(R.id.tab_content);
		// The first tab shows on open, with the user's own review and the deal it was written on.
		waitFor(() -> shows(tabs, "同感，尺码偏大一码") && shows(tabs, "优衣库 男款纯棉圆领T恤"));
		a.findViewById(R.id.tab_receivereview).performClick();
		waitFor(() -> shows(tabs, "这个充电宝能上飞机吗") && shows(tabs, "来自“小明”"));
		// Each tab change replaces what is shown, so text from the tab before must be gone.
		assertFalse(shows(tabs, "同感，尺码偏大一码"));
		a.findViewById(R.id.tab_mymessage).performClick();
		waitFor(() -> shows(tabs, "小明 @了你") && shows(tabs, "From : 小明"));
		a.findViewById(R.id.tab_sysmessage).performClick();
		waitFor(() -> shows(tabs, "欢迎使用好价汇") && shows(tabs, "积分可兑换优惠券"));
		assertFalse(shows(tabs, "小明 @了你"));
		a.findViewById(R.id.tab_myreview).performClick();
		waitFor(() -> shows(tabs, "同感，尺码偏大一码"));
	}

	@Test
	public void receivedReviewOpensItsDeal() throws Exception {
		UserCollectActivityTest.login("test", "123456");
		UserReViewAndMessageActivty a = Robolectric.buildActivity(UserReViewAndMessageActivty.class).setup().get();
		a.findViewById(R.id.tab_receivereview).performClick();
		settle(0);
		// Fragment 1 is the received reviews tab; its list is read from its own view, since every
		// tab's list has the id listview_re.
		final ListView list = (ListView) a.fragments.get(1).getView().findViewById(R.id.listview_re);
		waitFor(() -> list.getChildCount() > 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// A received review opens the deal it was written on, 1002.
		assertEquals("1002", nextStarted(a).getStringExtra("infoid"));
	}

	@Test
	public void failedLoadMoreAsksForTheSamePageAgainInEachTab() throws Exception {
		// 21 of each for test: own reviews, received reviews, messages
		copies("reviews", "ReviewID", "2", 20);
		copies("reviews", "ReviewID", "3", 20);
		copies("messages", "MessageID", "3", 20);
		UserCollectActivityTest.login("test", "123456");
		UserReViewAndMessageActivty a = Robolectric.buildActivity(UserReViewAndMessageActivty.class).setup().get();
		// The tabs are clicked in the order of fragments 0 to 2, so t indexes both.
		int[] tabs = {R.id.tab_myreview, R.id.tab_receivereview, R.id.tab_mymessage};
		for (int t = 0; t < tabs.length; t++) {
			a.findViewById(tabs[t]).performClick();
			settle(0);
			final ListView list = (ListView) a.fragments.get(t).getView().findViewById(R.id.listview_re);
			// 21 entries show as 21 items before the retry and 22 after it, so the second page
			// holds a single entry.
			waitFor(() -> list.getCount() == 21);
			RecommendFragmentTest.loadMoreAfterFailure(list);
			waitFor(() -> list.getCount() == 22);
		}
	}

	@Test
	public void systemMessagesOfflineThenRetried() throws Exception {
		UserCollectActivityTest.login("demo", "654321");
		UserCollectActivityTest.goOffline();
		UserReViewAndMessageActivty a = Robolectric.buildActivity(UserReViewAndMessageActivty.class).setup().get();
		a.findViewById(R.id.tab_sysmessage).performClick();
		settle(0);
		// Fragment 3 is the system messages tab; its panel is looked up inside this tab, since
		// views in the other tabs can share the id.
		final View tab = a.fragments.get(3).getView();
		waitFor(() -> tab.findViewById(R.id.neterror_iv).isShown());
		assertEquals("貌似网络不给力", ShadowToast.getTextOfLatestToast());
		StaticDataUtil.setMainDomain("localhost:" + server.getPort());
		tab.findViewById(R.id.neterror_iv).performClick();
		waitFor(() -> shows(tab, "欢迎使用好价汇"));
		assertFalse(tab.findViewById(R.id.neterror_iv).isShown());
	}
}
