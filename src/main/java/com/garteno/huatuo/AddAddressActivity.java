/*
 * Collects a consignee's name, street address, zip code and mobile, plus a province, city and
 * county picked one level at a time, then sends them as a signed add or edit request. Picking a
 * level fetches that level's regions, keeps them in regionList and opens YearAc with the level as
 * request code. onActivityResult maps the returned position back through the same regionList. The
 * arrays code and regionText share the level index 0 to 2, and changing one level clears every
 * level below it.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.JsonUtil;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.Tools;
import com.common.internet.ResponseEntity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新增或修改收货地址。修改时由 AddressManagerAdapter 带来地址的各字段（含 addressId）。
 * 省、市、县用 YearAc 选择：取得该级地区列表（member/GetRegion，parentCode 为上一级的代码），
 * 把原始 JSON 以 "key"、级别以 "value"、当前位置以 "current_select" 交给 YearAc，
 * 它以 resultCode 1 返回选中的位置。保存经 member/AddAddress（与删除地址同一接口）。
 */
public class AddAddressActivity extends Activity implements View.OnClickListener {

	/** 各级地区列表中代码和名称的字段名（与 YearAc 读的相同） */
	private static final String[] LIST_KEY = { "StateList", "CityList", "CountyList" };
	/**
	 * Indexed by level: 0 province, 1 city, 2 county. The same index selects the request code sent
	 * to YearAc and the slot in code and regionText.
	 */
	private static final String[] CODE_KEY = { "stateCode", "cityCode", "countyCode" };
	private static final String[] NAME_KEY = { "stateName", "cityName", "countyName" };

