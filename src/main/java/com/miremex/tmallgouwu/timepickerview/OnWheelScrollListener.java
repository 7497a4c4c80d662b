package com.miremex.tmallgouwu.timepickerview;

/**
 * 轻扫轮动事件
 */
public interface OnWheelScrollListener {
	/**
	 * 滚轮滚动开始
	 * @param wheel 滚动轮
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滚轮滚动停止
	 * @param wheel 滚动轮
	 */
	void onScrollingFinished(WheelView wheel);
}
