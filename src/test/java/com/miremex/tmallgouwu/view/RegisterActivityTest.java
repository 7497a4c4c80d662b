/*
 * Exercises registration: success that logs the new user in and updates the user center, a taken
 * name, a blank field, and registration started from the login screen's link. fill types all four
 * fields through LoginActivityTest's type helper and presses submit, so each case goes through the
 * screen's own checks and request.
 */
package com.miremex.tmallgouwu.view;

import static com.miremex.tmallgouwu.view.LoginActivityTest.launch;
import static com.miremex.tmallgouwu.view.LoginActivityTest.next;
import static com.miremex.tmallgouwu.view.LoginActivityTest.type;
import static com.miremex.tmallgouwu.view.LoginActivityTest.userdata;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTestBase {

	static void fill(RegisterActivity a, String name, String pw, String email, String nickname) {
		type(a, R.id.username_et_register, name);
		type(a, R.id.password_et_register, pw);
		type(a, R.id.email_et_register, email);
		type(a, R.id.nickname_et_register, nickname);
		a.findViewById(R.id.submit_bn_register).performClick();
	}

	@Test
	public void registerNewName() throws Exception {
		final ActivityController<MainActivity> c = launch();
		c.get().findViewById(R.id.register_bn).performClick();
		RegisterActivity a = next(c.get(), RegisterActivity.class);
		fill(a, "newbie", "pw1234", "newbie@example.com", "新人");
		// Finishing is the sign of success; the toast and the stored user data are checked only
		// after it.
		waitFor(a::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(userdata().getLoginState());
		assertEquals("newbie", userdata().getUserName());
		// Pausing and resuming MainActivity is what makes the user center show the new nickname.
		c.pause().resume();
		waitFor(() -> shows(c.get().findViewById(R.id.nickname_tv_usercenter), "新人"));
	}

	@Test
	public void registerTakenName() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(a, "test", "pw1234", "other@example.com", "别人");
		waitFor(() -> "用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertFalse(userdata().getLoginState());
	}

	@Test
	public void registerWithEmptyField() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(a, "someone", "pw1234", "someone@example.com", "");
		// The blank nickname is rejected at once, before any request, so no wait is needed;
		// settle(200) then checks that nothing closes the screen later.
		assertEquals("请填写完整的注册信息", ShadowToast.getTextOfLatestToast());
		settle(200);
		assertFalse(a.isFinishing());
	}

	/** From the login screen's link: it closes on return; the next launch logs in with the stored (non-ASCII) password. */
	@Test
	public void registerFromLoginScreenThenNextLaunchLogsIn() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().findViewById(R.id.register_tv_login).performClick();
		RegisterActivity a = next(login.get(), RegisterActivity.class);
		// The password mixes &, =, +, a space, % and Chinese text, so it must keep every character
		// through the request and storage for the later login.
		fill(a, "amp", "a&b=+ 码%", "amp@example.com", "符号君");
		waitFor(a::isFinishing);
		// Coming back to LoginActivity through a full restart must close it, since the user is now
		// logged in.
		login.pause().stop().restart().start().resume();
		assertTrue(login.get().isFinishing());
		final ActivityController<MainActivity> c = launch();
		waitFor(() -> shows(c.get().findViewById(R.id.nickname_tv_usercenter), "符号君"));
		assertEquals("a&b=+ 码%", userdata().getPassword());
	}
}
