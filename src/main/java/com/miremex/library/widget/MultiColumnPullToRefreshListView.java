/*
 * Puts an inner MyListView inside this frame and makes each of its rows lay out two items of the
 * caller's adapter side by side. setAdapter installs a row adapter. The loading and position
 * listeners are forwarded, with row numbers turned into item numbers. Footer and loading-state
 * calls pass straight through to the inner list. Item clicks come back through
 * PLA_AdapterView.performItemClick with the item's own position.
 */
package com.miremex.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * The discover waterfall: the adapter's items in two columns, with load more. It hosts a MyListView
 * whose rows hold two items each (items 2r and 2r+1 in row r), so paging and the footer are MyListView's.
 * Pulling to refresh is left to the enclosing PullToRefreshViewForMultiColumnListview.
 */
public class MultiColumnPullToRefreshListView extends PLA_AdapterView<ListAdapter> {
	private static final int COLUMNS = 2;

	public interface OnMultLoadingListener {
		void onLoading(MultiColumnPullToRefreshListView listView);
	}

	public interface OnPositionChangedListener {
		void onPositionChanged(MultiColumnPullToRefreshListView listView, int position, View scrollBarPanel);
	}

	private final MyListView list;

	public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Built in code with no attributes. It is this frame's only child, and PullToRefreshView
		// looks inside this view at child 0 to decide whether the list is at its top.
		list = new MyListView(context, null);
		list.setDivider(null);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// The caller's adapter never reaches the inner list directly; only the row wrapper does.
		list.setAdapter(new RowAdapter(adapter));
	}

	public void setOnLoadingListener(final OnMultLoadingListener listener) {
		list.setOnLoadingListener(new MyListView.OnLoadingListener() {
			@Override
			public void onLoading(MyListView listView) {
				listener.onLoading(MultiColumnPullToRefreshListView.this);
			}
		});
	}

	/** Reports the first item of the row beside the scrollbar thumb. */
	public void setOnPositionChangedListener(final OnPositionChangedListener listener) {
		list.setOnPositionChangedListener(new MyListView.OnPositionChangedListener() {
			@Override
			public void onPositionChanged(MyListView listView, int position, View scrollBarPanel) {
				// The inner list reports rows, so row 4 becomes item 8, the left item of that row.
				listener.onPositionChanged(MultiColumnPullToRefreshListView.this, position * COLUMNS, scrollBarPanel);
			}
		});
	}

	public View getFootView() {
		return list.getFootView();
	}

	public void setIsloading(boolean isLoading) {
		list.setIsloading(isLoading);
	}

	public void onLoadingComplete() {
		list.onLoadingComplete();
	}

	public void onLoadingNoMore() {
		list.onLoadingNoMore();
	}

	/** Rows of COLUMNS cells; each cell holds one item view of the wrapped adapter. */
	private class RowAdapter extends BaseAdapter {
		private final ListAdapter items;

		RowAdapter(ListAdapter items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// Rounds up: 5 items give (5 + 1) / 2 = 3 rows, the last holding one item; 0 items
			// give 0 rows.
			return (items.getCount() + COLUMNS - 1) / COLUMNS;
		}

		@Override
		public Object getItem(int row) {
			// Rows have no item object of their own; clicks go through per-item listeners instead.
			return null;
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		// the list follows the items' own changes (notifyDataSetChanged after a page loads)
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			items.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			items.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			// A recycled row comes with both cells. A new row is built once with equal weights, so
			// each cell takes half the width.
			LinearLayout rowView = (LinearLayout) convertView;
			if (rowView == null) {
				rowView = new LinearLayout(getContext());
				for (int c = 0; c < COLUMNS; c++) {
					rowView.addView(new FrameLayout(getContext()),
							new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
				}
			}
			for (int c = 0; c < COLUMNS; c++) {
				FrameLayout cell = (FrameLayout) rowView.getChildAt(c);
				final int position = row * COLUMNS + c;
				// Only the last row of an odd count reaches past the end.
				if (position >= items.getCount()) {
					// INVISIBLE rather than GONE keeps the empty cell's half, so the lone item
					// stays at half width.
					cell.setVisibility(INVISIBLE);
					continue;
				}
				cell.setVisibility(VISIBLE);
				// The cell's current child is offered to the wrapped adapter for reuse and is
				// replaced only if a different view comes back.
				View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
				View item = items.getView(position, old, cell);
				if (item != old) {
					cell.removeAllViews();
					cell.addView(item, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
				// Set on every bind because a recycled cell may now show another position; the
				// final copy of the position makes the listener report the item, not the row.
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						performItemClick(v, position, items.getItemId(position));
					}
				});
			}
			return rowView;
		}
	}
}
