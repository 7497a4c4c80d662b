/*
 * Checks the review list reached from a deal's detail screen: the count passed in the intent,
 * paging through 25 reviews, and the tip for a deal without reviews. openFromDetail taps the
 * review area of a detail screen built by NewDetailActivityTest.open and runs the intent it sends.
 * NewDetailActivityTest's LoadingWebView shadow applies to every test here.
 */
package com.miremex.tmallgouwu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = NewDetailActivityTest.LoadingWebView.class)
public class ReviewActivityTest extends AppTestBase {

	private static ReviewActivity openFromDetail(String infoid, int count) throws Exception {
		NewDetailActivity d = NewDetailActivityTest.open(infoid, false);
		d.findViewById(R.id.review_layout).performClick();
		Intent i = nextStarted(d);
		assertEquals(infoid, i.getStringExtra("infoid"));
		assertEquals(count, i.getIntExtra("reviewcount", -1));
		return Robolectric.buildActivity(ReviewActivity.class, i).setup().get();
	}

	@Test
	public void readAllReviewsPaged() throws Exception {
		// 23 posted reviews on deal 1001 add up to the 25 the detail screen reports, so the deal
		// held 2 before.
		NewDetailActivityTest.postReviews("1001", 23);
		final ReviewActivity r = openFromDetail("1001", 25);
		assertTrue(shows(r.findViewById(R.id.title_backbase), "评论(25)"));
		final ListView list = r.findViewById(R.id.listview_review);
		// the rows and the load-more footer
		waitFor(() -> list.getCount() == 21);
		assertTrue(shows(list, "第23条评论"));
		// Row 19 is near the end of 20 rows plus the footer, which asks for page two: 25 rows plus
		// the footer make 26.
		list.setSelection(19);
		waitFor(() -> list.getCount() == 26);
		list.setSelection(24);
		waitFor(() -> "已加载全部信息".equals(ShadowToast.getTextOfLatestToast()));
		// The last scroll only toasts; the count stays at 26.
		assertEquals(26, list.getCount());
	}

	@Test
	public void dealWithoutReviewsShowsTip() throws Exception {
		final ReviewActivity r = openFromDetail("1014", 0);
		waitFor(() -> r.findViewById(R.id.tips_review).isShown());
		// The one entry left matches the footer counted with the rows above; no review rows are
		// shown.
		assertEquals(1, ((ListView) r.findViewById(R.id.listview_review)).getCount());
	}
}
