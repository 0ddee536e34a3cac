/*
 * Pairs a topic id with its image string, both stored and returned unchanged through getters and
 * setters.
 */
package com.garteno.huatuo.model;

/**
 * 类名：  ZhuanTiModel.java
 * 内容简述： 专题图片
 */
public class ZhuanTiModel {
	/** 专题 id */
	private String ztId;
	/** 专题图 */
	private String ztImg;
	public String getZtId() {
		return ztId;
	}
	public void setZtId(String ztId) {
		this.ztId = ztId;
	}
	public String getZtImg() {
		return ztImg;
	}
	public void setZtImg(String ztImg) {
		this.ztImg = ztImg;
	}
	
}
