/*
 * Exercises sign-in from the user centre and from LoginActivity. It covers password login, a wrong
 * password and empty fields, a stored login that logs in again on the next launch, QQ and Sina
 * sign-in through UMServiceFactory identities, a new Sina account that must choose a free nickname
 * in UserUpdateActivity, and a cancelled authorization. Login state lives in the app's preferences
 * and is read through UserDataUtil, which is why a later launch sees an earlier login. The static
 * helpers are package-visible for other tests. logIn needs a controller from launch, because it
 * uses the right menu's login entry.
 */
package com.miremex.tmallgouwu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.miremex.library.UserDataUtil;
import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	/**
	 * Runs both before and after each test to clear both identities. An identity set by one test
	 * cannot reach the next, and a test that sets none gets the cancelled path.
	 */
	@Before
	@After
	public void noIdentity() {
		UMServiceFactory.setIdentity(SHARE_MEDIA.QQ, null, null);
		UMServiceFactory.setIdentity(SHARE_MEDIA.SINA, null, null);
	}

	/** A launch of the app with the user centre (the right menu) opened by the title's right button. */
	static ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Opens the right menu, which holds the login entry and the nickname.
		c.get().findViewById(R.id.title_rightBtn).performClick();
		return c;
	}

	/** Builds the activity the given one started, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = nextStarted(from);
		// Fails on a class mismatch before building anything, instead of building the wrong
		// activity.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * A new UserDataUtil on every call, so each read reflects what is stored at that moment.
	 */
	static UserDataUtil userdata() {
		return new UserDataUtil(RuntimeEnvironment.getApplication());
	}

	/** Logs in from the centre's login entry, returns to the centre and waits for the nickname. */
	static void logIn(ActivityController<MainActivity> c, String name, String pw, String nickname) throws Exception {
		settle(1200); // the launch's delayed INIT has run, so no stray login reply follows
		c.get().findViewById(R.id.login_bn).performClick();
		final LoginActivity login = next(c.get(), LoginActivity.class);
		type(login, R.id.username_et_login, name);
		type(login, R.id.password_et_login, pw);
		login.findViewById(R.id.submit_bn_login).performClick();
		// The login activity finishes on success; a refusal would leave it open and this wait
		// would time out.
		waitFor(login::isFinishing);
		// Pausing and resuming main makes the centre read the new login state.
		c.pause().resume();
		waitFor(() -> shows(c.get().findViewById(R.id.nickname_tv_usercenter), nickname));
	}

	@Test
	public void loginWithRightPassword() throws Exception {
		ActivityController<MainActivity> c = launch();
		logIn(c, "test", "123456", "测试用户");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(userdata().getLoginState());
		assertEquals("test", userdata().getUserName());
		// 100 is the test account's score, read from the server's user record.
		assertTrue(shows(c.get().findViewById(R.id.scores_tv), "100"));
		assertFalse(c.get().findViewById(R.id.nologin_layout).isShown());
	}

	@Test
	public void loginWithWrongPassword() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.username_et_login, "test");
		type(a, R.id.password_et_login, "654321");
		a.findViewById(R.id.submit_bn_login).performClick();
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password keeps the login screen open and stores no login.
		assertFalse(a.isFinishing());
		assertFalse(userdata().getLoginState());
	}

	@Test
	public void loginWithEmptyField() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.submit_bn_login).performClick();
		// Empty fields are checked in order, username first, and the toast is readable right after
		// the click.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(a, R.id.username_et_login, "test");
		a.findViewById(R.id.submit_bn_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Gives any late callback time to run before checking that the activity stayed open.
		settle(200);
		assertFalse(a.isFinishing());
	}

	@Test
	public void loginStaysAcrossLaunches() throws Exception {
		logIn(launch(), "demo", "654321", "小明");
		String stored = RuntimeEnvironment.getApplication().getSharedPreferences("logindata", Context.MODE_PRIVATE)
				.getString("password", "");
		// Preferences hold the password in another form; UserDataUtil gives back the plain one.
		assertNotEquals("654321", stored);
		assertEquals("654321", userdata().getPassword());
		// The next launch logs in again with the stored name and decoded password.
		final ActivityController<MainActivity> c = launch();
		waitFor(() -> shows(c.get().findViewById(R.id.nickname_tv_usercenter), "小明"));
		// 30 is the demo account's score, which shows that the new launch logged in as demo.
		assertTrue(shows(c.get().findViewById(R.id.scores_tv), "30"));
	}

	@Test
	public void signInWithQQ() throws Exception {
		UMServiceFactory.setIdentity(SHARE_MEDIA.QQ, "qq10001", "小明");
		ActivityController<MainActivity> c = launch();
		c.get().findViewById(R.id.login_bn).performClick();
		final LoginActivity login = next(c.get(), LoginActivity.class);
		login.findViewById(R.id.qq_bn_login).performClick();
		// QQ sign-in finishes the login screen and records the login together with the QQ flag.
		waitFor(login::isFinishing);
		assertTrue(userdata().getLoginState() && userdata().getIsQQLogin());
		// A fresh launch logs in again from the QQ sign-in and shows the nickname the identity
		// supplied.
		final ActivityController<MainActivity> again = launch();
		waitFor(() -> shows(again.get().findViewById(R.id.nickname_tv_usercenter), "小明"));
	}

	@Test
	public void signInWithWeiboNewAccountCompletesProfile() throws Exception {
		UMServiceFactory.setIdentity(SHARE_MEDIA.SINA, "wb2001", "微博网友");
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.sina_bn_login).performClick();
		waitFor(login::isFinishing);
		// A new Sina account is not logged in yet; sign-in starts UserUpdateActivity instead.
		assertFalse(userdata().getLoginState());
		final UserUpdateActivity update = next(login, UserUpdateActivity.class);
		type(update, R.id.nickname_et_userupdate, "小明");
		type(update, R.id.email_et_userupdate, "wb2001@example.com");
		update.findViewById(R.id.submit_bn_userupdate).performClick();
		// 小明 is already taken, so the profile screen stays open for another try.
		waitFor(() -> "昵称已被注册".equals(ShadowToast.getTextOfLatestToast()));
		type(update, R.id.nickname_et_userupdate, "阿伟");
		update.findViewById(R.id.submit_bn_userupdate).performClick();
		waitFor(update::isFinishing);
		// The login and the Sina flag are stored only after a free nickname is accepted.
		assertTrue(userdata().getLoginState() && userdata().getIsWeiboLogin());
		final ActivityController<MainActivity> c = launch();
		waitFor(() -> shows(c.get().findViewById(R.id.nickname_tv_usercenter), "阿伟"));
	}

	@Test
	public void signInCancelled() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.qq_bn_login).performClick();
		waitFor(() -> "授权已取消".equals(ShadowToast.getTextOfLatestToast()));
		// A cancelled authorization leaves the login screen open and stores nothing.
		assertFalse(a.isFinishing());
		assertFalse(userdata().getLoginState());
	}
}
