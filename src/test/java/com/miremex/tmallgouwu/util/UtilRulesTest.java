/*
 * Checks the app's utility classes the way the screens use them: AppManager's record of open
 * activities, FileSizeUtil's size text together with the cleaner's threshold, BitmapManager and
 * BrightImgManager loading images on background threads, and UIHelper's single progress dialog.
 * Activities are built by Robolectric and registered with AppManager through added(). Images and
 * files are written before the loads so the loads can find them, and waitFor and settle idle the
 * main looper while background results are posted.
 */
package com.miremex.tmallgouwu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.app.AppManager;
import com.miremex.tmallgouwu.service.AutoCleanCacheService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.util.Locale;

public class UtilRulesTest extends AppTestBase {

	/** Like NewDetailActivity: its own finish() goes through AppManager.finishActivity(this). */
	public static class SelfFinishing extends Activity {
		/**
		 * Counts finish() calls, so the tests can prove that no path finishes the activity twice.
		 */
		int finishes;

		/**
		 * Calls super.finish() and then AppManager. The tests require finishes to stay at 1
		 * whether AppManager starts the chain or finish() does, so the two must not call each
		 * other again.
		 */
		@Override
		public void finish() {
			finishes++;
			super.finish();
			AppManager.getAppManager().finishActivity(this);
		}
	}

	/**
	 * Builds and sets up an activity, then registers it with AppManager, as the app's screens
	 * register themselves.
	 */
	private static <T extends Activity> T added(Class<T> cls) {
		T a = Robolectric.buildActivity(cls).setup().get();
		AppManager.getAppManager().addActivity(a);
		return a;
	}

	/**
	 * Creates the file, and any missing parent folders, at the given length without writing
	 * content, so folder totals are exact.
	 */
	private static void size(File f, long bytes) throws Exception {
		f.getParentFile().mkdirs();
		RandomAccessFile r = new RandomAccessFile(f, "rw");
		r.setLength(bytes);
		r.close();
	}

	@Test
	public void finishActivityFinishesOnceAndForgetsIt() {
		SelfFinishing detail = added(SelfFinishing.class);
		AppManager.getAppManager().finishActivity(detail);
		assertTrue(detail.isFinishing());
		assertEquals(1, detail.finishes);
		// After finishActivity the class is no longer found, so the activity has left AppManager's
		// record.
		assertNull(AppManager.getAppManager().getActivity(SelfFinishing.class));
		SelfFinishing back = added(SelfFinishing.class);
		back.finish(); // the Back key
		assertEquals(1, back.finishes);
		assertNull(AppManager.getAppManager().getActivity(SelfFinishing.class));
	}

	@Test
	public void finishAllFinishesEveryActivity() {
		Activity main = added(Activity.class);
		SelfFinishing detail = added(SelfFinishing.class);
		AppManager.getAppManager().finishAllActivity();
		assertTrue(main.isFinishing());
		assertTrue(detail.isFinishing());
		assertEquals(1, detail.finishes);
		assertNull(AppManager.getAppManager().getActivity(Activity.class));
	}

	@Test
	public void getActivityFindsOnlyLiveInstanceOfClass() {
		Activity main = added(Activity.class);
		assertNull(AppManager.getAppManager().getActivity(SelfFinishing.class));
		SelfFinishing detail = added(SelfFinishing.class);
		assertSame(main, AppManager.getAppManager().getActivity(Activity.class));
		assertSame(detail, AppManager.getAppManager().getActivity(SelfFinishing.class));
		main.finish(); // MainActivity never removes itself
		// A plain finish() also drops the activity from lookup, so getActivity returns only
		// activities that are not finishing.
		assertNull(AppManager.getAppManager().getActivity(Activity.class));
	}

