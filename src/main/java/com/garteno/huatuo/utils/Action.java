/*
 * A single constant, ADD, whose getValue returns the lower-case string that the request carries.
 */
package com.garteno.huatuo.utils;

/**
 * 购物车操作（cart/CartDo 的 action 参数）
 */
public enum Action {
	ADD("add");

	private final String value;

	private Action(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
