/*
 * Shows the signed-in member's orders in a pull-to-refresh list that loads ten orders per page
 * from the order service. Each request goes through getDateFromService, which parses the JSON
 * reply into OrderEntity objects with their product lines, buffers them in listModel, and posts a
 * status code to the refersh Handler. The Handler either shows a hint in place of the list, or
 * moves the buffer into listModels, the list behind the adapter. It replaces that list on page one
 * and appends to it on later pages. currPage and countPage are shared by the list listener, the
 * parser and the Handler, and every resume, refresh or search resets currPage to one before
 * requesting.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.garteno.huatuo.adapter.OrderAdapter;
import com.garteno.huatuo.model.OrderDetEntity;
import com.garteno.huatuo.model.OrderEntity;
import com.garteno.huatuo.model.PageModel;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.ReqUtil;
import com.common.internet.ResponseEntity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 
 * @ClassName: MyOrderActivity
 * @Description: 我的订单
 * 
 */
public class MyOrderActivity extends Activity {
	private AbPullListView orderlistView;
    private Button backBtn;
    private Context context;
    private PageModel pageModel;
    private LinearLayout search;  //搜索框
    private ImageButton ib_search; //搜索
    private EditText et_keyword; //搜索关键字
    private int currentPage = 1;
    /**
     * Staging buffer filled by the reply parser; the Handler copies it into listModels and then
     * empties it.
     */
    private List<OrderEntity> listModel = new ArrayList<OrderEntity>();
    /**
     * Backing list handed to OrderAdapter; it is changed only in the Handler, each time followed
     * by notifyDataSetChanged.
     */
    private List<OrderEntity> listModels = new ArrayList<OrderEntity>();
    private OrderAdapter adapter;
    /**
     * Derived from totalCount in each successful reply and zero until the first reply arrives, so
     * load-more before then just stops the footer (1 < 0 is false).
     */
    private int countPage; //总页数
    private int currPage = 1; //当前页数
    private String keyword;//搜索关键字
    private TextView hint;
  	/**
  	 * Sent as pageSize and also used to turn totalCount into countPage.
  	 */
  	private int currNumber = 10;  //分页显示的每一页的条数
    private static final String PERPAGESIZE = "10";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		context = MyOrderActivity.this;
		// No request is made here; the first page is fetched by onResume, which runs after
		// onCreate.
		initView();
	}
	
	private void initView() {
		orderlistView = (AbPullListView) findViewById(R.id.orderlistView);
        backBtn = (Button) findViewById(R.id.backBtn);
        hint = (TextView)findViewById(R.id.tv_order_hint);
        search = (LinearLayout) findViewById(R.id.ll_order_search);
        ib_search = (ImageButton) findViewById(R.id.myorder_ib_search);
		et_keyword = (EditText) findViewById(R.id.myorder_et_keyword);
		
        // 设置可刷新和加载
        orderlistView.setPullRefreshEnable(true);
        orderlistView.setPullLoadEnable(true);
        // 设置进度条的样式
        orderlistView.getHeaderView()
                .setHeaderProgressBarDrawable(
                        this.getResources().getDrawable(
                                R.drawable.progress_circular));
        orderlistView.getFooterView()
                .setFooterProgressBarDrawable(
                        this.getResources().getDrawable(
                                R.drawable.progress_circular));
        // Ends the activity held in MainActivity.mainActivity, starts a new MainActivity with
        // jumpTag "1", then closes this screen; onKeyDown repeats the same steps for the Back key.
        backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                MainActivity.mainActivity.finish();
				Intent intent = new Intent(context,
						MainActivity.class);
				intent.putExtra("jumpTag", "1");
				startActivity(intent);
				finish();
			}
		});
       
        ib_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyword is kept in the field, so later refreshes, load-more calls and
				// resumes keep filtering by it until another search is made.
				keyword = et_keyword.getText().toString();
				if (keyword==null || keyword.equals("")) {
					Toast.makeText(context, "请输入关键字...", Toast.LENGTH_LONG).show();
				} else {
					// A new search restarts from page one so the Handler replaces the list rather
					// than appending to it.
					currPage = 1;
					getDateFromService();
				}
				
			}
		});
        
        adapter = new OrderAdapter(listModels, context);
        orderlistView.setAdapter(adapter);
        orderlistView.setAbOnListViewListener(new AbOnListViewListener() {
			
			@Override
			public void onRefresh() {
				currPage = 1;
				getDateFromService();
				// stopRefresh runs as soon as the request is issued, not when the reply arrives.
				orderlistView.stopRefresh();
				
			}
			
			@Override
			public void onLoadMore() {
				// Example: with countPage 3, pages 2 and 3 are requested in turn; once currPage is
				// 3 the footer is simply stopped.
				if (currPage<countPage) {
					currPage++;
					getDateFromService();
				} else {
					orderlistView.stopLoadMore();
				}
				
			}
		});
	}

	
	/**
	 * Requests page currPage of the member's orders with the stored credentials and fixed values
	 * for statusId, orderid, havePord and payStatus, and parses the reply in the callback below.
	 */
	private void getDateFromService() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("memberId",
				HuatuoApplication.getInstance().getUserInfo().getMemberId());
		map.put("password", HuatuoApplication.getInstance()
				.getUserInfo().getPwd());
		map.put("pageSize",currNumber+"");
		map.put("pageNo",currPage+"");
		map.put("statusId","0");
		map.put("orderid","");
		map.put("havePord","1");
		map.put("payStatus","-1");
		// The keyword is URL-encoded when present and sent as an empty string otherwise.
		if (keyword!=null && !"".equals(keyword)) {
        	map.put("keyword",URLEncoder.encode(keyword));
        }else{
        	map.put("keyword","");
        }
		
		ReqUtil.connect(map, "order",
				"GetOrderList", 51,
				context,
				ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
					
					@Override
					public void get(ResponseEntity status) {
						String s = status.getContentAsString();
						try {
							JSONObject object = new JSONObject(s);
							pageModel = new PageModel();
							
							// These fields are read before errorCode is checked, so a reply
							// missing any of them throws JSONException and no message is sent.
							String errorCode = object.getString("errorCode");
							pageModel.setPageNo(object.getString("pageNo"));
							pageModel.setPageSize(object.getString("pageSize"));
							pageModel.setTotalCount(object
									.getString("totalCount"));
							String result = object.getString("OrderList");
							// 0 means orders were parsed, 1 shows the no-orders hint and 2 shows
							// the busy hint; refersh acts on this value.
							int msgWhat = 0;
							if ("0".equals(errorCode)) {  //请求成功
								int topNum = object.getInt("totalCount");
								// Ceiling division: totalCount 25 gives 25 % 10 = 5, so 25 / 10 +
								// 1 = 3 pages; totalCount 20 gives exactly 2.
								if(topNum%currNumber==0){
									countPage = topNum/currNumber;
						        }else{
						        	countPage = topNum/currNumber+1;
						        }
							JSONArray array = new JSONArray(result);
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject temp = (JSONObject) array.get(i);
									OrderEntity model = new OrderEntity();
									model.setOrderid(temp.getString("orderid")); // 订单编号
									model.setOrderTotalMoney(temp
											.getString("orderTotalMoney")); // 成交金额
									model.setOrderSHRname(temp.getString("orderSHRname")); // 收货人姓名
									model.setOrderPayId(temp.getString("orderPayId")); // 支付方式编号
									model.setOrderPayName(temp.getString("orderPayName")); // 支付方式名称
									model.setOrderDeliveryId(temp.getString("orderDeliveryId")); // 配送方式编号
									model.setOrderDeliveryName(temp
											.getString("orderDeliveryName")); // 配送方式名称
									model.setOrderStatus(temp.getString("orderStatus")); // 订单状态
									model.setOrderStatusId(temp
												.getString("orderStatusId"));//订单状态编号
									model.setOrdersPayStatus(temp.getString("ordersPayStatus"));
									model.setOrderPayTime(temp.getString("orderPayTime"));									
									model.setOrderUserCoinMoney(temp.getString("orderUserCoinMoney")); // 使用积分的金钱额度
									model.setOrderPriceDiscount(temp.getString("orderPriceDiscount")); // 满减总额度
									model.setOrderFreightDiscount(temp.getString("orderFreightDiscount")); // 满减免运费总额度
									model.setOrderAddtime(temp.getString("orderAddtime"));									
									model.setAddress(temp.getString("address")); // 收货地址
									model.setPhone(temp.getString("phone")); // 固定电话
									model.setMobile(temp.getString("mobile")); // 移动电话
									model.setDeliveryStatus(temp.getString("deliveryStatus")); // 物流状态
									model.setDeliveryStatusTime(temp.getString("deliveryStatusTime")); // 物流状态发生的时间
									model.setWuliu(temp.getString("wuliu")); // 物流公司
									model.setWuliudanhao(temp.getString("wuliudanhao")); // 物流单号																		
									model.setTicketType(temp.getString("ticketType")); // 发票类型
									model.setTickeTitle(temp.getString("tickeTitle")); // 发票抬头
									model.setOrderFreight(temp.getString("orderFreight")); // 运费
									
									// Each order's product list arrives as a nested JSON array
									// string and is parsed into OrderDetEntity items.
									String proListStr = temp.getString("orderProdList"); 
									JSONArray proListarray = new JSONArray(proListStr);
									List<OrderDetEntity> orderDetList = new ArrayList<OrderDetEntity>();
									if (proListarray.length()>0) {
										for (int j = 0; j < proListarray.length(); j++) {
											JSONObject protemp = (JSONObject) proListarray.get(j);
											OrderDetEntity entityPro = new OrderDetEntity();
											entityPro.setOrderProdId(protemp.getString("orderProdId")); //订单商品id
											entityPro.setOrderProdCode(protemp.getString("orderProdCode")); //商品编号
											entityPro.setOrderProdName(protemp.getString("orderProdName")); //商品名称
											entityPro.setOrderProdYanse(protemp.getString("orderProdYanse")); //商品颜色
											entityPro.setOrderProdDushu(protemp.getString("OrderProdDushu")); //商品度数
											entityPro.setOrderProdImg(protemp.getString("orderProdImg")); //图片
											entityPro.setOrderProdPrice(protemp.getString("orderProdPrice")); //价格
											entityPro.setOrderProdMKTPrice(protemp.getString("orderProdMKTPrice")); //市场价格
											entityPro.setOrderProdSpec(protemp.getString("orderProdSpec")); //商品规格编号
											entityPro.setOrderProdCoin(protemp.getString("orderProdCoin")); //商品积分
											entityPro.setOrderProdAmount(protemp.getString("orderProdAmount")); //商品数量
											entityPro.setIsReview(protemp.getString("isReview")); //是否已评价
												
											orderDetList.add(entityPro);
										}	
										model.setOrderProdList(orderDetList);
									}else{
										// An order whose product array is empty also sets msgWhat
										// to 1, while that order is still added to listModel.
										msgWhat = 1;
									}
									listModel.add(model);
								}
							} else {
								msgWhat = 1;
							}
							}else{
								msgWhat = 2;
							}
							// The result is posted to the Handler, so the views and the adapter
							// list are changed in refersh rather than inside this callback.
							Message msg = new Message();
							msg.what = msgWhat;
							refersh.sendMessage(msg);
							
						} catch (JSONException e) {
							// On a parse error nothing is posted, so the screen keeps its previous
							// state.
							e.printStackTrace();
						}
					}
				}));
	}
	
	/**
	 * Applies a status code from getDateFromService to the screen. Codes 1 and 2 hide the search
	 * bar and the list behind a hint, and any other code shows them and merges listModel into
	 * listModels.
	 */
	private Handler refersh = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				hint.setText("对不起, 您没有任何订单");
				hint.setVisibility(View.VISIBLE);
				search.setVisibility(View.GONE);
				orderlistView.setVisibility(View.GONE);
			}else if(msg.what == 2){
				hint.setText("系统繁忙, 请稍后再试...");
				hint.setVisibility(View.VISIBLE);
				search.setVisibility(View.GONE);
				orderlistView.setVisibility(View.GONE);
			} else {
				hint.setVisibility(View.GONE);
				search.setVisibility(View.VISIBLE);
				orderlistView.setVisibility(View.VISIBLE);
				// Page one replaces the visible rows, so a refresh or a new search does not keep
				// rows from the earlier result.
				if (currPage==1) {
					listModels.clear();
					listModels.addAll(listModel);
					adapter.notifyDataSetChanged();
					listModel.clear();
				} else {
					// Later pages append; listModel is cleared after each copy so the next reply
					// starts from an empty buffer.
					if (currPage<=countPage) {
						listModels.addAll(listModel);
						adapter.notifyDataSetChanged();
						orderlistView.stopLoadMore();
						listModel.clear();
					}else{
						orderlistView.stopLoadMore();
					}
				}
			}
		};
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen reloads from page one.
		currPage = 1;
		getDateFromService();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down Back event returns to MainActivity; the event is still passed on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			MainActivity.mainActivity.finish();
			Intent intent = new Intent(context,
					MainActivity.class);
			intent.putExtra("jumpTag", "1");
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
