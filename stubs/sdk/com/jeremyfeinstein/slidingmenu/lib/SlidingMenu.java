// Stand-in for jfeinstein's SlidingMenu (not the original library): a FrameLayout holding the
// content above a left menu and a right (secondary) menu. Showing a menu makes it visible and shifts
// the content aside by the menu's width; a horizontal swipe (not starting on an ignored view) opens
// or closes a menu, a touch on the shifted content closes it. Shadow, fade and mode are kept values.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {
	private final FrameLayout left, right, content;
	private final List<View> ignored = new ArrayList<View>();
	private final int slop;
	private int mode, touchModeAbove, shadowWidth, shadowDrawable, secondaryShadowDrawable;
	private int behindOffset, behindWidth, rightBehindWidth;
	private float fadeDegree;
	private boolean fadeEnabled = true;
	private float downX, downY;
	private boolean swipe, closeOnUp;

	public SlidingMenu(Context context) {
		super(context);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		left = frame(Gravity.LEFT);
		right = frame(Gravity.RIGHT);
		content = frame(Gravity.LEFT);
		content.setVisibility(VISIBLE);
	}

	private FrameLayout frame(int gravity) {
		FrameLayout f = new FrameLayout(getContext());
		f.setVisibility(GONE);
		addView(f, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
		return f;
	}

	private static void put(FrameLayout frame, View v) {
		frame.removeAllViews();
		frame.addView(v);
	}

	public void setContent(View v) {
		put(content, v);
	}

	public void setMenu(View v) {
		put(left, v);
	}

	public void setSecondaryMenu(int layoutRes) {
		put(right, LayoutInflater.from(getContext()).inflate(layoutRes, null));
	}

	public void showMenu() {
		show(left, right, width(behindWidth));
	}

	public void showSecondaryMenu() {
		show(right, left, -width(rightBehindWidth));
	}

	public void showContent() {
		left.setVisibility(GONE);
		right.setVisibility(GONE);
		content.setTranslationX(0);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	public boolean isMenuShowing() {
		return left.getVisibility() == VISIBLE || right.getVisibility() == VISIBLE;
	}

	private int width(int w) {
		return w > 0 ? w : getResources().getDisplayMetrics().widthPixels - behindOffset;
	}

	/**
	 * The content jumps aside at once, whereas the library's showMenu scrolls it over with an
	 * animation.
	 */
	private void show(FrameLayout menu, FrameLayout other, int dx) {
		other.setVisibility(GONE);
		menu.getLayoutParams().width = Math.abs(dx);
		menu.setVisibility(VISIBLE);
		menu.requestLayout();
		content.setTranslationX(dx);
	}

	public void addIgnoredView(View v) {
		ignored.add(v);
	}

	private boolean onIgnored(MotionEvent ev) {
		int[] at = new int[2];
		for (View v : ignored) {
			v.getLocationOnScreen(at);
			if (v.isShown() && ev.getRawX() >= at[0] && ev.getRawX() < at[0] + v.getWidth()
					&& ev.getRawY() >= at[1] && ev.getRawY() < at[1] + v.getHeight())
				return true;
		}
		return false;
	}

	// true once the gesture is the menu's: a tap on the shifted content, or a horizontal swipe
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swipe = touchModeAbove != 2 && !onIgnored(ev);
			float x = downX - content.getTranslationX();
			closeOnUp = isMenuShowing() && x >= 0 && x < content.getWidth();
			return closeOnUp;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!swipe || Math.abs(dx) < slop || Math.abs(dx) < Math.abs(ev.getY() - downY))
				return false;
			swipe = closeOnUp = false;
			if (isMenuShowing())
				showContent();
			else if (dx > 0 && left.getChildCount() > 0)
				showMenu();
			else if (dx < 0 && right.getChildCount() > 0)
				showSecondaryMenu();
			return true;
		case MotionEvent.ACTION_UP:
			if (closeOnUp)
				showContent();
			closeOnUp = false;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		return true;
	}

	/**
	 * Any value is kept, and none changes which menus can open. The library's setMode, by
	 * contrast, throws IllegalStateException for a mode other than LEFT, RIGHT or LEFT_RIGHT.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Only 2 turns swiping off here, and any other value lets a swipe start anywhere on the
	 * content. The library's margin mode answers only to swipes near the screen edge.
	 */
	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int res) {
		shadowWidth = getResources().getDimensionPixelSize(res);
	}

	public void setShadowDrawable(int res) {
		shadowDrawable = res;
	}

	public void setSecondaryShadowDrawable(int res) {
		secondaryShadowDrawable = res;
	}

	public void setBehindOffsetRes(int res) {
		behindOffset = getResources().getDimensionPixelSize(res);
	}

	public void setBehindWidthRes(int res) {
		behindWidth = getResources().getDimensionPixelSize(res);
	}

	public void setRightBehindWidthRes(int res) {
		rightBehindWidth = getResources().getDimensionPixelSize(res);
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
	}
}
