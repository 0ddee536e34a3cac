/*
 * Shows one order taken from the static Constant.dingDanOrderEntity, with its totals, receiver,
 * payment, delivery and product rows. The order's pay status, order status, delivery status and
 * payment name decide whether the pay and cancel buttons appear. Paying builds a PayModel, places
 * it in the static Constant.payModel and starts ExternalPartner. Cancelling sends a "CloseOrder"
 * request and hides both buttons when it succeeds. The static order is cleared only when the
 * screen is truly finishing.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.huatuo.adapter.OrderSeeAdapter;
import com.garteno.huatuo.model.OrderDetEntity;
import com.garteno.huatuo.model.OrderEntity;
import com.garteno.huatuo.model.PayModel;
import com.garteno.huatuo.pay.ExternalPartner;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.Util;
import com.garteno.huatuo.view.MyListView;
import com.common.internet.ResponseEntity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OrderDetailActivity extends Activity implements View.OnClickListener{
	private Context context;
	private TextView orderStateText,orderNumberText,orderTotalMoneyText,totalGoodText,orderPriceDiscountText,orderFreightText,orderSHRnameText,mobileText,addressText,orderPayNameText;
	private TextView orderDeliveryNameText,orderAddtimeText,tickeTitleText,deliveryStatusText,cancelBtn;
	private ScrollView scorllView;
	private MyListView proListView;
	private Button onlinePayBtn,backBtn;
	
	/**
	 * The same object as Constant.dingDanOrderEntity; onClick reads it for both the pay and cancel
	 * actions.
	 */
	private OrderEntity model;
	private OrderSeeAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		context=this;
		initView();
	}
	
	
	private void initView(){
		orderStateText=(TextView) findViewById(R.id.orderStateText);
		orderNumberText=(TextView) findViewById(R.id.orderNumberText);
		orderTotalMoneyText=(TextView) findViewById(R.id.orderTotalMoneyText);
		totalGoodText=(TextView) findViewById(R.id.totalGoodText);//商品总额统计
		
		orderPriceDiscountText=(TextView) findViewById(R.id.orderPriceDiscountText);//整单折扣率
		orderFreightText=(TextView) findViewById(R.id.orderFreightText);//运费
		
		orderSHRnameText=(TextView) findViewById(R.id.orderSHRnameText);//收货人
		mobileText=(TextView) findViewById(R.id.mobileText);//电话
		addressText=(TextView) findViewById(R.id.addressText);//地址
		orderDeliveryNameText=(TextView) findViewById(R.id.orderDeliveryNameText);//送货方式
		orderAddtimeText=(TextView) findViewById(R.id.orderAddtimeText);//下单时间
		tickeTitleText=(TextView) findViewById(R.id.tickeTitleText);//发票
		orderAddtimeText=(TextView) findViewById(R.id.orderAddtimeText);//订单生成时间
		
		deliveryStatusText=(TextView) findViewById(R.id.deliveryStatusText);//发货状态
		orderPayNameText=(TextView) findViewById(R.id.orderPayNameText);//付款方式
		cancelBtn=(TextView) findViewById(R.id.cancelBtn);//取消订单
		
		scorllView=(ScrollView) findViewById(R.id.scorllView);
		proListView=(MyListView) findViewById(R.id.proListView);
		
		onlinePayBtn=(Button) findViewById(R.id.onlinePayBtn);
		backBtn=(Button) findViewById(R.id.backBtn);
		
		scorllView.smoothScrollTo(0, 20);
		backBtn.setOnClickListener(this);
		onlinePayBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		initData();
	}
	
	
	/**
	 * Without a stored order it only shows a toast and leaves every field and button as laid out.
	 */
	private void initData(){
		if(Constant.dingDanOrderEntity==null){
			Toast.makeText(context, "没有数据...", Toast.LENGTH_SHORT).show();
		}else{
			model=Constant.dingDanOrderEntity;
			
			//在线支付  按钮
			if(Integer.valueOf(model.getOrdersPayStatus())==0 && "处理中".equals(model.getOrderStatus()) && ! "货到付款".equals(model.getOrderPayName())){
				onlinePayBtn.setVisibility(View.VISIBLE);
			}else{
				onlinePayBtn.setVisibility(View.GONE);
			}
			
			//取消订单  按钮
			if(Integer.valueOf(model.getOrdersPayStatus())==0 && model.getDeliveryStatus().equals("未发货") && "处理中".equals(model.getOrderStatus())){
				cancelBtn.setVisibility(View.VISIBLE);
			}else{
				cancelBtn.setVisibility(View.GONE);
			}
			
			orderStateText.setText(model.getOrderStatus());
			orderNumberText.setText(model.getOrderid());
			orderTotalMoneyText.setText(Util.getFloatDotStr(model.getOrderTotalMoney()));
			
			orderPriceDiscountText.setText(Util.getFloatDotStr(model.getOrderPriceDiscount()));//整单折扣率
			orderFreightText.setText(Util.getFloatDotStr(model.getOrderFreight()));//运费
			orderSHRnameText.setText(model.getOrderSHRname());//收货人
			mobileText.setText(model.getMobile());//电话
			addressText.setText(model.getAddress());//地址
			
			orderPayNameText.setText(model.getOrderPayName());//付款方式
			orderDeliveryNameText.setText(model.getOrderDeliveryName());//送货方式
			orderAddtimeText.setText(model.getOrderAddtime());//下单时间
			
			//发票类型为"0"时显示发票抬头
			if("0".equals(model.getTicketType())){
				tickeTitleText.setText(model.getTickeTitle());
			}else{
				tickeTitleText.setText("不需要发票");
			}
			deliveryStatusText.setText(model.getDeliveryStatus());//发货状态
			
			//计算商品总价
			totalGoodText.setText(calcuProTotalPrice(model.getOrderProdList()));
			
			//商品
			adapter=new OrderSeeAdapter(model.getOrderProdList(), context);
			proListView.setAdapter(adapter);
		}
	}
	
	
	/**
	 * Adds price times quantity for each product line in float arithmetic. For example, "12.5"×"2"
	 * plus "3"×"1" gives 28.0, returned as "28.0" by String.valueOf rather than through
	 * Util.getFloatDotStr like the other amounts. An empty list gives "0.0".
	 */
	private String calcuProTotalPrice(List<OrderDetEntity> list){
		float sum=0;
		for (int i = 0; i <list.size(); i++) {
			sum+=Float.valueOf(list.get(i).getOrderProdPrice())*Integer.valueOf(list.get(i).getOrderProdAmount());
		}
		return String.valueOf(sum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.onlinePayBtn:
			//在线支付
			Intent intent = new Intent(context, ExternalPartner.class);
			PayModel payModel = new PayModel();
			// The payment data goes through the static Constant.payModel rather than intent
			// extras, so it must be set before startActivity. Subject and body are both "android:"
			// plus the order id.
			payModel.setPrice(Util.getFloatDotStr(model.getOrderTotalMoney()));
			payModel.setSubject("android:"+model.getOrderid());
			payModel.setBody("android:"+model.getOrderid());
			payModel.setOrderNumber(model.getOrderid());
			Constant.payModel = payModel;
			context.startActivity(intent);
			break;
		case R.id.cancelBtn:
			//取消订单
			cancelOrder(model.getOrderid()); 
			break;
		default:
			break;
		}
	}
	
	
	//取消订单
	public void cancelOrder(String orderid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("orderid", orderid);
		map.put("memberId", HuatuoApplication.getInstance().getUserInfo().getMemberId());
		map.put("colsenote", "");
		ReqUtil.connect(map, "order", "CloseOrder",66, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				String result = status.getContentAsString();// 获取数据
				try {
					JSONObject json = new JSONObject(result);
					//判断errorCode的值
					if(json.getInt("errorCode")==0){
						Toast.makeText(context, json.getString("errorMessage"), Toast.LENGTH_SHORT).show();
						cancelBtn.setVisibility(View.GONE);
						onlinePayBtn.setVisibility(View.GONE);
					}else{
						Toast.makeText(context, json.getString("errorMessage"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing is false when the activity is only being recreated, so the shared order
		// survives a rotation and is dropped only when the screen really closes.
		if (isFinishing()) { // 重建（如旋转屏幕）时保留订单
			Constant.dingDanOrderEntity = null;
		}
	}

}
