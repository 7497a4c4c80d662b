/*
 * Turns a downward drag at the content's top into a scroll of this layout that reveals a header
 * hidden above it, and switches the header between pull, release and refreshing.
 * onInterceptTouchEvent claims the gesture only when the content is at its top and the drag is
 * mostly downward. onTouchEvent then moves the header, and on release it either refreshes or
 * springs back. A refresh calls the listener, and the caller ends it with onHeaderRefreshComplete,
 * which scrolls the header away again. Ignored views keep their own gestures.
 */
package com.miremex.library.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miremex.tmallgouwu.R;

/**
 * Vertical layout with a refresh header above its content (a list). Pulling the content down at its
 * top shows the header; releasing past it refreshes. The header hangs above the top edge (negative
 * margin) and is revealed by scrolling this layout, so the content keeps its size.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * These states index HINTS, so their order must match.
	 */
	private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;
	private static final String[] HINTS = { "下拉刷新", "松开即可刷新", "正在刷新…" };

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	private final ImageView arrow;
	private final ProgressBar progress;
	private final TextView hint, time;
	private final int headerHeight, touchSlop;
	private final List<View> ignoredViews = new ArrayList<View>();
	private int state;
	private float downX, downY, lastY;
	private boolean ignoring;
	private OnHeaderRefreshListener onHeaderRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// added before the XML children, so the header is child 0
		View header = LayoutInflater.from(context).inflate(R.layout.widget_refresh_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.widget_refresh_arrow);
		progress = (ProgressBar) header.findViewById(R.id.widget_refresh_progress);
		hint = (TextView) header.findViewById(R.id.widget_refresh_text);
		time = (TextView) header.findViewById(R.id.widget_refresh_time);
		// The header is inflated with this layout as its parent, so these are LinearLayout params
		// read from the XML. Its height must be an exact size there, because a wrap or match value
		// is a negative constant and would break the offsets below.
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		headerHeight = lp.height;
		// A negative top margin equal to the height puts the header just above the top edge.
		lp.topMargin = -headerHeight;
		addView(header, 0, lp);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setState(PULL);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	/** Shows the header refreshing and asks the listener for new data at once. */
	public void headerRefreshing() {
		setState(REFRESHING);
		// A negative scroll of the full height moves everything down exactly far enough to show
		// the header.
		scrollTo(0, -headerHeight);
		notifyRefresh();
	}

	protected void notifyRefresh() {
		if (onHeaderRefreshListener != null) {
			onHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	public void onHeaderRefreshComplete(String lastUpdated) {
		time.setText(lastUpdated);
		time.setVisibility(VISIBLE);
		onHeaderRefreshComplete();
	}

	public void onHeaderRefreshComplete() {
		// Ignored unless refreshing, so a stray or repeated completion does not jump the layout.
		if (state == REFRESHING) {
			setState(PULL);
			scrollTo(0, 0);
		}
	}

	public void addIgnoredView(View v) {
		if (!ignoredViews.contains(v)) {
			ignoredViews.add(v);
		}
	}

	public void removeIgnoredView(View v) {
		ignoredViews.remove(v);
	}

	private void setState(int s) {
		state = s;
		hint.setText(HINTS[s]);
		arrow.setVisibility(s == REFRESHING ? GONE : VISIBLE);
		arrow.setRotation(s == RELEASE ? 180 : 0);
		progress.setVisibility(s == REFRESHING ? VISIBLE : GONE);
	}

	/** True when the content shows its first row at the top, or shows nothing. */
	private boolean isContentAtTop() {
		// Starts at 1 to skip the header; the first visible content child decides.
		for (int i = 1; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v.getVisibility() != VISIBLE) {
				continue;
			}
			if (v instanceof PLA_AdapterView) { // the waterfall holds its list as its only child
				v = ((ViewGroup) v).getChildAt(0);
			}
			if (v instanceof ScrollView) {
				return v.getScrollY() <= 0;
			}
			if (v instanceof AbsListView) {
				AbsListView list = (AbsListView) v;
				// An empty list counts as at its top. Otherwise the first row must be position 0
				// and not scrolled above the padding.
				return list.getChildCount() == 0
						|| list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
			}
		}
		// If no visible child is a list or scroll view, pulling is always allowed.
		return true;
	}

	/** Whether the touch lands on one of the visible views, in screen coordinates. */
	static boolean hits(List<View> views, MotionEvent e) {
		// Raw screen coordinates let views from anywhere in the hierarchy be tested, which is why
		// MyListView shares this check.
		int[] loc = new int[2];
		for (View v : views) {
			if (v.isShown()) {
				v.getLocationOnScreen(loc);
				if (e.getRawX() >= loc[0] && e.getRawX() < loc[0] + v.getWidth()
						&& e.getRawY() >= loc[1] && e.getRawY() < loc[1] + v.getHeight()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			downY = lastY = e.getY();
			ignoring = hits(ignoredViews, e);
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - downY;
			// Claims the gesture only for a downward move past the touch slop that is steeper than
			// it is wide. With a slop of 8, dx 5 and dy 20 qualify, but dx 25 and dy 20 do not.
			if (!ignoring && state != REFRESHING && dy > touchSlop && dy > Math.abs(e.getX() - downX)
					&& isContentAtTop()) {
				// Restarting from here keeps the header from jumping by the slop distance on the
				// first move.
				lastY = e.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// While refreshing or on an ignored view, the events are refused and the layout stays
		// where it is.
		if (state == REFRESHING || ignoring) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (isContentAtTop()) {
				// the header follows the finger at half speed
				int pull = Math.max(0, (int) (-getScrollY() + (e.getY() - lastY) / 2));
				scrollTo(0, -pull);
				// Reaching the header's full height flips the hint to release, and dropping back
				// under it flips it back.
				int s = pull >= headerHeight ? RELEASE : PULL;
				if (s != state) {
					setState(s);
				}
			}
			// Tracked even when the content is not at its top, so a resumed pull does not jump.
			lastY = e.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the threshold starts a refresh; otherwise the header hides at once.
			if (state == RELEASE) {
				headerRefreshing();
			} else {
				scrollTo(0, 0);
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}
}
