/*
 * Checks the deal-posting screen: text typed into its three fields survives closing and reopening
 * as a draft, and submit refuses a blank title. A successful post finishes the screen and empties
 * the stored draft, while a post that fails offline leaves the screen open and the draft kept.
 * Each test logs in first through UserCollectActivityTest.login and reads the stored draft back
 * through UserDataUtil.
 */
package com.miremex.tmallgouwu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.miremex.library.UserDataUtil;
import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PostInfoActivityTest extends AppTestBase {

	/**
	 * The cast holds because every id passed here names an EditText in the posting layout.
	 */
	private static EditText field(PostInfoActivity a, int id) {
		return (EditText) a.findViewById(id);
	}

	@Test
	public void postADeal() throws Exception {
		UserCollectActivityTest.login("demo", "654321");
		PostInfoActivity a = Robolectric.buildActivity(PostInfoActivity.class).setup().get();
		field(a, R.id.title_postinfo).setText("京东 洗衣液 9.9元");
		field(a, R.id.url_postinfo).setText("http://www.jd.example/1");
		field(a, R.id.content_postinfo).setText("限时秒杀");
		// Finishing the first instance is what must store the draft, since the second instance
		// below is built fresh and can only show the text if it was saved.
		a.finish();

		// the draft comes back on reopening
		final PostInfoActivity b = Robolectric.buildActivity(PostInfoActivity.class).setup().get();
		assertEquals("京东 洗衣液 9.9元", field(b, R.id.title_postinfo).getText().toString());
		assertEquals("http://www.jd.example/1", field(b, R.id.url_postinfo).getText().toString());
		assertEquals("限时秒杀", field(b, R.id.content_postinfo).getText().toString());

		// Two spaces rather than an empty string, so a whitespace-only title must count as blank;
		// the content field still holds text, so the title alone triggers the refusal.
		field(b, R.id.title_postinfo).setText("  ");
		b.findViewById(R.id.submit_postinfo).performClick();
		assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(b.isFinishing());

		field(b, R.id.title_postinfo).setText("京东 洗衣液 9.9元");
		b.findViewById(R.id.submit_postinfo).performClick();
		// The post completes asynchronously, so the toast is only read once the screen has
		// finished.
		waitFor(b::isFinishing);
		assertEquals("爆料成功，审核通过后发布", ShadowToast.getTextOfLatestToast());
		UserDataUtil u = new UserDataUtil(RuntimeEnvironment.getApplication());
		// All three stored draft fields must be empty after a successful post, so the next open
		// starts blank.
		assertTrue(u.getPostTitle().isEmpty() && u.getPostUrl().isEmpty() && u.getPostContent().isEmpty());
	}

	@Test
	public void postOfflineKeepsDraft() throws Exception {
		UserCollectActivityTest.login("test", "123456");
		PostInfoActivity a = Robolectric.buildActivity(PostInfoActivity.class).setup().get();
		field(a, R.id.title_postinfo).setText("草稿标题");
		field(a, R.id.content_postinfo).setText("草稿内容");
		// The network goes down only after the screen has opened, so only the submit fails.
		UserCollectActivityTest.goOffline();
		a.findViewById(R.id.submit_postinfo).performClick();
		waitFor(() -> "貌似网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// No url was typed in this test, so the kept title is enough to show that the draft
		// survived the failed post.
		assertEquals("草稿标题", new UserDataUtil(a).getPostTitle());
	}
}
