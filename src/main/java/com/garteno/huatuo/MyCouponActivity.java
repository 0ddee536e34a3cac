/*
 * Lists the logged-in member's unused coupons from the server and, when opened for selection,
 * hands the tapped coupon back to the caller. initView wires the back button, adds the item-click
 * handler only when the launch extras have isClick set to true, and then starts the request. The
 * chosen coupon travels through static fields on Constant, and the activity finishes with result
 * code 22.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garteno.huatuo.adapter.CardAdapter;
import com.garteno.huatuo.model.CardModel;
import com.garteno.huatuo.model.UserInfo;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.ReqUtil.SuccessCallBack;
import com.common.internet.ResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCouponActivity extends Activity{
	private Button backBtn;
	private ListView vouchersList;
	private UserInfo userInfo;
	/**
	 * Filled by the response callback. Item clicks index into it, and those positions match the
	 * rows because the adapter is built from this same list.
	 */
	private List<CardModel> models;
	private CardAdapter adapter;
	private Context context;
	private TextView hint;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon);
		context = this;
		initView();
	}
	
	private void initView(){
		backBtn = (Button) findViewById(R.id.backBtn);
		vouchersList = (ListView) findViewById(R.id.lv_vouchers_list);
		hint=(TextView) findViewById(R.id.tv_hint);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		   Bundle bundle = this.getIntent().getExtras();
		   
		   // With no extras, or with isClick false, the list is view-only.
		   if(bundle != null && bundle.getBoolean("isClick")){
			   vouchersList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// Static fields on Constant carry the selection; the result intent only holds
					// the marker extra "coup".
					Constant.isClickCardItme=true;
					Constant.cardModel=models.get(arg2);
					Intent intent = new Intent();
					intent.putExtra("coup","coup");
					// Result code 22 tells the caller that a coupon was picked.
					setResult(22, intent);
					finish();
				}
        		   
                });
		   }
		getDateFromService();

	}
	private void getDateFromService(){
		// Needs a logged-in user, because memberId and password are read from it directly.
		userInfo = HuatuoApplication.getInstance().getUserInfo();
		models = new ArrayList<CardModel>();
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("memberId", userInfo.getMemberId());
	    map.put("password", userInfo.getPwd());
	    // Asks for one page of up to 1000 coupons, the first page, limited to those with isUsed 0.
	    map.put("pageSize", "1000");
	    map.put("pageNo","1");
	    map.put("isUsed","0");
		ReqUtil.connect(map,
				"member","GetCouponList", 12, context,
				ReqUtil.getCallBack(context, new SuccessCallBack() {
					
					@Override
					public void get(ResponseEntity status) {
						String result =  status.getContentAsString();
						try {
							JSONObject obj = new JSONObject(result);
							int errCode = obj.getInt("errorCode");
							if(errCode == 0){
								JSONArray  couponList = obj.getJSONArray("CouponList");
								// An empty list hides the ListView and shows the hint instead; a
								// non-zero errorCode changes neither view.
								if(couponList.length()>0){
									for(int i=0;i<couponList.length();i++){
									    JSONObject  object = couponList.getJSONObject(i);
									    CardModel model = new CardModel();
									    model.setCouponTitle(object.getString("title"));
									    model.setCouponCode(object.getString("couponCode"));
									    model.setCouponVerifycode(object.getString("couponVerifycode"));
									    model.setProdMoney(object.getString("prodMoney"));
									    model.setCouponMoney(object.getString("couponMoney"));
									    model.setStarttime(object.getString("starttime"));
									    model.setEndtime(object.getString("endtime"));
									    model.setIsUsed(object.getString("isUsed"));
										models.add(model);
									}
									   adapter = new CardAdapter(models,context);
										vouchersList.setAdapter(adapter);
										adapter.notifyDataSetChanged();
								}else{
									vouchersList.setVisibility(View.GONE);
									hint.setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {
							// A missing field in any coupon ends the loop before the adapter is
							// set, so no coupons are shown.
							e.printStackTrace();
						}
					}
		}));
	}
	


}
