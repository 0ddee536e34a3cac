/*
 * Extends ProductEvaModel, so one object holds every review and product field from that class plus
 * an evaluation id, a user name and sellCotent text.
 */
package com.garteno.huatuo.model;

/**
 * 大家说
 */
public class EvaluatesModel extends ProductEvaModel {
	private String evaId;
	private String evaUserName;
	/**
	 * Spelled sellCotent; the getter and setter keep that spelling.
	 */
	private String sellCotent;

	public String getEvaId() {
		return evaId;
	}

	public void setEvaId(String evaId) {
		this.evaId = evaId;
	}

	public String getEvaUserName() {
		return evaUserName;
	}

	public void setEvaUserName(String evaUserName) {
		this.evaUserName = evaUserName;
	}

	public String getSellCotent() {
		return sellCotent;
	}

	public void setSellCotent(String sellCotent) {
		this.sellCotent = sellCotent;
	}
}
