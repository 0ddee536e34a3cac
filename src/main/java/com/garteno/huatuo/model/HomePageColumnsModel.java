/*
 * Bean for one home-page column entry: a name, a picture path, an int picType and a type and value
 * pair.
 */
package com.garteno.huatuo.model;

/**
 * 首页栏目，picType 0 大图 2 标题 其他为分类
 */
public class HomePageColumnsModel {
	private String name;
	private String picPath;
	/**
	 * A primitive int that reads 0 until set, the same as an explicit 0, so callers cannot tell
	 * the two apart.
	 */
	private int picType;
	private String type;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public int getPicType() {
		return picType;
	}

	public void setPicType(int picType) {
		this.picType = picType;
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
