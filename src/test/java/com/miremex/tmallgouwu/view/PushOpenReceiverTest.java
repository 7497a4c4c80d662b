/*
 * Checks what happens when a pushed notification is opened. The receiver that the manifest
 * declares for the JPush opened-notification action is looked up, called directly, and the
 * activity it starts is returned. A payload holding an infoid opens NewDetailActivity flagged as
 * coming from a push, while any other payload starts nothing. Finishing that detail screen starts
 * MainActivity when none was built before, and starts nothing once MainActivity already exists.
 */
package com.miremex.tmallgouwu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class PushOpenReceiverTest extends AppTestBase {

	/** Delivers JPush's opened-notification broadcast to the receivers the manifest registers for it. */
	private static Intent openPush(String extra) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		List<ResolveInfo> rs = app.getPackageManager().queryBroadcastReceivers(push, 0);
		// Exactly one matching receiver is required, so both a missing and a duplicate
		// registration fail here instead of one being picked.
		assertEquals(1, rs.size());
		((BroadcastReceiver) Class.forName(rs.get(0).activityInfo.name).newInstance()).onReceive(app, push);
		// Returns null when the receiver started nothing; Robolectric removes the intent it
		// returns, so a later call only sees newer activities.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void openPushedDeal() throws Exception {
		Intent open = openPush("{\"infoid\":\"1001\"}");
		assertEquals(NewDetailActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isfrompush", false));
		final NewDetailActivity d = Robolectric.buildActivity(NewDetailActivity.class, open).setup().get();
		// The detail screen loads asynchronously, so the test waits for deal 1001's title.
		waitFor(() -> shows(d.findViewById(R.id.infotitle_tv_newdetail), "优衣库 男款纯棉圆领T恤"));
		d.finish();
		// With no MainActivity built in this test, finishing the pushed detail screen starts one.
		assertEquals(MainActivity.class.getName(), nextStarted(d).getComponent().getClassName());
	}

	@Test
	public void pushWithoutDealOpensNothing() throws Exception {
		assertNull(openPush("{\"url\":\"http://www.miremex.com/\"}"));
		// A payload without infoid and text that is not JSON must both be ignored without starting
		// anything.
		assertNull(openPush("not json"));
	}

	@Test
	public void pushedDealOverHomeGoesBack() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		NewDetailActivity d = Robolectric.buildActivity(NewDetailActivity.class, openPush("{\"infoid\":\"1002\"}"))
				.setup().get();
		d.finish();
		// MainActivity was built first here, so finishing the detail screen starts nothing
		// further.
		assertNull(nextStarted(d));
	}
}
