/*
 * Bean for one selectable variant of a product: a display name, sku id, code id, stock quantity as
 * text and a boolean flag.
 */
package com.garteno.huatuo.model;

/**
 * 规格（颜色或度数），chekcd 为 true 时无货
 */
public class DegreeOrColorModel {
	private String name;
	private String skuid;
	private String codeId;
	/**
	 * Text, not a number; parse it before comparing stock counts.
	 */
	private String quantity;
	/**
	 * The accessors keep this spelling, isChekcd and setChekcd, so any code that sets the flag by
	 * name must use it too.
	 */
	private boolean chekcd;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSkuid() {
		return skuid;
	}

	public void setSkuid(String skuid) {
		this.skuid = skuid;
	}

	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public boolean isChekcd() {
		return chekcd;
	}

	public void setChekcd(boolean chekcd) {
		this.chekcd = chekcd;
	}
}
