/*
 * Shows the member's favourite products in a paged, pull-to-refresh list. getDateFromService
 * requests one page of ten and parses it into listModel, a staging list. A message to the refresh
 * handler then moves the staged items into listModels, the list behind the adapter, replacing it
 * on page 1 and appending on later pages. Pull-down resets to page 1 and load-more advances while
 * currPage is below countPage. The edit button builds a new adapter over the same items with the
 * opposite edit flag.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.garteno.huatuo.adapter.CollectionAdapter;
import com.garteno.huatuo.model.ProductEvaModel;
import com.garteno.huatuo.model.UserInfo;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.ReqUtil.SuccessCallBack;
import com.common.internet.ResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteActivity extends Activity {

	private Button backBtn;
	private Context context;
	private CollectionAdapter adapter;
	private Button editBtn;
	private AbPullListView favoListView;
	/**
	 * Staging list filled by the network callback; the handler copies it into listModels and then
	 * clears it.
	 */
	private List<ProductEvaModel> listModel=new ArrayList<ProductEvaModel>();
	/**
	 * Items actually displayed; every adapter instance is given this same list.
	 */
	private List<ProductEvaModel> listModels=new ArrayList<ProductEvaModel>();
	/**
	 * True while the list is in edit mode; flipped by each press of the edit button.
	 */
	private boolean editStatus=false;
	private TextView hint;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		this.context=this;
		initView();
	}

	private void initView() {
		backBtn=(Button) findViewById(R.id.back_btn);
		editBtn=(Button) findViewById(R.id.edit_btn);
		favoListView=(AbPullListView) findViewById(R.id.favoListView);
		hint=(TextView) findViewById(R.id.tv_hint);
		//设置刷新样式
		favoListView.setPullRefreshEnable(true);
		favoListView.setPullLoadEnable(true);
		Drawable refresh=getResources().getDrawable(R.drawable.progress_circular);
		favoListView.getHeaderView().setHeaderProgressBarDrawable(refresh);
		Drawable lode=getResources().getDrawable(R.drawable.progress_circular);
		favoListView.getFooterView().setFooterProgressBarDrawable(lode);
	backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
	editBtn.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The new adapter gets !editStatus, the mode being switched to, before the flag itself
			// flips below.
			adapter=new CollectionAdapter(listModels, context, !editStatus);
			favoListView.setAdapter(adapter);
			if(editStatus){
				editBtn.setText("编辑");
				editStatus=false;
			}else {
				editBtn.setText("完成");
				editStatus=true;
			}
		}
	});
	getDateFromService();
	adapter=new CollectionAdapter(listModels, context, false);
	favoListView.setAdapter(adapter);
	//刷新事件
	favoListView.setAbOnListViewListener(new AbOnListViewListener() {
		
		@Override
		public void onRefresh() {
			// Resetting to page 1 makes the handler replace the displayed items rather than append
			// to them.
			currPage=1;
			getDateFromService();
			favoListView.stopRefresh();
		}
		
		@Override
		public void onLoadMore() {
			// Another page is requested only while pages remain; otherwise the footer's loading
			// state is stopped.
			if(currPage<countPage){
				currPage++;
				getDateFromService();
			}else {
				favoListView.stopLoadMore();
			}
		}
	});
	}
	/**
	 * countPage is the page total from the latest response, currPage is 1-based, currNumber is the
	 * page size sent as pageSize.
	 */
	private int countPage;
	private int currPage=1;
	private int currNumber=10;
	private void getDateFromService(){
		UserInfo userInfo=HuatuoApplication.getInstance().getUserInfo();
		// With no signed-in user no request is made; the list is hidden and the hint shown.
		if(userInfo==null){
			favoListView.setVisibility(View.GONE);
			hint.setVisibility(View.VISIBLE);
		}
		else {
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("memberId", HuatuoApplication.getInstance().getUserInfo().getMemberId());
		map.put("password", HuatuoApplication.getInstance().getUserInfo().getPwd());
		map.put("pageNo", currPage+"");
		map.put("pageSize", currNumber+"");
		ReqUtil.connect(map, "member", "GetFavorites", 12, context, ReqUtil.getCallBack(context, new SuccessCallBack() {
			
			@Override
			public void get(ResponseEntity status) {
				String json=status.getContentAsString();
				try {
					JSONObject object=new JSONObject(json);
					int errorCode=object.getInt("errorCode");
					if(errorCode==0){
						int countNUmber=object.getInt("totalCount");
						// Ceiling division: a totalCount of 25 gives 25/10 + 1 = 3 pages, while 20
						// gives exactly 2.
						if(countNUmber%currNumber==0){
							countPage=countNUmber/currNumber;
						}else {
							countPage=countNUmber/currNumber+1;
						}
						JSONArray array=object.getJSONArray("List");
						// An empty List array hides the list and shows the no-favourites hint
						// instead of sending a refresh message.
						if(array.length()>0){
							for (int i = 0; i < array.length(); i++) {
								ProductEvaModel goods=new ProductEvaModel();
								JSONObject obj=(JSONObject) array.get(i);
								goods.setProdId(obj.getString("prodId"));
								goods.setDate(obj.getString("addtime"));
								goods.setProdName(obj.getString("prodName"));
								goods.setProdSubName(obj.getString("prodSubName"));
								goods.setPrice(obj.getString("price"));
								goods.setMktPrice(obj.getString("mktPrice"));
								goods.setImgPath(obj.getString("imgPath"));
								listModel.add(goods);
							}
							// The display update goes through the handler; listModels is not
							// touched in this callback.
							Message msg=new Message();
							refresh.sendMessage(msg);
						}else {
							favoListView.setVisibility(View.GONE);
							hint.setVisibility(View.VISIBLE);
							hint.setText("您还没有收藏任何商品");
						}
						
					}else {
						Toast.makeText(context, object.getString("errorMessage"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// A missing key or bad JSON is only logged, and nothing is shown to the user.
					e.printStackTrace();
				}
			}
		}));
		}
	}
	
	
	private Handler refresh=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Page 1 replaces the displayed items and later pages append them. Both branches clear
			// the staging list after copying, so the same items are never added twice.
			if(currPage==1){
				listModels.clear();
				listModels.addAll(listModel);
				adapter.notifyDataSetChanged();
				listModel.clear();
				favoListView.stopLoadMore();
			}else if(currPage<=countPage){
				listModels.addAll(listModel);
				adapter.notifyDataSetChanged();
				favoListView.stopLoadMore();
				listModel.clear();
			}else {
				favoListView.stopLoadMore();
			}
		};
	};
}
