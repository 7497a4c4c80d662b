/*
 * Lets the pull-to-refresh container report a header refresh to a listener that receives this
 * subclass. The base class calls notifyRefresh, and this override passes it to the listener when
 * one is set and does nothing otherwise.
 */
package com.miremex.library.widget;

import android.content.Context;
import android.util.AttributeSet;

/** PullToRefreshView around the discover waterfall (MultiColumnPullToRefreshListView), with its own listener type. */
public class PullToRefreshViewForMultiColumnListview extends PullToRefreshView {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshViewForMultiColumnListview view);
	}

	private OnHeaderRefreshListener onHeaderRefreshListener;

	public PullToRefreshViewForMultiColumnListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	@Override
	protected void notifyRefresh() {
		if (onHeaderRefreshListener != null) {
			onHeaderRefreshListener.onHeaderRefresh(this);
		}
	}
}
