/*
 * Fills in and submits the feedback form, then checks both outcomes. A complete form shows
 * success, disables the button, stores the contact and sex in FeedbackAgent's user info, and keeps
 * the text in the conversation preferences. Empty content is refused at once, before anything is
 * stored and before any dialog is made.
 */
package com.miremex.tmallgouwu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class FeedbackActivityTest extends AppTestBase {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Builds a new activity, types both fields and clicks submit. Only the success path has to
	 * wait afterwards; a refusal is already visible.
	 */
	private static FeedbackActivity fill(String content, String contact) {
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.feedback_content)).setText(content);
		((EditText) a.findViewById(R.id.contact_feedback)).setText(contact);
		a.findViewById(R.id.submit_feedback).performClick();
		return a;
	}

	@Test
	public void submitFeedbackKeepsContact() throws Exception {
		FeedbackActivity a = fill("希望多些数码优惠", "qq 12345");
		waitFor(() -> "提交成功!".equals(ShadowToast.getTextOfLatestToast()));
		Button submit = (Button) a.findViewById(R.id.submit_feedback);
		assertEquals("提交成功", submit.getText().toString());
		// After success, the button shows 提交成功 and can no longer be clicked, so it cannot be sent
		// twice.
		assertFalse(submit.isClickable());
		// A dialog was opened during the submit, and it is closed by the time the success toast
		// appears.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Map<String, String> contact = new FeedbackAgent(ctx).getUserInfo().getContact();
		assertEquals("qq 12345", contact.get("联系方式"));
		// The stored sex is whatever the spinner has selected, here its default.
		assertEquals(((Spinner) a.findViewById(R.id.sex_feedback)).getSelectedItem(), contact.get("性别"));
		assertTrue(Conversation.prefs(ctx).getString("replies", "").contains("希望多些数码优惠"));
	}

	@Test
	public void emptyFeedbackRefused() {
		fill("", "qq 12345");
		assertEquals("内容或联系方式不能为空", ShadowToast.getTextOfLatestToast());
		// Nothing was stored, so there is no user info at all.
		assertNull(new FeedbackAgent(ctx).getUserInfo());
		// Refused input never creates a dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
