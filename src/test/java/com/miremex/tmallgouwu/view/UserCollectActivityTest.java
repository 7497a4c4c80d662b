/*
 * Tests the collections screen: a deal collected on its detail screen shows up and opens again
 * with the collections request code, uncollecting on the detail screen removes it once the result
 * returns, and an offline load shows a retry panel. The static helpers login, goOffline and
 * openDeal are shared with the user tab tests. login goes through LoginActivity, so the session is
 * stored as the app stores it, and goOffline points the app at a port that is closed before any
 * request.
 */
package com.miremex.tmallgouwu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.miremex.library.StaticDataUtil;
import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class UserCollectActivityTest extends AppTestBase {

	/** Logs in through the login screen, as a user would. */
	static void login(String name, String password) throws Exception {
		final LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) l.findViewById(R.id.username_et_login)).setText(name);
		((EditText) l.findViewById(R.id.password_et_login)).setText(password);
		l.findViewById(R.id.submit_bn_login).performClick();
		// The login screen is taken to finish only on a successful login, so waiting for it means
		// the session exists.
		waitFor(l::isFinishing);
	}

	/** Points the app at a closed port. */
	static void goOffline() throws Exception {
		// The port is read while the socket is bound and closed only after the domain is set;
		// nothing listens there afterwards unless the OS hands it out again.
		ServerSocket s = new ServerSocket(0);
		StaticDataUtil.setMainDomain("localhost:" + s.getLocalPort());
		s.close();
	}

	static NewDetailActivity openDeal(String infoid) throws Exception {
		final NewDetailActivity d = Robolectric.buildActivity(NewDetailActivity.class,
				new Intent().putExtra("infoid", infoid)).setup().get();
		// Callers tap the detail screen's buttons only after its progress layout has gone, once
		// loading is done.
		waitFor(() -> d.findViewById(R.id.detail_pg_layout).getVisibility() == View.GONE);
		return d;
	}

	@Test
	public void seeMyCollections() throws Exception {
		login("test", "123456");
		final NewDetailActivity d = openDeal("1002");
		d.findViewById(R.id.collect_layout).performClick();
		// The collect button turns clickable again once the collect request has answered.
		waitFor(() -> d.findViewById(R.id.collect_layout).isClickable());

		final UserCollectActivity a = Robolectric.buildActivity(UserCollectActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listview_usercollect);
		waitFor(() -> shows(list, "小米 20000mAh 移动电源"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(NewDetailActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals("1002", open.intent.getStringExtra("infoid"));
		// The detail screen is started for a result with the collections screen's own request
		// code.
		assertEquals(StaticDataUtil.DetailRequestCode.FromUserCollectActivity, open.requestCode);
	}

	@Test
	public void dealUncollectedInDetailLeavesTheList() throws Exception {
		// After uncollecting, the empty-list tip must show, so demo must hold no collection other
		// than this one.
		login("demo", "654321");
		final NewDetailActivity d = openDeal("1003");
		d.findViewById(R.id.collect_layout).performClick();
		waitFor(() -> d.findViewById(R.id.collect_layout).isClickable());
		final UserCollectActivity a = Robolectric.buildActivity(UserCollectActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listview_usercollect);
		waitFor(() -> shows(list, "保温杯"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = nextStarted(a);
		final NewDetailActivity d2 = Robolectric.buildActivity(NewDetailActivity.class, open).setup().get();
		waitFor(() -> d2.findViewById(R.id.detail_pg_layout).getVisibility() == View.GONE);
		d2.findViewById(R.id.collect_layout).performClick();
		waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		d2.finish();
		// The result is delivered by hand with code 0 and no data, so the reload cannot depend on
		// what the detail screen returned.
		shadowOf(a).receiveResult(open, 0, null);
		waitFor(() -> a.findViewById(R.id.tips_usercollect).isShown());
		assertFalse(shows(list, "保温杯"));
	}

	@Test
	public void collectionsOfflineThenRetried() throws Exception {
		login("test", "123456");
		goOffline();
		final UserCollectActivity a = Robolectric.buildActivity(UserCollectActivity.class).setup().get();
		final View panel = a.findViewById(R.id.neterror_usercollect);
		waitFor(panel::isShown);
		assertEquals("貌似网络不给力", ShadowToast.getTextOfLatestToast());
		// Restoring the domain before the tap makes the retry reach the server.
		StaticDataUtil.setMainDomain("localhost:" + server.getPort());
		panel.performClick();
		// reloaded: the list, or the tip when test has collected nothing yet
		waitFor(() -> shows(a.findViewById(R.id.listview_usercollect), "移动电源")
				|| a.findViewById(R.id.tips_usercollect).isShown());
		assertFalse(panel.isShown());
	}
}
