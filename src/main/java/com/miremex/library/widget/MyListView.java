/*
 * Adds paging, a scroll-position bubble and a back-to-top toggle to a ListView, all driven from
 * one scroll listener installed in the constructor. On each scroll it checks whether the end was
 * newly reached and asks the loading listener once. It then finds the row beside the scrollbar
 * thumb for the position listener. The caller fills the bubble and calls onLoadingComplete,
 * onLoadingNoMore or onLoadingFaild to rearm paging. dispatchDraw paints the bubble over the rows
 * during scrolling and briefly after.
 */
package com.miremex.library.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miremex.tmallgouwu.R;

/**
 * ListView with a load-more footer (R.layout.loadingmore), a time bubble beside the scrollbar thumb
 * (the scroll-bar panel), a back-to-top button and views whose sideways drags it leaves alone.
 */
public class MyListView extends ListView {
	/**
	 * These states index FOOT_TEXTS, so both must keep the same order.
	 */
	private static final int IDLE = 0, LOADING = 1, NOMORE = 2, FAILED = 3;
	private static final String[] FOOT_TEXTS = { "上拉加载更多", "正在加载…", "已加载全部信息", "加载失败，上拉重试" };

	public interface OnLoadingListener {
		void onLoading(MyListView listView);
	}

	public interface OnPositionChangedListener {
		void onPositionChanged(MyListView listView, int position, View scrollBarPanel);
	}

	private final View footView;
	private final TextView footText;
	private final ProgressBar footProgress;
	private final List<View> ignoredViews = new ArrayList<View>();
	private OnLoadingListener onLoadingListener;
	private OnPositionChangedListener onPositionChangedListener;
	private ImageView backtopbn;
	private TextView panel;
	/**
	 * isLoading blocks further load requests until one of the completion calls; noMore blocks them
	 * until onLoadingComplete.
	 */
	private boolean isLoading, noMore, panelShown, ignoring;
	// the last visible end and total seen, so each new bottom reach asks once
	private int lastEnd = -1, lastTotal = -1, lastPosition = -1, thumbY;
	private float downX, downY;

