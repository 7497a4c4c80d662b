/*
 * Drives the app's custom widgets inside a real Robolectric FragmentActivity that is built fresh
 * before each test: the paging list, the pull-down header, the two-column list, the numeric wheel
 * and the radio-group tab adapter. Each test builds a widget, attaches it with host(), then
 * alternates actions with layout(). layout() idles the main looper so that posted layout,
 * selection and fragment work runs before the assertions. Local helpers find a TextView by its
 * exact text, read window positions and scroll a row to the top, while shows() from AppTestBase
 * checks for visible text that contains a substring.
 */
package com.miremex.library.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.FragmentTabAdapter;
import com.miremex.tmallgouwu.timepickerview.NumericWheelAdapter;
import com.miremex.tmallgouwu.timepickerview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetRulesTest extends AppTestBase {

	/**
	 * A minimal fragment whose view is a bare TextView, so the tab test can tell from
	 * getView().isShown() which page is visible.
	 */
	public static class Page extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			return new TextView(getActivity());
		}
	}

	/**
	 * Rebuilt in startActivity before every test; host() replaces its content view, so each test's
	 * widget is the only content.
	 */
	private FragmentActivity activity;

	@Before
	public void startActivity() {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	/** Shows the view as the content of the real activity and lays it out. */
	private <T extends View> T host(T view) {
		activity.setContentView(view);
		layout();
		return view;
	}

	/**
	 * Runs every task queued on the main looper; setSelection, setAdapter and fragment
	 * transactions take effect only after this.
	 */
	private static void layout() {
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Builds an adapter of n one-line rows, each labelled with the prefix plus its index; for
	 * example rows(3, "a") gives a0, a1 and a2, so any row can be located with find().
	 */
	private ArrayAdapter<String> rows(int n, String prefix) {
		String[] items = new String[n];
		for (int i = 0; i < n; i++) {
			items[i] = prefix + i;
		}
		return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items);
	}

	/**
	 * A depth-first search that returns the first TextView whose whole text equals the given text,
	 * or null; unlike shows(), it ignores visibility and needs an exact match.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Returns the view's top-left corner in window coordinates as {x, y}, which allows comparing
	 * views that sit in different parents.
	 */
	private static int[] at(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		return xy;
	}

	/** Brings the row to the top (the last row also shows the footer below it). */
	private static void scrollTo(MyListView list, int position) {
		list.setSelection(position);
		layout();
	}

	@Test
	public void listLoadsMoreUntilLastPageAndAgainAfterRefresh() {
		final MyListView list = host(new MyListView(activity, null));
		// A one-element array lets the lambda count calls, because a lambda can capture only
		// effectively final locals.
		final int[] loads = {0};
		list.setOnLoadingListener(l -> loads[0]++);
		list.setAdapter(rows(30, "a"));
		layout();
		assertEquals(0, loads[0]);
		// Reaching the last of 30 rows triggers exactly one load.
		scrollTo(list, 29);
		assertEquals(1, loads[0]);
		list.onLoadingNoMore(); // the next page was empty
		// With no more pages reported and loading cleared, a later return to the end must not ask
		// for another load.
		list.setIsloading(false);
		scrollTo(list, 0);
		scrollTo(list, 29);
		// The no-more state holds across scrolling back and forth: the count stays at one and the
		// footer shows the all-loaded text.
		assertEquals(1, loads[0]);
		assertTrue(shows(list.getFootView(), "已加载全部信息"));
		list.onLoadingComplete(); // a pull to refresh, then page 1 again
		// A new adapter after onLoadingComplete resets the paging, so reaching the end asks for
		// the second load.
		list.setAdapter(rows(30, "b"));
		layout();
		scrollTo(list, 29);
		assertEquals(2, loads[0]);
	}

	@Test
	public void headerRefreshAsksAtOnceAndCompletesWithOrWithoutLabel() {
		PullToRefreshView pull = new PullToRefreshView(activity, null);
		pull.addView(new MyListView(activity, null));
		host(pull);
		// The hint and time label are found by id under the pull view, inside its header.
		TextView hint = (TextView) pull.findViewById(R.id.widget_refresh_text);
		TextView label = (TextView) pull.findViewById(R.id.widget_refresh_time);
		final int[] refreshes = {0};
		pull.setOnHeaderRefreshListener(v -> refreshes[0]++);
		// headerRefreshing calls the listener synchronously, so the count is 1 without idling the
		// looper, and the header shows as a negative scrollY.
		pull.headerRefreshing();
		assertEquals(1, refreshes[0]);
		assertEquals("正在刷新…", hint.getText().toString());
		assertTrue(pull.getScrollY() < 0);
		pull.headerRefreshing(); // a new filter while refreshing asks again
		assertEquals(2, refreshes[0]);
		// Completing with a label resets the hint and scrolls back to 0 at once.
		pull.onHeaderRefreshComplete("上次刷新：6/1 10:00");
		assertEquals("下拉刷新", hint.getText().toString());
		assertEquals(0, pull.getScrollY());
		pull.headerRefreshing();
		// Completing without a label keeps the earlier label, which is still shown after layout.
		pull.onHeaderRefreshComplete();
		assertEquals(0, pull.getScrollY());
		layout();
		assertTrue(shows(label, "上次刷新：6/1 10:00"));
	}

	@Test
	public void waterfallLaysItemsInTwoColumns() {
		MultiColumnPullToRefreshListView fall = host(new MultiColumnPullToRefreshListView(activity, null));
		final int[] clicked = {-1};
		fall.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
		fall.setAdapter(rows(5, "d"));
		layout();
		int[] d0 = at(find(fall, "d0")), d1 = at(find(fall, "d1")), d2 = at(find(fall, "d2")),
				d3 = at(find(fall, "d3")), d4 = at(find(fall, "d4"));
		// Expected placement by window corner: d0 and d1 share a top, with d1 to the right; d2 and
		// d3 sit below them in the same columns; d4 starts a third row in the left column. Rows
		// therefore fill the left column, then the right.
		assertTrue(d1[0] > d0[0]);
		assertEquals(d0[1], d1[1]);
		assertEquals(d0[0], d2[0]);
		assertEquals(d1[0], d3[0]);
		assertEquals(d2[1], d3[1]);
		assertTrue(d2[1] > d0[1]);
		assertEquals(d0[0], d4[0]);
		assertTrue(d4[1] > d2[1]);
		// A click on a row's own view reaches the item listener with its adapter position.
		find(fall, "d3").performClick();
		assertEquals(3, clicked[0]);
	}

	/**
	 * Sends a down, a move and an up at the view's centre, moving by dy pixels vertically; a
	 * positive dy drags down. Event times of 0, 10 and 20 ms make it one short drag.
	 */
	private static void drag(View v, float dy) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	@Test
	public void hourWheelStopsAtEndsUnlessCyclic() {
		WheelView wheel = new WheelView(activity, null);
		wheel.setAdapter(new NumericWheelAdapter(0, 23));
		LinearLayout box = new LinearLayout(activity);
		box.addView(wheel);
		host(box);
		final List<String> changes = new ArrayList<String>();
		wheel.addChangingListener((w, oldValue, newValue) -> changes.add(oldValue + ">" + newValue));
		float item = wheel.getHeight() / 5f; // five rows show
		drag(wheel, item * 0.8f); // down: towards the previous hour
		// While not cyclic, a downward drag at item 0 cannot move before the first hour, and no
		// change is recorded.
		assertEquals(0, wheel.getCurrentItem());
		// Setting 23 directly also reports a change, 0>23, as the final list shows.
		wheel.setCurrentItem(23);
		drag(wheel, -item * 0.8f);
		assertEquals(23, wheel.getCurrentItem());
		drag(wheel, item * 0.8f);
		assertEquals(22, wheel.getCurrentItem());
		// Once the wheel is cyclic, dragging down from 0 wraps to 23 and dragging up from 23 wraps
		// to 0.
		wheel.setCyclic(true);
		wheel.setCurrentItem(0);
		drag(wheel, item * 0.8f);
		assertEquals(23, wheel.getCurrentItem());
		drag(wheel, -item * 0.8f);
		assertEquals(0, wheel.getCurrentItem());
		// In order: the direct set to 23, the drag to 22, the set back to 0, then the two wrapping
		// drags.
		assertEquals(Arrays.asList("0>23", "23>22", "22>0", "0>23", "23>0"), changes);
	}

	/**
	 * Encodes each page's visibility as one character, '1' when its view exists and is shown; for
	 * example, "001" means only the third page is visible.
	 */
	private static String shown(List<Fragment> pages) {
		String s = "";
		for (Fragment p : pages) {
			s += p.getView() != null && p.getView().isShown() ? "1" : "0";
		}
		return s;
	}

	@Test
	public void checkingTabShowsItsFragmentOnly() {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		// Each button gets a generated id because the radio group reports checks by button id; the
		// container gets one because the adapter places fragments by container id.
		RadioGroup tabs = new RadioGroup(activity);
		for (int i = 0; i < 3; i++) {
			RadioButton b = new RadioButton(activity);
			b.setId(View.generateViewId());
			tabs.addView(b);
		}
		FrameLayout content = new FrameLayout(activity);
		content.setId(View.generateViewId());
		root.addView(tabs);
		root.addView(content, new LinearLayout.LayoutParams(-1, 300));
		host(root);
		List<Fragment> pages = Arrays.<Fragment>asList(new Page(), new Page(), new Page());
		final int[] index = {-1};
		// The adapter shows the first page without any click; the extra listener receives the
		// index of the checked tab.
		new FragmentTabAdapter(activity, pages, content.getId(), tabs)
				.setOnRgsExtraCheckedChangedListener((group, id, i) -> index[0] = i);
		layout();
		assertEquals("100", shown(pages));
		tabs.getChildAt(2).performClick();
		layout();
		assertEquals(2, index[0]);
		assertEquals("001", shown(pages));
		tabs.getChildAt(1).performClick();
		layout();
		assertEquals("010", shown(pages));
		tabs.getChildAt(0).performClick();
		layout();
		assertEquals(0, index[0]);
		assertEquals("100", shown(pages));
	}
}
