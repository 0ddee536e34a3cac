/*
 * Drives the order-entry screen: it shows the cart held in Constant, loads the default address,
 * then chains server requests so each choice feeds the next. The address yields delivery methods,
 * the chosen delivery method yields payment methods, and the payment method yields discounts,
 * after which freight and the total are recomputed. Request callbacks post to one Handler whose
 * message code selects the step to run, and the list adapters are given the same Handler. Shared
 * fields hold the selected ids, freight, coupon amount and redeemed points, and getJieSuanInfo
 * folds them into resSum, which submitOrder sends as the order total and the result dialog passes
 * on to payment.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.huatuo.adapter.DevTimeAdapter;
import com.garteno.huatuo.adapter.DeveliverAdapter;
import com.garteno.huatuo.adapter.DeveliverpayAdapter;
import com.garteno.huatuo.adapter.OrderAlreadyAdapter;
import com.garteno.huatuo.model.DeliveryModel;
import com.garteno.huatuo.model.PayModel;
import com.garteno.huatuo.pay.ExternalPartner;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.JsonUtil;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.Tools;
import com.garteno.huatuo.utils.Util;
import com.garteno.huatuo.view.HorizontalListView;
import com.garteno.huatuo.view.MyListView;
import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	填写订单页面
 */
public class OrdersActivity extends Activity implements OnClickListener {

	private Button backBtn ;
	private Button submitBtn ;

	/**
	 * Arrow toggles, each paired with the layout of the same prefix in the next group; hideView
	 * flips a pair together.
	 */
	private TextView  shouhuoHideBtn, peisongHideBtn, zhifuHideBtn, songhuoHideBtn, fapiaoHideBtn, daijinHideBtn, jifenHideBtn, 
	                jiesuanHideBtn, beizhuHideBtn, qingdanHideBtn;
	private LinearLayout shouhuoLayout, peisongLayout, zhifuLayout, songhuoLayout, fapiaoLayout, daijinLayout, jifenLayout, 
	                jiesuanLayout, beizhuLayout, qingdanLayout;

	private TextView  addressText, nameText, teleText;

	private MyListView peisongListView, peisongTimeListView;  //配送  配送时间 
	private HorizontalListView zhifufangListView; // 支付方式 水平滚动
	private MyListView orderListView;
	private LinearLayout llNeedfapiaoBtn, llNoNeedfapiaoBtn,llFapiaoEdit;
	private EditText  fapiaoEdit, duihuanEdit;
	private TextView   duihuanBtn;
	private TextView daijinquanBtn;
	private TextView calcuText;
	private EditText beizhuEdit;
	private TextView zongjiText, jifenText;
	private Button noNeedfapiaoBtn,needfapiaoBtn;
	private TextView cardNumberEdit, yanZhenMaEdit;
	private TextView yanzhengBtn;  //验证
	private TextView jifenHint;

	/**
	 * Each adapter is rebuilt whenever its list loads; refushAdapter checks the adapter's runtime
	 * type to decide which selection ids to update.
	 */
	private DeveliverAdapter devliverAdapter;
	private DeveliverpayAdapter devliverPayAdapter;  //支付方式
	private DevTimeAdapter devliverTimeAdapter; 
	private OrderAlreadyAdapter alreadyAdapter; 
	
	/**
	 * Payable total in yuan, rounded to two decimals by getJieSuanInfo; submitOrder sends it as
	 * orderTotalMoney and the payment hand-off reads it. Several callers set it to 0 just before
	 * recomputing.
	 */
	float resSum = 0;
	/**
	 * Tap counter for the points button; its parity decides apply or remove.
	 */
	int isDuihuan = 1;
	/**
	 * Freight of the selected delivery method; getYunFei sets it from deliveryFee only for fee
	 * type "0", otherwise it is 0.
	 */
	float yunFei = 0;
	/**
	 * Amount of the verified coupon, subtracted on every recomputation until the coupon is
	 * cancelled or rejected.
	 */
	float couponMoney = 0;
	/**
	 * One-shot amount added back by getJieSuanInfo, which resets it to 0 after each use.
	 */
	float cancelCouponMoney = 0;
	//优惠券是否验证过
	private boolean isCheckCompon = false;

	private Context context;
	private String orderId; //订单号
	private String payId,payName; //支付方式号
	private String deliveryId,deliverycode; //配送方式号
	private String deliveryTimeId;  //配送时间号
	private String allCoin = "";
	/**
	 * Selected address; its region codes feed the delivery and discount requests and its addressId
	 * goes into the order. While it is empty, submitOrder stops with a prompt.
	 */
	private HashMap<String, Object> tempAddMap = new HashMap<String, Object>();

