/*
 * Bean for the order being paid; ExternalPartner reads it from Constant.payModel, shows the
 * subject, body and price, and passes orderNumber and price to the payment call.
 */
package com.garteno.huatuo.model;

/**
 * 待支付的订单
 */
public class PayModel {
	/**
	 * Passed to the payment call as it is; the screen adds a currency sign only for display.
	 */
	private String price;
	private String subject;
	private String body;
	private String orderNumber;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
}
