/*
 * Holds one product line of an order as strings: id, code, name, colour, dushu, image, price,
 * market price, spec, coin, quantity and review flag. Each is set and read through a paired
 * accessor. OrderEntity keeps a list of these.
 */
package com.garteno.huatuo.model;

/**
 * 类名：  OrderDetEntity.java
 * 内容简述：  订单详情model
 */
public class OrderDetEntity {
	/** 商品ID */
	private String orderProdId;
	/**商品编号 */
	private String orderProdCode;
	/**商品名称 */
	private String orderProdName;
	/**商品颜色 */
	private String orderProdYanse;
	/**商品度数 */
	private String OrderProdDushu;
	/**商品图片 */
	private String orderProdImg;
	/**商品价格 */
	private String orderProdPrice;
	/**商品市场价 */
	private String orderProdMKTPrice;
	/**商品规格 */
	private String orderProdSpec;
	/**商品积分 */
	private String orderProdCoin;
	/**商品数量 */
	private String orderProdAmount;
	/**是否评价 */
	private String isReview;
	
	/**
	 * No constructor is declared, so every field starts null until its setter is called.
	 */
	public String getOrderProdId() {
		return orderProdId;
	}
	public void setOrderProdId(String orderProdId) {
		this.orderProdId = orderProdId;
	}
	public String getOrderProdCode() {
		return orderProdCode;
	}
	public void setOrderProdCode(String orderProdCode) {
		this.orderProdCode = orderProdCode;
	}
	public String getOrderProdName() {
		return orderProdName;
	}
	public void setOrderProdName(String orderProdName) {
		this.orderProdName = orderProdName;
	}
	public String getOrderProdYanse() {
		return orderProdYanse;
	}
	public void setOrderProdYanse(String orderProdYanse) {
		this.orderProdYanse = orderProdYanse;
	}
	/**
	 * Reads the field spelled with a capital O, OrderProdDushu, while the accessor names use the
	 * lowercase form.
	 */
	public String getOrderProdDushu() {
		return OrderProdDushu;
	}
	public void setOrderProdDushu(String orderProdDushu) {
		// No this. is needed here because the parameter orderProdDushu differs in case from the
		// field OrderProdDushu, so the assignment reaches the field. Renaming either to match the
		// other would make this line assign the parameter to itself.
		OrderProdDushu = orderProdDushu;
	}
	public String getOrderProdImg() {
		return orderProdImg;
	}
	public void setOrderProdImg(String orderProdImg) {
		this.orderProdImg = orderProdImg;
	}
	/**
	 * Price and market price are strings, so any arithmetic on them needs parsing by the caller.
	 */
	public String getOrderProdPrice() {
		return orderProdPrice;
	}
	public void setOrderProdPrice(String orderProdPrice) {
		this.orderProdPrice = orderProdPrice;
	}
	public String getOrderProdMKTPrice() {
		return orderProdMKTPrice;
	}
	public void setOrderProdMKTPrice(String orderProdMKTPrice) {
		this.orderProdMKTPrice = orderProdMKTPrice;
	}
	public String getOrderProdSpec() {
		return orderProdSpec;
	}
	public void setOrderProdSpec(String orderProdSpec) {
		this.orderProdSpec = orderProdSpec;
	}
	public String getOrderProdCoin() {
		return orderProdCoin;
	}
	public void setOrderProdCoin(String orderProdCoin) {
		this.orderProdCoin = orderProdCoin;
	}
	/**
	 * Quantity is a string too, not a count, so callers convert it before summing.
	 */
	public String getOrderProdAmount() {
		return orderProdAmount;
	}
	public void setOrderProdAmount(String orderProdAmount) {
		this.orderProdAmount = orderProdAmount;
	}
	/**
	 * isReview keeps whatever text was set; no allowed values are defined here.
	 */
	public String getIsReview() {
		return isReview;
	}
	public void setIsReview(String isReview) {
		this.isReview = isReview;
	}
	
	
}
