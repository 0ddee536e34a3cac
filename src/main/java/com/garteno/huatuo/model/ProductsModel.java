/*
 * Bean for full product detail: flags, brand, spec, maker, approval number, prices and texts, plus
 * lists of categories, SKUs and image paths. All scalar fields are Strings. The list fields are
 * null until set, not empty. Each list setter stores the caller's list itself, so later edits to
 * that list show up here.
 */
package com.garteno.huatuo.model;

import java.util.List;

/**
 * 商品
 */
public class ProductsModel {
	private String prodId;
	/**
	 * A second identifier kept apart from prodId; both are Strings.
	 */
	private String code;
	/**
	 * The is- flags are Strings, not booleans; compare them with equals on a literal placed first,
	 * which returns false instead of throwing when the field is null.
	 */
	private String isInsale;
	private String isAudit;
	private String isOTC;
	/**
	 * A String here but an int in HomePageBrandModel, so matching the two needs parsing.
	 */
	private String brandId;
	private String brandName;
	private String spec;
	private String maker;
	private String approvalNumber;
	private String function;
	private String price;
	private String mktPrice;
	private String intro;
	private String attrInfo;
	private String prodName;
	private String imgPath;
	private String prodSubName;
	/**
	 * Each CateModel extends SortModel, so every entry carries a cateId, a cateName and a
	 * cateParentId.
	 */
	private List<CateModel> cateList;
	private List<SkuModel> skuList;
	/**
	 * Separate from the single imgPath above; null until set, so check it before looping.
	 */
	private List<String> imgList;

	public String getProdId() {
		return prodId;
	}

	public void setProdId(String prodId) {
		this.prodId = prodId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIsInsale() {
		return isInsale;
	}

	public void setIsInsale(String isInsale) {
		this.isInsale = isInsale;
	}

	public String getIsAudit() {
		return isAudit;
	}

	public void setIsAudit(String isAudit) {
		this.isAudit = isAudit;
	}

	public String getIsOTC() {
		return isOTC;
	}

	public void setIsOTC(String isOTC) {
		this.isOTC = isOTC;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getMaker() {
		return maker;
	}

	public void setMaker(String maker) {
		this.maker = maker;
	}

	public String getApprovalNumber() {
		return approvalNumber;
	}

	public void setApprovalNumber(String approvalNumber) {
		this.approvalNumber = approvalNumber;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMktPrice() {
		return mktPrice;
	}

	public void setMktPrice(String mktPrice) {
		this.mktPrice = mktPrice;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getAttrInfo() {
		return attrInfo;
	}

	public void setAttrInfo(String attrInfo) {
		this.attrInfo = attrInfo;
	}

	public String getProdName() {
		return prodName;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getProdSubName() {
		return prodSubName;
	}

	public void setProdSubName(String prodSubName) {
		this.prodSubName = prodSubName;
	}

	public List<CateModel> getCateList() {
		return cateList;
	}

	public void setCateList(List<CateModel> cateList) {
		this.cateList = cateList;
	}

	public List<SkuModel> getSkuList() {
		return skuList;
	}

	/**
	 * Stores the passed list without copying it, so the caller and this bean share one list.
	 */
	public void setSkuList(List<SkuModel> skuList) {
		this.skuList = skuList;
	}

	public List<String> getImgList() {
		return imgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}
}
