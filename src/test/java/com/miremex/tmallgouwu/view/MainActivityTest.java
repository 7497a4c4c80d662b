/*
 * Drives MainActivity: the title and tab bar at launch, switching tabs, the two sliding menus,
 * leaving by pressing back twice, and the options-menu exit dialog that decides whether push stays
 * on. The Before step resumes JPush and waits for the first tab's deals, so every test starts from
 * a loaded home screen with push running.
 */
package com.miremex.tmallgouwu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miremex.library.ACache;
import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

public class MainActivityTest extends AppTestBase {

	private MainActivity main;

	@Before
	public void openMain() throws Exception {
		// Push starts out running, so each exit test can see its answer change that state or keep
		// it.
		JPushInterface.resumePush(null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shows(main.findViewById(R.id.tab_content), "蒙牛 纯牛奶"));
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.title_tv)).getText().toString();
	}

	/**
	 * Sends back the way the system does, as a down event followed by an up event, through
	 * dispatchKeyEvent.
	 */
	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void openAppShowsLatestDeals() throws Exception {
		assertEquals("好价汇", title());
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tabs_rg);
		// Three tabs; the last one is the coupon tab.
		assertEquals(3, tabs.getChildCount());
		assertEquals("优惠券", ((TextView) tabs.getChildAt(2)).getText());
	}

	@Test
	public void switchTabs() throws Exception {
		final View tabs = main.findViewById(R.id.tabs_rg), content = main.findViewById(R.id.tab_content);
		((RadioGroup) tabs).getChildAt(1).performClick();
		waitFor(() -> shows(content, "发现：机械键盘入门"));
		assertEquals("发现频道", title());
		// The menu tip names the discover category being shown, 最新发现 by default.
		assertTrue(shows(main.findViewById(R.id.menutips), "最新发现"));
		assertFalse(shows(content, "蒙牛 纯牛奶"));
		((RadioGroup) tabs).getChildAt(2).performClick();
		waitFor(() -> shows(content, "天猫 5元无门槛券"));
		assertEquals("优惠券", title());
		((RadioGroup) tabs).getChildAt(0).performClick();
		// Returning to the first tab reloads its deals and removes the coupons.
		waitFor(() -> shows(content, "蒙牛 纯牛奶") && !shows(content, "天猫 5元无门槛券"));
		assertEquals("好价汇", title());
	}

	@Test
	public void sideMenusOpenAndClose() throws Exception {
		View left = main.findViewById(R.id.menu_frame), right = main.findViewById(R.id.menu_frame_two);
		main.findViewById(R.id.title_leftBtn).performClick();
		waitFor(() -> shows(left, "服饰鞋包"));
		// Only one menu shows at a time.
		assertFalse(right.isShown());
		back();
		// Back closes an open menu rather than counting toward exit.
		assertFalse(main.getSlidingMenu().isMenuShowing());
		main.findViewById(R.id.title_rightBtn).performClick();
		waitFor(() -> shows(right, "登录"));
		assertFalse(left.isShown());
		main.showContent();
		assertFalse(right.isShown());
		// showMenu opens the left menu, not the right one.
		main.showMenu();
		assertTrue(left.isShown());
		main.getSlidingMenu().toggle();
		assertFalse(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void exitByBackTwice() throws Exception {
		Intent i = new Intent(main, NewDetailActivity.class).putExtra("infoid", "1001");
		NewDetailActivity detail = Robolectric.buildActivity(NewDetailActivity.class, i).setup().get();
		// Puts an entry in the cache that exit must remove.
		ACache.get(main).put("PromotionDataCache", "[]");
		back();
		// The first back only shows the reminder toast and keeps the activity.
		assertEquals("再按一次退出好价汇", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back();
		// The second back finishes main and also the detail activity built before it.
		assertTrue(main.isFinishing() && detail.isFinishing());
		// Exit removes PromotionDataCache.
		assertEquals(null, ACache.get(main).getAsString("PromotionDataCache"));
	}

	@Test
	public void exitDialogKeepsPush() throws Exception {
		// Push is stopped first, so the positive answer is seen turning it back on.
		JPushInterface.stopPush(main);
		// Item 1 of the options menu opens the exit dialog.
		shadowOf(main).clickMenuItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertFalse(JPushInterface.isPushStopped(main));
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitDialogStopsPushAndResetsTags() throws Exception {
		shadowOf(main).clickMenuItem(1);
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出后仍然接收推送消息吗？"));
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertTrue(JPushInterface.isPushStopped(main));
		// The negative answer stops push and kills the process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// the tags were reset before the process was killed
		assertEquals(new HashSet<String>(Arrays.asList("baicai", "mianfei")), JPushInterface.getTags(main));
		// Before the process dies, the user is sent home with a CATEGORY_HOME intent.
		assertEquals(Intent.CATEGORY_HOME, nextStarted(main).getCategories().iterator().next());
	}
}
