/*
 * Robolectric tests of library rules; each reply is checked through a Replies handler that records
 * the what codes it receives. They cover the encoded password in the "logindata" preferences,
 * check-in counts through both getters, ACache string round trips, one timeout code per call when
 * nothing listens at the domain, no-more codes for empty pages, and the domain being read on each
 * call. StaticDataUtil.setMainDomain changes static state that later calls see.
 */
package com.miremex.library;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.miremex.library.model.UserInfoModel;
import com.miremex.tmallgouwu.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class LibraryRulesTest extends AppTestBase {

	/** Records the codes a caller's handler receives. */
	static class Replies extends Handler {
		final List<Integer> codes = new ArrayList<Integer>();

		Replies() {
			// Given the main looper explicitly rather than the looper of the thread that creates
			// it.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message m) {
			codes.add(m.what);
		}
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static AppDataHelper helper() {
		return AppDataHelper.getAppDataHelper(app());
	}

	private static String closedDomain() throws Exception {
		// Port 0 lets the system pick a free port. Closing the socket at once leaves nothing
		// listening there, so requests to this domain cannot connect.
		ServerSocket s = new ServerSocket(0);
		s.close();
		return "localhost:" + s.getLocalPort();
	}

	/** Waits for every handler to get a reply, then a little longer to see any second one. */
	private static void replies(final Replies... all) throws Exception {
		waitFor(() -> {
			// The wait ends only once every handler has at least one code.
			for (Replies r : all) {
				if (r.codes.isEmpty()) return false;
			}
			return true;
		});
		settle(300);
	}

	@Test
	public void storedPasswordComesBackDecoded() {
		UserDataUtil user = new UserDataUtil(app());
		user.setPassword("pa55密码");
		assertEquals("pa55密码", user.getPassword());
		String stored = app().getSharedPreferences("logindata", Context.MODE_PRIVATE).getString("password", "");
		// This password must not be stored as plain text, yet getPassword and BaseUtil.deCode must
		// both give it back.
		assertNotEquals("pa55密码", stored);
		assertEquals("pa55密码", BaseUtil.deCode(stored));
	}

	@Test
	public void checkInCountReadsBackThroughEitherGetter() {
		UserDataUtil user = new UserDataUtil(app());
		UserInfoModel info = new UserInfoModel();
		info.setCheckInCount(3);
		user.setUserInfo(info);
		// A count set through UserInfoModel reads back as an int, and one set directly reads back
		// as a string, through the two differently cased getters.
		assertEquals(3, user.getCheckIncount());
		user.setCheckInCount(4);
		assertEquals("4", user.getCheckinCount());
	}

	@Test
	public void cacheReadsBackStringsAndMissesAsNull() {
		ACache cache = ACache.get(app());
		// The key is absent before the test and removed after it, so no cache entry is left
		// behind.
		assertNull(cache.getAsString("GetMenuListQueryForChildApp0"));
		cache.put("GetMenuListQueryForChildApp0", "[{\"MenuName\":\"数码\"}]");
		assertEquals("[{\"MenuName\":\"数码\"}]", ACache.get(app()).getAsString("GetMenuListQueryForChildApp0"));
		cache.remove("GetMenuListQueryForChildApp0");
		assertNull(cache.getAsString("GetMenuListQueryForChildApp0"));
	}

	@Test
	public void serviceDownSendsEachFailureCodeOnce() throws Exception {
		StaticDataUtil.setMainDomain(closedDomain());
		Replies refresh = new Replies(), more = new Replies(), login = new Replies(), detail = new Replies();
		helper().getRefreshInfoListData(1, 20, 0, 1, 1, "", "", "", "", "", "0", refresh);
		helper().getLoadMoreInfoListData(2, 20, 0, 1, 1, "", "", "", "", "", "0", more);
		helper().login("test", "123456", login);
		helper().getInfoDetail("1001", detail);
		replies(refresh, more, login, detail);
		// Each list must hold exactly one code; a second timeout or a later success would make it
		// longer and fail the test.
		assertEquals(asList(StaticDataUtil.REFRESHTIMEOUT), refresh.codes);
		assertEquals(asList(StaticDataUtil.LOADMORETIMEOUT), more.codes);
		assertEquals(asList(StaticDataUtil.LOGINTIMEOUT), login.codes);
		assertEquals(asList(StaticDataUtil.INFODETAILTIMEOUT), detail.codes);
	}

	@Test
	public void emptyPageSendsNoMoreNeverSuccess() throws Exception {
		Replies refresh = new Replies(), more = new Replies(), quan = new Replies();
		helper().getRefreshInfoListData(1, 20, 0, 1, 1, "", "", "没有这种商品", "", "", "0", refresh);
		helper().getLoadMoreInfoListData(99, 20, 0, 1, 1, "", "", "", "", "", "0", more);
		helper().getLoadMoreQuanListData(99, 20, 1, "", "", 0, quan);
		replies(refresh, more, quan);
		// A keyword with no matches must give REFRESHNULL and then REFRESHNOMORE. Page 99 must
		// give only the no-more code, never a success.
		assertEquals(asList(StaticDataUtil.REFRESHNULL, StaticDataUtil.REFRESHNOMORE), refresh.codes);
		assertEquals(asList(StaticDataUtil.LOADNOMORE), more.codes);
		assertEquals(asList(StaticDataUtil.LOADMOREQUANLISTNULL), quan.codes);
	}

	@Test
	public void nextCallFollowsDomainChange() throws Exception {
		Replies up = new Replies(), down = new Replies();
		helper().getInfoDetail("1001", up);
		replies(up);
		StaticDataUtil.setMainDomain(closedDomain());
		helper().getInfoDetail("1001", down);
		replies(down);
		// The same call succeeds against the current domain and times out after the switch, so the
		// domain is not cached between calls.
		assertEquals(asList(StaticDataUtil.INFODETAILSUCCESS), up.codes);
		assertEquals(asList(StaticDataUtil.INFODETAILTIMEOUT), down.codes);
	}
}
