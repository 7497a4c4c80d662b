/*
 * Drives the user-centre part of MainActivity end to end against StubServer, using
 * LoginActivityTest's helpers to launch the activity, log in, follow the next started screen and
 * read the stored user data. The tests cover the daily check-in and its streak, log-out, the
 * entries that open other screens with or without a login, and a relaunch when the server cannot
 * be reached. Each launch builds a new MainActivity that logs in again from stored data, so
 * several tests compare what a second activity shows with what the first one showed.
 */
package com.miremex.tmallgouwu.view;

import static com.miremex.tmallgouwu.view.LoginActivityTest.launch;
import static com.miremex.tmallgouwu.view.LoginActivityTest.logIn;
import static com.miremex.tmallgouwu.view.LoginActivityTest.next;
import static com.miremex.tmallgouwu.view.LoginActivityTest.userdata;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.miremex.library.StaticDataUtil;
import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CenterFragmentTest extends AppTestBase {

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Reads the text of the TextView with the given id in the activity.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void checkInFirstOfDayThenLogInAgain() throws Exception {
		ActivityController<MainActivity> c = launch();
		logIn(c, "demo", "654321", "小明");
		click(c.get(), R.id.checkin_bn);
		// The success toast shows that the check-in reply was handled, so the score and labels are
		// read only after it appears.
		waitFor(() -> "签到成功！".equals(ShadowToast.getTextOfLatestToast()));
		// demo checked in yesterday with a streak of 3 and 30 points: day 4 gives 20.
		assertEquals("50", text(c.get(), R.id.scores_tv));
		// The streak rises from 3 to 4 and the points from 30 to 50.
		assertEquals("连续签到4天，获得20积分", text(c.get(), R.id.checkin_detail));
		assertEquals("已签到", text(c.get(), R.id.checkin_bn));
		// The next launch logs in again and reads the stored streak.
		final ActivityController<MainActivity> again = launch();
		waitFor(() -> shows(again.get().findViewById(R.id.checkin_detail), "已连续签到4天"));
		assertEquals("已签到", text(again.get(), R.id.checkin_bn));
	}

	/**
	 * The user leaves and comes back while the check-in reply waits in the queue: the new login stores
	 * the profile (checked in today), then the check-in reply stores the count, then the login reply
	 * reads it. (Should the login be served first, the reply's own report shows instead.)
	 */
	@Test
	public void checkInRepliedAfterTheNextLogin() throws Exception {
		final ActivityController<MainActivity> c = launch();
		// Lets the launch's own loads run for 1.1 s before the register button is pressed.
		settle(1100);
		click(c.get(), R.id.register_bn);
		RegisterActivityTest.fill(next(c.get(), RegisterActivity.class), "early", "pw1234", "early@example.com", "早起");
		waitFor(() -> userdata().getLoginState());
		// A pause and resume refreshes the user centre with the newly registered account.
		c.pause().resume();
		waitFor(() -> shows(c.get().findViewById(R.id.nickname_tv_usercenter), "早起"));
		click(c.get(), R.id.checkin_bn);
		Thread.sleep(300); // the reply arrives; the main looper does not run it yet
		c.pause().resume();
		// The stored check-in date has the form year/month/day with no zero padding and a trailing
		// space. This poll waits up to about 1 s, on background threads alone and without idling
		// the looper, for the stored date to reach today.
		String today = new SimpleDateFormat("yyyy/M/d ").format(new Date());
		for (int i = 0; i < 100 && !userdata().getCheckindate().startsWith(today); i++) {
			Thread.sleep(10);
		}
		waitFor(() -> shows(c.get().findViewById(R.id.checkin_detail), "连续签到1天"));
		final ActivityController<MainActivity> again = launch();
		waitFor(() -> shows(again.get().findViewById(R.id.checkin_detail), "已连续签到1天"));
	}

	@Test
	public void checkInAlreadyDoneToday() throws Exception {
		ActivityController<MainActivity> first = launch();
		logIn(first, "test", "123456", "测试用户");
		// A second screen opened before the check-in still offers it.
		final ActivityController<MainActivity> second = launch();
		waitFor(() -> shows(second.get().findViewById(R.id.nickname_tv_usercenter), "测试用户"));
		// Gives the second screen 1.5 s of thread and looper time before the first screen checks
		// in.
		settle(1500);
		click(first.get(), R.id.checkin_bn);
		waitFor(() -> "签到成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The second screen is not refreshed by the first screen's check-in; its own tap is
		// answered as already done and then shows the done label.
		assertEquals("签到领积分", text(second.get(), R.id.checkin_bn));
		click(second.get(), R.id.checkin_bn);
		waitFor(() -> "今天已签到".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已签到", text(second.get(), R.id.checkin_bn));
	}

	@Test
	public void logOut() throws Exception {
		final ActivityController<MainActivity> c = launch();
		logIn(c, "test", "123456", "测试用户");
		click(c.get(), R.id.logout_bn);
		waitFor(() -> c.get().findViewById(R.id.nologin_layout).isShown());
		assertFalse(c.get().findViewById(R.id.nickname_tv_usercenter).isShown());
		assertFalse(c.get().findViewById(R.id.logout_bn).isShown());
		// Log-out empties the score and clears the login state but keeps the user name.
		assertEquals("", text(c.get(), R.id.scores_tv));
		assertFalse(userdata().getLoginState());
		assertEquals("test", userdata().getUserName());
	}

	@Test
	public void userCentreEntriesOpenTheirScreens() throws Exception {
		ActivityController<MainActivity> c = launch();
		MainActivity m = c.get();
		// Without a login, each of these entries opens LoginActivity instead of its own screen.
		for (int id : new int[]{R.id.collect_layout_usercenter, R.id.postinfo_layout, R.id.checkin_bn}) {
			click(m, id);
			assertEquals(LoginActivity.class.getName(), nextStarted(m).getComponent().getClassName());
		}
		click(m, R.id.pushsetting_layout);
		next(m, PushConfigActivity.class);
		click(m, R.id.imagesetting_bn);
		next(m, ImageSettingActivity.class);
		m.getCenterRightBn().performClick();
		next(m, MoreActivity.class);
		click(m, R.id.shareapp_bn);
		// The started intent carries the send intent in EXTRA_INTENT, as a chooser does, and its
		// text ends with the download address.
		Intent share = nextStarted(m).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("下载地址：http://m.shopapp.example/down"));
		// After logging in, the same entries open their own screens; m is still the same activity
		// instance.
		logIn(c, "test", "123456", "测试用户");
		click(m, R.id.collect_layout_usercenter);
		next(m, UserCollectActivity.class);
		click(m, R.id.postinfo_layout);
		next(m, PostInfoActivity.class);
		click(m, R.id.message_layout_usercenter);
		next(m, UserReViewAndMessageActivty.class);
		click(m, R.id.quan_layout);
		next(m, UserQuanActivity.class);
	}

	/** A failed login (no network) keeps the account and shows it from the stored data. */
	@Test
	public void logInAgainWithoutNetworkShowsStoredAccount() throws Exception {
		logIn(launch(), "test", "123456", "测试用户");
		// A socket bound to port 0 and closed again leaves a port with nothing listening, so every
		// request from the relaunch fails to connect.
		int port;
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		StaticDataUtil.setMainDomain("localhost:" + port);
		final ActivityController<MainActivity> c = launch();
		waitFor(() -> shows(c.get().findViewById(R.id.nickname_tv_usercenter), "测试用户"));
		// The name and rank come from stored data, and the login state stays true despite the
		// failed login.
		assertEquals("LV 2", text(c.get(), R.id.rank_tv));
		assertTrue(userdata().getLoginState());
	}
}
