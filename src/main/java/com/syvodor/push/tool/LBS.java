/*
 * Maps the Baidu location method to the coordinate type string used for uploads.
 */
package com.syvodor.push.tool;

/**
 * 定位方式，上传经纬度时作为坐标类型
 */
public enum LBS {
	BAIDU("bd09ll");

	private final String method;

	LBS(String method) {
		this.method = method;
	}

	public String method() {
		return method;
	}
}
