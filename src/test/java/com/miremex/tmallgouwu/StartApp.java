/*
 * A manual run that starts StubServer, points the app at it and builds MainActivity. It then
 * advances real time and the main looper clock in 100 ms steps for about six seconds, so
 * background loads can post their replies. After that it prints every visible, non-empty text in
 * the window's view tree, depth first, renders the decor view into an ARGB bitmap saved as PNG,
 * and stops the server last.
 */
package com.miremex.tmallgouwu;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miremex.library.StaticDataUtil;
import com.miremex.server.StubServer;
import com.miremex.tmallgouwu.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): runs the web-service stand-in, opens MainActivity under Robolectric as a user
 * would, lets the first list load, prints the screen's visible texts and writes target/start.png.
 * Not one of the app tests: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		StaticDataUtil.setMainDomain("localhost:" + server.getPort());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each of the 60 rounds sleeps 100 ms and advances the looper by 100 ms: background
		// threads run in real time, while posted and delayed work runs on the looper clock.
		for (int i = 0; i < 60; i++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		View root = activity.getWindow().getDecorView();
		print(root);
		// The bitmap matches the decor view's laid-out size; the NATIVE graphics mode makes draw()
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// The list images fade in from their first draw: draw once, let the fade run, then draw the screen.
		root.draw(new Canvas(bitmap));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen written to target/start.png");
		server.stop();
	}

	/**
	 * Skips hidden subtrees entirely, so only text a user could see is printed.
	 */
	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
