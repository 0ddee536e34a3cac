/*
 * Bean for one home-page brand: an id, a name and an image path.
 */
package com.garteno.huatuo.model;

/**
 * 首页品牌
 */
public class HomePageBrandModel {
	/**
	 * An int here but a String in ProductsModel.brandId, so matching the two needs parsing; it
	 * reads 0 until set.
	 */
	private int brandId;
	private String brandName;
	private String brandImg;

	public int getBrandId() {
		return brandId;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandImg() {
		return brandImg;
	}

	public void setBrandImg(String brandImg) {
		this.brandImg = brandImg;
	}
}
