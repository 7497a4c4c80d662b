/*
 * Checks that the update screen shows the text from the updatelist extra and that its confirm
 * button hands the download link to ACTION_VIEW and closes the screen. The list holds the message
 * first and the link second, the order the test expects the screen to read them in.
 */
package com.miremex.tmallgouwu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

public class ShowUpdateActivityTest extends AppTestBase {

	@Test
	public void offerDownload() {
		ArrayList<String> update = new ArrayList<String>(Arrays.asList("修复已知问题", "http://localhost/huigou.apk"));
		ShowUpdateActivity a = Robolectric.buildActivity(ShowUpdateActivity.class,
				new Intent().putStringArrayListExtra("updatelist", update)).setup().get();
		assertTrue(shows(a.findViewById(R.id.message_dialog), "修复已知问题"));
		a.findViewById(R.id.positiveButton).performClick();
		Intent i = nextStarted(a);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://localhost/huigou.apk", i.getDataString());
		assertTrue(a.isFinishing());
	}
}