	/**
	 * Codes that were in the fields before the last pick from the coupon list; message 7 puts them
	 * back when the server rejects the new coupon.
	 */
	private String couponCode = null;
	private String couponVerifycode = null;
	/**
	 * Member's point balance from message 6; it stays 0 until then, so the points field rejects
	 * any positive entry before the balance arrives.
	 */
	private int allGrobleCoin = 0;
	/**
	 * True while points are applied; submitOrder sends the entered points as useCoin only then.
	 */
	private boolean flagDuihuan = false;
	/** 已兑换积分折合的价格偏移（负的积分数），每次重算总价都带上 */
	private float jifenPrice = 0;
	private boolean isNeedFapiaoFlag = false;
	private float weight =0;
	private List<DeliveryModel>listDeliver = new ArrayList<DeliveryModel>();
	private List<DeliveryModel>listDeliverPay = new ArrayList<DeliveryModel>();
	private List<DeliveryModel>listDeliverTime = new ArrayList<DeliveryModel>();
	/**
	 * Last selected delivery method; message 9 recomputes freight from it once discounts arrive.
	 */
	DeliveryModel deliverModel;
	/**
	 * Created on the main thread, so every step below runs there; msg.what picks the step, and for
	 * codes 1 to 3 arg1 carries the row index.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Codes 1, 2 and 3 select a row in the delivery, payment and time lists
				// respectively.
				case 1:
					refushAdapter(msg.arg1,listDeliver,devliverAdapter);
					break;
				case 2:
					refushAdapter(msg.arg1,listDeliverPay,devliverPayAdapter);
					break;
				case 3:
					refushAdapter(msg.arg1,listDeliverTime,devliverTimeAdapter);
					break;
				case 4:
					// Shows the default address and, by selecting it, starts the delivery-method
					// chain.
					if(!Constant.addressDefaultMap.isEmpty()){
						tempAddMap = Constant.addressDefaultMap;
						addressText.setText(Tools.formatString(Constant.addressDefaultMap.get("address")));
						nameText.setText(Tools.formatString(Constant.addressDefaultMap.get("consigneeNname")));
						teleText.setText(Tools.formatString(Constant.addressDefaultMap.get("mobile")));
						SelectSendMethod();
					}
					break;
				case 5:
					alertSuccessSubmit();
					break;
				case 6: //赋值积分值
					String coin = msg.getData().getString("content");
					allGrobleCoin  = Integer.valueOf(coin);
					allCoin = coin;
					// 100 points make 1 yuan: for "250" the round gives 25000, the long division
					// by 100 gives 250 and the float division by 100 gives 2.5.
					float jifenYuan = Math.round(Float.valueOf(coin)*100)/100/100.0f;
					String hintFormat = getResources().getString(R.string.order_hint_price);
					jifenHint.setText(String.format(hintFormat, coin,jifenYuan+""));
					break;
				case 7:    // 得到后 优惠券是否可用
					// Reports a coupon check. Each of the four fixed rejection messages restores
					// the previous codes, zeroes couponMoney and offers the coupon list from the
					// confirm button; any other reply that carries couponMoney applies the amount.
					final Dialog dialog = new Dialog(context, R.style.dialog);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = LayoutInflater.from(context);
					View view = inflater.inflate(R.layout.dialog_delete_confirm, null);
					TextView tv_title = (TextView) view.findViewById(R.id.dialog_delete_tv_title);
					TextView tv_content = (TextView) view.findViewById(R.id.dialog_delete_tv_message);
					ImageView tv_delte = (ImageView) view.findViewById(R.id.dialog_delete_iv_delete);
					TextView tv_confirm = (TextView) view.findViewById(R.id.dialog_delete_tv_confirm);
					TextView tv_cancel = (TextView) view.findViewById(R.id.dialog_delete_tv_cancle);
					LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
					lp.setMargins(80, 0, 80, 0);
					tv_confirm.setLayoutParams(lp);
					tv_confirm.setWidth(420);
					tv_title.setText("填写订单");
					tv_cancel.setVisibility(View.GONE);
					//返回的提示
					String con = msg.getData().getString("content");
					String comMoney = msg.getData().getString("couponMoney");
					
					if("商品总金额不满足优惠券使用条件！".equals(con.trim())){
						cardNumberEdit.setText(couponCode);
						yanZhenMaEdit.setText(couponVerifycode);
						tv_content.setText("商品总金额不满足优惠券使用条件！");
						tv_confirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancel();
								Intent intentYou = new Intent(context, MyCouponActivity.class);
								intentYou.putExtra("isClick", true);
								startActivityForResult(intentYou, 1);
							}
						});
						// Zeroing here affects only later recomputations; this branch does not
						// redraw the total.
						couponMoney = 0;
					}else if("此优惠券已使用！".equals(con.trim())){
						cardNumberEdit.setText(couponCode);
						yanZhenMaEdit.setText(couponVerifycode);
						tv_content.setText("此优惠券已使用！");
						tv_confirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancel();
								Intent intentYou = new Intent(context, MyCouponActivity.class);
								intentYou.putExtra("isClick", true);
								startActivityForResult(intentYou, 1);
							}
						});
						couponMoney = 0;
					}else if("此优惠券您不可用！".equals(con.trim())){
						cardNumberEdit.setText(couponCode);
						yanZhenMaEdit.setText(couponVerifycode);
						tv_content.setText("此优惠券您不可用！");
						tv_confirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancel();
								Intent intentYou = new Intent(context, MyCouponActivity.class);
								intentYou.putExtra("isClick", true);
								startActivityForResult(intentYou, 1);
							}
						});
						couponMoney = 0;
					}else if("优惠券不可用原因1未开始2已过期3卡号错".equals(con.trim())){
						cardNumberEdit.setText(couponCode);
						yanZhenMaEdit.setText(couponVerifycode);
						tv_content.setText("此优惠券或未开始或已过期或卡号错！");
						tv_confirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancel();
								Intent intentYou = new Intent(context, MyCouponActivity.class);
								intentYou.putExtra("isClick", true);
								startActivityForResult(intentYou, 1);
							}
						});
						couponMoney = 0;
					}else{
						// The amount is stored before recomputing so getJieSuanInfo subtracts it;
						// the button then shows the cancel text, which is how onClick tells that a
						// coupon is verified.
						if(comMoney!=null){
							couponMoney = Float.valueOf(comMoney);
							tv_content.setText("此优惠券可优惠 : "+couponMoney+"元");
							//优惠券优惠情况
							getJieSuanInfo(jifenPrice,0);
							isCheckCompon = true;
							yanzhengBtn.setText("取消验证");
							tv_confirm.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.cancel();
								}
							});
						}
					}
					tv_delte.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					dialog.setContentView(view);
					dialog.setTitle(null);
					dialog.show();
					break;
				case 8:
					// Posted once the payment list has loaded, so discounts are requested with a
					// payment id in place.
					getYouhuiInfo();
					break;
				case 9:
					// Posted when discounts arrive; recomputing freight also reruns getJieSuanInfo
					// with the new discount list. Nothing happens until a delivery method is
					// known.
					if(deliverModel != null){
						getYunFei(deliverModel);
					}
					break;
				} 
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_order);
		context = this;
		// initView wires the screen and also starts the member-points, default-address and
		// delivery-time requests.
		initView();       
	}

	/**
	 * Discount rows from GetFavor, each with type and favorFee; getJieSuanInfo treats the
	 * freight-discount type apart from every other type.
	 */
	private ArrayList<HashMap<String, Object>> youHuiData = new ArrayList<HashMap<String,Object>>();
	private int faPiaoInt = 3;   //需要发票-0 无需发票-3
	/**
	 * Invoice title; submitOrder URL-encodes it when an invoice is requested.
	 */
	private String fapiaoStr = "";

