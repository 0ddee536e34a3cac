/*
 * Shows two tabbed panels of product categories and opens OneSortActivity for the category the
 * user taps. On creation it fetches two lists from the "product" service, both with cateParentId
 * "0". The "catelist" answer fills listTitle, whose names label the seven textA..textG views, and
 * the "GetNessCatelist" answer fills listSecondTitle, which backs thirteen tappable views. Each
 * tap maps its view to a fixed list position, and a position the list does not hold yet is
 * ignored, so taps made before a response arrives do nothing. The chosen entry's id and name go to
 * OneSortActivity with a code of 1 or 2 that marks which list they came from.
 */
package com.garteno.huatuo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.huatuo.model.SortModel;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.Util;
import com.garteno.huatuo.view.SelectButton;
import com.common.internet.ResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortActivity extends Activity {
	private Context context;
	private View mainLayout;
	/**
	 * A tab pair in which the selected tab is disabled, so tapping it again does nothing (see
	 * tabBtnClick).
	 */
	private SelectButton leftBtn,rightBtn;
	private LinearLayout catoryView;
	private RelativeLayout zhengView;
	
	/**
	 * Filled from listTitle by refushMainTitleView, using the same positions that onclick uses for
	 * the seven buttons.
	 */
	private TextView textA,textB,textC,textD,textE,textF,textG;
	private View toubuView,jinjianView,sizhiView,fubuView,shengzhiView,sizhiBottomView,xiongbuView,sizhiLeftTopView,yaobuView,sizhiLeftBottomView,pifuView,quanshengView,qitaView;
	
	private ImageView imageTu;
	
	private RelativeLayout zhongxiBtn,yiliaoBtn,chengrenBtn,jingpingBtn,yinxingBtn,teshuBtn,baojianBtn;
	
	/**
	 * Top-level categories in server order; onclick and refushMainTitleView address positions 0 to
	 * 6 directly.
	 */
	private List<SortModel> listTitle=new ArrayList<SortModel>();
	/**
	 * Categories from the "GetNessCatelist" request; oncliks addresses positions 0 to 9 directly.
	 */
	private List<SortModel> listSecondTitle=new ArrayList<SortModel>();
	
	private String parentId="";//一级分类id
	/**
	 * Name of the last tapped category from either list, sent along with the Intent.
	 */
	private String pillOneName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initView, which inflates the layout through this context and starts a
		// request with it.
		context=this;
		// initView runs first so the text views exist by the time initData's response calls
		// refushMainTitleView.
		initView();
		initData();
	}
	
	/**
	 * 主要用来初始化页面的视图
	 */
	public void initView(){
		mainLayout=LayoutInflater.from(context).inflate(R.layout.activity_sort,null);
		setContentView(mainLayout);
		leftBtn=(SelectButton)mainLayout.findViewById(R.id.leftBtn);
		rightBtn=(SelectButton)mainLayout.findViewById(R.id.rightBtn);
		catoryView=(LinearLayout)mainLayout.findViewById(R.id.catoryView);
		
		zhengView=(RelativeLayout)mainLayout.findViewById(R.id.zhengView);
		zhongxiBtn=(RelativeLayout)mainLayout.findViewById(R.id.zhongxiBtn);
		yiliaoBtn=(RelativeLayout)mainLayout.findViewById(R.id.yiliaoBtn);
		chengrenBtn=(RelativeLayout)mainLayout.findViewById(R.id.chengrenBtn);
		jingpingBtn=(RelativeLayout)mainLayout.findViewById(R.id.jingpingBtn);
		yinxingBtn=(RelativeLayout)mainLayout.findViewById(R.id.yinxingBtn);
		teshuBtn=(RelativeLayout)mainLayout.findViewById(R.id.teshuBtn);
		baojianBtn=(RelativeLayout)mainLayout.findViewById(R.id.baojianBtn);
		
		textA=(TextView)mainLayout.findViewById(R.id.textA);
		textB=(TextView)mainLayout.findViewById(R.id.textB);
		textC=(TextView)mainLayout.findViewById(R.id.textC);
		textD=(TextView)mainLayout.findViewById(R.id.textD);
		textE=(TextView)mainLayout.findViewById(R.id.textE);
		textF=(TextView)mainLayout.findViewById(R.id.textF);
		textG=(TextView)mainLayout.findViewById(R.id.textG);
		
		// The left tab starts as the selected one, disabled in the same way tabBtnClick disables a
		// selected tab.
		leftBtn.setEnabled(false);
		leftBtn.setOnClickListener(tabBtnClick(leftBtn));
		rightBtn.setOnClickListener(tabBtnClick(rightBtn));
		zhongxiBtn.setOnClickListener(onclick);
		yiliaoBtn.setOnClickListener(onclick);
		chengrenBtn.setOnClickListener(onclick);
		jingpingBtn.setOnClickListener(onclick);
		yinxingBtn.setOnClickListener(onclick);
		teshuBtn.setOnClickListener(onclick);
		baojianBtn.setOnClickListener(onclick);
		
		
		// Runs while listTitle is still empty, so its size guard makes it a no-op; the real labels
		// are set from initData's callback.
		refushMainTitleView();
		
		initViewCateGory();
		
		// Starts the second request alongside initData's; the two may answer in either order
		// because each fills its own list.
		initCataGoryData();
		
	
	}
	@SuppressLint("ResourceAsColor")
	public View.OnClickListener tabBtnClick(final SelectButton btn){
		 return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(btn==leftBtn){
					leftBtn.setEnabled(false);
					leftBtn.setBackgroundResource(R.drawable.click_n_icon);
					leftBtn.setSelected(true);
					catoryView.setVisibility(View.VISIBLE);
					
				}else{
					leftBtn.setEnabled(true);
					leftBtn.setBackgroundResource(R.drawable.click_h_icon);
					leftBtn.setSelected(false);
					catoryView.setVisibility(View.GONE);
				}
				if(btn==rightBtn){
					rightBtn.setEnabled(false);
					rightBtn.setBackgroundResource(R.drawable.click_n_icon);
					rightBtn.setSelected(true);
					zhengView.setVisibility(View.VISIBLE);
					
				}else{
					rightBtn.setEnabled(true);
					rightBtn.setBackgroundResource(R.drawable.click_h_icon);
					rightBtn.setSelected(false);
					zhengView.setVisibility(View.GONE);
				}
			}
		};
	}
	
	/**
	 * Each button reads a fixed listTitle position: zhongxi 0, baojian 1, yiliao 2, chengren 3,
	 * yinxing 4, jingping 5, teshu 6. Keep this in step with refushMainTitleView, which labels the
	 * text views from the same positions.
	 */
	private View.OnClickListener onclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.zhongxiBtn:
				clickBtn(0);
				break;
			case R.id.yiliaoBtn:
				clickBtn(2);
				break;
			case R.id.chengrenBtn:
				clickBtn(3);
				break;
			case R.id.jingpingBtn:
				clickBtn(5);
				break;
			case R.id.yinxingBtn:
				clickBtn(4);
				break;
			case R.id.teshuBtn:
				clickBtn(6);
				break;
			case R.id.baojianBtn:
				clickBtn(1);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 点击不同的分类事件
	 * @param i 采用textview中的数字
	 */
	public void clickBtn(int i){
		// The guard also covers a short list: with five entries, a tap mapped to position 5 or 6
		// returns here.
		if(i>=listTitle.size()){ //分类还没取到
			return;
		}
		parentId=listTitle.get(i).getCateId();//类别ID
		pillOneName=listTitle.get(i).getCateName();
		Intent intent=new Intent(context,OneSortActivity.class);
		intent.putExtra("parentId", parentId);
		intent.putExtra("pillOneName", pillOneName);
		intent.putExtra("code", 1);//传递一个标号
		startActivity(intent);
	}
	/**
	 * 初始化分类数据
	 */
	private void initData(){
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("cateParentId", "0");//传递参数,查找初始分类列表
		// The SuccessCallBack is wrapped by ReqUtil.getCallBack, so get runs only for whatever
		// that wrapper passes on; 23 is the request code for this call.
		ReqUtil.connect(map, "product", "catelist", 23, context, ReqUtil.getCallBack(context,new ReqUtil.SuccessCallBack() {
			
			@Override
			public void get(ResponseEntity status) {
				String contentString=status.getContentAsString();
				// A null or empty body shows a toast, while a body whose errorCode is not "0" is
				// ignored without any message.
				if(null!=contentString&&!"".equals(contentString)){
					try {
						JSONObject content=new JSONObject(contentString);
						String errorCode=content.getString("errorCode");
						// cateList is read before errorCode is checked, so an answer without it
						// throws JSONException and lands in the catch even when errorCode is
						// non-zero.
						String cateList=content.getString("cateList");
						if("0".equals(errorCode)){
							JSONArray arr=new JSONArray(cateList);
							// Entries are appended, not replaced; if a JSONException hits partway
							// through the array, the earlier entries stay in listTitle and the
							// labels are not refreshed.
							for(int i=0;i<arr.length();i++){
								JSONObject object= (JSONObject) arr.get(i);
								SortModel model=new SortModel();
								model.setCateId(object.getString("cateId"));
								model.setCateName(object.getString("cateName"));
								model.setCateParentId(object.getString("cateParentId"));
								listTitle.add(model);
							}
							
							refushMainTitleView();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else{
					Toast.makeText(context, "没有数据...", Toast.LENGTH_SHORT).show();
				}
			}
		}));
	}
	
	
	/**
	 * 刷新页面视图
	 */
	public void refushMainTitleView(){
		// Reads positions 0 to 6 directly, so once any entry exists the list must hold at least
		// seven; the null and size check only skips the empty case, as on the first call from
		// initView.
		if(null!=listTitle&&listTitle.size()>0){
			textA.setText(listTitle.get(0).getCateName());
			textB.setText(listTitle.get(2).getCateName());
			textC.setText(listTitle.get(3).getCateName());
			textD.setText(listTitle.get(5).getCateName());
			textE.setText(listTitle.get(4).getCateName());
			textF.setText(listTitle.get(6).getCateName());
			textG.setText(listTitle.get(1).getCateName());
		}
		
	}
	/**
	 * 分类页面的页面控件
	 */
	private void initViewCateGory(){
		toubuView=mainLayout.findViewById(R.id.toubuView);
		jinjianView=mainLayout.findViewById(R.id.jinjianView);
		sizhiView=mainLayout.findViewById(R.id.sizhiView);
		fubuView=mainLayout.findViewById(R.id.fubuView);
		shengzhiView=mainLayout.findViewById(R.id.shengzhiView);
		sizhiBottomView=mainLayout.findViewById(R.id.sizhiBottomView);
		xiongbuView=mainLayout.findViewById(R.id.xiongbuView);
		sizhiLeftTopView=mainLayout.findViewById(R.id.sizhiLeftTopView);
		yaobuView=mainLayout.findViewById(R.id.yaobuView);
		sizhiLeftBottomView=mainLayout.findViewById(R.id.sizhiLeftBottomView);
		pifuView=mainLayout.findViewById(R.id.pifuView);
		quanshengView=mainLayout.findViewById(R.id.quanshengView);
		qitaView=mainLayout.findViewById(R.id.qitaView);
		imageTu=(ImageView)mainLayout.findViewById(R.id.imageTu);
		toubuView.setOnClickListener(oncliks);
		jinjianView.setOnClickListener(oncliks);
		sizhiView.setOnClickListener(oncliks);
		fubuView.setOnClickListener(oncliks);
		shengzhiView.setOnClickListener(oncliks);
		sizhiBottomView.setOnClickListener(oncliks);
		xiongbuView.setOnClickListener(oncliks);
		sizhiLeftTopView.setOnClickListener(oncliks);
		yaobuView.setOnClickListener(oncliks);
		sizhiLeftBottomView.setOnClickListener(oncliks);
		pifuView.setOnClickListener(oncliks);
		quanshengView.setOnClickListener(oncliks);
		qitaView.setOnClickListener(oncliks);
		Util.resetRL(toubuView,jinjianView,sizhiView,fubuView,shengzhiView,sizhiBottomView,xiongbuView,sizhiLeftTopView,yaobuView,sizhiLeftBottomView,pifuView,quanshengView,qitaView);
		Util.resetRLBack(toubuView, jinjianView, sizhiView, fubuView,shengzhiView,sizhiBottomView,xiongbuView,sizhiLeftTopView,yaobuView,sizhiLeftBottomView,pifuView,quanshengView,qitaView);
	}
	
	/**
	 * 初始化分类数据
	 */
	private void initCataGoryData(){
		HashMap<String,String> map=new HashMap<String,String>();
		// Uses the same cateParentId "0" as initData, but the "GetNessCatelist" action with
		// request code 24 returns the second list.
		map.put("cateParentId", "0");
		ReqUtil.connect(map, "product", "GetNessCatelist", 24, context, ReqUtil.getCallBack(context,new ReqUtil.SuccessCallBack() {
			
			@Override
			public void get(ResponseEntity status) {
				String contentString=status.getContentAsString();
				if(null!=contentString&&!"".equals(contentString)){
					try {
						JSONObject content=new JSONObject(contentString);
						String errorCode=content.getString("errorCode");
						String cateList=content.getString("cateList");
						// Unlike initData, success here refreshes no views, because no text on
						// screen is taken from this list.
						if("0".equals(errorCode)){
							JSONArray arr=new JSONArray(cateList);
							for(int i=0;i<arr.length();i++){
								JSONObject object= (JSONObject) arr.get(i);
								SortModel model=new SortModel();
								model.setCateId(object.getString("cateId"));
								model.setCateName(object.getString("cateName"));
								model.setCateParentId(object.getString("cateParentId"));
								listSecondTitle.add(model);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else{
					Toast.makeText(context, "没有数据...", Toast.LENGTH_SHORT).show();
				}
			}
		}));
	}
	
	/**
	 * Maps thirteen views to listSecondTitle positions. sizhiView, sizhiBottomView,
	 * sizhiLeftTopView and sizhiLeftBottomView all read position 5, so they open the same
	 * category. jinjianView (8) and qitaView (9) need the list to hold at least nine and ten
	 * entries respectively.
	 */
	private View.OnClickListener oncliks=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toubuView:
				clickSecondsBtn(0);
				break;
			case R.id.jinjianView:
				clickSecondsBtn(8);
				break;
			case R.id.sizhiView:
				clickSecondsBtn(5);
				break;
			case R.id.fubuView:
				clickSecondsBtn(2);
				break;
			case R.id.shengzhiView:
				clickSecondsBtn(4);
				break;
			case R.id.sizhiBottomView:
				clickSecondsBtn(5);
				break;
			case R.id.xiongbuView:
				clickSecondsBtn(1);
				break;
			case R.id.sizhiLeftTopView:
				clickSecondsBtn(5);
				break;
			case R.id.yaobuView:
				clickSecondsBtn(3);
				break;
			case R.id.sizhiLeftBottomView:
				clickSecondsBtn(5);
				break;
			case R.id.pifuView:
				clickSecondsBtn(6);
				break;
			case R.id.quanshengView:
				clickSecondsBtn(7);
				break;
			case R.id.qitaView:
				clickSecondsBtn(9);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Id of the last category opened from the second list; it starts at "-1" and is read only when
	 * building the Intent.
	 */
	private String parentSecondId="-1";
	
	/**
	 * Reads listSecondTitle by position; a tap before the second request returns, or for a
	 * position the list doesn't reach, does nothing.
	 */
	public void clickSecondsBtn(int i){
		if(i>=listSecondTitle.size()){
			return;
		}
		parentSecondId=listSecondTitle.get(i).getCateId();
		pillOneName=listSecondTitle.get(i).getCateName();
		Intent intent=new Intent(context,OneSortActivity.class);
		intent.putExtra("parentId", parentSecondId);
		intent.putExtra("pillOneName", pillOneName);
		intent.putExtra("code", 2);//传递一个标号
		startActivity(intent);
	}
}
