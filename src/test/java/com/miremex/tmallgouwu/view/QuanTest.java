/*
 * Tests the coupon feature against the local test server: the coupon tab in MainActivity with
 * paging, mall filter menu and network-error handling, the coupon detail screen with its claim
 * flow, and the user's list of claimed coupons. Helpers build each screen through Robolectric and
 * wait for its asynchronous loads. claim drives the confirm dialog and returns the latest dialog
 * once an answer arrives. A login persists across later steps of a test, and each claim lowers the
 * stored balance, so the order of logins and claims decides what later assertions see.
 */
package com.miremex.tmallgouwu.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miremex.library.StaticDataUtil;
import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

public class QuanTest extends AppTestBase {

	/** Opens the app and clicks the coupon tab; waits for its first list when listed. */
	private static MainActivity couponTab(final boolean listed) throws Exception {
		// The coupon tab is the third child of tabs_rg.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(2).performClick();
		// The list view only exists once the tab's content is attached, hence the null check
		// before the optional wait for the first coupon.
		waitFor(() -> main.findViewById(R.id.listview_quan) != null
				&& (!listed || shows(main.findViewById(R.id.listview_quan), "天猫 满100减10元券")));
		return main;
	}

	private static void login(Intent intent, String name, String password) throws Exception {
		// The intent is null for a plain launch, or is the one another screen started, so
		// LoginActivity gets the same extras; the screen finishing marks a successful login.
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.username_et_login)).setText(name);
		((EditText) a.findViewById(R.id.password_et_login)).setText(password);
		a.findViewById(R.id.submit_bn_login).performClick();
		waitFor(a::isFinishing);
	}

	private static ActivityController<QuanDetailActivity> quan(String giftID) {
		return Robolectric.buildActivity(QuanDetailActivity.class, new Intent().putExtra("giftID", giftID));
	}

	/** Opens a coupon's detail and waits for it to load. */
	private static QuanDetailActivity detail(ActivityController<QuanDetailActivity> c) throws Exception {
		final QuanDetailActivity d = c.setup().get();
		waitFor(() -> d.findViewById(R.id.quan_scrollview).isShown());
		return d;
	}

	/** Taps the claim button, confirms, and waits for the answer (a started screen or a failure dialog). */
	private static AlertDialog claim(final QuanDetailActivity d) throws Exception {
		d.findViewById(R.id.submit_quandetail).performClick();
		// The first click only opens a confirm dialog; its positive button sends the request.
		final AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Success starts a screen and failure shows a new dialog, so the wait ends on either;
		// comparing against confirm stops the confirm dialog itself from ending it.
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != confirm);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void couponTabListsCouponsThenNoMore() throws Exception {
		MainActivity main = couponTab(true);
		ListView list = (ListView) main.findViewById(R.id.listview_quan);
		// Coupons that are used up or expired are listed as well as open ones.
		assertTrue(shows(list, "已兑换完"));
		assertTrue(shows(list, "已过期"));
		assertTrue(shows(list, "京东 50元礼品卡"));
		// Scrolling well past the end asks for the next page, and since the server has no more,
		// both a toast and the list footer say so.
		list.scrollListBy(2000);
		waitFor(() -> "已加载全部信息".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shows(list, "已加载全部信息"));
	}

	@Test
	public void couponTabFiltersByMallFromMenu() throws Exception {
		MainActivity main = couponTab(true);
		// Advances the main looper two seconds before the menu is read; the menu fills
		// asynchronously with three malls.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		final ListView menu = (ListView) main.findViewById(R.id.quanmenu_listview);
		waitFor(() -> menu.getCount() == 3);
		main.getSlidingMenu().showMenu();
		shadowOf(getMainLooper()).idle();
		assertTrue(shows(menu, "京东"));
		// Only malls that the server lists appear in the menu.
		assertFalse(shows(menu, "亚马逊"));
		// Row 2 picks one mall; the list then holds only that mall's coupons, and menutips shows
		// its name.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		final View list = main.findViewById(R.id.listview_quan);
		waitFor(() -> shows(list, "京东 50元礼品卡") && !shows(list, "天猫"));
		assertEquals("京东", ((TextView) main.findViewById(R.id.menutips)).getText().toString());

		// Next start: the cached malls are listed at once and can be picked.
		main = couponTab(true);
		final ListView cached = (ListView) main.findViewById(R.id.quanmenu_listview);
		assertEquals(3, cached.getCount());
		cached.performItemClick(null, 1, 1);
		final View list2 = main.findViewById(R.id.listview_quan);
		waitFor(() -> shows(list2, "天猫 5元无门槛券") && !shows(list2, "京东"));
	}

	@Test
	public void couponTabNetErrorPanelOnlyBeforeFirstLoad() throws Exception {
		// Port 0 binds a free port, and closing the socket leaves a port with nothing listening,
		// so every request to the dead domain fails.
		ServerSocket closed = new ServerSocket(0);
		String dead = "localhost:" + closed.getLocalPort();
		closed.close();
		StaticDataUtil.setMainDomain(dead);
		// false skips waiting for coupons, which cannot arrive while the domain is dead.
		MainActivity main = couponTab(false);
		final View panel = main.findViewById(R.id.neterror_layout_quan);
		waitFor(panel::isShown);
		// Points back at the live server, and the tap on the error panel retries the load.
		StaticDataUtil.setMainDomain("localhost:" + server.getPort());
		panel.performClick();
		final View list = main.findViewById(R.id.listview_quan);
		waitFor(() -> shows(list, "天猫 满100减10元券"));
		// after a load, a failed refresh (tap on the title) keeps the list and only says so
		StaticDataUtil.setMainDomain(dead);
		ShadowToast.reset();
		// Tapping the title starts a pull refresh: the header scrolls into view with a negative
		// scrollY and returns to 0 once the request fails.
		main.findViewById(R.id.title_tv).performClick();
		final View pull = main.findViewById(R.id.quan_pull_refresh_view);
		assertTrue(pull.getScrollY() < 0);
		waitFor(() -> pull.getScrollY() == 0);
		assertEquals("貌似网络不给力", ShadowToast.getTextOfLatestToast());
		assertFalse(panel.isShown());
		assertTrue(shows(list, "天猫 满100减10元券"));
	}

	@Test
	public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
		copies("gifts", "GiftID", "301", 17); // 21 coupons: a page of 20 and one more
		final ListView list = (ListView) couponTab(true).findViewById(R.id.listview_quan);
		// The first page shows 20 of the 21 coupons; after one load-more is made to fail, the
		// retry must add exactly the one remaining coupon, so the same page was requested again.
		final int shown = list.getCount();
		RecommendFragmentTest.loadMoreAfterFailure(list);
		waitFor(() -> list.getCount() == shown + 1);
	}

	@Test
	public void couponDetailShowsItsState() throws Exception {
		// Coupon 302 has none left and 303 has expired, and each disables the button with its own
		// label.
		QuanDetailActivity d = detail(quan("302"));
		TextView submit = (TextView) d.findViewById(R.id.submit_quandetail);
		assertTrue(shows(d.findViewById(R.id.quan_scrollview), "剩余券数：0张"));
		assertTrue(shows(d.findViewById(R.id.quan_scrollview), "优惠额度：20元"));
		assertEquals("京东自营满200元可用。", ((TextView) d.findViewById(R.id.content_quandetail)).getText().toString().trim());
		assertEquals("已兑换完", submit.getText().toString());
		assertFalse(submit.isClickable());
		submit = (TextView) detail(quan("303")).findViewById(R.id.submit_quandetail);
		assertEquals("已过期", submit.getText().toString());
		assertFalse(submit.isClickable());
		// An unknown id never shows the scroll view, so the screen is built directly and the test
		// waits for the error image instead.
		final QuanDetailActivity gone = quan("999").setup().get();
		waitFor(() -> gone.findViewById(R.id.neterror_iv_quandetail).isShown());
	}

	@Test
	public void claimCouponWhenLoggedIn() throws Exception {
		login(null, "test", "123456");
		final QuanDetailActivity d = detail(quan("301"));
		claim(d);
		assertEquals("领取成功！", ShadowToast.getTextOfLatestToast());
		// The started screen carries the claimed code, and the score line refreshes to 90 after
		// the claim.
		Intent shown = nextStarted(d);
		String code = shown.getStringExtra("CouponCode");
		waitFor(() -> shows(d.findViewById(R.id.userscoreandgold_quandetail), "您的积分：90"));

		ShowQuanDialogActivity dialog = Robolectric.buildActivity(ShowQuanDialogActivity.class, shown).setup().get();
		assertTrue(shows(dialog.findViewById(R.id.message_dialog), "券码：" + code));
		// Copying puts exactly the shown code on the clipboard.
		dialog.findViewById(R.id.copycode_bn).performClick();
		ClipboardManager cb = (ClipboardManager) dialog.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, cb.getText().toString());
		assertEquals("券码已复制到剪切板", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void claimRefusedSaysWhatFallsShort() throws Exception {
		login(null, "test", "123456");
		// Coupon 304 costs more gold than this account has, so the refusal dialog names gold.
		assertEquals("对不起，您的金币不足", shadowOf(claim(detail(quan("304")))).getMessage().toString());
		// demo spends its 30 score on three 10-score coupons (the balance follows); the fourth is refused
		login(null, "demo", "654321");
		final QuanDetailActivity d = detail(quan("301"));
		// i is the balance left after each claim in tens: 20, 10, then 0; nextStarted clears each
		// started screen so that the next claim's wait only sees its own.
		for (int i = 2; i >= 0; i--) {
			claim(d);
			nextStarted(d);
			final String left = "您的积分：" + i * 10;
			waitFor(() -> shows(d.findViewById(R.id.userscoreandgold_quandetail), left));
		}
		// The fourth claim is refused because the score has run out.
		assertEquals("对不起，您的积分不足", shadowOf(claim(d)).getMessage().toString());
	}

	@Test
	public void claimNotLoggedInGoesToLogin() throws Exception {
		ActivityController<QuanDetailActivity> c = quan("301");
		QuanDetailActivity d = detail(c);
		// Without a login, the score-and-gold line stays hidden.
		assertFalse(d.findViewById(R.id.userscoreandgold_quandetail).isShown());
		d.findViewById(R.id.submit_quandetail).performClick();
		assertEquals("登陆后，即可领取优惠券", ShadowToast.getTextOfLatestToast());
		Intent next = nextStarted(d);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Logging in through the intent the detail screen started, then pausing and resuming it,
		// makes the screen show the new user's gold of 200.
		login(next, "demo", "654321");
		c.pause().resume();
		assertTrue(shows(d.findViewById(R.id.userscoreandgold_quandetail), "金币：200"));
	}

	@Test
	public void myCouponsShowClaimedCode() throws Exception {
		login(null, "test", "123456");
		final UserQuanActivity a = Robolectric.buildActivity(UserQuanActivity.class).setup().get();
		final View list = a.findViewById(R.id.listview_userquan);
		waitFor(() -> shows(list, "天猫 5元无门槛券") && shows(list, "已加载全部信息"));
		ListView lv = (ListView) list;
		int row = 0;
		// The test scans the visible rows for the wanted coupon rather than relying on a fixed
		// position.
		while (!shows(lv.getChildAt(row), "天猫 5元无门槛券")) {
			row++;
		}
		lv.performItemClick(lv.getChildAt(row), row, row);
		// Option 0 opens the code dialog with code and password; option 1 below starts its screen
		// asynchronously, hence the wait.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent shown = nextStarted(a);
		ShowUserQuanDialogActivity dialog = Robolectric.buildActivity(ShowUserQuanDialogActivity.class, shown).setup().get();
		assertTrue(shows(dialog.findViewById(R.id.message_dialog), "券码：TM303X"));
		assertTrue(shows(dialog.findViewById(R.id.message_dialog), "密码：8888"));

		lv.performItemClick(lv.getChildAt(row), row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		dialog = Robolectric.buildActivity(ShowUserQuanDialogActivity.class, nextStarted(a)).setup().get();
		assertTrue(shows(dialog.findViewById(R.id.message_dialog), "已过期的活动券。"));
	}

	@Test
	public void myCouponsFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
		copies("exchanges", "ExchangeID", "1", 20); // at least 21 claimed coupons: a page of 20 and more
		login(null, "test", "123456");
		UserQuanActivity a = Robolectric.buildActivity(UserQuanActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listview_userquan);
		// Waits until more than one page of 20 is listed before making a load-more fail.
		waitFor(() -> list.getCount() > 20);
		final int shown = list.getCount();
		RecommendFragmentTest.loadMoreAfterFailure(list);
		waitFor(() -> list.getCount() > shown);
	}
}
