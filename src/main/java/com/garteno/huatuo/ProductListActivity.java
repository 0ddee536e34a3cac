/*
 * Shows a pull-to-refresh product list that is fetched page by page from the "prodList" request
 * and can be filtered by category, brand and keyword. Filters come from the launching Intent's
 * extras until a search is confirmed, after which the search keyword is used instead. Every
 * trigger (first load, pull-down, pull-up, sort button, search, refushListAdapter) resets shared
 * paging state and calls initData. initData's response callback fills listModel and posts to
 * pageHandler. The flags head, bottom and clickBtn then decide whether pageHandler replaces or
 * extends the adapter's list.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.garteno.huatuo.adapter.ProductAdapter;
import com.garteno.huatuo.model.OrderModel;
import com.garteno.huatuo.model.PageModel;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.ReqUtil;
import com.common.internet.ResponseEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends Activity {
	private Button leftBtn, centerBtn, rightBtn, backBtn, searchBtn;
	private static TextView titleView;
	private ProductAdapter productAdapter;
	private AbPullListView productListView;
	private LinearLayout backChangeView;
	private Context context;
	private PageModel pageModel;
	/**
	 * pageSize is sent with every request, currentPage is the page number requested next, and
	 * total is overwritten from each response's totalCount.
	 */
	private int currentPage = 1, total = 0, pageSize = 10;
	/**
	 * listModel holds only the rows parsed from the latest response; pageHandler moves them into
	 * list, which backs productAdapter, and then empties listModel.
	 */
	private List<OrderModel> listModel = new ArrayList<OrderModel>();
	private List<OrderModel> list = new ArrayList<OrderModel>();
	/**
	 * 标志位，标志当前处于搜索模式
	 */
	private boolean isSearchFlag = false;

	/**
	 * 搜索的handler事件
	 */
	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs when the search dialog is confirmed. Filters, sort and paging are reset and search mode
			// is switched on, so later refreshes and loads keep using this keyword instead of the
			// Intent extras.
			keyword = msg.getData().getString("keywords");
			list.clear();
			listModel.clear();
			sortId = "1";
			cateId = "0";
			brandIdStr = "0";
			currentPage = 1;
			head = -1;
			bottom = -1;
			clickBtn = -1;
			isSearchFlag = true;
			// Passing null makes initData skip the Intent extras, so the keyword just set is the
			// one sent.
			initData(null);
		}
	};

	/**
	 * 排序的id编号
	 */
	String sortId = "1";
	/**
	 * 搜索添加的参数
	 */
	String keyword = "";
	/**
	 * 分类筛选
	 * */
	String cateId = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_product_list);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {

		backChangeView = (LinearLayout) this
				.findViewById(R.id.backChangeView);
		leftBtn = (Button) this.findViewById(R.id.leftBtn);
		centerBtn = (Button) this.findViewById(R.id.centerBtn);
		rightBtn = (Button) this.findViewById(R.id.rightBtn);

		titleView = (TextView) this.findViewById(R.id.titleView);
		searchBtn = (Button) this.findViewById(R.id.searchBtn);
		backBtn = (Button) this.findViewById(R.id.backBtn);
		productListView = (AbPullListView) this
				.findViewById(R.id.productListView);
		// Both pull directions are enabled here; their callbacks are registered in getData.
		productListView.setPullRefreshEnable(true);
		productListView.setPullLoadEnable(true);

		productListView
				.getHeaderView()
				.setHeaderProgressBarDrawable(
						getResources().getDrawable(
								R.drawable.progress_circular));
		productListView
				.getFooterView()
				.setFooterProgressBarDrawable(
						getResources().getDrawable(
								R.drawable.progress_circular));

		leftBtn.setOnClickListener(onclick);
		centerBtn.setOnClickListener(onclick);
		rightBtn.setOnClickListener(onclick);
		searchBtn.setOnClickListener(onclick);
		backBtn.setOnClickListener(onclick);

		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int posi,
					long arg3) {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				// 列表带有头部视图，位置需减一
				OrderModel model = list.get(posi - 1);

				Constant.proId = model.getProdId();
				startActivity(intent);
			}
		});

		// The title comes from Constant.titleSlidMenu, which onDestroy resets to "".
		titleView.setText(Constant.titleSlidMenu);
		productAdapter = new ProductAdapter(list, context);
		productListView.setAdapter(productAdapter);
		// getData only registers the pull callbacks; the first request is issued by initData with
		// head, bottom and clickBtn all at -1, so pageHandler appends the first page to the empty
		// list.
		getData();
		initData(getIntent());
	}

	/**
	 * 搜索Dialog
	 * 
	 * @param activity
	 *            上下文
	 * @param handler
	 *            handler事件
	 */
	public static void alertDialogSearch(final Activity activity,
			final Handler handler) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View alertView = LayoutInflater.from(activity).inflate(
				R.layout.alert_dialog_prolist_search, null);
		final AlertDialog alert = builder.create();
		alert.setView(alertView, 0, 0, 0, 0);
		// Touching outside cannot dismiss the dialog, so it only closes through its two buttons.
		alert.setCanceledOnTouchOutside(false);
		alert.show();

		Button diaCloseBtn = (Button) alertView.findViewById(R.id.diaCloseBtn);
		final EditText diaEditBtn = (EditText) alertView
				.findViewById(R.id.diaEditBtn);
		Button diaSureBtn = (Button) alertView.findViewById(R.id.diaSureBtn);

		diaSureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// alertDialogSearch is static and reaches the title through the static titleView
				// field; the title shows the trimmed keyword.
				titleView.setText(diaEditBtn.getText().toString().trim() + "");
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("keywords", diaEditBtn.getText().toString()
						.trim());
				msg.setData(bundle);
				handler.sendMessage(msg);
				alert.dismiss();
			}
		});

		diaCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}

	/**
	 * 下拉刷新，上拉加载的回调函数
	 */
	private void getData() {
		productListView.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() { // 下拉刷新
				// Only head is set to 1, so pageHandler replaces the whole list with the fresh
				// first page.
				head = 1;
				bottom = -1;
				clickBtn = -1;
				listModel.clear();
				currentPage = 1;
				if (isSearchFlag) {
					initData(null);
				} else {
					initData(getIntent());
				}
				// The header is stopped right after the request is issued, not when the response
				// arrives.
				productListView.stopRefresh();
			}

			@Override
			public void onLoadMore() { // 上拉加载
				bottom = 1;
				head = -1;
				clickBtn = -1;
				// The page number is advanced before the request, and pageHandler's end-of-data
				// check uses this advanced value.
				currentPage++;
				if (isSearchFlag) {
					initData(null);
				} else {
					initData(getIntent());
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData(Intent intent) {
		// In search mode the extras are ignored and the fields set by searchHandler are kept;
		// otherwise the Intent must carry extras, because getExtras() is dereferenced directly.
		if (!isSearchFlag) {
			if (intent != null) {
				cateId = intent.getExtras().getString("cateId");
				keyword = intent.getExtras().getString("keyword");
				// Once refushListAdapter has set ifRefush, brandIdStr keeps its current value
				// instead of being read from the Intent again.
				if (!ifRefush) {
					brandIdStr = intent.getExtras().getString("brandIdStr");//品牌筛选
				}
			}
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		
		// A null or empty category or brand is sent as "0".
		if (cateId != null && !"".equals(cateId)) {
			map.put("cateId", cateId);
		} else {
			map.put("cateId", "0");
		}

		if (brandIdStr != null && !"".equals(brandIdStr)) {
			map.put("brandId", brandIdStr);
		} else {
			map.put("brandId", "0");
		}

		map.put("pageSize", pageSize + "");
		map.put("pageNo", currentPage + "");
		// The keyword is URL-encoded as UTF-8; a null or empty keyword is sent as "".
		if (keyword != null && !"".equals(keyword)) {
			try {
				map.put("keyword", URLEncoder.encode(keyword, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			map.put("keyword", "");
		}

		map.put("sortid", sortId);
		// The response is handled in the SuccessCallBack below; this method only builds the
		// parameters and fires the request.
		ReqUtil.connect(map, "product", "prodList", 25, context, ReqUtil
				.getCallBack(context, new ReqUtil.SuccessCallBack() {
					public void get(ResponseEntity status) {
						String s = status.getContentAsString();
						try {
							JSONObject obj = new JSONObject(s);
							pageModel = new PageModel();
							String errorCode = obj.getString("errorCode");
							pageModel.setErrorCode(errorCode);
							pageModel.setErrorMessage(obj
									.getString("errorMessage"));
							pageModel.setPageNo(obj.getString("pageNo"));
							pageModel.setPageSize(obj.getString("pageSize"));
							pageModel.setTotalCount(obj.getString("totalCount"));
							// total is updated before errorCode is checked, so it changes even for
							// a failed response.
							total = Integer.valueOf(obj.getString("totalCount"));
							// For any errorCode other than "0", no rows are parsed and nothing is
							// posted to pageHandler, so the displayed list stays unchanged.
							if ("0".equals(errorCode)) {
								String result = obj.getString("prodList");
								JSONArray jsonArray = new JSONArray(result);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsb = (JSONObject) jsonArray
											.get(i);
									OrderModel model = new OrderModel();
									model.setProdId(jsb.getString("prodId"));
									model.setName(jsb.getString("prodName"));
									model.setPrice(jsb.getString("prodPrice"));
									model.setOldPrice(jsb
											.getString("prodMktPrice"));
									model.setImageUrl(jsb
											.getString("imagePath"));
									// With reviewCount "8" and reviewGoodCount "6", calculateSum
									// returns "75", so the text becomes "75%  ( 8人 )".
									String haoStr = calculateSum(
											jsb.getString("reviewCount"),
											jsb.getString("reviewGoodCount"));
									model.setHaoping(haoStr + "%  ( "
											+ jsb.getString("reviewCount")
											+ "人 )");
									listModel.add(model);
								}

								Message msg = new Message();
								msg.what = 0;
								pageHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}));
	}

	/**
	 * 判断执行下拉还是上拉的标志
	 */
	private int head = -1, bottom = -1, clickBtn = -1;

	/**
	 * 数据处理
	 */
	private Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message arg0) {

			if (head == 1) {
				list.clear();
				list.addAll(listModel);
				productAdapter.notifyDataSetChanged();
				listModel.clear();
			} else if (bottom == 1) {
				// Example with total 25: the load-more that raises currentPage to 3 gives 20 < 25,
				// so rows are appended. The one that raises it to 4 gives 30 < 25, which is false,
				// so the toast is shown and the rows are not appended. The multiplier 10 is fixed
				// here rather than taken from pageSize.
				if ((currentPage - 1) * 10 < total) {
					list.addAll(listModel);
					productAdapter.notifyDataSetChanged();
					productListView.stopLoadMore();
					listModel.clear();
				} else {
					Toast.makeText(context, "数据已加载完毕...", Toast.LENGTH_SHORT)
							.show();
					productListView.stopLoadMore();
				}
			} else if (clickBtn == 1) {// 点击执行的
				list.clear();
				list.addAll(listModel);
				productAdapter.notifyDataSetChanged();
				listModel.clear();
			} else {
				// This branch serves loads where every flag is -1; the callers clear list
				// beforehand, so appending fills it from scratch.
				list.addAll(listModel);
				productAdapter.notifyDataSetChanged();
				listModel.clear();
			}
		}
	};

	// 点击事件
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// centerBtn advances right and calls clickRight, while rightBtn advances center and
			// calls clickCenter.
			switch (v.getId()) {
			case R.id.backBtn: // 后退
				finish();
				break;
			case R.id.leftBtn: // 左-第一个按钮
				left++;
				clickLeft();
				break;
			case R.id.centerBtn: // 中-第二个按钮
				right++;
				clickRight();
				break;
			case R.id.rightBtn: // 右-第三个按钮
				center++;
				clickCenter();
				break;
			case R.id.searchBtn: // 右-按钮-搜索
				alertDialogSearch(ProductListActivity.this, searchHandler);
				break;
			default:
				break;
			}
		}
	};

	// 上下箭头切换时的标志
	int left = 1, right = 1, center = 1;

	/**
	 * 点击-第一个按钮，切换排序
	 */
	private void clickLeft() {
		if (left % 2 == 0) {
			backChangeView.setBackgroundResource(R.drawable.product_list_btn_aa);
			sortId = "2";
		} else {
			backChangeView.setBackgroundResource(R.drawable.product_list_btn_a);
			sortId = "1";
		}

		listModel.clear();
		// clickBtn alone is set to 1, so pageHandler replaces the list with page 1 in the new
		// order.
		clickBtn = 1;
		bottom = -1;
		head = -1;
		currentPage = 1; // 将当前页面设为1
		// getIntent() is passed, but while isSearchFlag is true initData still ignores it and
		// keeps the search keyword.
		initData(getIntent());
	}

	/**
	 * 点击-第二个按钮，切换排序
	 */
	private void clickRight() {
		if (right % 2 == 0) {
			backChangeView.setBackgroundResource(R.drawable.product_list_btn_bb);
			sortId = "4";
		} else {
			backChangeView.setBackgroundResource(R.drawable.product_list_btn_b);
			sortId = "3";
		}

		listModel.clear();
		clickBtn = 1;
		bottom = -1;
		head = -1;
		currentPage = 1; // 将当前页面设为1
		initData(getIntent());
	}

	/**
	 * 点击-第三个按钮，切换排序
	 */
	private void clickCenter() {
		if (center % 2 == 0) {
			backChangeView.setBackgroundResource(R.drawable.product_list_btn_cc);
			sortId = "6";
		} else {
			backChangeView.setBackgroundResource(R.drawable.product_list_btn_c);
			sortId = "5";
		}

		listModel.clear();
		clickBtn = 1;
		bottom = -1;
		head = -1;
		currentPage = 1; // 将当前页面设为1
		initData(getIntent());
	}

	/**
	 * 计算好评率的百分比
	 * 
	 * @param reviewCount
	 *            评论总数(string)
	 * @param reviewGoodCount
	 *            好评数(string)
	 * @return 好评率百分比(string)
	 */
	public String calculateSum(String reviewCount, String reviewGoodCount) {
		// A good-count of "0" returns "0" without parsing. Otherwise the ratio is rounded to a
		// whole percent by the "0" pattern, for example 2 of 3 gives 66.67, formatted as "67".
		if ("0".equals(reviewGoodCount)) {
			return "0";
		} else {
			double count = Double.valueOf(reviewCount);
			double goodCount = Double.valueOf(reviewGoodCount);
			DecimalFormat fmt = new DecimalFormat("0");

			Double ratio = new Double((goodCount / count));
			Double percent = ratio * 100;

			return fmt.format(percent);
		}
	}
	
	/**
	 * 重新拉取数据
	 */
	public void refushListAdapter(){
		// All flags are left at -1 and list is emptied, so pageHandler's default branch fills it
		// afresh from page 1.
		listModel.clear();
		list.clear();
		currentPage = 1;
		head = -1;
		bottom = -1;
		clickBtn = -1;
		ifRefush = true;
		
		initData(getIntent());
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared title so that a later screen does not reuse it.
		Constant.titleSlidMenu = "";
		super.onDestroy();
	}
	
	/**品牌筛选------------------------------------------------------------------------------------------------------------*/
	/**
	 * 品牌筛选的id--->传进去的是id字符串，不是数组的形式
	 */
	private String brandIdStr = "0";
	/**
	 * 标记--->数据已重新拉取，不再从Intent读取品牌筛选
	 */
	private boolean ifRefush = false;
	
}