	@Test
	public void cacheSizeFiguresAsCleanServiceReadsThem() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a ',' decimal separator must not reach parseDouble
		try {
			AutoCleanCacheService service = Robolectric.buildService(AutoCleanCacheService.class).create().get();
			String cache = service.getFilesDir() + "/miremex/cache/";
			// Sizes below 1 KB show as whole bytes, larger ones with two decimals and a '.' even
			// under the German locale. Here 100 + 1436 = 1536 bytes = 1.50KB; adding 15 MB gives
			// 15.0015 MB, shown as 15.00MB; adding 5.5 MB gives 20.50MB.
			assertEquals("0B", FileSizeUtil.getSize(cache));
			size(new File(cache, "a"), 100);
			assertEquals("100B", FileSizeUtil.getSize(cache));
			size(new File(cache, "img/b"), 1436);
			assertEquals("1.50KB", FileSizeUtil.getSize(cache));
			size(new File(cache, "img/c"), 15 << 20);
			assertEquals("15.00MB", FileSizeUtil.getSize(cache));
			// At 15.00MB no clean is needed, while 20.50MB needs one.
			assertFalse(service.isNeedToClean());
			size(new File(cache, "img/d/e"), 11 << 19);
			assertEquals("20.50MB", FileSizeUtil.getSize(cache));
			assertTrue(service.isNeedToClean());
		} finally {
			Locale.setDefault(locale);
		}
	}

	private static boolean showsBitmap(ImageView v, Bitmap b) {
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() == b;
	}

	/** Executors' pools still holding threads, by the number in their threads' names. */
	private static long pools() {
		// Counts the distinct pool numbers among live threads named pool-N-thread-M; for example,
		// pool-3-thread-1 and pool-3-thread-2 count as one pool.
		return Thread.getAllStackTraces().keySet().stream().map(Thread::getName).filter(n -> n.startsWith("pool-"))
				.map(n -> n.substring(0, n.indexOf("-thread"))).distinct().count();
	}

	@Test
	public void bitmapLoadsReachTheirOwnRows() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Bitmap def = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		BitmapManager m = new BitmapManager(a, def);
		ImageView[] rows = new ImageView[3];
		for (int i = 0; i < rows.length; i++) { // saved images
			// Each row's URL maps through FileUtils.getFileName to the name of an image saved
			// beforehand, so the load finds a local file and needs no network.
			String url = "http://localhost/d100" + i + ".png";
			ImageUtils.saveImage(a, FileUtils.getFileName(url), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
			rows[i] = new ImageView(a);
			rows[i].setTag(url);
		}
		for (int i = 0; i < rows.length; i++) { // rows loaded one after another
			// Three loads are issued back to back, each with its own id and view, and all three
			// views must receive a drawable.
			m.loadBitmapWithInfoId("100" + i, (String) rows[i].getTag(), rows[i], false);
		}
		waitFor(() -> rows[0].getDrawable() != null && rows[1].getDrawable() != null && rows[2].getDrawable() != null);
		// Binding port 0 and then closing the socket yields a free port with nothing listening, so
		// downloads from it fail.
		ServerSocket s = new ServerSocket(0);
		s.close();
		ImageView x = new ImageView(a), y = new ImageView(a);
		String ux = "http://localhost:" + s.getLocalPort() + "/x.jpg", uy = ux.replace("x.jpg", "y.jpg");
		x.setTag(ux);
		y.setTag(uy);
		m.loadBitmap(ux, x); // both downloads fail
		m.loadBitmap(uy, y);
		// Both failed loads must end on the default bitmap; settle gives the first load extra time
		// after the second has finished.
		waitFor(() -> showsBitmap(y, def));
		settle(300);
		assertTrue(showsBitmap(x, def));
	}

	@Test
	public void brightImgManagersShareOnePool() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Pools that already exist are counted first, so three managers built one after another
		// may add at most one pool.
		long before = pools();
		for (int i = 0; i < 3; i++) { // a new list adapter for each screen
			ImageView tag = new ImageView(a);
			new BrightImgManager(a).loadSaleStatuesImg(1, tag);
			waitFor(() -> tag.getDrawable() != null);
		}
		assertTrue(pools() - before <= 1);
	}

	@Test
	public void progressDialogShowsOneAtATimeAndHidesSafely() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		UIHelper.hidePGDialog(); // ReSetPassWordActivity hides before anything was shown
		UIHelper.showPGDialog(a);
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		UIHelper.showPGDialog(a); // a second send
		Dialog second = ShadowDialog.getLatestDialog();
		// Showing again closes the first dialog, so at most one progress dialog is ever shown;
		// hiding twice is allowed.
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		UIHelper.hidePGDialog();
		assertFalse(second.isShowing());
		UIHelper.hidePGDialog();
	}
}