	private Context context;
	private EditText nameEdit, addressEdit, zipcodeEdit, mobileEdit;
	/**
	 * One label per level, set from NAME_KEY of the chosen region and cleared when a higher level
	 * changes.
	 */
	private TextView[] regionText = new TextView[3];
	/** 选中的省、市、县代码 */
	private String[] code = { "", "", "" };
	/** 正在选择的那一级的地区列表 */
	private ArrayList<HashMap<String, Object>> regionList;
	/**
	 * Stays empty for a new address, which makes save send action "add". An id passed in by the
	 * address list switches it to "edit".
	 */
	private String addressId = "";
	/**
	 * The phone cannot be edited here; it is only carried from the extras into the save request.
	 */
	private String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		context = this;
		nameEdit = (EditText) findViewById(R.id.add_address_et_name);
		regionText[0] = (TextView) findViewById(R.id.add_address_et_province);
		regionText[1] = (TextView) findViewById(R.id.add_address_et_city);
		regionText[2] = (TextView) findViewById(R.id.add_address_et_county);
		addressEdit = (EditText) findViewById(R.id.add_address_et_address);
		zipcodeEdit = (EditText) findViewById(R.id.add_address_et_zipcode);
		mobileEdit = (EditText) findViewById(R.id.add_address_et_mobile);
		for (TextView t : regionText) {
			t.setOnClickListener(this);
		}
		findViewById(R.id.add_address_bt_save).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);

		// Extras are present only when editing. Every field and all three region codes and names
		// are then prefilled, so saving without touching the pickers keeps the old region.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			addressId = bundle.getString("addressId");
			phone = bundle.getString("phone");
			nameEdit.setText(bundle.getString("consigneeNname"));
			addressEdit.setText(bundle.getString("address"));
			zipcodeEdit.setText(bundle.getString("zipCode"));
			mobileEdit.setText(bundle.getString("mobile"));
			for (int i = 0; i < 3; i++) {
				code[i] = bundle.getString(CODE_KEY[i]);
				regionText[i].setText(bundle.getString(NAME_KEY[i]));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.add_address_et_province:
			loadRegion(0);
			break;
		case R.id.add_address_et_city:
			loadRegion(1);
			break;
		case R.id.add_address_et_county:
			loadRegion(2);
			break;
		case R.id.add_address_bt_save:
			save();
			break;
		}
	}

	/** 取得某一级的地区列表并打开 YearAc；市、县要先选上一级 */
	private void loadRegion(final int level) {
		// Example: tapping county (level 2) while code[1] is still "" shows the "choose the city
		// first" toast and sends no request.
		if (level > 0 && "".equals(code[level - 1])) {
			Toast.makeText(context, "请先选择" + (level == 1 ? "省份" : "城市"), Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Provinces are requested with parent code "0"; each lower level uses the code chosen one
		// level above it.
		map.put("parentCode", level == 0 ? "0" : code[level - 1]);
		ReqUtil.connect(map, "member", "GetRegion", 54, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				String json = status.getContentAsString();
				HashMap<String, Object> result = JsonUtil.parseJsonFinal(json);
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) result.get(LIST_KEY[level]);
				// errorCode is compared with the string "0". A failed request, a missing list key
				// and an empty list all end in the same toast and leave regionList unchanged.
				if (!"0".equals(result.get("errorCode")) || list == null || list.isEmpty()) {
					Toast.makeText(context, "没有地区数据...", Toast.LENGTH_SHORT).show();
					return;
				}
				// Stored so onActivityResult can map YearAc's returned position back to a region;
				// it is the same list YearAc reads from the json passed below.
				regionList = list;
				// Preselects the region whose code matches the current choice. If none matches,
				// position 0 is sent; if several match, the last one wins.
				int current = 0;
				for (int i = 0; i < list.size(); i++) {
					if (Tools.formatString(list.get(i).get(CODE_KEY[level])).equals(code[level])) {
						current = i;
					}
				}
				Intent intent = new Intent(context, YearAc.class);
				intent.putExtra("key", json);
				intent.putExtra("value", level);
				intent.putExtra("current_select", String.valueOf(current));
				// The level doubles as the request code, which onActivityResult uses to index
				// CODE_KEY, NAME_KEY, code and regionText.
				startActivityForResult(intent, level);
			}
		}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, for example backing out of YearAc, keeps the current choice.
		if (resultCode != YearAc.RESULT_REGION_SELECTED || data == null || regionList == null) {
			return;
		}
		// The position comes back as a string in the same extra it was sent in.
		int index = Integer.valueOf(data.getStringExtra("current_select"));
		// Rejects a position outside the list that was stored when YearAc was opened.
		if (index < 0 || index >= regionList.size()) {
			return;
		}
		HashMap<String, Object> region = regionList.get(index);
		String newCode = Tools.formatString(region.get(CODE_KEY[requestCode]));
		// Example: choosing a different province clears city and county (i = 1 and 2), but
		// choosing the same province again keeps them.
		if (!newCode.equals(code[requestCode])) {
			// 上一级改了，下级要重选
			for (int i = requestCode + 1; i < 3; i++) {
				code[i] = "";
				regionText[i].setText("");
			}
		}
		code[requestCode] = newCode;
		regionText[requestCode].setText(Tools.formatString(region.get(NAME_KEY[requestCode])));
	}

	private void save() {
		String name = nameEdit.getText().toString().trim();
		String address = addressEdit.getText().toString().trim();
		String mobile = mobileEdit.getText().toString().trim();
		// Zip code is optional. Only name, address and mobile are checked, and only after
		// trimming.
		if ("".equals(name) || "".equals(address) || "".equals(mobile)) {
			Toast.makeText(context, "请填写收货人、详细地址和手机", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(code[0]) || "".equals(code[1]) || "".equals(code[2])) {
			Toast.makeText(context, "请选择省份、城市和区县", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Credentials come from the member currently held by HuatuoApplication.
		map.put("memberId", HuatuoApplication.getInstance().getUserInfo().getMemberId());
		map.put("password", HuatuoApplication.getInstance().getUserInfo().getPwd());
		map.put("action", "".equals(addressId) ? "add" : "edit");
		map.put("addressId", addressId);
		// Both new and edited addresses are sent as non-default.
		map.put("isDefault", "0");
		map.put("stateCode", code[0]);
		map.put("cityCode", code[1]);
		map.put("countyCode", code[2]);
		map.put("zipCode", zipcodeEdit.getText().toString().trim());
		map.put("address", address);
		map.put("consigneeNname", name);
		map.put("phone", phone);
		map.put("mobile", mobile);
		// 与删除地址相同：先用原文计算签名，再对中文字段编码
		String cTime = "" + System.currentTimeMillis();
		// The random value is a single digit from 0 to 9. It and the millisecond time stamp are
		// passed to signMap separately and are put into the map only after signing.
		String randomNum = "" + (int) (10 * Math.random());
		String sign = ReqUtil.signMap(map, cTime, randomNum, "");
		// If encoding throws, any field not yet replaced keeps its plain text.
		try {
			map.put("address", URLEncoder.encode(address, "utf-8"));
			map.put("consigneeNname", URLEncoder.encode(name, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("timeStamp", cTime);
		map.put("randomValue", randomNum);
		map.put("sign", sign);
		ReqUtil.lxconnect(map, "member", "AddAddress", 53, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				HashMap<String, Object> result = JsonUtil.parseJsonFinal(status.getContentAsString());
				Toast.makeText(context, Tools.formatString(result.get("errorMessage")), Toast.LENGTH_SHORT).show();
				// The server's errorMessage is shown whatever the outcome; only errorCode "0"
				// closes the page.
				if ("0".equals(result.get("errorCode"))) {
					finish();
				}
			}
		}));
	}
}
