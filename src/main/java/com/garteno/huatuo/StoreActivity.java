/*
 * Lists stores grouped by city in an ExpandableListView and offers a keyword search. initData
 * sends the keyword to the "shop" service's "ShopList2" action and parses the answer into one
 * AddrPrentModel per city, each holding that city's AddrModel entries. It appends these to
 * listParent and posts a message to handler, which binds a fresh AddrExpandAdapter and expands
 * every group. A search tap clears listParent first, so each answer replaces the previous list.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.garteno.huatuo.adapter.AddrExpandAdapter;
import com.garteno.huatuo.model.AddrModel;
import com.garteno.huatuo.model.AddrPrentModel;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.ReqUtil;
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
 *	门店地址列表
 * 
 */
public class StoreActivity extends Activity implements View.OnClickListener{
	private Context context;
	private Button backBtn;
	private ExpandableListView listView;
	private AddrExpandAdapter adapter;
	private ImageView searchBtn;
	private EditText searchEdit;
	
	private String keyword;
	private List<AddrPrentModel> listParent=new ArrayList<AddrPrentModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		context=this;
		initView();
	}
	
	
	private void initView(){
		backBtn=(Button)findViewById(R.id.backBtn);
		listView=(ExpandableListView)findViewById(R.id.listView);
		searchBtn=(ImageView)findViewById(R.id.searchBtn);
		searchEdit=(EditText)findViewById(R.id.searchEdit);
		listView.setGroupIndicator(null);//delete Indicator of Group.
		searchBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		initData();
	}
	
	
	private void initData(){
		HashMap<String,String> map=new HashMap<String, String>();
		// A null or empty keyword is sent as "", so the parameter is always present; a non-empty
		// one is URL-encoded as UTF-8, which every Java runtime supports.
		if(null==keyword||"".equals(keyword)){
			map.put("keyword", "");
		}else{
			try {
				map.put("keyword", URLEncoder.encode(keyword, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		ReqUtil.connect(map, "shop", "ShopList2", 71, context, ReqUtil.getCallBack(context,new ReqUtil.SuccessCallBack() {
			
			@Override
			public void get(ResponseEntity status) {
				String contentString=status.getContentAsString();
				try {
					// The body must be a JSON array of city groups; each group's "list" is read as
					// text and then parsed again as that city's array of stores.
					JSONArray arr=new JSONArray(contentString);//门店地址总数组
					if(arr.length()>0){
						for(int i=0;i<arr.length();i++){
							List<AddrModel> listAddr=new ArrayList<AddrModel>();
							AddrPrentModel parentModel=new AddrPrentModel();
							JSONObject prentObject=(JSONObject)arr.get(i);
							String cityPrent=prentObject.getString("city");
							String chileList=prentObject.getString("list");
							JSONArray arrayChild=new JSONArray(chileList);
							for(int j=0;j<arrayChild.length();j++){
								AddrModel model=new AddrModel();
								JSONObject child=(JSONObject) arrayChild.get(j);
								model.setAddrName(child.getString("name"));
								model.setAddMobile(child.getString("mobile"));
								model.setAddrStr(child.getString("address"));
								model.setTel(child.getString("tel"));
								model.setLongitude(child.getString("jingdu"));
								model.setLatitude(child.getString("weidu"));
								model.setState(child.getString("State"));
								model.setCity(child.getString("City"));
								model.setCounty(child.getString("County"));
								listAddr.add(model);
							}
							
							parentModel.setCity(cityPrent);
							parentModel.setListAddr(listAddr);
							listParent.add(parentModel);
						}
					}
					// Sent even when the array is empty, so a search with no hits still binds an
					// empty list; on a JSONException no message is sent and the view keeps its old
					// adapter.
					Message msg=new Message();
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}
	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there. It
	 * builds a new adapter on every answer rather than updating the old one, then expands groups 0
	 * to size-1.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter=new AddrExpandAdapter(context, listParent);
			listView.setAdapter(adapter);
			for(int i=0;i<listParent.size();i++){
				listView.expandGroup(i);
			}
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared static list held in Constant when this screen is destroyed.
		Constant.listAddr.clear();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn://后退按钮
			finish();
			break;
		case R.id.searchBtn://搜索店铺按钮
			// Cleared before the request because the callback only ever appends to listParent.
			listParent.clear();
			keyword=searchEdit.getText().toString().trim();
			initData();
			break;
		default:
			break;
		}
		
	}
}
