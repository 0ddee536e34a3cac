/*
 * Bean for one browsed product, shaped like a row of the browsing history table that
 * CreateTableHelper creates: id matches its _id column and timeStamp its INTEGER column.
 */
package com.garteno.huatuo.model;

/**
 * 浏览历史
 */
public class BrowsingHistoryModel {
	/**
	 * A primitive int, so it reads 0 until set rather than null.
	 */
	private int id;
	private String prodId;
	private String prodName;
	private String prodPrice;
	private String prodMktPrice;
	/**
	 * A long matches the INTEGER column, which SQLite stores up to 64 bits wide; an int would cut
	 * values above about 2.1 billion.
	 */
	private long timeStamp;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProdId() {
		return prodId;
	}

	public void setProdId(String prodId) {
		this.prodId = prodId;
	}

	public String getProdName() {
		return prodName;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public String getProdPrice() {
		return prodPrice;
	}

	public void setProdPrice(String prodPrice) {
		this.prodPrice = prodPrice;
	}

	public String getProdMktPrice() {
		return prodMktPrice;
	}

	public void setProdMktPrice(String prodMktPrice) {
		this.prodMktPrice = prodMktPrice;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
