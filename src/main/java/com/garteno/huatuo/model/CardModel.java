/*
 * Carries the details of one coupon as plain strings. They are set through the eight-argument
 * constructor or the setters and read back unchanged; no value is parsed or checked.
 */
package com.garteno.huatuo.model;

/**
 * 优惠券成功后，获取返回信息(model)
 * 
 */
public class CardModel {
	/** 优惠券标题 */
	private String couponTitle;
	/** 优惠券编号 */
	private String couponCode;
	/** 优惠券验证码 */
	private String couponVerifycode;
	/** 优惠券开通值 */
	private String prodMoney;
	/** 优惠券面值 */
	private String couponMoney;
	/** 优惠券开始时间 */
	private String starttime;
	/** 优惠券结束时间 */
	private String endtime;
	/** 是否使用过 */
	private String isUsed;


	
	/**
	 * Leaves every field null until its setter is called.
	 */
	public CardModel() {

	}

	/**
	 * Takes values in field order: title, code, verify code, prodMoney, couponMoney, start time,
	 * end time, used flag. All eight are strings, so swapping two still compiles without error.
	 */
	public CardModel(String couponTitle, String couponCode,
			String couponVerifycode, String prodMoney, String couponMoney,
			String starttime, String endtime, String isUsed) {
		this.couponTitle = couponTitle;
		this.couponCode = couponCode;
		this.couponVerifycode = couponVerifycode;
		this.prodMoney = prodMoney;
		this.couponMoney = couponMoney;
		this.starttime = starttime;
		this.endtime = endtime;
		this.isUsed = isUsed;
	}

	public String getCouponTitle() {
		return couponTitle;
	}

	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getCouponVerifycode() {
		return couponVerifycode;
	}

	public void setCouponVerifycode(String couponVerifycode) {
		this.couponVerifycode = couponVerifycode;
	}

	public String getProdMoney() {
		return prodMoney;
	}

	public void setProdMoney(String prodMoney) {
		this.prodMoney = prodMoney;
	}

	public String getCouponMoney() {
		return couponMoney;
	}

	public void setCouponMoney(String couponMoney) {
		this.couponMoney = couponMoney;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	/**
	 * isUsed is a string, not a boolean; whatever text was set is returned as is.
	 */
	public String getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(String isUsed) {
		this.isUsed = isUsed;
	}

}
