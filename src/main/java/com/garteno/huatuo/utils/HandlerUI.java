/*
 * Scales by width alone: getWidthRoate(360) returns 360 / 320 = 1.125, and the float cast keeps
 * the fraction.
 */
package com.garteno.huatuo.utils;

/**
 * 界面适配：按屏幕宽度相对设计宽度缩放
 */
public class HandlerUI {

	/** 设计稿宽度（dp） */
	public static final int DESIGN_W = 320;

	/**
	 * 屏幕宽度与设计宽度之比，1 为不缩放
	 */
	public static float getWidthRoate(int mode_w) {
		return mode_w / (float) DESIGN_W;
	}
}