	public void initView(){
		// Tapping the page background hides the soft keyboard for whichever view has focus.
		findViewById(R.id.ll_orders).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);   
				    imm.isActive();   
				    InputMethodManager inputMgr = (InputMethodManager)OrdersActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				    View focusView = OrdersActivity.this.getCurrentFocus();
				    if(focusView != null){
						inputMgr.hideSoftInputFromWindow(focusView.getWindowToken(),  
					    InputMethodManager.HIDE_NOT_ALWAYS); 
				    }
			}
		});
		
		shouhuoHideBtn = (TextView) findViewById(R.id.shouhuoHideBtn);
		peisongHideBtn = (TextView) findViewById(R.id.peisongHideBtn);
		zhifuHideBtn = (TextView) findViewById(R.id.zhifuHideBtn);
		songhuoHideBtn = (TextView) findViewById(R.id.songhuoHideBtn);
		fapiaoHideBtn = (TextView) findViewById(R.id.fapiaoHideBtn);
		daijinHideBtn = (TextView) findViewById(R.id.daijinHideBtn);
		jifenHideBtn = (TextView) findViewById(R.id.jifenHideBtn);
		jiesuanHideBtn = (TextView) findViewById(R.id.jiesuanHideBtn);
		beizhuHideBtn = (TextView) findViewById(R.id.beizhuHideBtn);
		qingdanHideBtn = (TextView) findViewById(R.id.qingdanHideBtn);
		jifenHint = (TextView) findViewById(R.id.jifenHint);
		yanzhengBtn = (TextView) findViewById(R.id.yanzhengBtn);
		
		shouhuoLayout = (LinearLayout) findViewById(R.id.shouhuoLayout);
		peisongLayout = (LinearLayout) findViewById(R.id.peisongLayout);
		zhifuLayout = (LinearLayout) findViewById(R.id.zhifuLayout);
		songhuoLayout = (LinearLayout) findViewById(R.id.songhuoLayout);
		fapiaoLayout = (LinearLayout) findViewById(R.id.fapiaoLayout);
		daijinLayout = (LinearLayout) findViewById(R.id.daijinLayout);
		jifenLayout = (LinearLayout) findViewById(R.id.jifenLayout);
		jiesuanLayout = (LinearLayout) findViewById(R.id.jiesuanLayout);
		beizhuLayout = (LinearLayout) findViewById(R.id.beizhuLayout);
		qingdanLayout = (LinearLayout) findViewById(R.id.qingdanLayout);

		shouhuoHideBtn.setOnClickListener(this);
		peisongHideBtn.setOnClickListener(this);
		zhifuHideBtn.setOnClickListener(this);
		songhuoHideBtn.setOnClickListener(this);
		fapiaoHideBtn.setOnClickListener(this);
		daijinHideBtn.setOnClickListener(this);
		jifenHideBtn.setOnClickListener(this);
		jiesuanHideBtn.setOnClickListener(this);
		beizhuHideBtn.setOnClickListener(this);
		qingdanHideBtn.setOnClickListener(this);
		yanzhengBtn.setOnClickListener(this);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		shouhuoLayout.setOnClickListener(this);
		addressText = (TextView) findViewById(R.id.addressText);
		nameText = (TextView) findViewById(R.id.nameText);
		teleText = (TextView) findViewById(R.id.teleText);
		
		peisongListView = (MyListView) findViewById(R.id.peisongListView);
		zhifufangListView = (HorizontalListView) findViewById(R.id.zhifufangListView);
		peisongTimeListView = (MyListView) findViewById(R.id.peisongTimeListView);
		//无需发票
		llNoNeedfapiaoBtn = (LinearLayout) findViewById(R.id.ll_noNeedBtn);
		//需要发票
		llNeedfapiaoBtn = (LinearLayout) findViewById(R.id.ll_needBtn);
		//发票抬头
		llFapiaoEdit = (LinearLayout) findViewById(R.id.ll_fapiao_edit);
		//无需发票Btn
		noNeedfapiaoBtn = (Button) findViewById(R.id.noNeedBtn);
		needfapiaoBtn = (Button) findViewById(R.id.needBtn);
		//发票抬头
		fapiaoEdit = (EditText) findViewById(R.id.fapiaoEdit);
		
		noNeedfapiaoBtn.setOnClickListener(this);
		needfapiaoBtn.setOnClickListener(this);
		// Starts on the no-invoice choice, matching faPiaoInt's initial 3.
		noNeedfapiaoBtn.setBackgroundResource(R.drawable.radio_btn_h);
		noNeedfapiaoBtn.setSelected(true);

		cardNumberEdit = (TextView) findViewById(R.id.cardNumberEdit);
		yanZhenMaEdit = (TextView) findViewById(R.id.yanZhenMaEdit);
		daijinquanBtn = (TextView) findViewById(R.id.tv_daijinquanBtn);
		daijinquanBtn.setOnClickListener(this);
		
		duihuanEdit = (EditText) findViewById(R.id.duihuanEdit);
		duihuanBtn = (TextView) findViewById(R.id.duihuanBtn);
		duihuanBtn.setOnClickListener(this);
		calcuText = (TextView) findViewById(R.id.calcuText);
		beizhuEdit = (EditText) findViewById(R.id.beizhuEdit);
		orderListView = (MyListView) findViewById(R.id.orderListView);
		zongjiText = (TextView) findViewById(R.id.zongjiText);
		jifenText = (TextView) findViewById(R.id.jifenText);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(this);
		// Fills the cart list and the initial total text from Constant.backPrice before any
		// request returns.
		initOrderListView();
		// Given the handler; code 6 is where the point balance is applied.
		Util.getGetMemberCoin(context, handler);
		//积分满足条件
		duihuanEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An entry above allGrobleCoin shows a dialog and clears the field; the clear
				// fires this watcher again with empty text, which passes the check.
				String text = duihuanEdit.getText().toString().trim();
				if(text!=null&&!"".equals(text)){
					int size = Integer.valueOf(text);
					if(size > allGrobleCoin){
						showDialogs("填写订单", "积分不足");
						duihuanEdit.setText("");
						return;
					}
				}
			}
		});
		//获取默认地址
		Util.getDefaultAddr(context, handler);
		// 配送时间链表
		SelectSendTime();
	}
	
	

	@Override
	public void onClick(View v) {
		// Single dispatcher for every view registered with this activity as its listener.
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.submitBtn:
			submitOrder();
			break;
		case R.id.shouhuoHideBtn:  //收获地址
			hideView(shouhuoLayout, shouhuoHideBtn);
			break;
		case R.id.shouhuoLayout:
			// The address picker's result code 20 is handled in onActivityResult.
			Intent intent = new Intent(context,AddressManagerActivity.class);
			intent.putExtra("orderAddr", "orderAddr");
			startActivityForResult(intent, 0);
			break;
		case R.id.peisongHideBtn:
			hideView(peisongLayout, peisongHideBtn);
			break;
		case R.id.zhifuHideBtn:
			hideView(zhifuLayout, zhifuHideBtn);
			break;
		case R.id.songhuoHideBtn:
			hideView(songhuoLayout, songhuoHideBtn);
			break;
		case R.id.fapiaoHideBtn:
			hideView(fapiaoLayout, fapiaoHideBtn);
			break;
		case R.id.noNeedBtn:
			// The two invoice buttons keep their selected state and background in step; faPiaoInt
			// follows through isNeedFapiao, and the title field is editable and visible only when
			// an invoice is wanted.
			needfapiaoBtn.setBackgroundResource(R.drawable.radio_btn_n);
			needfapiaoBtn.setSelected(false);
			noNeedfapiaoBtn.setBackgroundResource(R.drawable.radio_btn_h);
			noNeedfapiaoBtn.setSelected(true);
				isNeedFapiao(false);
				fapiaoEdit.setFocusable(false);
				fapiaoEdit.setFocusableInTouchMode(false);
				llFapiaoEdit.setVisibility(View.GONE);
			break;
		case R.id.needBtn:
			needfapiaoBtn.setBackgroundResource(R.drawable.radio_btn_h);
			needfapiaoBtn.setSelected(true);
			noNeedfapiaoBtn.setBackgroundResource(R.drawable.radio_btn_n);
			noNeedfapiaoBtn.setSelected(false);
				isNeedFapiao(true);
				fapiaoEdit.setFocusable(true);
				fapiaoEdit.setFocusableInTouchMode(true);
				// Choosing an invoice clears any earlier title.
				fapiaoEdit.setText("");
				llFapiaoEdit.setVisibility(View.VISIBLE);
			break;
		case R.id.daijinHideBtn:
			hideView(daijinLayout, daijinHideBtn);
			break;
		case R.id.yanzhengBtn:  //需要后台验证
			// The button label doubles as coupon state: the verify text means no coupon is
			// applied, any other label means a verified coupon can be cancelled.
			if("验证".equals(yanzhengBtn.getText().toString())){
				String cardnum = cardNumberEdit.getText().toString().trim();
				String yanzhenCard = yanZhenMaEdit.getText().toString().trim();
				if(cardnum !=null &&yanzhenCard!=null){
					if(!"".equals(cardnum.trim())&&!"".equals(yanzhenCard.trim())){
						// Sent only with both codes filled; handler code 7 shows the check result.
						Util.checkCouponIsUse(context, handler , cardnum,yanzhenCard);
					}
				}
			}else{
				cardNumberEdit.setText("");
				yanZhenMaEdit.setText("");
				// Order matters: the recompute below still subtracts couponMoney, so
				// cancelCouponMoney adds the same amount back. With goods at 100 and a 20 coupon
				// the total goes from 80 to 100 - 20 + 20 = 100, and couponMoney is zeroed only
				// afterwards.
				cancelCouponMoney = couponMoney;
				//优惠券优惠情况
				getJieSuanInfo(jifenPrice,0);
				couponMoney = 0; //已取消，之后的重算不再减去
				isCheckCompon = false;
				yanzhengBtn.setText("验证");
			}
			break;
		case R.id.tv_daijinquanBtn:
			
			if("验证".equals(yanzhengBtn.getText().toString())){
				// A coupon can be picked only while none is verified; the list answers with result
				// code 22.
				Intent intentYou = new Intent(this, MyCouponActivity.class);
				intentYou.putExtra("isClick", true);
				startActivityForResult(intentYou, 1);
			}else{
			// While a verified coupon is active, picking another is refused with a notice to
			// cancel first.
			final Dialog dialog = new Dialog(context, R.style.dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.dialog_delete_confirm, null);
			TextView tv_title = (TextView) view.findViewById(R.id.dialog_delete_tv_title);
			TextView tv_content = (TextView) view.findViewById(R.id.dialog_delete_tv_message);
			ImageView tv_delte = (ImageView) view.findViewById(R.id.dialog_delete_iv_delete);
			TextView tv_confirm = (TextView) view.findViewById(R.id.dialog_delete_tv_confirm);
			TextView tv_cancel = (TextView) view.findViewById(R.id.dialog_delete_tv_cancle);
			LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
			lp.setMargins(80, 0, 80, 0);
			tv_confirm.setLayoutParams(lp);
			tv_confirm.setWidth(420);
			tv_title.setText("优惠券");
			tv_cancel.setVisibility(View.GONE);
			tv_content.setText("请先取消当前优惠券...");
				tv_confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			tv_delte.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.setContentView(view);
			dialog.setTitle(null);
			dialog.show();
		}
			break;
		case R.id.jifenHideBtn:     //积分
			hideView(jifenLayout, jifenHideBtn);
			break;
		case R.id.duihuanBtn:
			// isDuihuan starts at 1, so taps alternate: an even count applies the points and an
			// odd count removes them. flagDuihuan records the state that submitOrder reads for
			// useCoin. With no points entered, a tap that would apply them does nothing.
			if(!flagDuihuan && "".equals(duihuanEdit.getText().toString().trim())){
				break;
			}
			isDuihuan ++ ;
			duihuanEdit.getText().toString();
			// Parsed as float because calcuPriceAndJiFen turns the points into a negative price
			// offset. Removing them needs no amount.
			float dot = flagDuihuan ? 0 : Float.valueOf(duihuanEdit.getText().toString());
			if(isDuihuan%2==0){
				duihuanBtn.setText("取消兑换");
				//已经点击
				calcuPriceAndJiFen(dot,true);
				flagDuihuan = true;
			}else{
				 flagDuihuan = false;
				duihuanBtn.setText("兑换");
				calcuPriceAndJiFen(dot,false);
			}
			break;
		case R.id.jiesuanHideBtn:
			hideView(jiesuanLayout, jiesuanHideBtn);
			break;
		case R.id.beizhuHideBtn: //备注
			hideView(beizhuLayout, beizhuHideBtn);
			break;
		case R.id.beizhuEdit:
			beizhuEdit.setFocusableInTouchMode(true);
			break;
		case R.id.qingdanHideBtn:
			hideView(qingdanLayout, qingdanHideBtn);
			break;
		}
	}
	
	/**
	 * 初始化列表
	 */
	public void initOrderListView(){
		// With an empty cart the list, total and points texts are left as laid out.
		if(Constant.backOrdListModel.size()> 0){
			alreadyAdapter = new OrderAlreadyAdapter(Constant.backOrdListModel,context);
			orderListView.setAdapter(alreadyAdapter);
			zongjiText.setText(Constant.backPrice+"元");
			jifenText.setText(Constant.sumIntegration+"分");
		}
	}
	
	/**
	 * 获取默认地址
	 */
	public void getDefaultAddress(){
		// Reads the address returned by the picker, not the default-address map that message 4
		// uses.
		if(!Constant.addressMap.isEmpty()){
			tempAddMap = Constant.addressMap;
			addressText.setText(Tools.formatString(Constant.addressMap.get("address")));
			nameText.setText(Tools.formatString(Constant.addressMap.get("consigneeNname")));
			teleText.setText(Tools.formatString(Constant.addressMap.get("mobile")));
			SelectSendMethod();
		}
	}
	

	
	/**
	 * 配送方式
	 */
	private void SelectSendMethod(){
		// Cleared first so a reload for a new address does not add to the old options.
		listDeliver.clear();
		HashMap<String,String> map = new HashMap<String,String>();
		// Region codes from the address decide which delivery methods the server returns.
		map.put("stateCode", Tools.formatString(tempAddMap.get("stateCode")));
		map.put("cityCode",  Tools.formatString(tempAddMap.get("cityCode")));
		map.put("countyCode", Tools.formatString(tempAddMap.get("countyCode")));
		ReqUtil.connect(map, "cart", "GetDeliveryList", 38, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				String s = status.getContentAsString();
				try {
					 JSONObject object = new JSONObject(s);
					 // Only a zero errorCode with at least one method changes the selection and
					 // continues the chain.
					 if(object.getInt("errorCode")==0){
						 String result = object.getString("DeliveryList");
						 JSONArray array = new JSONArray(result);
						 if(array.length()>0){
							 for (int i = 0; i < array.length(); i++) {
								 JSONObject temp = (JSONObject) array.get(i);
								 DeliveryModel model = new DeliveryModel();
								 model.setDeliveryId(temp.getString("deliveryId"));
								 model.setDeliveryName(temp.getString("deliveryName"));
								 model.setDeliveryFeeType(temp.getString("deliveryFeeType"));
								 model.setDeliveryFee(temp.getString("deliveryFee"));
								 model.setDeliveryInitialFee(temp.getString("deliveryInitialFee"));
								 model.setDeliveryUpWeight(temp.getString("deliveryUpWeight"));
								 model.setDeliveryInitialWeight(temp.getString("deliveryInitialWeight"));
								 model.setDeliveryCod(temp.getString("deliveryCod"));
								 listDeliver.add(model);
					    	}
							 // The first method becomes the default selection; its freight is
							 // applied and the payment list is loaded with its deliveryCod value.
							 deliverModel = listDeliver.get(0);
							 deliveryId = listDeliver.get(0).getDeliveryId();
							 deliverycode = listDeliver.get(0).getDeliveryCod();
							 listDeliver.get(0).setSelect(true);
							 devliverAdapter = new DeveliverAdapter(listDeliver, context, handler);
							 peisongListView.setAdapter(devliverAdapter);
							 getYunFei(listDeliver.get(0));
							 initDivilerPay();
						 }
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	//支付方式
	private void initDivilerPay(){
		listDeliverPay.clear();
		HashMap<String,String> map = new HashMap<String,String>();
		   // A missing or empty deliveryCod is sent as "0".
		   if(deliverycode!=null&&!deliverycode.equals("")){
	        	map.put("deliveryCod", deliverycode);
	        }else{
	        	map.put("deliveryCod","0");
	        }
		ReqUtil.connect(map, "cart", "GetPayList", 40, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				String s = status.getContentAsString();
				try {
					 JSONObject object = new JSONObject(s);
					 if(object.getInt("errorCode")==0){
						 String result = object.getString("DeliveryList");
						 JSONArray array = new JSONArray(result);
						 if(array.length()>0){
							 for (int i = 0; i < array.length(); i++) {
								 JSONObject temp = (JSONObject) array.get(i);
								 DeliveryModel model = new DeliveryModel();
								 // Payment rows reuse DeliveryModel, storing payId and payName as
								 // its id and name.
								 model.setDeliveryId(temp.getString("payId"));
								 model.setDeliveryName(temp.getString("payName"));
								 listDeliverPay.add(model);
							 }
							 payName = listDeliverPay.get(0).getDeliveryName();
							 payId = listDeliverPay.get(0).getDeliveryId();
							 listDeliverPay.get(0).setSelect(true);  //将第一个设为默认选择
							 devliverPayAdapter = new DeveliverpayAdapter(listDeliverPay, context, handler);
							 zhifufangListView.setAdapter(devliverPayAdapter);
							//初始化优惠信息
							 Message msg = new Message();
							 msg.what = 8;
							 handler.sendMessage(msg);
						 }
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	

	/**
	 * 根据配送方式获取运费
	 * @param model
	 */
	private void getYunFei(DeliveryModel model) {
			 yunFei = 0;
			 // Any fee type other than "0" leaves freight at 0; for type "0" the flat deliveryFee
			 // is used, so "8" gives 8.
			 if("0".equals(model.getDeliveryFeeType())){
				 yunFei =  Float.valueOf(model.getDeliveryFee());
			 }
						resSum=0;
			            // Recomputes with the points already redeemed, so changing delivery keeps
			            // the points deduction.
			            getJieSuanInfo(jifenPrice,0);  //优惠券运费优惠
	}
	
	/**
	 * 配送时间
	 */
	private void SelectSendTime(){
		// The first time slot becomes the default selection.
		listDeliverTime.clear();
		HashMap<String,String> map = new HashMap<String,String>();
		ReqUtil.connect(map, "cart", "GetDeliveryTime", 39, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				String s = status.getContentAsString();
				try {
					 String result = new JSONObject(s).getString("DeliveryTimeList");
					 JSONArray array = new JSONArray(result);
					 if(array.length()>0){
						 for (int i = 0; i < array.length(); i++) {
							 JSONObject temp = (JSONObject) array.get(i);
							 DeliveryModel model = new DeliveryModel();
							 model.setDeliveryId(temp.getString("deliveryTimeID"));
							 model.setDeliveryName(temp.getString("deliveryTimeName"));
							 listDeliverTime.add(model);
				    	}
						 deliveryTimeId = listDeliverTime.get(0).getDeliveryId();
						 listDeliverTime.get(0).setSelect(true);
						 devliverTimeAdapter = new DevTimeAdapter(listDeliverTime, context, handler);
						 peisongTimeListView.setAdapter(devliverTimeAdapter);
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	/**
	 * 隐藏和显示
	 * @param v 要隐藏和显示的View
	 * @param vbtn 箭头
	 */
	private void hideView(View v ,View vbtn){
		// Expanded sections get the up arrow and collapsed sections the down arrow.
		if(v.getVisibility()==View.GONE){
			 v.setVisibility(View.VISIBLE);
			 vbtn.setBackgroundResource(R.drawable.write_order_icon_top);
		}else{
			 v.setVisibility(View.GONE);
			 vbtn.setBackgroundResource(R.drawable.write_order_icon_down);
		}
	}
	
	/**
	 * 选中列表中的一项并刷新
	 * @param index 选中的位置
	 */
	private void refushAdapter(int index, List<DeliveryModel> list,BaseAdapter adapter){
		 // Exactly one row stays selected; the adapter type then decides which ids change and what
		 // is reloaded.
		 list.get(index).setSelect(true);
		 for (int i = 0; i < list.size(); i++) {
			if(i!=index){
				list.get(i).setSelect(false);
			}
		 }
		 if(adapter instanceof DeveliverAdapter){
			 // A new delivery method clears and reloads payment methods, which in turn reloads
			 // discounts; freight is recomputed at once with the current discount list and again
			 // when the new discounts arrive.
			 listDeliverPay.clear();
			 deliveryId= list.get(index).getDeliveryId();
			 deliverycode = list.get(index).getDeliveryCod();
			 initDivilerPay();
			 getYunFei(list.get(index)); //调取价格
			 adapter.notifyDataSetChanged();
			 // Set after getYunFei; message 9 reads it when the discount reply comes back.
			 deliverModel = list.get(index);
		 }else if(adapter instanceof DeveliverpayAdapter){
			 payId=list.get(index).getDeliveryId();
			 payName = list.get(index).getDeliveryName();
			 // Payment id "2" opens the bank account dialog.
			 alertDialogMethod(payId);
			 adapter.notifyDataSetChanged();
			 //刷新时还原
			 resSum = 0;
			 getYouhuiInfo(); //优惠随支付方式而变，重新获取
		 }else if(adapter instanceof DevTimeAdapter){
			 // The delivery time only changes the id sent with the order; totals are untouched.
			 deliveryTimeId = list.get(index).getDeliveryId();
			 adapter.notifyDataSetChanged();
		 }  
	}
	
	
	
	private String resultStr; //返回信息
	/**
	 * 提交成功后弹出框
	 */
	private void alertSuccessSubmit(){
		 // Shows resultStr from the submit reply; a reply containing the success word also shows
		 // order id, total and payment name.
		 LayoutInflater inflater = LayoutInflater.from(context);
		 final View alertView = inflater.inflate(R.layout.alert_suborder_success_dialog, null);
		 final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 final AlertDialog  alert = builder.create();
		 alert.setView(alertView,0,0,0,0);
		 alert.setCanceledOnTouchOutside(false);
		 alert.show();
		 
		 LinearLayout dindanhaoLayout = (LinearLayout) alertView.findViewById(R.id.dindanhaoLayout);
		 LinearLayout jineLayout = (LinearLayout) alertView.findViewById(R.id.jineLayout);
		 LinearLayout zhifuyout = (LinearLayout) alertView.findViewById(R.id.zhifuyout);
		 TextView titleMsg = (TextView) alertView.findViewById(R.id.titleMsg);
		 TextView ordedrIdText = (TextView) alertView.findViewById(R.id.ordedrIdText);
		 TextView orderMoneyText = (TextView) alertView.findViewById(R.id.orderMoneyText);
		 TextView orderPayText = (TextView) alertView.findViewById(R.id.orderPayText);
		 Button alertSubmitBtn = (Button) alertView.findViewById(R.id.alertSubmitBtn);
		 
		 titleMsg.setText(resultStr+"");
		 
		if(resultStr.contains("成功")){
			dindanhaoLayout.setVisibility(View.VISIBLE);
			jineLayout.setVisibility(View.VISIBLE);
			zhifuyout.setVisibility(View.VISIBLE);
			ordedrIdText.setText(orderId+"");
			orderMoneyText.setText("￥"+Util.getFloatDotStr(String.valueOf(resSum)));
			orderPayText.setText(payName+"");
			// No online-pay button for cash on delivery or bank transfer.
			if("货到付款".equals(payName.trim())||"银行转账".equals(payName.trim())){
				alertSubmitBtn.setVisibility(View.GONE);
			}else{
				alertSubmitBtn.setVisibility(View.VISIBLE);
			}
		}else{
			dindanhaoLayout.setVisibility(View.GONE);
			jineLayout.setVisibility(View.GONE);
			zhifuyout.setVisibility(View.GONE);
			alertSubmitBtn.setVisibility(View.GONE);
		}
		 
		 alertSubmitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert.dismiss();
				// Hands the order to the payment screen through Constant.payModel, priced with the
				// same resSum that was sent as orderTotalMoney.
				Intent intent = new Intent(context,ExternalPartner.class);
				PayModel payModel= new PayModel();
				payModel.setPrice(Util.getFloatDotStr(String.valueOf(resSum)));
				payModel.setSubject("android:"+orderId);
				payModel.setBody("android:"+orderId);
				payModel.setOrderNumber(orderId);
			    Constant.payModel = payModel;
			    context.startActivity(intent);
			    finish();
			}
		});
		 
		 ImageView closeBtn = (ImageView) alertView.findViewById(R.id.closeBtn);
		 closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				// Closing after success opens the order list; after a failure the form stays open
				// for another try.
				if(resultStr.contains("成功")){
					finish();
					Intent intent = new Intent();  
					intent.setClass(context,MyOrderActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	
	/**
	 * 款到发货 提示
	 */
	private void alertDialogMethod(String payIds){
		// The bank details load after the dialog is shown and come from the first element of the
		// returned array; an empty array leaves the fields blank.
		if(payIds!=null&&!"".equals(payIds)){
			if("2".equals(payIds)){
				LayoutInflater inflater = LayoutInflater.from(context);
				 View alertView = inflater.inflate(R.layout.alert_bank_account_dialog, null);
				 AlertDialog.Builder builder = new AlertDialog.Builder(context);
				 final AlertDialog  alert = builder.create();
				 alert.setView(alertView,0,0,0,0);
				 alert.setCanceledOnTouchOutside(false);
				 alert.show();
				 final TextView kaihuyinhangText = (TextView) alertView.findViewById(R.id.kaihuyinhangText);
				 final TextView zhanghaoText = (TextView) alertView.findViewById(R.id.zhanghaoText);
				 final TextView humingText = (TextView) alertView.findViewById(R.id.humingText);
				 final TextView kaihuhangText = (TextView) alertView.findViewById(R.id.kaihuhangText);
				 Button ancelBtn = (Button) alertView.findViewById(R.id.ancelBtn);
				 
				 ancelBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
			  
				 ReqUtil.lxconnect(null, "cart", "zhuanzhangyinhang", 67, context, new AjaxCallBack() {
					@Override
					public void callBack(ResponseEntity arg0) {
						String s = arg0.getContentAsString();
						try {
							JSONArray arr = new JSONArray(s);
							if(arr.length()>0){
								JSONObject object = (JSONObject) arr.get(0);
								kaihuyinhangText.setText(object.getString("kaihuyinhang"));
								zhanghaoText.setText(object.getString("zhanghao"));
								humingText.setText(object.getString("huming"));
								kaihuhangText.setText(object.getString("kaihuhang"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public boolean stop() {
						return false;
					}
			    });
			}
		}
	 }
	
	/**
	 * 优惠信息
	 */
	private void getYouhuiInfo(){
		// Discounts depend on member, state, delivery method and payment method, so this reruns
		// whenever either selection changes.
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("memberId", HuatuoApplication.getInstance().getUserInfo().getMemberId());
	    map.put("stateCode", Tools.formatString(tempAddMap.get("stateCode")));
	    map.put("deliveryId", deliveryId);
	    map.put("payId", payId);
		ReqUtil.connect(map, "cart", "GetFavor", 41, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				String s = status.getContentAsString();
				HashMap<String, Object> result = JsonUtil.parseJsonFinal(s);
				// errorCode is compared as the string "0"; on success the list replaces youHuiData
				// and message 9 recomputes the total, otherwise a toast appears and the old list
				// stays.
				if(result.containsKey("errorCode")&&"0".equals(result.get("errorCode"))){
					youHuiData = (ArrayList<HashMap<String, Object>>) result.get("FavorList");
						Message msg = new Message();
						msg.what = 9;
						handler.sendMessage(msg);
					}else{
						Toast.makeText(context, "没有数据...", Toast.LENGTH_SHORT).show();
					}
				}
		}));
	}
	
	/**
	 * 优惠券 运费和价格优惠情况
	 */
	private  void  getJieSuanInfo(float price, int jifen){
		String yunFeiYouHui = "0";
		String jiageYouHui = "";
		float sumPrice = 0;
		// Freight-discount rows set the freight discount, the last one winning; every other row is
		// added to sumPrice and listed in the breakdown text.
		for (int i = 0; i < youHuiData.size(); i++) {
			String type = Tools.formatString(youHuiData.get(i).get("type"));
			if("运费优惠".equals(type)){
				yunFeiYouHui = Tools.formatString(youHuiData.get(i).get("favorFee"));
			}else{
				jiageYouHui +=" - "+Tools.formatString(youHuiData.get(i).get("type"))+" : "+ Util.getFloatDotStr(Tools.formatString(youHuiData.get(i).get("favorFee")))+"元";
				sumPrice +=  Float.valueOf(Tools.formatString(youHuiData.get(i).get("favorFee")));
			}
		}
		
		// price is the negative points offset in points, hence the division by 100. Example: goods
		// 100, freight 10, freight discount 10, 500 points (price -500), other discounts 3, coupon
		// 20 gives 100 + 10 - 10 - 5 - 3 - 20 = 72.
		float mResum = Constant.backPrice+yunFei-Float.valueOf(Tools.formatString(yunFeiYouHui))+(price/100) - sumPrice -couponMoney +cancelCouponMoney;
		// Math.round returns an int that is cast to float before dividing, so 72.456 becomes
		// 7245.6, rounds to 7246, and gives 72.46.
		resSum = (float) Math.round(mResum*100)/100;
		// The points offset is negative, so its sign is stripped for the breakdown text.
		String jf = Util.getFloatDotStr((price/100)+"");
		if(jf.contains("-")){
			jf = jf.substring(1);
		}
		String resInfo = "商品金额：￥"+Util.getFloatDotStr(Constant.backPrice+"")+"元 + 运费：￥"+Util.getFloatDotStr(Tools.formatString(yunFei))+
		                  "元 - 运费优惠："+Util.getFloatDotStr(yunFeiYouHui)+"元 - 积分折合人民币：￥"+jf+"元"+jiageYouHui+" - 优惠券优惠 : "+Util.getFloatDotStr(Tools.formatString(couponMoney))+"元";
		calcuText.setText(resInfo);
		zongjiText.setText((resSum+(float)0.0)+"元");
		// The add-back therefore applies to one recomputation only.
		cancelCouponMoney = 0; //初始化为0
	}
	
	/**
	 * 提交订单
	 */
	private void submitOrder(){
		 // Checks run in order: address, delivery method, loaded payment list, loaded time list;
		 // the first failure shows a toast and nothing is sent.
		 if(tempAddMap.isEmpty()){
			 Toast.makeText(context, "请选择收货人地址", Toast.LENGTH_SHORT).show();
		 }else if("".equals(deliveryId)||deliveryId==null){
			 Toast.makeText(context, "请选择配送方式", Toast.LENGTH_SHORT).show();
		 }else if(listDeliverPay.size()==0){
			    Toast.makeText(context, "请选择支付方式", Toast.LENGTH_SHORT).show();
		 }else if(listDeliverTime.size()==0){
			    Toast.makeText(context, "请选择配送时间", Toast.LENGTH_SHORT).show();
		 }else{
			 String beizhuStr = beizhuEdit.getText().toString().trim(); //买家留言
			 String zongjifenStr; //使用积分
				// Points are sent only while applied; otherwise useCoin is "0".
				if(flagDuihuan){
					 zongjifenStr = duihuanEdit.getText().toString().trim();
				}else{ 
					 zongjifenStr = "0";
				}
			//发票
			if( faPiaoInt == 0){
				fapiaoStr = fapiaoEdit.getText().toString().trim();
				if("".equals(fapiaoStr)){
					showDialogs("填写订单", "请填写发票台头信息...");
					return ;
				}
				try {
					fapiaoStr = URLEncoder.encode(fapiaoStr, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			 if(beizhuStr==null||"".equals(beizhuStr)){
				 beizhuStr = "";
			 }
			 if(zongjifenStr==null||"".equals(zongjifenStr)){
				 zongjifenStr = "0";
			 }
			 HashMap<String,String> map = new HashMap<String,String>();
			 map.put("memberId", HuatuoApplication.getInstance().getUserInfo().getMemberId());
			 map.put("password", HuatuoApplication.getInstance().getUserInfo().getPwd());
			 map.put("addressId", Tools.formatString(tempAddMap.get("addressId")));
			 map.put("deliveryId", deliveryId);
			 map.put("deliveryTimeId", deliveryTimeId);
			 map.put("payId", payId);
			 map.put("ticketType", faPiaoInt+"");
			 
		try {
			 map.put("ticketTitle", fapiaoStr);
			 // The buyer's note is URL-encoded like the invoice title.
			 map.put("note", URLEncoder.encode(beizhuStr,"utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
			 map.put("source", "android");
			 map.put("useCoin",zongjifenStr);
			 String cardnum = cardNumberEdit.getText().toString().trim();
			 String yanzhenCard = yanZhenMaEdit.getText().toString().trim();
			 // Coupon codes go with the order only after a successful check; text in the fields
			 // that was never verified is sent as empty codes.
			 if(cardnum !=null && !"".equals(cardnum.trim())&& yanzhenCard!=null && !"".equals(yanzhenCard.trim())&& isCheckCompon){
				 map.put("couponCode", cardnum);
				 map.put("couponVerifycode", yanzhenCard);
			 }else{
				 map.put("couponCode", "");  //没有使用或者没点验证后台不做验证
				 map.put("couponVerifycode", ""); //没有使用或者没点验证后台不做验证
			 }
			 // The total computed on this screen is sent as orderTotalMoney.
			 map.put("orderTotalMoney", Util.getFloatDotStr(String.valueOf(resSum)));
			 ReqUtil.connect(map, "cart", "SubmitOrder", 43, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
				@Override
				public void get(ResponseEntity status) {
					String s = status.getContentAsString();
					try {
						JSONObject json = new JSONObject(s);
						json.getString("errorCode");
						// Both outcomes show the reply through message 5; only success stores the
						// order id and resets the newOrderStatus preference to 0.
						if(json.getInt("errorCode")==0){
							resultStr = json.getString("errorMessage");
							orderId = json.getString("orderid");
							Message msg = new Message();
							msg.what = 5;
							handler.sendMessage(msg);
							//提交成功后，将新订单提示状态置为0
							SharedPreferences settings = context.getSharedPreferences("huatuo", Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = settings.edit();
							edit.putInt("newOrderStatus", 0);
							edit.commit();
						}else{
							resultStr = json.getString("errorMessage");
							Message msg = new Message();
							msg.what = 5;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}));
		 }
	}
	
	
	@Override
    protected void onResume() {
        super.onResume();
	}
	
	/**
	 * ticketType codes: 0 with an invoice, 3 without.
	 */
	private void isNeedFapiao(boolean b){
		if(b){
			faPiaoInt =  0;  
		}else{
			faPiaoInt = 3;
		}
	}
	
	/**
	 * 页面数据还原
	 * @param dot 兑换的积分
	 * @param pls true 兑换 
	 */
	private void calcuPriceAndJiFen(float dot,boolean pls){
		// Applying turns the points into a negative offset, so 500 points give -500 and
		// getJieSuanInfo takes 5 yuan off. Removing stores 0, so later recomputations stop
		// deducting.
		float sum = 0;
		int jifeSum = 0;
		if(pls){
			sum=-dot;
			jifeSum=-(int)dot;   //没有使用
		}
		jifenPrice = sum; //之后的重算沿用兑换的积分
		resSum = 0; //初始化为0
		getJieSuanInfo(sum,jifeSum);
	}
	
	/**
	 * 获取重量
	 */
	public int getWeight(){
		// Sums prodWeight over the cart lines as integers; an empty cart gives 0.
		int weights = 0;
		if(Constant.backOrdListModel.size()>0){
			for (int i = 0; i < Constant.backOrdListModel.size(); i++) {
				weights += Integer.valueOf(Constant.backOrdListModel.get(i).getProdWeight());
			}
			return weights;
		}
		return weights;
	}
	/**
	 * 根据不同地址不同收费
	 * @param weight          重量
	 * @param initialweigh    初重
	 * @param initialfree     初费
	 * @param upweight        续重
	 * @param upfree          续费
	 * @return
	 */
	public float getDecimals(float weight, float initialweigh, float initialfree, float upweight, float upfree ){
		// Zero weight costs nothing, and up to the initial weight costs the initial fee. Above it,
		// upnum is (weight - initial) / step, plus 1 when that division leaves a remainder: weight
		// 5, initial 1, step 2 gives 4 / 2 = 2, so the fee is the initial fee plus 2 times the
		// step fee.
		float delivery_fee;
		float	weightnum = weight;
		if(weightnum == (float) 0){
			return 0;
		}else if(weightnum > (float) 0 && weightnum <= initialweigh){
			return initialfree;
		}else {
			float upnum=0;
			if(( weightnum - initialweigh ) % upweight == 0){
				upnum = ( weightnum - initialweigh ) / upweight ;
			}else {
				upnum = ( weightnum - initialweigh ) / upweight + 1;
			}
			delivery_fee = initialfree + upfree * upnum;
			return delivery_fee;
		}
	}
	//销毁，为了清除优惠券信息
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the picked coupon and picked address held in Constant so the next order screen
		// starts without them.
		Constant.cardModel = null;
		Constant.addressMap = null;
	}
	
	/**
	 * 弹出提示对话框
	 */
	public void showDialogs(String title,String content) {
		// The confirm button, cancel button and close icon all just dismiss the dialog.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_delete_confirm, null);
		TextView tv_title = (TextView) view.findViewById(R.id.dialog_delete_tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.dialog_delete_tv_message);
		ImageView tv_delte = (ImageView) view.findViewById(R.id.dialog_delete_iv_delete);
		TextView tv_confirm = (TextView) view.findViewById(R.id.dialog_delete_tv_confirm);
		TextView tv_cancel = (TextView) view.findViewById(R.id.dialog_delete_tv_cancle);
		tv_title.setText(title);
		tv_content.setText(content);
		tv_delte.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.setTitle(null);
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 20 comes back from the address picker, also when the user backs out. When an
		// address is chosen, lists tied to the old address are cleared and the delivery chain
		// reloads for it.
		if( 20 == resultCode){
			if(data.getExtras().getString("addr").equals("addr") && Constant.addressMap != null && !Constant.addressMap.isEmpty()){
				listDeliver.clear();
				listDeliverPay.clear();
				getDefaultAddress();
			}
		}
		
		// Result 22 comes from the coupon list. The codes currently in the fields are saved first
		// so a rejected check can restore them; the picked coupon's codes are then filled in but
		// not yet verified.
		if(22 == resultCode){
			if(data.getExtras().getString("coup").equals("coup")){
				if(Constant.cardModel!=null){
					couponCode = cardNumberEdit.getText().toString(); //为了防止我的优惠券在修改后出现不一致，每次更新为最新的
					couponVerifycode = yanZhenMaEdit.getText().toString();
					cardNumberEdit.setText(Constant.cardModel.getCouponCode());
					yanZhenMaEdit.setText(Constant.cardModel.getCouponVerifycode());
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
