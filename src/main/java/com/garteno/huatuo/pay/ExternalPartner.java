/*
 * Payment screen: onCreate takes the order from Constant.payModel, fills the subject, body and
 * price views and wires three buttons. Each pay button calls pay with a channel constant, and pay
 * hands the order number and price to OnlinePayService. A true result shows a toast and closes the
 * screen. A false result shows a dialog naming the order and leaves the screen open, so the user
 * can try the other channel or go back.
 */
package com.garteno.huatuo.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.huatuo.R;
import com.garteno.huatuo.model.PayModel;
import com.garteno.huatuo.utils.Constant;

import stub.pay.OnlinePayService;

/**
 * 在线支付：显示 Constant.payModel 中的订单（商品、说明、金额），
 * 用支付宝或银联付款；付款成功后关闭，未付款则提示
 */
public class ExternalPartner extends Activity implements View.OnClickListener {

	/**
	 * Holds the reference read in onCreate, so reassigning Constant.payModel later does not change
	 * this screen.
	 */
	private PayModel payModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.external_partner);
		// Constant.payModel must be set before this activity starts, since the three lines below
		// read it directly.
		payModel = Constant.payModel;
		((TextView) findViewById(R.id.subject)).setText(payModel.getSubject());
		((TextView) findViewById(R.id.body)).setText(payModel.getBody());
		((TextView) findViewById(R.id.price)).setText("￥" + payModel.getPrice());
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.zhifuBtn).setOnClickListener(this);
		findViewById(R.id.yinlianBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.zhifuBtn:
			pay(OnlinePayService.ALIPAY);
			break;
		case R.id.yinlianBtn:
			pay(OnlinePayService.UPPAY);
			break;
		}
	}

	private void pay(String channel) {
		// Runs on the UI thread, so the screen waits until the call returns its result.
		if (OnlinePayService.pay(channel, payModel.getOrderNumber(), payModel.getPrice())) {
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		final Dialog dialog = new Dialog(this, R.style.dialog);
		// Must come before setContentView, which Android requires when requesting window features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(this).inflate(R.layout.tixing, null);
		((TextView) view.findViewById(R.id.dialog_title)).setText("支付");
		((TextView) view.findViewById(R.id.dialog_content)).setText("订单" + payModel.getOrderNumber() + "未支付，请稍后在我的订单中重新支付");
		((Button) view.findViewById(R.id.dialog_button_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the dialog closes; the activity stays open for another try.
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.setTitle(null);
		dialog.show();
	}
}
