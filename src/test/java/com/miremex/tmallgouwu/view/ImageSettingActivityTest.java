/*
 * Checks that the image-mode radio group stores its choice in ConfigUtil and that the discover
 * list's image URLs follow it. Big mode never asks for the _small variant, while the default small
 * mode asks for it only when the active network is not Wi-Fi. Every call to modes builds a fresh
 * activity, so a checked button read from a new one shows that the choice was stored and not just
 * drawn.
 */
package com.miremex.tmallgouwu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.view.View;
import android.widget.RadioGroup;

import com.miremex.library.ConfigUtil;
import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ImageSettingActivityTest extends AppTestBase {

	/**
	 * A new ImageSettingActivity on every call, so its checked id reflects the stored setting.
	 */
	private static RadioGroup modes() {
		return (RadioGroup) Robolectric.buildActivity(ImageSettingActivity.class).setup().get()
				.findViewById(R.id.imagemode_rg);
	}

	/** The image URL the discover list asks for in its first row. */
	private static String discoverImageUrl() throws Exception {
		// Builds a new main activity and opens the discover tab, so the current mode decides the
		// URL.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(1).performClick();
		waitFor(() -> image(main) != null);
		// The first image view's tag holds the URL it was asked to load.
		return (String) image(main).getTag();
	}

	private static View image(MainActivity main) {
		View list = main.findViewById(R.id.dis_waterFall_listview);
		// Returns null until the list exists, so waitFor can keep polling before the tab has been
		// built.
		return list == null ? null : list.findViewById(R.id.img_discoverlist);
	}

	@Test
	public void chooseImageMode() throws Exception {
		modes().findViewById(R.id.bigimage_rb).performClick();
		RadioGroup rg = modes();
		assertEquals(R.id.bigimage_rb, rg.getCheckedRadioButtonId());
		ConfigUtil config = new ConfigUtil(RuntimeEnvironment.getApplication());
		assertTrue(config.getIsBigImage());
		// The modes exclude each other: choosing big clears the small and no-image flags.
		assertFalse(config.getIsSmallImage() || config.getIsNoImage());
		assertFalse(discoverImageUrl().contains("_small"));
		// rg belongs to an activity built earlier; its click still updates the stored setting, as
		// the fresh read shows.
		rg.findViewById(R.id.noimage_rb).performClick();
		assertEquals(R.id.noimage_rb, modes().getCheckedRadioButtonId());
		assertFalse(config.getIsBigImage());
	}

	@Test
	public void smallModeAsksSmallImagesOnlyOffWifi() throws Exception {
		// With no stored choice, small is the default.
		assertEquals(R.id.smallimage_rb, modes().getCheckedRadioButtonId());
		assertTrue(discoverImageUrl().endsWith("_small.jpg"));
		// Making Wi-Fi the active network turns the same small setting into full-size URLs.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(discoverImageUrl().contains("_small"));
	}
}
