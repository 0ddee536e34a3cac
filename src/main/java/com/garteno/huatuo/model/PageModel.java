/*
 * Bean for a paged response: an error code and message plus the page number, page size and total
 * count, all Strings.
 */
package com.garteno.huatuo.model;

/**
 * 分页
 */
public class PageModel {
	private String errorCode;
	private String errorMessage;
	private String pageNo;
	private String pageSize;
	/**
	 * The paging values are text; e.g. totalCount "45" with pageSize "20" gives (45 + 20 - 1) / 20
	 * = 3 pages after parsing.
	 */
	private String totalCount;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
}
