package com.miremex.tmallgouwu.timepickerview;

/**
 * Supplies wheel items as text by index, with the item count and the maximum value length.
 */
public interface WheelAdapter {
	/**
	 * 获取项目
	 * @return 项目数量
	 */
	public int getItemsCount();
	

	/**
	 * 返回项目序列
	 * @param index 项目序列
	 * @return 返回项目序列
	 */
	public String getItem(int index);
	

	/**
	 * 获取最大值长度
	 * @return 项目值的最大长度
	 */
	public int getMaximumLength();
	
}
