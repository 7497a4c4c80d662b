/*
 * Covers MoreActivity's rows: the version text, an update check with and without an update offered
 * through UmengUpdateAgent, the feedback row and the follow link. The new-version flag in
 * ConfigUtil is shared between instances, so an offered update also changes the update row of a
 * MoreActivity opened later.
 */
package com.miremex.tmallgouwu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.miremex.library.ConfigUtil;
import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreActivityTest extends AppTestBase {
	private final ConfigUtil config = new ConfigUtil(RuntimeEnvironment.getApplication());

	/**
	 * Clears the update response before and after each test, so only checkUpdateWhenOffered sees
	 * an offer.
	 */
	@Before
	@After
	public void noUpdateOffered() {
		UmengUpdateAgent.setUpdateResponse(null);
	}

	/**
	 * A new activity each time, so its rows read the current stored flag.
	 */
	private static MoreActivity open() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	@Test
	public void showVersion() {
		assertTrue(shows(open().findViewById(R.id.version_tv), "1.0"));
	}

	@Test
	public void checkUpdateWhenLatest() throws Exception {
		// The flag is set first, so the test can see a latest-version answer clear it.
		config.sethasNewVersion(true);
		MoreActivity a = open();
		a.findViewById(R.id.checkupdata_layout).performClick();
		// The checking toast appears at once; the answer comes later.
		assertEquals("检查更新...", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(config.hasNewVersion());
	}

	@Test
	public void checkUpdateWhenOffered() throws Exception {
		UmengUpdateAgent.setUpdateResponse(new UpdateResponse("1.1", "修复已知问题"));
		open().findViewById(R.id.checkupdata_layout).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// An offered update opens a dialog and sets the flag.
		assertTrue(config.hasNewVersion());
		// A newly opened MoreActivity reads the flag and labels the row 发现新版本！.
		assertTrue(shows(open().findViewById(R.id.checkupdate_tv), "发现新版本！"));
	}

	@Test
	public void feedbackRowOpensFeedback() {
		MoreActivity a = open();
		a.findViewById(R.id.feedback_layout).performClick();
		Intent i = nextStarted(a);
		assertEquals(FeedbackActivity.class.getName(), i.getComponent().getClassName());
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, i).setup().get();
		// The started intent builds a FeedbackActivity with the expected title.
		assertTrue(shows(f.getWindow().getDecorView(), "意见反馈"));
	}

	@Test
	public void weiboLinkOpensPage() {
		MoreActivity a = open();
		a.findViewById(R.id.guanzhu_layout).performClick();
		Intent i = nextStarted(a);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The follow row opens a fixed page outside the app with ACTION_VIEW.
		assertEquals("http://weibo.com/Huigou", i.getDataString());
	}
}
