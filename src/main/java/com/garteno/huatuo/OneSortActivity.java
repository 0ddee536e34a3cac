/*
 * Shows one level of a product category tree fetched from the server and lets the user drill down
 * from it. The "code" extra picks the source: 2 uses the "GetNessCatelist" call and fills
 * listSecondTitle, and any other value uses "catelist" and fills tempList. When a row is tapped,
 * the same call is repeated for that row's id to see whether it has children. Rows with children
 * open SecondSortActivity one level down with the same code. Leaf rows open ProductListActivity,
 * and both paths first set the shared static title Constant.titleSlidMenu.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garteno.huatuo.adapter.SortMedicAdapter;
import com.garteno.huatuo.model.SortModel;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.ReqUtil;
import com.common.internet.ResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneSortActivity extends Activity{
	private Context context;
	private ListView sortOnelistView;
	private TextView pillTitleText;
	private Button oneBackBtn;
	
	private Bundle budle;
	/**
	 * Stays -1 until read from the extras; 1 and 2 also decide which list the row clicks index
	 * into.
	 */
	private int code=-1;
	private String parentId="";
	private String pillOneName="";
	
	private SortMedicAdapter oneAdapter;
	
	int onePostion=0;
	/**
	 * Rows from "catelist", in adapter order, so a clicked position maps straight to its model
	 * here.
	 */
	private List<SortModel> tempList=new ArrayList<SortModel>();
	/**
	 * Rows from "GetNessCatelist", filled only when code is 2.
	 */
	private List<SortModel> listSecondTitle=new ArrayList<SortModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sortmedic);
		context=this;
		budle= this.getIntent().getExtras();
		// With no extras the views are never looked up and no request is sent, so the layout stays
		// empty.
		if(budle!=null){
			tempList.clear();
			listSecondTitle.clear();
			
			code = budle.getInt("code");
			if (code == 1) {
				parentId = budle.getString("parentId");
				pillOneName = budle.getString("pillOneName");
				// initOnedView has to run before the load, because the load callback calls
				// setAdapter on sortOnelistView, which is only assigned there.
				initOnedView(budle.getString("pillOneName"));
				initClassfiyData(budle.getString("parentId"));
			} else if (code == 2) {
				parentId = budle.getString("parentId");
				pillOneName = budle.getString("pillOneName");
				initOnedView(budle.getString("pillOneName"));
				initOrderData(budle.getString("parentId"));
			} else {
				parentId = budle.getString("parentId");
				pillOneName = budle.getString("pillOneName");
				initOnedView(budle.getString("pillOneName"));
				initClassfiyData(budle.getString("parentId"));
			}
		}
	}
	
	
	/**
	 * Binds the title, the back button (which just finishes) and the row click. The row click
	 * reads the code field, so code must already be set.
	 */
	private void initOnedView(String name){
		sortOnelistView=(ListView) findViewById(R.id.sortOnelistView);
		oneBackBtn=(Button) findViewById(R.id.backBtn);
		pillTitleText=(TextView) findViewById(R.id.pillTitleText);
		
		pillTitleText.setText(name);
		oneBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//点击分类列表
		sortOnelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the clicked position, and it indexes whichever list the adapter was
				// built from; only codes 1 and 2 are handled here.
				if(code==1){
					classfiyData(tempList.get(arg2).getCateId(), arg2);
				}else if(code==2){
					orderData(listSecondTitle.get(arg2).getCateId(), arg2);
				}
			}
		});
	}
	
	
	
	//有子分类则进入下级分类，否则进入商品列表
		public void classfiyData(String id, final int postion){
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("cateParentId", id);
			ReqUtil.connect(map, "product", "catelist", 23, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
				@Override
				public void get(ResponseEntity status) {
					String s = status.getContentAsString();
					try {
						JSONObject object = new JSONObject(s);
						// A nonzero errorCode does nothing at all, and a malformed body is only
						// logged, so the tap has no visible effect in either case.
						if(object.getInt("errorCode")==0){//获取数据成功
							String result = object.getString("cateList");// 具体数据  
							JSONArray array = new JSONArray(result);
							// For example, tapping the row at position 3 when the reply has two
							// children opens SecondSortActivity with that row's cateId as parentId
							// and code 1, so the next screen repeats this lookup one level down.
							if(array.length()>0){
								Intent intent = new Intent(context, SecondSortActivity.class);
								intent.putExtra("parentId", tempList.get(postion).getCateId());
								intent.putExtra("pillOneName", tempList.get(postion).getCateName());
								intent.putExtra("code", 1);
								startActivity(intent);
							}else{
								Intent intent = new Intent(context, ProductListActivity.class);
								intent.putExtra("cateId", tempList.get(postion).getCateId());
								// The static title is set before the product list starts, so that
								// screen can find it already in place.
								Constant.titleSlidMenu=tempList.get(postion).getCateName();
								startActivity(intent);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}));
		}
		
		
		//有子分类则进入下级分类，否则按名称搜索商品
		public void orderData(String id, final int postion){
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("cateParentId", id);
			ReqUtil.connect(map, "product", "GetNessCatelist", 24, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
				@Override
				public void get(ResponseEntity status) {
					String s = status.getContentAsString();
					try {
						JSONObject object = new JSONObject(s);
						if(object.getInt("errorCode")==0){//获取数据成功
							String result = object.getString("cateList");// 具体数据  
							JSONArray array = new JSONArray(result);
							if(array.length()>0){
								Intent intent = new Intent(context, SecondSortActivity.class);
								intent.putExtra("parentId", listSecondTitle.get(postion).getCateId());
								intent.putExtra("pillOneName", listSecondTitle.get(postion).getCateName());
								intent.putExtra("code", 2);
								startActivity(intent);
							}else{
								Intent intent = new Intent(context, ProductListActivity.class);
								intent.putExtra("keyword", listSecondTitle.get(postion).getCateName());
								Constant.titleSlidMenu=listSecondTitle.get(postion).getCateName();
								startActivity(intent);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}));
		}
		
		
		//分类数据
		private void initClassfiyData(String id){
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("cateParentId", id);
			ReqUtil.connect(map, "product", "catelist", 23, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
				@Override
				public void get(ResponseEntity status) {
					String s = status.getContentAsString();
					try {
						JSONObject object = new JSONObject(s);
						if(object.getInt("errorCode")==0){//获取数据成功
							String result = object.getString("cateList");// 具体数据  
							JSONArray array = new JSONArray(result);
							if(array.length()>0){
								for (int i = 0; i < array.length(); i++) {
									JSONObject temp = (JSONObject) array.get(i);
									SortModel sortMdle = new SortModel();
									sortMdle.setCateId(temp.getString("cateId"));//分类id
									sortMdle.setCateName(temp.getString("cateName"));// 分类名字
									sortMdle.setCateParentId(temp.getString("cateParentId"));//父分类id
									tempList.add(sortMdle);
								}
								oneAdapter=new SortMedicAdapter(tempList, context);
								sortOnelistView.setAdapter(oneAdapter);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}));
		}
		
	
		//GetNessCatelist 分类数据
		private void initOrderData(String id){
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("cateParentId", id);
			ReqUtil.connect(map, "product", "GetNessCatelist", 24, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
				@Override
				public void get(ResponseEntity status) {
					String s = status.getContentAsString();
					System.out.println(s);
					try {
						JSONObject object = new JSONObject(s);
						if(object.getInt("errorCode")==0){//获取数据成功
							String result = object.getString("cateList");// 具体数据  
							JSONArray array = new JSONArray(result);
							if(array.length()>0){
								for (int i = 0; i < array.length(); i++) {
									JSONObject temp = (JSONObject) array.get(i);
									SortModel sortMdle = new SortModel();
									sortMdle.setCateId(temp.getString("cateId"));//分类id
									sortMdle.setCateName(temp.getString("cateName"));// 分类名字
									sortMdle.setCateParentId(temp.getString("cateParentId"));//父分类id
									listSecondTitle.add(sortMdle);
								}
								oneAdapter=new SortMedicAdapter(listSecondTitle, context);
								sortOnelistView.setAdapter(oneAdapter);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}));
		}

}
