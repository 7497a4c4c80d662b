/*
 * Exercises the push settings screen, whose switch, sound and vibration boxes, quiet-hours wheels
 * and tag list each write to ConfigUtil and to the JPush client; the tests read both back. JPush
 * state lives in the shared application context and outlasts a single test. resetPush therefore
 * sets it back to running, with no tags and no notification builder, before each test. Several
 * tests reopen the screen or start MainActivity to show that saved settings are applied again on a
 * later launch.
 */
package com.miremex.tmallgouwu.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.miremex.library.ConfigUtil;
import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.timepickerview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

public class PushConfigActivityTest extends AppTestBase {
	/**
	 * The application context and a ConfigUtil over it, set before each test and used to read back
	 * what the screen saved.
	 */
	private Context ctx;
	private ConfigUtil config;

	@Before
	public void resetPush() {
		ctx = RuntimeEnvironment.getApplication();
		config = new ConfigUtil(ctx);
		// Resuming, clearing tags and dropping the builder undo whatever an earlier test left in
		// the JPush client.
		JPushInterface.resumePush(ctx);
		JPushInterface.setTags(ctx, Collections.<String>emptySet(), null);
		JPushInterface.setDefaultPushNotificationBuilder(null);
	}

	private static PushConfigActivity open() {
		return Robolectric.buildActivity(PushConfigActivity.class).setup().get();
	}

	/** A tap above (up) or below the wheel's middle band. */
	private static void tap(View wheel, boolean up) {
		// A y of 1 pixel from the top or bottom edge lands outside the middle band, and a DOWN and
		// UP at the same time and spot make a tap rather than a drag.
		float y = up ? 1 : wheel.getHeight() - 1;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void turnPushOffAndOn() {
		PushConfigActivity a = open();
		a.findViewById(R.id.push_cb).performClick();
		assertFalse(config.getPushState());
		assertTrue(JPushInterface.isPushStopped(ctx));
		// A freshly opened screen shows the box unchecked, so the state is read from storage and
		// not only held by the first instance.
		assertFalse(((CheckBox) open().findViewById(R.id.push_cb)).isChecked());
		a.findViewById(R.id.push_cb).performClick();
		assertTrue(config.getPushState());
		assertFalse(JPushInterface.isPushStopped(ctx));
	}

	@Test
	public void setSoundAndVibration() {
		PushConfigActivity a = open();
		a.findViewById(R.id.sounds_cb).performClick();
		assertFalse(config.getSoundsState());
		assertTrue(config.getVibrationState());
		// MainActivity is left paused so that it can be resumed later; the builder it installs
		// carries only the vibrate flag while sound is off and vibration is on.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
		assertEquals(Notification.DEFAULT_VIBRATE, JPushInterface.getDefaultPushNotificationBuilder().notificationDefaults);
		a.findViewById(R.id.vibration_cb).performClick();
		// Resuming MainActivity again applies the changed setting, and with both sound and
		// vibration off the builder is left with only the lights flag.
		main.resume().pause();
		assertEquals(Notification.DEFAULT_LIGHTS, JPushInterface.getDefaultPushNotificationBuilder().notificationDefaults);
	}

	@Test
	public void setQuietHours() {
		PushConfigActivity a = open();
		// Tapping below the start wheel and above the end wheel leaves them at items 0 and 7,
		// which come back as silence from hour 0 to hour 7.
		tap(a.findViewById(R.id.quietstart_wheel), false);
		tap(a.findViewById(R.id.quietend_wheel), true);
		assertArrayEquals(new int[] { 0, 0, 7, 0 }, JPushInterface.getSilenceTime(ctx));
		a = open();
		// A new screen restores both wheel positions from what was saved.
		assertEquals(0, ((WheelView) a.findViewById(R.id.quietstart_wheel)).getCurrentItem());
		assertEquals(7, ((WheelView) a.findViewById(R.id.quietend_wheel)).getCurrentItem());
		// Clearing the quiet-time box zeroes the silence window, and the next MainActivity launch
		// must not put it back.
		a.findViewById(R.id.quiettime_cb).performClick();
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, JPushInterface.getSilenceTime(ctx));
		Robolectric.buildActivity(MainActivity.class).setup(); // the next launch keeps quiet time off
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, JPushInterface.getSilenceTime(ctx));
	}

	@Test
	public void subscribeAndUnsubscribeTag() throws Exception {
		PushConfigActivity a = open();
		final ListView list = (ListView) a.findViewById(R.id.pushtag_listview);
		// The tag rows load asynchronously, so the test waits for a known label before it clicks
		// the second row.
		waitFor(() -> shows(list, "数码家电"));
		// Row 1 subscribes to the tag value "shuma", which differs from the label the row shows.
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitFor(() -> JPushInterface.getTags(ctx).contains("shuma"));
		assertEquals("shuma", config.getPushTagList().get(0));
		// On reopening, each row's box is checked from the saved tag list: row 1 is checked and
		// row 0 is not.
		final ListView again = (ListView) open().findViewById(R.id.pushtag_listview);
		waitFor(() -> shows(again, "数码家电"));
		assertTrue(((CheckBox) again.getChildAt(1).findViewById(R.id.pushtag_box)).isChecked());
		assertFalse(((CheckBox) again.getChildAt(0).findViewById(R.id.pushtag_box)).isChecked());
		again.performItemClick(again.getChildAt(1), 1, 1);
		// Clicking the same row again unsubscribes, leaving JPush with no tags and ConfigUtil
		// without the value.
		waitFor(() -> JPushInterface.getTags(ctx).isEmpty());
		assertFalse(config.getPushTag().toString().contains("shuma"));
	}
}
