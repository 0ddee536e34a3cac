/*
 * Bean for one promotion entry: a title, info text and a type and value pair, all Strings.
 */
package com.garteno.huatuo.model;

/**
 * 促销，type 为 zt 专题、gonggao 公告、其他为商品
 */
public class Promotions {
	private String title;
	private String info;
	/**
	 * Callers compare it as text; put the literal first in equals so a null type counts as a miss
	 * instead of throwing.
	 */
	private String type;
	private String value;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
