/*
 * Shows the signed-in member's saved addresses fetched from the server, deletes one after a
 * confirm dialog, and hands a chosen one back to the order page. The handler given to the adapter
 * receives row actions with the row index in arg1. what 1 opens the delete dialog and what 3
 * selects the row. Each way out (back button, hardware back, selection) sets result code 20 with
 * an "addr" extra and finishes. The list is fetched in onCreate and onRestart, and again after a
 * successful delete.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.huatuo.adapter.AddressManagerAdapter;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.JsonUtil;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.Tools;
import com.common.internet.ResponseEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

//我的地址
public class AddressManagerActivity extends Activity {

	private Context context;
	private TextView backBtn;
	private TextView addAddress;
	private AddressManagerAdapter adapter;
	private ListView listView;
	/**
	 * Rows keyed by the server's field names plus a local "isSelect" flag; the field is replaced
	 * by the server's list on each successful fetch.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private Dialog dialog;
	/**
	 * Message contract: arg1 is the row index; what 1 asks to delete that row, what 3 picks it;
	 * any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			
			// Declared final so the confirm listener below can capture it and pass it to
			// deleteAddress.
			final int position = msg.arg1;
			switch (msg.what) {
			case 1:

				// A new dialog is built for every delete request and kept in the field so each
				// button listener can cancel it.
				dialog = new Dialog(context, R.style.dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View view = LayoutInflater.from(context).inflate(
						R.layout.dialog_delete_confirm, null);
				ImageView tv_delte = (ImageView) view
						.findViewById(R.id.dialog_delete_iv_delete);
				TextView tv_confirm = (TextView) view
						.findViewById(R.id.dialog_delete_tv_confirm);
				TextView tv_cancel = (TextView) view
						.findViewById(R.id.dialog_delete_tv_cancle);
				tv_delte.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				// Only the confirm button reaches the server; the close icon and cancel just
				// dismiss the dialog.
				tv_confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						deleteAddress(position);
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
				break;
			case 3:// 刷新ListView，position标识item下标
				refushList(position);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Marks exactly one row selected and clears the rest, e.g. position 2 of 4 leaves row 2 true
	 * and rows 0, 1 and 3 false. The chosen row is published through Constant.addressMap before
	 * the screen closes.
	 */
	private void refushList(int position) {
		data.get(position).put("isSelect", true);
		Constant.addressMap = data.get(position);// 点击地址，返回传给订单页
		for (int i = 0; i < data.size(); i++) {
			if (i == position) {
				continue;
			}
			data.get(i).put("isSelect", false);
		}
		adapter.notifyDataSetChanged();
		Intent intent = new Intent();
		intent.putExtra("addr", "addr");
		// Same result code and extra as the back button and the hardware back key.
		setResult(20, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addrmanager);
		context = this;
		initView();
	}

	// 初始化数据
	private void initView() {
		backBtn = (TextView) findViewById(R.id.tv_back_btn);
		addAddress = (TextView) findViewById(R.id.tv_add_address_btn);
		listView = (ListView) findViewById(R.id.listView);

		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("addr", "addr");
				setResult(20, intent);
				finish();
			}
		});

		addAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddAddressActivity.class);
				startActivity(intent);
			}
		});
		// The adapter's last argument is true only when the caller passes an "orderAddr" extra
		// equal to "orderAddr", and false when there are no extras at all.
		if (getIntent().getExtras() != null) {
			String orderAddr = getIntent().getExtras().getString("orderAddr");
			if (orderAddr.equals("orderAddr")) {
				adapter = new AddressManagerAdapter(data, context, handler,
						true);
			}
		} else {
			adapter = new AddressManagerAdapter(data, context, handler, false);
		}
		listView.setAdapter(adapter);
		getDateFromService();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		// Refetches on return to this screen, so an address saved in AddAddressActivity appears in
		// the list.
		super.onRestart();

		getDateFromService();
	}

	// 获取网络请求的地址
	private void getDateFromService() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("memberId", HuatuoApplication.getInstance().getUserInfo()
				.getMemberId());
		map.put("password", HuatuoApplication.getInstance().getUserInfo()
				.getPwd());
		map.put("isDefault", "0");

		ReqUtil.connect(map, "member", "GetAddressList", 12, context, ReqUtil
				.getCallBack(context, new ReqUtil.SuccessCallBack() {

					@Override
					public void get(ResponseEntity status) {
						String resultString = status.getContentAsString();
						HashMap<String, Object> result = JsonUtil
								.parseJsonFinal(resultString);
						// A missing errorCode, or any value other than the string "0", shows a
						// no-data toast and leaves the current list as it was.
						if (!result.containsKey("errorCode")
								|| !"0".equals(result
										.get("errorCode"))) {
							Toast.makeText(context, "没有数据...", Toast.LENGTH_SHORT).show();
							return;
						}
						// Each returned row starts unselected; the new list replaces data and is
						// handed to the adapter through notifyDataSetChanged(data). A missing
						// AddressList leaves the screen unchanged.
						ArrayList<HashMap<String, Object>> addressList = (ArrayList<HashMap<String, Object>>) result
								.get("AddressList");
						if (addressList != null) {
							for (int i = 0; i < addressList.size(); i++) {
								HashMap<String, Object> hashMap = addressList.get(i);
								hashMap.put("isSelect", false);
							}
							data = addressList;
							adapter.notifyDataSetChanged(data);
						}
					}
				}));

	}

	// 删除地址
	private void deleteAddress(int position) {

		// The delete is sent as the AddAddress call with action "del", carrying the row's whole
		// address record read from its stored fields.
		HashMap<String, Object> hashMap = data.get(position);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("memberId", HuatuoApplication.getInstance().getUserInfo()
				.getMemberId());
		map.put("password", HuatuoApplication.getInstance().getUserInfo()
				.getPwd());
		map.put("action", "del");
		map.put("addressId", Tools.formatString(hashMap.get("addressId")));
		map.put("isDefault", "0");
		map.put("stateCode", Tools.formatString(hashMap.get("stateCode")));
		map.put("cityCode", Tools.formatString(hashMap.get("cityCode")));
		map.put("countyCode", Tools.formatString(hashMap.get("countyCode")));
		map.put("zipCode", Tools.formatString(hashMap.get("zipCode")));
		map.put("address", Tools.formatString(hashMap.get("address")));
		map.put("consigneeNname",
				Tools.formatString(hashMap.get("consigneeNname")));
		map.put("phone", Tools.formatString(hashMap.get("phone")));
		map.put("mobile", Tools.formatString(hashMap.get("mobile")));
		// 为了计算Sign
		String cTime = "" + System.currentTimeMillis();
		// (int)(10 * Math.random()) yields a single digit from 0 to 9.
		String randomNum = "" + (int) (10 * Math.random());
		// The sign is computed over the raw values, before address and consigneeNname are
		// URL-encoded below, so this order must stay: encoding first would change the signed text.
		String sign = ReqUtil.signMap(map, cTime, randomNum, "");
		// 获取参数完毕
		try {
			map.put("address", URLEncoder.encode(
					Tools.formatString(hashMap.get("address")), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			map.put("consigneeNname", URLEncoder.encode(
					Tools.formatString(hashMap.get("consigneeNname")), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The map was just filled, so this check always passes; timestamp, random value and sign
		// are added only after signing, so they are not part of the signed fields.
		if (map != null && map.size() > 0) {
			map.put("timeStamp", cTime);
			map.put("randomValue", randomNum);
			map.put("sign", sign);
		}
		// Uses lxconnect rather than connect, with request code 53.
		ReqUtil.lxconnect(map, "member", "AddAddress", 53, context, ReqUtil
				.getCallBack(context, new ReqUtil.SuccessCallBack() {

					@Override
					public void get(ResponseEntity status) {
						String resultString = status.getContentAsString();
						HashMap<String, Object> result = JsonUtil
								.parseJsonFinal(resultString);
						// On failure the server's errorMessage is shown and the list is not
						// refetched.
						if (!result.containsKey("errorCode")
								|| !"0".equals(result
										.get("errorCode"))) {
							Toast.makeText(context,
									Tools.formatString(result
											.get("errorMessage")),
									Toast.LENGTH_SHORT).show();
							return;
						}

						// After a successful delete the whole list is fetched again instead of
						// removing the row locally.
						getDateFromService();
					}
				}));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Handles only the key-down of back, returning true so the event is consumed after the
		// same result is set as the back button sets.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			Intent intent = new Intent();
			intent.putExtra("addr", "addr");
			setResult(20, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
