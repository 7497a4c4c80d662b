/*
 * Maps wheel positions to the integers min..max. getMaximumLength gives the wider of the two
 * bounds' decimal forms; for example, min -5 and max 10 both give 2, which the wheel uses for its
 * width.
 */
package com.miremex.tmallgouwu.timepickerview;

/** Wheel items for the whole numbers min..max (e.g. the hours 0..23); item i is min + i. */
public class NumericWheelAdapter implements WheelAdapter {
	private final int min, max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < getItemsCount() ? Integer.toString(min + index) : null;
	}

	@Override
	public int getMaximumLength() {
		return Math.max(Integer.toString(min).length(), Integer.toString(max).length());
	}
}
