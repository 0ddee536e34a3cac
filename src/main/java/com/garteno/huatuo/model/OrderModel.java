/*
 * Bean that holds product, cart and order fields in one type; a filler that sets only some of them
 * leaves the rest null, 0 or false. Most values stay Strings as received, while cachePrice,
 * cachejiefn and check are primitives. Constant.backOrdListModel passes a list of these to the
 * next screen, together with Constant.backPrice and Constant.sumIntegration.
 */
package com.garteno.huatuo.model;

/**
 * 商品列表、购物车、积分记录的一行
 */
public class OrderModel {
	private String prodId;
	private String name;
	private String price;
	private String oldPrice;
	private String imageUrl;
	private String haoping;
	private String integration;
	private int cachejiefn;
	/**
	 * A float, unlike the String price; Float.parseFloat turns the text into a number and throws
	 * on null or bad text.
	 */
	private float cachePrice;
	/**
	 * A primitive, so every new row starts unchecked.
	 */
	private boolean check;
	/**
	 * A String flag; compare it with equals on the literal placed first, so a null field returns
	 * false instead of throwing.
	 */
	private String canBuy;
	private String prodCode;
	private String cartId;
	/**
	 * The quantity as text; parse it before multiplying, e.g. buyNum "3" with price "12.5" gives
	 * 37.5 once both are parsed.
	 */
	private String buyNum;
	private String prodWeight;
	private String orderNumber;
	private String orderContent;
	/**
	 * Plain text, not a Date; DateUtils.getDate parses the yyyy-MM-dd H:m form and returns null
	 * for anything else.
	 */
	private String time;

	public String getProdId() {
		return prodId;
	}

	public void setProdId(String prodId) {
		this.prodId = prodId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getHaoping() {
		return haoping;
	}

	public void setHaoping(String haoping) {
		this.haoping = haoping;
	}

	public String getIntegration() {
		return integration;
	}

	public void setIntegration(String integration) {
		this.integration = integration;
	}

	public int getCachejiefn() {
		return cachejiefn;
	}

	public void setCachejiefn(int cachejiefn) {
		this.cachejiefn = cachejiefn;
	}

	public float getCachePrice() {
		return cachePrice;
	}

	public void setCachePrice(float cachePrice) {
		this.cachePrice = cachePrice;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getCanBuy() {
		return canBuy;
	}

	public void setCanBuy(String canBuy) {
		this.canBuy = canBuy;
	}

	public String getProdCode() {
		return prodCode;
	}

	public void setProdCode(String prodCode) {
		this.prodCode = prodCode;
	}

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}

	public String getProdWeight() {
		return prodWeight;
	}

	public void setProdWeight(String prodWeight) {
		this.prodWeight = prodWeight;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderContent() {
		return orderContent;
	}

	public void setOrderContent(String orderContent) {
		this.orderContent = orderContent;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
