package com.miremex.tmallgouwu.timepickerview;

/**
 * Called with the wheel that changed and its old and new values, in that order.
 */
public interface OnWheelChangedListener {

	/**
	 * 滚轮值更改
	 * 
	 * @param wheel
	 *            滚动滚轮
	 * @param oldValue
	 *            旧值
	 * @param newValue
	 *            新的值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
