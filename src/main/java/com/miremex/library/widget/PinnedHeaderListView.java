/*
 * Holds a header view that is not a child. onMeasure and onLayout size and place it after the
 * list, dispatchDraw paints it over the rows, and controlPinnedHeader moves it and sets its alpha
 * from the adapter's state for a position. Layout calls controlPinnedHeader with the first visible
 * row, and the adapter calls it on scroll.
 */
package com.miremex.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the title of the group at the top pinned above the rows; the next group's title
 * pushes it up. The adapter (a PinnedHeaderAdapter, also the scroll listener) calls controlPinnedHeader.
 * Without a header or such an adapter it is a plain ListView.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		/** 0: hidden, 1: shown at the top, 2: being pushed up by the next group's title. */
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private PinnedHeaderAdapter pinnedAdapter;
	private View header;
	private boolean headerVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeader(View view) {
		header = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter clears pinnedAdapter, which turns controlPinnedHeader into a no-op and
		// leaves headerVisible as it was.
		pinnedAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (header != null) {
			measureChild(header, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (header != null) {
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
			// Re-evaluated after every layout, since the first visible row and its bounds may
			// change then.
			controlPinnedHeader(getFirstVisiblePosition());
		}
	}

	public void controlPinnedHeader(int position) {
		if (header == null || pinnedAdapter == null) {
			return;
		}
		int state = pinnedAdapter.getPinnedHeaderState(position);
		headerVisible = state != 0;
		if (headerVisible) {
			int height = header.getMeasuredHeight(), y = 0;
			View first = getChildAt(0);
			// In state 2, when the first row's bottom is above the header's height, the header
			// shifts up by the gap. With height 60 and a bottom of 40, y is -20 and the alpha is
			// 255 × 40 / 60 = 170.
			if (state == 2 && first != null && first.getBottom() < height) {
				y = first.getBottom() - height;
			}
			// A zero-height header gets full alpha instead of a division by zero.
			pinnedAdapter.configurePinnedHeader(header, position, height > 0 ? 255 * (height + y) / height : 255);
			// Laid out again only when its top has moved.
			if (header.getTop() != y) {
				header.layout(0, y, header.getMeasuredWidth(), y + height);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children, so it covers the rows beneath it.
		if (headerVisible) {
			canvas.save();
			canvas.translate(0, header.getTop());
			header.draw(canvas);
			canvas.restore();
		}
	}
}
