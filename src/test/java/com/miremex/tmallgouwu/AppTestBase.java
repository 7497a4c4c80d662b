/*
 * Base class for the app tests that keeps one StubServer per test class and returns the app to a
 * known state around every test. Before each test it starts the server if needed, points the app's
 * main domain at its port and nulls the static fields of three singleton holders. After each test
 * it waits for the named loader threads to stop running and, when copies() changed the records,
 * stops the server so the next test starts a new one. The waiting helpers idle the main looper in
 * a loop, because results from background threads are posted there.
 */
package com.miremex.tmallgouwu;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miremex.library.StaticDataUtil;
import com.miremex.server.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/**
 * Shared set-up of the app tests: the web-service stand-in runs in this JVM (a fresh state for each test
 * class), the app is pointed at it through its own setting, and background replies reach the handlers
 * through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {

	/**
	 * Shared by the tests of one class; it is null until the first set-up and again after
	 * stopServer.
	 */
	protected static StubServer server;
	/** Set when a test changed the stand-in's records: the next test gets a freshly seeded one. */
	private static boolean reseed;

	@Before
	public void pointAppAtServer() throws Exception {
		// A lazy start: the first test of a class, or the first test after a reseed stop, starts a
		// new server.
		if (server == null) {
			server = StubServer.start();
		}
		StaticDataUtil.setMainDomain("localhost:" + server.getPort());
		// Each test has a new Application: drop the singletons that hold the previous one.
		resetSingletons("com.miremex.library.AppDataHelper", "com.miremex.tmallgouwu.app.AppManager",
				"com.miremex.library.BitmapHelp");
	}

	/** Lets the loads in flight (data, images) reach this test's screens rather than the next test's start. */
	@After
	public void finishLoads() throws Exception {
		// Waits until no thread named AppDataHelper or BitmapUtils is RUNNABLE; blocked or waiting
		// threads with those names do not hold it up.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getState() == Thread.State.RUNNABLE
				&& (t.getName().equals("AppDataHelper") || t.getName().equals("BitmapUtils"))));
		if (reseed) {
			reseed = false;
			// Stopping the server here, and not only after the class, makes the next
			// pointAppAtServer start a server that holds only the seed records.
			stopServer();
		}
	}

	/** Adds n copies of a seed record to the stand-in (StubServer.copies) for this test only. */
	protected static void copies(String list, String key, String value, int n) throws Exception {
		server.copies(list, key, value, n);
		reseed = true;
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/**
	 * Sets every static, non-final, non-primitive field of each named class to null through
	 * reflection, so the next access builds a new instance for the current Application; final and
	 * primitive statics keep their values.
	 */
	private static void resetSingletons(String... classNames) throws Exception {
		for (String name : classNames) {
			for (Field f : Class.forName(name).getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Idles the main looper until the condition holds, waiting for replies from background threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of an idle plus a 50 ms sleep give about 10 seconds before the
		// AssertionError.
		for (int i = 0; i < 200; i++) {
			shadowOf(getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached in 10 s");
	}

	/** Lets background work and the replies it posts run for the given time. */
	protected static void settle(long millis) throws Exception {
		// Unlike waitFor, this always runs for the whole time, idling every 20 ms, and then idles
		// once more so that work posted during the last sleep also runs.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(getMainLooper()).idle();
	}

	/** The next activity the given one started. */
	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** True when a shown TextView under the view holds the text. */
	protected static boolean shows(View v, String text) {
		// A hidden view ends the search for its whole subtree; text matches by substring, so a
		// longer label still counts.
		if (!v.isShown()) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
