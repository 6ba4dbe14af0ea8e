package com.jalterel.yanguang.seat;

/**
 * 座位的点击回调
 */
public abstract interface OnSeatClickListener {
	/**
	 * 点击选择
	 * @param rowIndex 行号
	 * @param colIndex 列号
	 */
	
	public abstract boolean onSeatSelected(int colIndex, int rowIndex, boolean bool);
	
	/**
	 * 取消选择
	 * @param rowIndex 行号
	 * @param colIndex 列号
	 */

	public abstract boolean onSeatDeselected(int colIndex, int rowIndex, boolean bool);

	/**
	 * 选择取消
	 */
	public abstract void onSelectionCleared();
}
