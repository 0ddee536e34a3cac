package com.garteno.huatuo.view;

/**
 * SlipButton 状态改变监听
 */
public interface OnChangedListener {

	/**
	 * @param checkState 切换后的状态，true 为开
	 */
	void OnChanged(boolean checkState);
}
