/*
 * Bean for one category node with an id, a name and a parent id; CateModel extends it and adds
 * nothing.
 */
package com.garteno.huatuo.model;

/**
 * 商品分类
 */
public class SortModel {
	private String cateId;
	private String cateName;
	/**
	 * The parent is linked by a String id, so building a tree means matching each cateParentId
	 * against the cateId of other entries.
	 */
	private String cateParentId;

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getCateParentId() {
		return cateParentId;
	}

	public void setCateParentId(String cateParentId) {
		this.cateParentId = cateParentId;
	}
}
