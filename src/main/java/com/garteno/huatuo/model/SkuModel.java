/*
 * Holds one SKU entry: id, quantity and price, plus colour and dushu, each as an id and display
 * text. All are strings read back as set.
 */
package com.garteno.huatuo.model;

/**
 * 类名：  SkuModel.java
 * 内容简述：  sku数组
 */
public class SkuModel {
	/** 商品编号 */
	private String skuid;
	/** 商品数量 */
	private String quantity;
	/** 商品价格 */
	private String price;
	/** 商品颜色ID */
	private String yanseID;
	/** 商品颜色 */
	private String yanse;
	/** 商品度数ID */
	private String dushuID;
	/** 商品度数 */
	private String dushu;
	
	public String getSkuid() {
		return skuid;
	}
	public void setSkuid(String skuid) {
		this.skuid = skuid;
	}
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	/**
	 * The colour id and its text are independent fields; setting one leaves the other unchanged.
	 */
	public String getYanseID() {
		return yanseID;
	}
	public void setYanseID(String yanseID) {
		this.yanseID = yanseID;
	}
	public String getYanse() {
		return yanse;
	}
	public void setYanse(String yanse) {
		this.yanse = yanse;
	}
	/**
	 * dushu follows the same pairing: dushuID and dushu are set separately.
	 */
	public String getDushuID() {
		return dushuID;
	}
	public void setDushuID(String dushuID) {
		this.dushuID = dushuID;
	}
	public String getDushu() {
		return dushu;
	}
	public void setDushu(String dushu) {
		this.dushu = dushu;
	}
	
	
}
