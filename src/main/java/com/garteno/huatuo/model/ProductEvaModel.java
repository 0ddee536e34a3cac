/*
 * Bean that joins review fields (star, content, date, order id) with product fields (id, names,
 * prices, image). Every field is a String and null until set. EvaluatesModel extends it, so a
 * change here reaches that class as well.
 */
package com.garteno.huatuo.model;

/**
 * 商品评价、收藏
 */
public class ProductEvaModel {
	/**
	 * The rating as text; parse it before averaging, e.g. "4" and "5" give 4.5.
	 */
	private String star;
	private String content;
	private String prodId;
	private String date;
	private String prodName;
	private String prodSubName;
	private String price;
	/**
	 * Both prices are text; a discount worked out from them needs parsing, e.g. price "8" and
	 * mktPrice "10" give 2 off.
	 */
	private String mktPrice;
	private String imgPath;
	private String orderId;

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getProdId() {
		return prodId;
	}

	public void setProdId(String prodId) {
		this.prodId = prodId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getProdName() {
		return prodName;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public String getProdSubName() {
		return prodSubName;
	}

	public void setProdSubName(String prodSubName) {
		this.prodSubName = prodSubName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMktPrice() {
		return mktPrice;
	}

	public void setMktPrice(String mktPrice) {
		this.mktPrice = mktPrice;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
