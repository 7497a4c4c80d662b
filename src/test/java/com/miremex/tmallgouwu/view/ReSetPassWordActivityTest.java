/*
 * Covers the forgotten-password flow. LoginActivity's link opens ReSetPassWordActivity, where a
 * known user name finishes the screen and opens the mail screen showing that user's address. An
 * unknown name keeps the screen open and relabels its button. The mail screen's tests cover the
 * mailbox link, the resend countdown run on the main looper, and closing the progress dialog when
 * a resend fails. next and type are shared helpers from LoginActivityTest.
 */
package com.miremex.tmallgouwu.view;

import static com.miremex.tmallgouwu.view.LoginActivityTest.next;
import static com.miremex.tmallgouwu.view.LoginActivityTest.type;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ReSetPassWordActivityTest extends AppTestBase {

	@Test
	public void requestPasswordReset() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgetpw_tv_login).performClick();
		final ReSetPassWordActivity a = next(login, ReSetPassWordActivity.class);
		type(a, R.id.emailorusername_et, "demo");
		a.findViewById(R.id.submit_findpassword).performClick();
		// The request completes asynchronously, and the screen finishing marks success.
		waitFor(a::isFinishing);
		ReSetPassWordEmailActivity mail = next(a, ReSetPassWordEmailActivity.class);
		// The mail screen shows the address the server holds for the user name typed.
		assertTrue(shows(mail.findViewById(R.id.email_findpasswordemail), "已发送密码重置邮件至\ndemo@example.com"));
	}

	@Test
	public void requestPasswordResetForUnknownUser() throws Exception {
		ReSetPassWordActivity a = Robolectric.buildActivity(ReSetPassWordActivity.class).setup().get();
		type(a, R.id.emailorusername_et, "nobody");
		a.findViewById(R.id.submit_findpassword).performClick();
		waitFor(() -> "未能找到用户".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the button is relabelled for another try, and no screen is started.
		assertEquals("重新发送", ((Button) a.findViewById(R.id.submit_findpassword)).getText().toString());
		assertEquals(null, nextStarted(a));
	}

	@Test
	public void mailScreenOpensMailboxAndResends() throws Exception {
		Intent i = new Intent().putExtra("email", "test@example.com");
		ReSetPassWordEmailActivity a = Robolectric.buildActivity(ReSetPassWordEmailActivity.class, i).setup().get();
		a.findViewById(R.id.login_email_bn).performClick();
		assertEquals("http://mail.example.com", nextStarted(a).getDataString());
		Button resend = (Button) a.findViewById(R.id.resend_email_bn);
		resend.performClick();
		waitFor(() -> "邮件发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful resend the button stays unclickable while the countdown runs.
		assertFalse(resend.isClickable());
		// One second on the main looper takes the label to 59; the remaining 59 seconds restore
		// the plain label and make the button clickable again.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重新发送(59)", resend.getText().toString());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("重新发送", resend.getText().toString());
		assertTrue(resend.isClickable());
	}

	@Test
	public void mailScreenResendForUnknownUserClosesProgress() throws Exception {
		Intent i = new Intent().putExtra("email", "nobody@example.com");
		ReSetPassWordEmailActivity a = Robolectric.buildActivity(ReSetPassWordEmailActivity.class, i).setup().get();
		a.findViewById(R.id.resend_email_bn).performClick();
		// The progress dialog shows as soon as resend is tapped and must close once the
		// unknown-user failure arrives.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> "未能找到用户".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
