/*
 * Implements a drawn wheel. The adapter supplies the item count and text, currentItem picks the
 * row in the centre band, and offset holds the drag distance not yet turned into whole steps.
 * Touch moves change offset and call step, which goes through setCurrentItem so the changing
 * listeners hear every change. onDraw renders the rows around currentItem, shifted by offset.
 */
package com.miremex.tmallgouwu.timepickerview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A vertical wheel of the adapter's items with the current one in a highlighted middle band.
 * Dragging moves the items (one step per item height passed, snapping on release); a tap above or
 * below the band moves by one. The ends hold unless the wheel is cyclic.
 */
public class WheelView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final float textSize;
	private final int itemHeight, touchSlop;
	private WheelAdapter adapter;
	private int currentItem, visibleItems = 5;
	private boolean cyclic;
	/**
	 * offset is in pixels and is kept within about half an item height by onTouchEvent; downY is
	 * where the touch began and lastY is the previous move position.
	 */
	private float offset, downY, lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = 20 * getResources().getDisplayMetrics().scaledDensity;
		itemHeight = (int) (textSize * 2);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextSize(textSize);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out of range: wraps when cyclic, else is ignored. Tells the changing listeners (old, new). */
	public void setCurrentItem(int index) {
		int count = count();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps into range, negatives included: with 24 items, -1 gives 23 and 25 gives 1.
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private boolean canMove(int step) {
		// A cyclic wheel can always move; otherwise the target must be a valid index.
		return cyclic || currentItem + step >= 0 && currentItem + step < count();
	}

	private void step(int step) {
		if (canMove(step)) {
			setCurrentItem(currentItem + step);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width allows the widest item plus two characters, measured with the digit 0; with no
		// adapter, two digits are assumed.
		int length = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 1);
		float textWidth = paint.measureText("0") * (length + 2);
		setMeasuredDimension(
				resolveSize((int) textWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		float bandTop = (getHeight() - itemHeight) / 2f, x = getWidth() / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x22ff6600);
		canvas.drawRect(0, bandTop, getWidth(), bandTop + itemHeight, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		// Centres the text of row 0 in the band, then moves every row by the drag offset.
		float baseline = bandTop + (itemHeight - paint.ascent() - paint.descent()) / 2 + offset;
		// One row beyond the visible half is drawn on each side, so rows sliding in during a drag
		// appear; 5 visible items draw rows -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half && count > 0; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? 0xffff6600 : 0xff888888);
			canvas.drawText(adapter.getItem(index), x, baseline + i * itemHeight, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!isEnabled() || count() == 0) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = e.getY();
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += e.getY() - lastY;
			lastY = e.getY();
			// dragging down brings the previous items to the middle
			while (offset > itemHeight / 2f && canMove(-1)) {
				// With an item height of 80, a drag of 50 passes the 40 threshold, steps back one
				// item and leaves offset at -30, so the rows keep moving smoothly.
				offset -= itemHeight;
				step(-1);
			}
			while (offset < -itemHeight / 2f && canMove(1)) {
				offset += itemHeight;
				step(1);
			}
			// At an end of a non-cyclic wheel, the rows do not drift past the first or last item.
			if (offset > 0 && !canMove(-1) || offset < 0 && !canMove(1)) {
				offset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float bandTop = (getHeight() - itemHeight) / 2f;
			// A touch that moved less than the touch slop counts as a tap: above the band steps
			// back one, below steps forward one, and inside does nothing.
			if (e.getAction() == MotionEvent.ACTION_UP && Math.abs(e.getY() - downY) < touchSlop) {
				if (e.getY() < bandTop) {
					step(-1);
				} else if (e.getY() > bandTop + itemHeight) {
					step(1);
				}
			}
			// Any leftover drag is dropped, which snaps to the current item; a cancel does only
			// this.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
