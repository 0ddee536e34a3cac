/*
 * Shows the child categories of the category the caller passes in, and opens the product list for
 * the tapped child. onCreate reads the code, parentId and pillOneName extras, binds the views
 * through initSecondView, then asks the server for children. Code 2 uses the GetNessCatelist
 * action and fills listSecondTitle; every other code uses catelist and fills tempList. The click
 * handler must read the same list the adapter was built from, so code and the two lists together
 * decide which row maps to which category. When the server returns no children, the page skips
 * itself by opening the product list directly and finishing.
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
import android.widget.Toast;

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

/**
 * 二级分类页面
 *
 */
public class SecondSortActivity extends Activity {
	//listview
	private ListView sortSecondListView;
	//返回按钮
	private Button secondBackBtn;
	/**
	 * Title bar text, set to the parent category name passed in.
	 */
	private TextView pillTitleSeconText;
	/**
	 * Replaced by a new adapter after each successful load; it wraps tempList or listSecondTitle
	 * depending on code.
	 */
	private SortMedicAdapter oneAdapter;
	private Context context;
	// 上页面传递过来的分类类型
	private int code = -1;
	// 上页面传递过来的二级分类的id
	private String parentId = "";
	/**
	 * Kept so that an empty response can still title the product list it falls through to.
	 */
	private String pillOneName = "";
	
	/**
	 * Rows for every code other than 2; item clicks index into it by position, so its order must
	 * match the adapter's.
	 */
	private List<SortModel> tempList = new ArrayList<SortModel>();
	// 二级标题
	private List<SortModel> listSecondTitle=new ArrayList<SortModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sortmedic);
		context = SecondSortActivity.this;
		Bundle budle = getIntent().getExtras();
		// With no extras nothing is bound: the views are never looked up and the back button gets
		// no listener.
		if (null != budle) {
			// Both lists are emptied first, so the response handlers append to an empty list.
			tempList.clear();
			listSecondTitle.clear();
			code = budle.getInt("code");
			// Code 1 and any code other than 2 take the same path; only code 2 queries the other
			// action and fills the other list.
			if (code == 1) {
				parentId = budle.getString("parentId");
				pillOneName = budle.getString("pillOneName");
				initSecondView(budle.getString("pillOneName"));
				initOrData(budle.getString("parentId"));
			} else if (code == 2) {
				parentId = budle.getString("parentId");
				pillOneName = budle.getString("pillOneName");
				initSecondView(budle.getString("pillOneName"));
				// 加载数据
				initCataGoryData(budle.getString("parentId"));
			} else {
				parentId = budle.getString("parentId");
				pillOneName = budle.getString("pillOneName");
				initSecondView(budle.getString("pillOneName"));
				initOrData(budle.getString("parentId"));
			}
		}
	}

	private void initSecondView(String titleName) {
		sortSecondListView=(ListView)findViewById(R.id.sortOnelistView);
		secondBackBtn=(Button)findViewById(R.id.backBtn);
		pillTitleSeconText=(TextView)findViewById(R.id.pillTitleText);
		pillTitleSeconText.setText(titleName);
		
		secondBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 sortSecondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Only codes 1 and 2 open a product list here; for any other code a tap does
					// nothing. The position arg2 indexes the list the adapter was built from, e.g.
					// tapping the third row reads element 2.
					if(code==1){
						Intent intent = new Intent(context,ProductListActivity.class);
						intent.putExtra("cateId", tempList.get(arg2).getCateId());
						// The shared static title is set before startActivity, so it already holds
						// this row's name when the product list opens.
						Constant.titleSlidMenu = tempList.get(arg2).getCateName();
						startActivity(intent);
					}else if(code==2){
						Intent intent = new Intent(context,ProductListActivity.class);
						intent.putExtra("cateId", listSecondTitle.get(arg2).getCateId());
						Constant.titleSlidMenu = listSecondTitle.get(arg2).getCateName();
						startActivity(intent);
					}
					
				}

			});
	}
	
	// 获取二级数据方法
	private void initOrData(String id) {
		// Sends the parent id as cateParentId; the response arrives through the success callback
		// built by ReqUtil.getCallBack.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cateParentId", id);
		ReqUtil.connect(map, "product", "catelist", 23, context,
				ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {

					@Override
					public void get(ResponseEntity status) {
						String s = status.getContentAsString();
						// A null or empty body shows a toast and leaves the list as it was.
						if (s != null && !"".equals(s)) {
							try {
								JSONObject object = new JSONObject(s);
								String errorCode = object.getString("errorCode");
								// getString throws JSONException when errorCode or cateList is
								// missing, which lands in the catch below; a non-zero errorCode
								// leaves the page unchanged and shows no message.
								String result = object.getString("cateList");
								if ("0".equals(errorCode)) {
									JSONArray array = new JSONArray(result);
									// A category with no children skips this page: the product
									// list opens with the parent's cateId, and this activity
									// finishes so that Back returns past it.
									if (array.length() > 0) {
										// Each entry must carry cateId, cateName and cateParentId;
										// a missing key aborts the loop, leaving the earlier rows
										// in tempList but setting no adapter.
										for (int i = 0; i < array
												.length(); i++) {
											JSONObject temp = (JSONObject) array
													.get(i);
											SortModel sortMdle = new SortModel();
											sortMdle.setCateId(temp
													.getString("cateId"));
											sortMdle.setCateName(temp
													.getString("cateName"));
											sortMdle.setCateParentId(temp
													.getString("cateParentId"));
											tempList.add(sortMdle);
										}
										
										//刷新界面
										oneAdapter = new SortMedicAdapter(
												tempList, context);
										sortSecondListView.setAdapter(oneAdapter);
									}else{
										Intent intent = new Intent(context,ProductListActivity.class);
										intent.putExtra("cateId", parentId);
										Constant.titleSlidMenu = pillOneName;
										startActivity(intent);
										SecondSortActivity.this.finish();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(context, "暂无数据...",
									Toast.LENGTH_SHORT).show();
						}
					}
				}));
	}
	
	// 查询其他分类
	private void initCataGoryData(String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cateParentId", id);
		// Same flow as initOrData, but against GetNessCatelist and appending to listSecondTitle.
		ReqUtil.connect(map, "product", "GetNessCatelist", 24, context,
				ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {

					@Override
					public void get(ResponseEntity status) {
						String s = status.getContentAsString();
						if (s != null && !"".equals(s)) {
							try {
								JSONObject object = new JSONObject(s);
								String errorCode = object.getString("errorCode");
								String result = object.getString("cateList");
								if ("0".equals(errorCode)) {
									JSONArray array = new JSONArray(result);
									if (array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject temp = (JSONObject) array
													.get(i);
											SortModel sortMdle = new SortModel();
											sortMdle.setCateId(temp
													.getString("cateId"));
											sortMdle.setCateName(temp
													.getString("cateName"));
											sortMdle.setCateParentId(temp
													.getString("cateParentId"));
											listSecondTitle.add(sortMdle);
										} 
										oneAdapter = new SortMedicAdapter(
												listSecondTitle, context);
										sortSecondListView.setAdapter(oneAdapter);
									} else {
										//没有下级分类，跳转到具体的商品列表页面
										Intent intent = new Intent(context,
												ProductListActivity.class);
										// Unlike initOrData, this fallback passes the parent name
										// as a keyword rather than a category id.
										intent.putExtra("keyword", pillOneName);
										Constant.titleSlidMenu = pillOneName;
										startActivity(intent);
										SecondSortActivity.this.finish();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(context, "暂无数据...",
									Toast.LENGTH_SHORT).show();
						}
					}
				}));
	}
}
