/*
 * Cart screen built on TempActivity; initView only calls the parent's version, and both
 * network-result callbacks do nothing.
 */
package com.garteno.huatuo;

import com.common.internet.ResponseEntity;

/**
 *	购物车页面
 * 
 */
public class TestCartActivity extends TempActivity{
	
	@Override
	public void initView() {
		super.initView();
		
	}
	
	@Override
	protected void netRequestSuccess(ResponseEntity entity) {
		
	}

	@Override
	protected void netRequestFailure(ResponseEntity entity) {
		
	}

	
}
