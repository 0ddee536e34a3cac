/*
 * Bean for one home banner: an image path plus a type and value pair, all Strings and null until
 * set; HomePageColumnsModel and Promotions carry the same pair.
 */
package com.garteno.huatuo.model;

/**
 * 首页广告图
 */
public class AdvertisementPictureModel {
	private String imgPath;
	private String type;
	private String value;

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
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
