/*
 * Bean for one tracking step: a time string and a context text, both null until set.
 */
package com.garteno.huatuo.model;

/**
 * 物流步骤
 */
public class WuLiuModel {
	private String time;
	private String context;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}
}
