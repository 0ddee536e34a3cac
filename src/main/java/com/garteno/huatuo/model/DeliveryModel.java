/*
 * Bean for one delivery option with an id, a name, fee and weight fields and a Cod field, all
 * Strings, plus a boolean select flag. Every String is null until set, including fields the server
 * left out.
 */
package com.garteno.huatuo.model;

/**
 * 配送方式、支付方式、配送时间
 */
public class DeliveryModel {
	private String deliveryId;
	private String deliveryName;
	private String deliveryFeeType;
	/**
	 * The fee and weight fields are text, so a caller computing a charge parses each one and must
	 * handle null or bad text, which Float.parseFloat rejects with an exception.
	 */
	private String deliveryFee;
	private String deliveryInitialFee;
	private String deliveryUpWeight;
	private String deliveryInitialWeight;
	private String deliveryCod;
	/**
	 * A primitive, so each new instance starts unselected; nothing here clears the flag on other
	 * options, so keeping one selection across a list is the caller's job.
	 */
	private boolean select;

	public String getDeliveryId() {
		return deliveryId;
	}

	public void setDeliveryId(String deliveryId) {
		this.deliveryId = deliveryId;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public void setDeliveryName(String deliveryName) {
		this.deliveryName = deliveryName;
	}

	public String getDeliveryFeeType() {
		return deliveryFeeType;
	}

	public void setDeliveryFeeType(String deliveryFeeType) {
		this.deliveryFeeType = deliveryFeeType;
	}

	public String getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(String deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public String getDeliveryInitialFee() {
		return deliveryInitialFee;
	}

	public void setDeliveryInitialFee(String deliveryInitialFee) {
		this.deliveryInitialFee = deliveryInitialFee;
	}

	public String getDeliveryUpWeight() {
		return deliveryUpWeight;
	}

	public void setDeliveryUpWeight(String deliveryUpWeight) {
		this.deliveryUpWeight = deliveryUpWeight;
	}

	public String getDeliveryInitialWeight() {
		return deliveryInitialWeight;
	}

	public void setDeliveryInitialWeight(String deliveryInitialWeight) {
		this.deliveryInitialWeight = deliveryInitialWeight;
	}

	public String getDeliveryCod() {
		return deliveryCod;
	}

	public void setDeliveryCod(String deliveryCod) {
		this.deliveryCod = deliveryCod;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