	private final Runnable hidePanel = new Runnable() {
		@Override
		public void run() {
			panelShown = false;
			invalidate();
		}
	};

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footView = LayoutInflater.from(context).inflate(R.layout.loadingmore, this, false);
		footText = (TextView) footView.findViewById(R.id.loadingmore_tv);
		footProgress = (ProgressBar) footView.findViewById(R.id.loadingmore_pb);
		// Added before any adapter is set, with no data object and as not selectable.
		addFooterView(footView, null, false);
		setFoot(IDLE);
		// Registered on super, so a later setOnScrollListener call on this list would replace it
		// and stop paging, the bubble and the back-to-top toggle.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Dropping a pending hide first means a scroll that restarts within the delay
				// keeps the bubble up.
				removeCallbacks(hidePanel);
				if (scrollState != SCROLL_STATE_IDLE) {
					panelShown = panel != null;
				} else {
					// The bubble disappears one second after scrolling stops.
					postDelayed(hidePanel, 1000);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				onListScroll(first, visible, total);
			}
		});
	}

	private void setFoot(int state) {
		footText.setText(FOOT_TEXTS[state]);
		footProgress.setVisibility(state == LOADING ? VISIBLE : GONE);
	}

	private void onListScroll(int first, int visible, int total) {
		if (backtopbn != null) {
			// Shown once the first visible row is past position 0.
			backtopbn.setVisibility(first > 0 ? VISIBLE : GONE);
		}
		// With first 10, visible 6 and total 16, the end is 16, which reaches the total and asks
		// for a page. Later callbacks with the same end and total are skipped until the end moves
		// or the total grows.
		if (first + visible != lastEnd || total != lastTotal) {
			lastEnd = first + visible;
			lastTotal = total;
			// Counting headers and footers means a list that holds only its footer (total 1) never
			// asks to load.
			if (lastEnd >= total && total > getHeaderViewsCount() + getFooterViewsCount()
					&& !isLoading && !noMore && onLoadingListener != null) {
				// Flagged and shown before calling out, so a listener that causes another scroll
				// callback does not trigger a second request.
				isLoading = true;
				setFoot(LOADING);
				onLoadingListener.onLoading(this);
			}
		}
		if (panel != null && onPositionChangedListener != null && getChildCount() > 0) {
			// the row beside the middle of the scrollbar thumb
			int range = computeVerticalScrollRange();
			if (range > 0) {
				// Maps the middle of the thumb from scroll units to pixels, and the long keeps the
				// product from overflowing. Height 1000, offset 300, extent 200 and range 2000
				// give 1000 × 400 / 2000 = 200.
				thumbY = (int) ((long) getHeight() * (computeVerticalScrollOffset() + computeVerticalScrollExtent() / 2) / range);
			}
			int position = pointToPosition(getWidth() / 2, thumbY);
			if (position == INVALID_POSITION) {
				// A gap or divider at that point falls back to the first visible row.
				position = first;
			}
			if (position != lastPosition) {
				lastPosition = position;
				onPositionChangedListener.onPositionChanged(this, position, panel);
			}
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Cleared so the new adapter's first bottom reach and first position are reported even if
		// they match the old values.
		lastEnd = lastPosition = -1;
		super.setAdapter(adapter);
	}

	public void setOnLoadingListener(OnLoadingListener listener) {
		onLoadingListener = listener;
	}

	public void setOnPositionChangedListener(OnPositionChangedListener listener) {
		onPositionChangedListener = listener;
		// The bubble is built only once; later calls just swap the listener. Sizes are in dp,
		// scaled by the display density.
		if (panel == null) {
			float d = getResources().getDisplayMetrics().density;
			panel = new TextView(getContext());
			panel.setTextColor(Color.WHITE);
			panel.setTextSize(10);
			panel.setGravity(Gravity.CENTER);
			panel.setPadding((int) (8 * d), (int) (4 * d), (int) (8 * d), (int) (4 * d));
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(0xaa000000);
			bg.setCornerRadius(6 * d);
			panel.setBackground(bg);
		}
	}

	public View getScrollBarPanel() {
		return panel;
	}

	public View getFootView() {
		return footView;
	}

	public void setBacktopbn(ImageView backtopbn) {
		this.backtopbn = backtopbn;
	}

	public void setIsloading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	/** Ends a load (or a refresh) and arms paging again, also after "no more". */
	public void onLoadingComplete() {
		isLoading = false;
		noMore = false;
		setFoot(IDLE);
	}

	public void onLoadingNoMore() {
		isLoading = false;
		noMore = true;
		setFoot(NOMORE);
	}

	/**
	 * noMore is left as it was. The failure text shows, and the list asks again at the next bottom
	 * reach after the visible end or the total changes.
	 */
	public void onLoadingFaild() {
		isLoading = false;
		setFoot(FAILED);
	}

	public void addIgnoredView(View v) {
		if (!ignoredViews.contains(v)) {
			ignoredViews.add(v);
		}
	}

	public void removeIgnoredView(View v) {
		ignoredViews.remove(v);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			// Decided once per gesture on the down event, then applied to every move; equal
			// sideways and vertical distances count as sideways.
			ignoring = PullToRefreshView.hits(ignoredViews, ev);
		} else if (ignoring && ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY)) {
			return false; // a sideways drag on an ignored view (the banner) stays with it
		}
		// Everything else, including vertical drags on ignored views, keeps ListView's own
		// handling.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (panelShown && panel != null) {
			// Measured every frame at up to half the list's width and its natural height, because
			// the text may change between frames.
			panel.measure(MeasureSpec.makeMeasureSpec(getWidth() / 2, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = panel.getMeasuredWidth(), h = panel.getMeasuredHeight();
			panel.layout(0, 0, w, h);
			canvas.save();
			// Placed at the right edge beside the scrollbar and centred on thumbY, clamped inside
			// the list. With thumbY 10 and a 40 px bubble, the top is max(0, -10) = 0.
			canvas.translate(getWidth() - w - getVerticalScrollbarWidth(),
					Math.max(0, Math.min(thumbY - h / 2, getHeight() - h)));
			panel.draw(canvas);
			canvas.restore();
		}
	}
}
