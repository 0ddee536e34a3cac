/*
 * Holds one city name together with its list of AddrModel entries, filled and read only through
 * plain setters and getters.
 */
package com.garteno.huatuo.model;

import java.util.List;

/**
 * 类名：  AddrPrentModel.java
 * 内容简述：  省份
 */
public class AddrPrentModel {
	private String city;
	private List<AddrModel> listAddr;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public List<AddrModel> getListAddr() {
		return listAddr;
	}

	public void setListAddr(List<AddrModel> listAddr) {
		this.listAddr = listAddr;
	}
	
}
