/*
 * Groups a topic image with a list of ProductsModel and a list of ZhuanTiModel. The lists are
 * stored and returned as the same references the caller passes.
 */
package com.garteno.huatuo.model;

import java.util.List;

/**
 * 类名：  ZhuanTiListModel.java
 * 内容简述：  专题图片，专题内容列表
 */
public class ZhuanTiListModel {
	/** 专题图片 */
	private String ztImg;
	/**
	 * Both lists stay null until they are set.
	 */
	private List<ProductsModel> prodModels;
	private List<ZhuanTiModel> ztModels;

	public String getZtImg() {
		return ztImg;
	}
	
	public void setZtImg(String ztImg) {
		this.ztImg = ztImg;
	}
	
	public List<ProductsModel> getProdModels() {
		return prodModels;
	}
	public void setProdModels(List<ProductsModel> prodModels) {
		this.prodModels = prodModels;
	}
	public List<ZhuanTiModel> getZtModels() {
		return ztModels;
	}
	public void setZtModels(List<ZhuanTiModel> ztModels) {
		this.ztModels = ztModels;
	}
	
}
