/*
 * Mutable bean for one store address: a name, two phone fields, the address text, coordinates and
 * three region levels. Every field is a String and stays null until its setter runs.
 * Constant.listAddr passes a list of these between screens, so a reader of that list sees the
 * objects the previous screen stored.
 */
package com.garteno.huatuo.model;

/**
 * 门店地址
 */
public class AddrModel {
	private String addrName;
	private String addMobile;
	private String addrStr;
	private String tel;
	/**
	 * Held as text, like latitude, so parse it with Double.parseDouble before any distance math;
	 * that call throws on null or non-numeric text.
	 */
	private String longitude;
	private String latitude;
	private String state;
	private String city;
	private String county;

	public String getAddrName() {
		return addrName;
	}

	public void setAddrName(String addrName) {
		this.addrName = addrName;
	}

	public String getAddMobile() {
		return addMobile;
	}

	public void setAddMobile(String addMobile) {
		this.addMobile = addMobile;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}
}
