/*
 * Checks the app's background services under Robolectric. The cache cleaner deletes the cache
 * folder's contents once they pass a size limit; MemoryManagerService schedules a repeating alarm
 * and acts on its ticks; the boot broadcast restarts push; and MainActivity starts both services.
 * Ticks are sent by hand as broadcasts, with the main looper idled after each, so every count in
 * the tests is exact. startedServices() drains the application's queue of started-service intents,
 * so each call reports only what was started since the previous call.
 */
package com.miremex.tmallgouwu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.miremex.library.ConfigUtil;
import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.view.MainActivity;
import com.miremex.tmallgouwu.view.MoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class ServicesTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/** A sparse file of the given size in MB under the cache folder the service measures. */
	private File cacheFile(int mb) throws Exception {
		File f = new File(app.getFilesDir(), "miremex/cache/img/" + mb + ".jpg");
		f.getParentFile().mkdirs();
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.setLength(mb * 1024L * 1024);
		}
		return f;
	}

	private AutoCleanCacheService startClean() throws Exception {
		// Runs create and one start command, then waits until the service stops itself, which
		// marks the end of its cleaning.
		final AutoCleanCacheService s = Robolectric.buildService(AutoCleanCacheService.class).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(s).isStoppedBySelf());
		return s;
	}

	private List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		Intent i;
		// Each getNextStartedService call removes the intent it returns; the loop ends at null,
		// with the queue empty.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	@Test
	public void cleanCachePastLimit() throws Exception {
		// 16 MB is over the cleaning limit, while the 14 MB in keepCacheUnderLimit is under it; a
		// file saved directly in the files folder, outside the cache folder, must survive.
		File f = cacheFile(16), saved = new File(app.getFilesDir(), "1a2b_d1001.jpg");
		saved.createNewFile(); // an image BitmapManager saved beside the cache folder
		startClean();
		assertFalse(f.exists());
		assertTrue(saved.exists());
	}

	@Test
	public void keepCacheUnderLimit() throws Exception {
		File f = cacheFile(14);
		startClean();
		assertTrue(f.exists());
	}

	@Test
	public void markListForRefreshEveryFifthTick() throws Exception {
		Robolectric.buildService(MemoryManagerService.class).create();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Creating the service schedules a repeating alarm with a 60-second interval.
		assertEquals(60 * 1000, shadowOf(am).getNextScheduledAlarm().getIntervalMs());
		ConfigUtil config = new ConfigUtil(app);
		// Ticks count from the service's creation: after four the refresh flag is still off, and
		// the fifth sets it.
		tick(4);
		assertFalse(config.getRecShouldRefresh());
		tick(1);
		assertTrue(config.getRecShouldRefresh());
	}

	@Test
	public void stopCancelsTheTickAlarm() {
		Robolectric.buildService(MemoryManagerService.class).create().destroy();
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void closeScreensAfterTwentyTicksWithScreenOff() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		Robolectric.buildService(MemoryManagerService.class).create();
		// Ticks with the screen on never close the screen; after the screen goes off, the sixth
		// further tick finishes MoreActivity.
		tick(20);
		assertFalse(more.isFinishing());
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		tick(5);
		assertFalse(more.isFinishing());
		tick(1);
		assertTrue(more.isFinishing());
	}

	private void tick(int n) {
		for (int i = 0; i < n; i++) {
			// Sends the tick action directly instead of waiting for the alarm; idling lets the
			// receiver run before the next tick.
			app.sendBroadcast(new Intent("com.miremex.MemoryManagerReciver.exit"));
			shadowOf(getMainLooper()).idle();
		}
	}

	@Test
	public void reinitPushAfterBootWhenPushOn() {
		// Drains any intents started before the broadcast, so the next read sees only what the
		// boot produced.
		startedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(getMainLooper()).idle();
		assertEquals("cn.jpush.android.service.PushService", startedServices().get(0));
		// With push switched off in ConfigUtil, the boot broadcast starts no service.
		new ConfigUtil(app).SetPushSwitchOff();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(getMainLooper()).idle();
		assertTrue(startedServices().isEmpty());
	}

	@Test
	public void openingMainStartsServices() {
		startedServices();
		Robolectric.buildActivity(MainActivity.class).setup();
		List<String> started = startedServices();
		assertTrue(started.contains(AutoCleanCacheService.class.getName()));
		assertTrue(started.contains(MemoryManagerService.class.getName()));
	}
}
