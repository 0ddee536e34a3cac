package com.syvodor.push.tool;

/**
 * 
 * 手机屏幕是否点亮的监听器
 * 
 */
public interface ScreenStateListener
{

	/**
	 * 
	 * 当前屏幕是点亮状态时的操作
	 * 
	 */
	public abstract void onScreenOn();

	/**
	 * 
	 * 当前屏幕是灭屏状态时调用
	 * 
	 */
	public abstract void onScreenOff();
}
