/*
 * Shows one product's detail screen. It loads the product from the server using the id in
 * Constant.proId, then fills the text fields, an image pager, an HTML intro page, promotions,
 * reviews and a shopping-guarantee image page. Three floating overlays (back-to-top, cart badge,
 * and a bottom bar with add-to-cart and pharmacist buttons) are added directly to the
 * application's shared WindowManager; they are removed in onPause or before sharing, and rebuilt
 * in onResume when isfootView is set. Adding to cart opens a popup where the user picks a colour,
 * then a degree from that colour's SKUs, and a quantity bounded by that SKU's stock, then confirms
 * in a dialog that posts the cart request. The detail callback calls refushView, which starts the
 * promotion, review, guarantee and share-link requests, so none of those run before productsModel
 * exists.
 */
package com.garteno.huatuo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.garteno.huatuo.adapter.CuxiaoAdapter;
import com.garteno.huatuo.adapter.ProductHaoAdapter;
import com.garteno.huatuo.adapter.ProductSortGridAdapter;
import com.garteno.huatuo.browsinghistory.SettingBrowsingHistorySqlAdapter;
import com.garteno.huatuo.model.BrowsingHistoryModel;
import com.garteno.huatuo.model.CateModel;
import com.garteno.huatuo.model.DegreeOrColorModel;
import com.garteno.huatuo.model.EvaluatesModel;
import com.garteno.huatuo.model.ProductsModel;
import com.garteno.huatuo.model.Promotions;
import com.garteno.huatuo.model.SkuModel;
import com.garteno.huatuo.onekeyshare.ShareModel;
import com.garteno.huatuo.onekeyshare.ShareUtil;
import com.garteno.huatuo.utils.Action;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.Tools;
import com.garteno.huatuo.utils.Util;
import com.garteno.huatuo.view.CostumFragmentLayout;
import com.garteno.huatuo.view.CostumLinearLayout;
import com.garteno.huatuo.view.MyListView;
import com.common.internet.ResponseEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ProductDetailActivity extends Activity {
	/**
	 * Used for both the centre image and the popup's pill image: a loading drawable while fetching
	 * or when the URI is empty, an error drawable on failure, and memory plus disc caching.
	 */
	DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Context context;
	/**
	 * Shown in onCreate and dismissed at the end of refushView; setCancelable(true) also lets the
	 * back key close it.
	 */
	public static ProgressDialog dialog;
	private Button leftBtn, centerBtn, rightBtn;//好评的左、中、右
	private WebView webViewLeft, webViewRight;
	private MyListView productHaoListView;
	private ProductHaoAdapter adapter;
	private Button backBtn;//返回
	private TextView shichangText, shichangjiaText;//市场价格
	private LinearLayout btnLayout;
	private Button shoucang, fenxiangBtn;//收藏、分享
	private MyListView cuxiaoListView;
	private CuxiaoAdapter cuxiaoAdapter;
	private ScrollView scrollId;
	private ImageView  imgViewLeft, imgViewRight,ocImgView;//左右图片
	private TextView prodNameText, specText, codeText, makerText, approvalNumberText, functionText, priceText, attrInfoText;//名字、规格、编码、生产商、批准文号、作用、价格、属性
	private ImageView imgViewCenter;// 中间图片
	private WindowManager manager;
	private String shouCangStr;

	private LinearLayout parentLayout;
	// 中间定义变量
	private WindowManager windowManager = null;
	private LayoutParams windowManagerParams = null;
	/**
	 * Stays null until a detail response with errorCode 0 has been parsed; onResume checks for
	 * null before reading it.
	 */
	private ProductsModel productsModel = null;//商品实体
	/**
	 * Replaced by the product's image list in refushView; imgPosition indexes into it.
	 */
	private List<String> imgListStr = new ArrayList<String>();
	private List<EvaluatesModel> listModel = new ArrayList<EvaluatesModel>();
	private CostumFragmentLayout floatView = null;
	private CostumFragmentLayout jupTopView = null;
	private CostumLinearLayout floatLearView = null;//添加加入购物车、药师咨询的内容
	private int numGoods = 0;
	private List<Promotions> listPromions = new ArrayList<Promotions>();
	// 分享实体模型
	ShareModel sharOk = null;
	// 增加商品的图片位置
	int imgPosition = 0;
	// 监听器
	private OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves the two image arrows, share, favourite and the three tab
			// buttons, switching on the view id.
			switch (v.getId()) {
			case R.id.shoucang:
				// Favouriting needs a member because initShouCang sends the member id; guests are
				// sent to LoginActivity with status "1" instead of seeing the dialog.
				if(HuatuoApplication.getInstance().getUserInfo()==null){
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("status", "1");
					startActivity(intent);
				}else{
					final Dialog dialog = new Dialog(context, R.style.dialog);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);	
					TextView tv_title = (TextView) view.findViewById(R.id.dialog_delete_tv_title);
					TextView tv_content = (TextView) view.findViewById(R.id.dialog_delete_tv_message);
					ImageView tv_delte = (ImageView) view.findViewById(R.id.dialog_delete_iv_delete);
					TextView tv_confirm = (TextView) view.findViewById(R.id.dialog_delete_tv_confirm);
					TextView tv_cancel = (TextView) view.findViewById(R.id.dialog_delete_tv_cancle);
					tv_title.setText("收藏夹");
					tv_content.setText("请确认是否收藏此商品？");
					tv_delte.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					tv_confirm.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							initShouCang();
							dialog.cancel();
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
				
				}
				break;
			case R.id.fenxiangBtn:
				// 关闭所有图标
				floatView.setVisibility(View.GONE);
				floatLearView.setVisibility(View.GONE);
				jupTopView.setVisibility(View.GONE);
				isfootView = true;
				windowManager.removeView(floatView);
				windowManager.removeView(floatLearView);
				windowManager.removeView(jupTopView);

				// 不取消，直接分享
				ShareUtil.showShare(true, null, ProductDetailActivity.this, sharOk, true);
				break;
			case R.id.imgViewLeft:
				buttonLeft();
				break;
			case R.id.imgViewRight:
				buttonRight();
				break;

			// The three tabs share one area: left shows the intro web view, centre the review
			// list, right the guarantee web view; the btnLayout background drawable marks the
			// selected tab.
			case R.id.leftBtn:
				btnLayout.setBackgroundResource(R.drawable.product_haoping_tab_left);
				productHaoListView.setVisibility(View.GONE);
				webViewLeft.setVisibility(View.VISIBLE);
				webViewRight.setVisibility(View.GONE);
				break;
			case R.id.centerBtn:
				btnLayout.setBackgroundResource(R.drawable.product_haoping_tab_center);
				productHaoListView.setVisibility(View.VISIBLE);
				webViewLeft.setVisibility(View.GONE);
				webViewRight.setVisibility(View.GONE);
				break;
			case R.id.rightBtn:
				btnLayout.setBackgroundResource(R.drawable.product_haoping_tab_right);
				webViewRight.setVisibility(View.VISIBLE);
				productHaoListView.setVisibility(View.GONE);
				webViewLeft.setVisibility(View.GONE);
				break;

			}
		}
	};
	/**
	 * True means the overlays are hidden or removed and must be rebuilt on the next onResume;
	 * share, onPause and onStop set it, and onResume clears it after initFrameView.
	 */
	private boolean isfootView = false;
	private OnClickListener topOnclick = new OnClickListener() {
		public void onClick(View v) {
			// Posting defers the scroll until queued layout work on the ScrollView has run.
			scrollId.post(new Runnable() {
				public void run() {
					// 直接滚动到顶端
					scrollId.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
	};
	private OnClickListener zixunOnclick = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, ShopingCartJumpActivity.class);
			startActivity(intent);
		}
	};
	private OnClickListener jiaruOnclick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.yaoshiBtn:
				Intent intent = new Intent(context, PharmacistConsultationActivity.class);
				startActivity(intent);
				break;
			// The overlays are hidden while the spec popup is open; okBtn and closeBtn in popClick
			// show them again.
			case R.id.jiaruBtn:
				initPopupWindow();

				floatLearView.setVisibility(View.GONE);
				floatView.setVisibility(View.GONE);
				jupTopView.setVisibility(View.GONE);
				break;
			}
		}
	};
	/**
	 * Written by the addGoodCar callback just before it sends message 1, so the handler's toast
	 * shows the server's reply text.
	 */
	String msgstr = "";
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1 follows a cart add, 2 follows a successful favourite, 3 carries the
			// cart item count in arg1.
			switch (msg.what) {
			case 1:
				Toast.makeText(context, msgstr, Toast.LENGTH_SHORT).show();
				// After a cart add the count is requested again, so the badge on floatView
				// reflects the new total.
				Util.getGoodSums(context, handler);
				break;
			case 2:
				Toast.makeText(context, shouCangStr, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				numGoods = msg.arg1;
				// A count of zero leaves the badge as it was; nothing here hides it.
				if (numGoods > 0) {
					numGoodText.setVisibility(View.VISIBLE);
					numGoodText.setText(numGoods + "");
				}
				break;
			}
		};
	};
	private Button jiaruBtn,jiaruBtnDark, yaoshiBtn, jiaBtn, jianBtn, okBtn;
	private ImageView closeBtn, imgViewPill;// 加入购物车控件
	private GridView yanseGridview, degreeGridview;//颜色、度数
	private TextView numGoodText, yanseView, dushuView, sizeEdit, drugNameView, priceView;// 显示的数量
	public PopupWindow popWindow;//弹出窗口
	private View popView;
	private ProductSortGridAdapter sortAdapter;
	private List<DegreeOrColorModel> yanseList = new ArrayList<DegreeOrColorModel>();// 颜色list
	private List<DegreeOrColorModel> degreeList = new ArrayList<DegreeOrColorModel>();// 度数list
	private String selectedYanse = null;// 记录颜色
	private String skuid = null;// 记录ID
	/**
	 * Purchase quantity, kept in step with the sizeEdit text; starts at 1 and jianBtn never lowers
	 * it below 1.
	 */
	private int sumSize = 1;

	// ^ 颜色点击回调
	
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		// Choosing a colour invalidates any earlier degree choice, so skuid and quantity are
		// cleared and the degree grid is rebuilt from only the SKUs of this colour.
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			selectedYanse = yanseList.get(arg2).getName();// 记录颜色
			skuid = null;// 换了颜色，度数要重新选
			quantity = null;
			sortAdapter.setSelectItem(arg2);
			degreeList.clear();
			// A fresh adapter over the emptied list drops the old selection highlight;
			// degreeRefush then fills the list and installs another adapter.
			degreeSortAdapter = new ProductSortGridAdapter(degreeList, context);
			degreeGridview.setAdapter(degreeSortAdapter);
			// 显示相关度数
			degreeRefush(arg2);
			sortAdapter.notifyDataSetChanged();
			// Hides the degree label when the chosen colour has no SKUs.
			if (degreeList.size() == 0) {
				dushuView.setVisibility(View.GONE);
			} else {
				dushuView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private ProductSortGridAdapter degreeSortAdapter;
	String quantity;

	private AdapterView.OnItemClickListener itemClickDegree = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// A degree only makes sense after a colour, because degreeList is built from the
			// selected colour's SKUs.
			if (selectedYanse != null && !selectedYanse.equals("")) {
				skuid = degreeList.get(arg2).getSkuid();// 记录ID
				quantity = degreeList.get(arg2).getQuantity();// 记录库存量
				degreeSortAdapter.setSelectItem(arg2);
				degreeSortAdapter.notifyDataSetChanged();
				Integer num = Integer.valueOf(quantity);
				Integer currquantity = Integer.valueOf(sizeEdit.getText().toString());
				// Clamps the chosen quantity to the new SKU's stock. Example: stock "3" with
				// sizeEdit showing "5" shows the out-of-stock dialog, sets the text to "3" and
				// sets sumSize to 3.
				if (currquantity > num) {
					Message msgs = new Message();
					dialogNumber.sendMessage(msgs);
					sizeEdit.setText(quantity);
					sumSize = num;
				}
			} else {
				Toast.makeText(context, "请选择颜色...", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Any message posted here shows the out-of-stock dialog; all three of its controls only cancel
	 * it.
	 */
	private Handler dialogNumber = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final Dialog dialog = new Dialog(context, R.style.dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);	
			TextView tv_title = (TextView) view.findViewById(R.id.dialog_delete_tv_title);
			TextView tv_content = (TextView) view.findViewById(R.id.dialog_delete_tv_message);
			ImageView tv_delte = (ImageView) view.findViewById(R.id.dialog_delete_iv_delete);
			TextView tv_confirm = (TextView) view.findViewById(R.id.dialog_delete_tv_confirm);
			TextView tv_cancel = (TextView) view.findViewById(R.id.dialog_delete_tv_cancle);
			tv_title.setText("加入购物车");
			tv_content.setText("对不起, 库存不足 !!!");
			tv_delte.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			tv_confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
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
		}
	};
	// 促销类型的点击事件
	
	private AdapterView.OnItemClickListener itemClickCuxiao = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Routing by promotion type: "zt" opens ZhuanTiActivity with value as ztid, "gonggao"
			// opens PharmacistSpeakDetailsActivity with status "1" and value as id, and any other
			// type treats value as a product id.
			String type = listPromions.get(arg2).getType();
			if ("zt".equals(type)) {
				Intent intent = new Intent(context, ZhuanTiActivity.class);
				intent.putExtra("ztid", listPromions.get(arg2).getValue());
				startActivity(intent);
			}else if("gonggao".equals(type)){
				Intent intentGo = new Intent(ProductDetailActivity.this,PharmacistSpeakDetailsActivity.class);
				intentGo.putExtra("status", "1");
				intentGo.putExtra("id", listPromions.get(arg2).getValue());
				startActivity(intentGo);
			}
			else {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				Promotions promotions = listPromions.get(arg2);
				// Another detail screen reads its product id from the static Constant.proId in
				// initData, so it must be written before startActivity.
				Constant.proId = promotions.getValue();
				startActivity(intent);
			}
		};

	};
	/**
	 * Confirmation dialog for adding to cart; only its confirm button calls addGoodCar.
	 */
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final Dialog dialog = new Dialog(context, R.style.dialog);					
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);	
			TextView tv_title = (TextView) view.findViewById(R.id.dialog_delete_tv_title);
			TextView tv_content = (TextView) view.findViewById(R.id.dialog_delete_tv_message);
			ImageView tv_delte = (ImageView) view.findViewById(R.id.dialog_delete_iv_delete);
			TextView tv_confirm = (TextView) view.findViewById(R.id.dialog_delete_tv_confirm);
			TextView tv_cancel = (TextView) view.findViewById(R.id.dialog_delete_tv_cancle);
			tv_title.setText("购物车");
			tv_content.setText("请确认是否将此商品加入购物车？");
			tv_delte.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			tv_confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addGoodCar();
					dialog.cancel();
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
		
		}
	};
	private OnClickListener popClick = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.okBtn:// 确定操作
				// 判断规格 是否为null
				if (productsModel.getCateList().size() > 0 && productsModel.getSkuList().size() > 0) {
					if (selectedYanse == null || selectedYanse.equals("")) {
						Toast.makeText(context, "请选择颜色...", Toast.LENGTH_SHORT).show();
						return;
					}
					if (skuid == null || skuid.equals("")) {
						Toast.makeText(context, "请选择度数...", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// The popup closes and the overlays return before the confirmation dialog is
				// posted to handlers.
				closeWindow();
				floatLearView.setVisibility(View.VISIBLE);
				floatView.setVisibility(View.VISIBLE);
				jupTopView.setVisibility(View.VISIBLE);
				Message msg = new Message();
				handlers.sendMessage(msg);
				break;
			case R.id.closeBtn:// 关闭
				closeWindow();
				floatLearView.setVisibility(View.VISIBLE);
				floatView.setVisibility(View.VISIBLE);
				jupTopView.setVisibility(View.VISIBLE);
				break;
			case R.id.jiaBtn:// 增加
				if (productsModel.getCateList().size() > 0 && productsModel.getSkuList().size() > 0) {
					if (selectedYanse == null || selectedYanse.equals("")) {
						Toast.makeText(context, "请选择颜色...", Toast.LENGTH_SHORT).show();
						return;
					}
					if (skuid == null || skuid.equals("")) {
						Toast.makeText(context, "请选择度数...", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (sumSize > -1) {
						// With a known stock, the quantity rises only while the displayed value is
						// below it. Example: stock "2" and display "2" shows the out-of-stock
						// dialog instead. Without a stock value (no degree chosen, or no SKUs),
						// there is no upper bound.
						if ( quantity!=null && !"".equals(quantity) ) {
							Integer num = Integer.valueOf(quantity);
							Integer currquantity = Integer.valueOf(sizeEdit.getText().toString());
							if (currquantity < num) {
								sumSize = sumSize + 1;
								sizeEdit.setText(sumSize + "");
							} else {
								Message msg1 = new Message();
								dialogNumber.sendMessage(msg1);
							}
						}else {
							sumSize = sumSize + 1;
							sizeEdit.setText(sumSize + "");
						}

				}

				break;
			case R.id.jianBtn:// 减少
				// Keeps the quantity at 1 or more.
				if (sumSize > 1) {
					sumSize = sumSize - 1;
					sizeEdit.setText(sumSize + "");
				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this);
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_loading) // 加载中显示的图片
				.showImageForEmptyUri(R.drawable.image_loading) // 地址为空时显示的图片
				.showImageOnFail(R.drawable.image_error) // 加载失败后显示的图片
				// 缓存到内存
				.cacheInMemory()
				// 缓存到硬盘
				.cacheOnDisc().build();
		imageLoader = ImageLoader.getInstance();
		setContentView(R.layout.activity_product_detail);
		context = this;
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("数据加载中...");
		if (!dialog.isShowing()) {
			dialog.show();
		}
		// initView builds the overlays and binds the views, then starts the detail request, so the
		// progress dialog is already visible while it loads.
		initView();
	}

	private void initView() {
		
		// 底部信息栏
		initFrameView();
		backBtn = (Button) findViewById(R.id.backBtn);
		shichangText = (TextView) findViewById(R.id.shichangText);
		shichangjiaText = (TextView) findViewById(R.id.shichangjiaText);
		leftBtn = (Button) findViewById(R.id.leftBtn);
		centerBtn = (Button) findViewById(R.id.centerBtn);
		rightBtn = (Button) findViewById(R.id.rightBtn);
		shoucang = (Button) findViewById(R.id.shoucang);
		fenxiangBtn = (Button) findViewById(R.id.fenxiangBtn);
		btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
		productHaoListView = (MyListView) findViewById(R.id.productHaoListView);
		parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
		imgViewCenter = (ImageView) findViewById(R.id.imgViewCenter);
		imgViewLeft = (ImageView) findViewById(R.id.imgViewLeft);
		imgViewRight = (ImageView) findViewById(R.id.imgViewRight);
		ocImgView = (ImageView) findViewById(R.id.ocImgView);
		prodNameText = (TextView) findViewById(R.id.prodNameText);
		specText = (TextView) findViewById(R.id.specText);
		codeText = (TextView) findViewById(R.id.codeText);
		codeText = (TextView) findViewById(R.id.codeText);
		makerText = (TextView) findViewById(R.id.makerText);
		approvalNumberText = (TextView) findViewById(R.id.approvalNumberText);
		functionText = (TextView) findViewById(R.id.functionText);
		priceText = (TextView) findViewById(R.id.priceText);
		attrInfoText = (TextView) findViewById(R.id.attrInfoText);
		cuxiaoListView = (MyListView) findViewById(R.id.cuxiaoListView);
		scrollId = (ScrollView) findViewById(R.id.scrollId);
		scrollId.smoothScrollTo(0, -20);
		webViewLeft = (WebView) findViewById(R.id.webViewLeft);
		webViewRight = (WebView) findViewById(R.id.webViewRight);
		// 绑定监听器
		imgViewLeft.setOnClickListener(onclick);
		imgViewRight.setOnClickListener(onclick);
		fenxiangBtn.setOnClickListener(onclick);
		leftBtn.setOnClickListener(onclick);
		centerBtn.setOnClickListener(onclick);
		rightBtn.setOnClickListener(onclick);
		shoucang.setOnClickListener(onclick);
		cuxiaoListView.setOnItemClickListener(itemClickCuxiao);
		// 中划线
		shichangText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置中划线并加清晰
		shichangjiaText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置中划线并加清晰
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The cart count comes back to handler as message 3.
		Util.getGoodSums(context, handler);
		initData();

	}

	/**
	 * title:initFrameView 描述：初始化浮动界面
	 * 
	 * @return void
	 */
	private void initFrameView() {
		// 回到顶部
		jupTopView = new CostumFragmentLayout(this);
		jupTopView.setVisibility(View.GONE);
		// Only the inflated layout is added to the window; the instance built two lines above is
		// replaced.
		jupTopView = (CostumFragmentLayout) LayoutInflater.from(this).inflate(R.layout.costum_fragment_top_layout, null);
		jupTopView.setOnClickListener(topOnclick);
		// 设置窗口初始属性
		windowManager = HuatuoApplication.windowManager;
		windowManagerParams = HuatuoApplication.windowManagerParams;
		// 属性值具体看LayoutParams的源码和文档
		windowManagerParams.type = LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要
		windowManagerParams.format = PixelFormat.RGBA_8888;
		// NOT_FOCUSABLE and NOT_TOUCH_MODAL let key events and touches outside the overlay reach
		// the activity beneath; TYPE_SYSTEM_ALERT windows need the system-alert-window permission.
		windowManagerParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		windowManagerParams.gravity = Gravity.LEFT | Gravity.BOTTOM; // 悬浮窗口初始位置
		windowManagerParams.x = 10; // 相对于gravity设置相应的坐标
		windowManagerParams.y = 135;

		windowManagerParams.width = LayoutParams.WRAP_CONTENT;
		windowManagerParams.height = LayoutParams.WRAP_CONTENT;
		windowManager.addView(jupTopView, windowManagerParams);
		// 购物车
		floatView = new CostumFragmentLayout(this);
		floatView.setVisibility(View.GONE);
		floatView = (CostumFragmentLayout) LayoutInflater.from(this).inflate(R.layout.costum_fragment_layout, null);
		numGoodText = (TextView) floatView.findViewById(R.id.numGoodText);
		floatView.setOnClickListener(zixunOnclick);
		// 设置窗口初始属性
		windowManager = HuatuoApplication.windowManager;
		windowManagerParams = HuatuoApplication.windowManagerParams;
		// 属性值具体看LayoutParams的源码和文档
		windowManagerParams.type = LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要
		windowManagerParams.format = PixelFormat.RGBA_8888;
		windowManagerParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		windowManagerParams.gravity = Gravity.RIGHT | Gravity.BOTTOM; // 悬浮窗口初始位置
		windowManagerParams.x = 10; // 相对于gravity设置相应的坐标
		windowManagerParams.y = 135;
		windowManagerParams.width = LayoutParams.WRAP_CONTENT;
		windowManagerParams.height = LayoutParams.WRAP_CONTENT;
		windowManager.addView(floatView, windowManagerParams);

		// 加入购物车，药师咨询
		floatLearView = new CostumLinearLayout(this);
		floatLearView = (CostumLinearLayout) LayoutInflater.from(this).inflate(R.layout.costum_linear_layout, null);
		yaoshiBtn = (Button) floatLearView.findViewById(R.id.yaoshiBtn);
		jiaruBtn = (Button) floatLearView.findViewById(R.id.jiaruBtn);
		jiaruBtnDark = (Button) floatLearView.findViewById(R.id.jiaruBtnDark);
		yaoshiBtn.setOnClickListener(jiaruOnclick);
		jiaruBtn.setOnClickListener(jiaruOnclick);
		// 设置窗口初始属性
		windowManager = HuatuoApplication.windowManager;
		windowManagerParams = HuatuoApplication.windowManagerParams;
		// 属性值具体看LayoutParams的源码和文档
		windowManagerParams.type = LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要
		windowManagerParams.format = PixelFormat.RGBA_8888;
		windowManagerParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		windowManagerParams.gravity = Gravity.BOTTOM; // 悬浮窗口初始位置
		windowManagerParams.x = 0; // 相对于gravity设置相应的坐标
		windowManagerParams.y = 0;
		windowManagerParams.width = LayoutParams.MATCH_PARENT;
		windowManagerParams.height = LayoutParams.WRAP_CONTENT;
		windowManager.addView(floatLearView, windowManagerParams);

	}

	/**
	 * title:initData 描述：商品基本信息
	 * 
	 * @return void
	 */
	private void initData() {
		// The caller must set Constant.proId before starting this activity; onDestroy resets it to
		// "0".
		final String proId = Constant.proId;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("prodId", proId);
		map.put("code", Constant.code);
		map.put("gradeId", "1");
		ReqUtil.connect(map, "product", "detail", 26, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				String s = status.getContentAsString();
				JSONObject object;
				try {
					object = new JSONObject(s);

					int errorCode = object.getInt("errorCode");

					// A non-zero errorCode leaves productsModel null and the screen unfilled, with
					// the progress dialog still up.
					if (errorCode == 0) {
						productsModel = new ProductsModel();
						productsModel.setProdId(object.getString("prodId"));
						productsModel.setCode(object.getString("code"));
						productsModel.setIsInsale(object.getString("isInsale"));
						productsModel.setIsAudit(object.getString("isAudit"));
						productsModel.setIsOTC(object.getString("isOTC"));
						productsModel.setBrandId(object.getString("brandId"));
						productsModel.setBrandName(object.getString("brandName"));
						productsModel.setSpec(object.getString("spec"));
						productsModel.setMaker(object.getString("maker"));
						productsModel.setApprovalNumber(object.getString("approvalNumber"));
						productsModel.setFunction(object.getString("function"));
						productsModel.setPrice(object.getString("price"));
						productsModel.setMktPrice(object.getString("mktPrice"));
						productsModel.setIntro(object.getString("intro"));
						productsModel.setAttrInfo(object.getString("attrInfo"));
						productsModel.setProdName(object.getString("prodName"));
						productsModel.setImgPath(object.getString("imagePath"));
						// These three values are JSON arrays read as text and reparsed below; the
						// key spellings must match the server's response exactly.
						String cateStr = object.getString("CateList");
						String imgsStr = object.getString("imgageList");
						String skuStr = object.getString("sku");

						List<CateModel> cateList = new ArrayList<CateModel>();
						List<SkuModel> skuList = new ArrayList<SkuModel>();
						List<String> imgList = new ArrayList<String>();
						// 图片 数组 begin
						
						JSONArray arrayImg = new JSONArray(imgsStr);
						for (int i = 0; i < arrayImg.length(); i++) {
							// Only the imagePath of each image object is kept, in server order,
							// which sets the pager order.
							imgList.add(((JSONObject) arrayImg.get(i)).getString("imagePath"));							
						}
						// 图片 数组 end
						// cate 数组 begin
						JSONArray array = new JSONArray(cateStr);
						for (int i = 0; i < array.length(); i++) {
							JSONObject temp = (JSONObject) array.get(i);
							CateModel cate = new CateModel();
							cate.setCateId(temp.getString("cateId"));
							cate.setCateName(temp.getString("cateName"));
							cate.setCateParentId(temp.getString("cateParentId"));
							cateList.add(cate);
						}
						// cate 数组 end

						// sku 数组 begin
						JSONArray skuArray = new JSONArray(skuStr);
						// Each SKU pairs a colour (Yanse) with a degree (Dushu), plus its stock,
						// id and price; the popup groups them by colour, then lists degrees.
						for (int i = 0; i < skuArray.length(); i++) {
							JSONObject temp = (JSONObject) skuArray.get(i);
							SkuModel sku = new SkuModel();
							sku.setDushu(temp.getString("Dushu"));
							sku.setDushuID(temp.getString("DushuID"));
							sku.setYanse(temp.getString("Yanse"));
							sku.setYanseID(temp.getString("YanseID"));
							sku.setQuantity(temp.getString("Quantity"));
							sku.setSkuid(temp.getString("skuid"));
							sku.setPrice(temp.getString("Price"));
							skuList.add(sku);
						}
						// sku 数组 end
						productsModel.setCateList(cateList);
						productsModel.setSkuList(skuList);
						productsModel.setImgList(imgList);
						//添加浏览历史
						BrowsingHistoryModel browsingHistoryModel = new BrowsingHistoryModel();
						browsingHistoryModel.setProdId(productsModel.getProdId());
						browsingHistoryModel.setProdName(productsModel.getProdName());
						browsingHistoryModel.setProdPrice(productsModel.getPrice());
						browsingHistoryModel.setProdMktPrice(productsModel.getMktPrice());
						browsingHistoryModel.setTimeStamp(System.currentTimeMillis());
						addBrowsingHistory(browsingHistoryModel);
						
						refushView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	/**
	 * 添加浏览记录
	 * @param browsingHistoryModel
	 */
	public void addBrowsingHistory(BrowsingHistoryModel browsingHistoryModel){
		// A new SQL adapter is created for each insert.
		SettingBrowsingHistorySqlAdapter mSqlAdapter = new SettingBrowsingHistorySqlAdapter(context);
		mSqlAdapter.insertDate(browsingHistoryModel);
	}
	
	/**
	 * 促销数据
	 */
	private void initCuxiaoData() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Sent with an empty parameter map; the product id is not included.
		ReqUtil.connect(map, "promotion", "PromotionInfo", 46, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				String s = status.getContentAsString();
				JSONArray array;
				try {
					array = new JSONArray(s);

					// Entries are appended to listPromions without clearing it, and an empty array
					// leaves the list without an adapter.
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject temp = (JSONObject) array.get(i);
							Promotions pro = new Promotions();
							pro.setTitle(temp.getString("title"));
							pro.setInfo(temp.getString("info"));
							pro.setType(temp.getString("type"));
							pro.setValue(temp.getString("value"));
							listPromions.add(pro);
						}
						cuxiaoAdapter = new CuxiaoAdapter(listPromions, context);
						cuxiaoListView.setAdapter(cuxiaoAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}

	/**
	 * 商品大家说
	 */
	private void initGetReviewList() {
		final String proId = Constant.proId;
		HashMap<String, String> map = new HashMap<String, String>();
		// Guests send memberId "0".
		if(HuatuoApplication.getInstance().getUserInfo()==null){
			map.put("memberId", "0");
		}else{
			map.put("memberId", HuatuoApplication.getInstance().getUserInfo().getMemberId());
		}
		map.put("prodId", proId);
		// Only the first page of up to 20 reviews is fetched; there is no paging beyond that.
		map.put("pageNo", "1");
		map.put("pageSize", "20");
		ReqUtil.connect(map, "product", "GetReviewList", 34, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				String s = status.getContentAsString();
				JSONObject object;
				try {
					object = new JSONObject(s);
					String listStr = object.getString("List");
					int errorCode = object.getInt("errorCode");
					if (errorCode == 0) {
						JSONArray array = new JSONArray(listStr);
						// 大家说的实体
						for (int i = 0; i < array.length(); i++) {
							JSONObject temp = (JSONObject) array.get(i);
							EvaluatesModel model = new EvaluatesModel();
							// The review id field is filled from the response's prodId.
							model.setEvaId(temp.getString("prodId"));
							model.setEvaUserName(temp.getString("userName"));
							model.setSellCotent(temp.getString("content"));
							model.setStar(temp.getString("star"));
							model.setProdName(temp.getString("prodName"));
							model.setImgPath(temp.getString("imgPath"));
							model.setPrice(temp.getString("price"));
							listModel.add(model);
						}
						adapter = new ProductHaoAdapter(listModel, context);
						productHaoListView.setAdapter(adapter);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}

	/**
	 * 
	 * 购物保障
	 */
	private void initGouwuData() {
		// Sent through lxconnect with no parameters.
		ReqUtil.lxconnect(null, "product", "gouwubaozhang", 61, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				String s = status.getContentAsString();
				JSONArray array;
				try {
					array = new JSONArray(s);
					if (array.length() > 0) {
						manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
						// Image size is screen width plus 220 pixels, and height is half of that.
						// Example: a 1080-pixel screen gives width 1300 and height 650. The
						// injected CSS rule then scales each image to the web view width.
						int width = manager.getDefaultDisplay().getWidth() + 220;
						int height = width / 2;
						StringBuilder strBuilder = new StringBuilder();
						strBuilder.append("<p align=\"center\">");
						for (int i = 0; i < array.length(); i++) {
							strBuilder.append("<img alt=\"\" src=\"" + array.get(i) + "\" height=\"" + height + "\" width=\"" + width + "\" />");
						}
						strBuilder.append("</p>");
						Document d = Jsoup.parse(strBuilder.toString());
						Elements imgs = d.getElementsByTag("img");
						for (int i = 0; i < imgs.size(); i++) {
							Element element = imgs.get(i);
							// Clearing inline styles leaves the injected img rule as the only size
							// style.
							element.attr("style", "");
						}
						d.head().append("<style type=\"text/css\">img{ width:100%; height:auto; }</style>");
						webViewRight.loadDataWithBaseURL("", d.html(), "text/html", "utf-8", "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}

	/**
	 * 加入收藏夹
	 */
	private void initShouCang() {
		// Relies on the onclick login check, since it reads getUserInfo() without a null test.
		String proId = productsModel.getProdId();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("memberId", HuatuoApplication.getInstance().getUserInfo().getMemberId());
		map.put("prodId", proId);
		ReqUtil.connect(map, "member", "AddFavorites", 30, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {

			@Override
			public void get(ResponseEntity status) {
				String s = status.getContentAsString();
				JSONObject json;
				try {
					json = new JSONObject(s);
					int errorCode = json.getInt("errorCode");
					// A toast appears only for errorCode 0, showing the server's errorMessage
					// through message 2.
					if (errorCode == 0) {
						shouCangStr = json.getString("errorMessage");
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}

	
	@SuppressLint("ResourceAsColor") public void refushView() {
		prodNameText.setText(productsModel.getProdName());
		specText.setText(productsModel.getSpec());
		codeText.setText(productsModel.getCode());
		makerText.setText(productsModel.getMaker());
		approvalNumberText.setText(productsModel.getApprovalNumber());
		functionText.setText(productsModel.getFunction());
		priceText.setText(Util.getFloatDotStr(productsModel.getPrice()));
		shichangjiaText.setText(Util.getFloatDotStr(productsModel.getMktPrice()));
		attrInfoText.setText(productsModel.getAttrInfo());
		// A product with isOTC "1" gets the Rx icon and only the pharmacist button. Otherwise the
		// active cart button appears only when isInsale and isAudit are both "1", and the dark
		// variant replaces it in every other case. onResume repeats this block for rebuilt
		// overlays.
		if (productsModel.getIsOTC().equals("1")) {
			ocImgView.setBackgroundResource(R.drawable.pill_rx_icon);
			jiaruBtn.setVisibility(View.GONE);
			jiaruBtnDark.setVisibility(View.GONE);
			yaoshiBtn.setVisibility(View.VISIBLE);
		} else {
			if ("1".equals(productsModel.getIsInsale()) && "1".equals(productsModel.getIsAudit())) {
				jiaruBtn.setVisibility(View.VISIBLE);
				jiaruBtnDark.setVisibility(View.GONE);
			} else {
				jiaruBtn.setVisibility(View.GONE);
				jiaruBtnDark.setVisibility(View.VISIBLE);
			}
			yaoshiBtn.setVisibility(View.VISIBLE);
			ocImgView.setBackgroundColor(R.color.white);
		}
		// The intro HTML gets the same treatment as the guarantee page: inline img styles are
		// removed and a full-width rule is injected.
		Document d = Jsoup.parse(productsModel.getIntro());
		Elements imgs = d.getElementsByTag("img");
		for (int i = 0; i < imgs.size(); i++) {
			Element element = imgs.get(i);
			element.attr("style", "");
		}
		d.head().append("<style type=\"text/css\">img{ width:100%; height:auto; }</style>");
		webViewLeft.loadDataWithBaseURL("", d.html(), "text/html", "utf-8", "");
		imgListStr = productsModel.getImgList();
		// Shows the first image; if the list is empty, getImgView draws nothing.
		getImgView(0);
		// These three requests start only once the product is parsed, so each response lands in
		// views that are already bound.
		initCuxiaoData();
		initGetReviewList();
		initGouwuData();
		dialog.dismiss();
		// 置分享默认数据
		sharOk = new ShareModel();
		
		// 分享的模型
		if (productsModel.getProdName()==null) {
			sharOk.setTitle("健康商城");
		}else {
			sharOk.setTitle(productsModel.getProdName());
		}
		sharOk.setImagePath(productsModel.getImgPath());
		getShareProdWapAddress(productsModel.getProdId(), productsModel.getProdName());
	}
	/**
	 * On errorCode 0, the share text is the product name followed by the returned URL, and the URL
	 * is stored too. Otherwise the text ends with a fixed fallback address and no URL is set. Any
	 * exception is only printed.
	 */
	public void getShareProdWapAddress(String prodId, final String prodName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("prodId", prodId);
		ReqUtil.connect(params, "product", "FenxiangUrl", 73, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {

			@Override
			public void get(ResponseEntity status) {
				String jsonStr = status.getContentAsString();
				JSONObject json;
				try {
					json = new JSONObject(jsonStr);
					int errorCode = json.getInt("errorCode");
					if (errorCode == 0) {
						sharOk.setText(prodName + json.getString("url"));
						sharOk.setUrl(json.getString("url"));
					} else {
						sharOk.setText(prodName + "http://www.pharmacy.example/");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}

	// 图片左滑
	private void buttonLeft() {
		// Stepping past the first image resets the index to 0 without redrawing. Example: at 0 it
		// goes to -1, then back to 0, and the image is unchanged.
		imgPosition--;
		if (imgPosition > -1 && imgPosition < imgListStr.size()) {
			getImgView(imgPosition);
		} else {
			imgPosition = 0;
		}
	}

	// 图片右滑
	private void buttonRight() {
		// Stepping past the last image puts the index back on it. Example: with 3 images, 2 goes
		// to 3, then back to 2. With an empty list the index becomes -1, and the next left step
		// restores 0.
		imgPosition++;
		if (imgPosition > -1 && imgPosition < imgListStr.size()) {
			getImgView(imgPosition);
		} else {
			imgPosition = imgListStr.size() - 1;
		}
	}

	/**
	 * 获得图片
	 * 
	 * @param position
	 * @return void
	 */
	private void getImgView(int position) {
		// The range check makes calls with an empty list or out-of-range index do nothing.
		if (imgListStr != null && position > -1 && position < imgListStr.size()) {
			imageLoader.displayImage(imgListStr.get(position), imgViewCenter, options);
		}
	}

	/**
	 * 加入购物车
	 * 
	 * @return void
	 */
	private void addGoodCar() {
		// 根据状态进行判断 用户ID或者设备号
		String userName = "", password = "";
		// Guests are identified by device id with an empty password; members by member id and
		// stored password.
		if (HuatuoApplication.getInstance().getUserInfo() == null) {
			userName = HuatuoApplication.getInstance().getDeviceId_2();
		} else {
			userName = HuatuoApplication.getInstance().getUserInfo().getMemberId();
			password = HuatuoApplication.getInstance().getUserInfo().getPwd();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// 用户名、购物动作、商品ID、购买数量、购物车id、商品规格
		map.put("memberId", userName);
		map.put("action", Action.ADD.getValue());
		map.put("prodId", productsModel.getProdId());
		map.put("buyNum", sumSize + "");
		map.put("cartId", "0");
		// The skuid rule depends on the choice made. Colour and degree both chosen: the chosen
		// skuid is sent. Colour chosen but no degree: no skuid key at all. No colour: "0".
		if (selectedYanse != null) {
			if (skuid != null) {
				map.put("skuid", skuid);
			}
		} else {
			map.put("skuid", "0");
		}
		map.put("modelValue1", "");
		map.put("password", password);
		ReqUtil.connect(map, "cart", "CartDo", 36, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {

			@Override
			public void get(ResponseEntity status) {
				String s = status.getContentAsString();
				JSONObject object;
				try {
					object = new JSONObject(s);
						// The reply's errorMessage is shown whatever the errorCode, and message 1
						// also refreshes the cart count.
						msgstr = object.getString("errorMessage");
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}

	public void initPopupWindow() {
		// Views and listeners are built once, on first use; later calls only re-show the popup, so
		// the chosen colour, degree and quantity carry over between openings.
		if (popWindow == null) {
			popView = LayoutInflater.from(context).inflate(R.layout.popup_window_product, null);
			yanseGridview = (GridView) popView.findViewById(R.id.yanseGridview);
			degreeGridview = (GridView) popView.findViewById(R.id.degreeGridview);
			closeBtn = (ImageView) popView.findViewById(R.id.closeBtn);
			imgViewPill = (ImageView) popView.findViewById(R.id.imgViewPill);
			yanseView = (TextView) popView.findViewById(R.id.yanseView);
			dushuView = (TextView) popView.findViewById(R.id.dushuView);
			okBtn = (Button) popView.findViewById(R.id.okBtn);
			jiaBtn = (Button) popView.findViewById(R.id.jiaBtn);
			jianBtn = (Button) popView.findViewById(R.id.jianBtn);
			sizeEdit = (TextView) popView.findViewById(R.id.sizeEdit);
			drugNameView = (TextView) popView.findViewById(R.id.drugNameView);
			priceView = (TextView) popView.findViewById(R.id.priceView);

			jiaBtn.setOnClickListener(popClick);
			jianBtn.setOnClickListener(popClick);
			okBtn.setOnClickListener(popClick);
			closeBtn.setOnClickListener(popClick);
			degreeGridview.setOnItemClickListener(itemClickDegree);
			yanseGridview.setOnItemClickListener(itemClick);
			// The popup fills the screen; focusable and outside-touchable let back presses and
			// outside taps dismiss it.
			popWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// 设置允许在外点击消失
			popWindow.setOutsideTouchable(true);
			// 使其获取焦点
			popWindow.setFocusable(true);
			drugNameView.setText(productsModel.getProdName());
			priceView.setText(productsModel.getPrice());
			imageLoader.displayImage(productsModel.getImgPath(), imgViewPill, options);

			initPopData();
		}
		popWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popWindow.setFocusable(true);
		popWindow.update();
		// Shown centred over parentLayout.
		popWindow.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
	}

	private void initPopData() {
		// Without SKUs, the colour grid stays unset, and the label visibility follows the layout's
		// default.
		if (productsModel.getSkuList().size() > 0) {
			// 初始化规格颜色
			yanseList = Tools.getYanseData(productsModel.getSkuList());
			sortAdapter = new ProductSortGridAdapter(yanseList, context);
			yanseGridview.setAdapter(sortAdapter);
			if (yanseList.size() == 0) {
				yanseView.setVisibility(View.GONE);
			} else {
				yanseView.setVisibility(View.VISIBLE);
			}
		}
	}

	// 度数刷新
	private void degreeRefush(int position) {
		// The chosen colour name is matched against each SKU's Yanse, and every match becomes a
		// degree item. Example: SKUs (red, 100, stock 5), (red, 200, stock 0), (blue, 100, stock
		// 3) with red chosen give two items, the second marked by setChekcd(true) because its
		// stock is not positive.
		String degree = yanseList.get(position).getName();
		DegreeOrColorModel docModle;
		for (int i = 0; i < productsModel.getSkuList().size(); i++) {
			if (productsModel.getSkuList().get(i).getYanse().equals(degree)) {
				docModle = new DegreeOrColorModel();
				docModle.setSkuid(productsModel.getSkuList().get(i).getSkuid());
				docModle.setName(productsModel.getSkuList().get(i).getDushu());
				docModle.setCodeId(productsModel.getSkuList().get(i).getDushuID());
				docModle.setQuantity(productsModel.getSkuList().get(i).getQuantity());
				if (Integer.valueOf(productsModel.getSkuList().get(i).getQuantity()) > 0) {
					docModle.setChekcd(false);
				} else {
					docModle.setChekcd(true);
				}
				// Appends, so callers must clear degreeList first, as the colour click does.
				degreeList.add(docModle);
			}
		}
		degreeSortAdapter = new ProductSortGridAdapter(degreeList, context);
		degreeGridview.setAdapter(degreeSortAdapter);
		degreeSortAdapter.notifyDataSetChanged();
	}

	private void closeWindow() {
		// Safe to call before the popup exists; it only dismisses an existing one.
		if (popWindow != null) {
			popWindow.dismiss();
		}
	}

	// 隐藏浮动窗口
	@Override
	protected void onPause() {
		super.onPause();
		floatLearView.setVisibility(View.GONE);
		floatView.setVisibility(View.GONE);
		jupTopView.setVisibility(View.GONE);
		isfootView = true;
		// onResume 会重新创建浮动窗口，旧的在此移除（分享时已移除的跳过）
		for (View v : new View[] { floatLearView, floatView, jupTopView }) {
			// Removing a view that is not attached to the WindowManager throws, hence the parent
			// check.
			if (v.getParent() != null) {
				windowManager.removeView(v);
			}
		}
	}

	@SuppressLint("ResourceAsColor") @Override
	protected void onResume() {
		super.onResume();
		// The badge count is refreshed every time the screen returns to the front.
		Util.getGoodSums(context, handler);
		// The first resume after onCreate skips this because initView already added the overlays.
		// Later resumes inflate new views, so numGoodText and the bar buttons now refer to the new
		// instances.
		if (isfootView) {
			initFrameView();
			floatLearView.setVisibility(View.VISIBLE);
			floatView.setVisibility(View.VISIBLE);
			jupTopView.setVisibility(View.VISIBLE);
			isfootView = false;
		}
		// The rebuilt bar is inflated with its default button visibility, so the product's OTC and
		// sale state is applied again.
		if (productsModel!=null) {
			if (productsModel.getIsOTC().equals("1")) {
				ocImgView.setBackgroundResource(R.drawable.pill_rx_icon);
				jiaruBtn.setVisibility(View.GONE);
				jiaruBtnDark.setVisibility(View.GONE);
				yaoshiBtn.setVisibility(View.VISIBLE);
			} else {
				if ("1".equals(productsModel.getIsInsale()) && "1".equals(productsModel.getIsAudit())) {
					jiaruBtn.setVisibility(View.VISIBLE);
					jiaruBtnDark.setVisibility(View.GONE);
				} else {
					jiaruBtn.setVisibility(View.GONE);
					jiaruBtnDark.setVisibility(View.VISIBLE);
				}
				yaoshiBtn.setVisibility(View.VISIBLE);
				ocImgView.setBackgroundColor(R.color.white);
			}
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marks the overlays for rebuilding, so the next onResume adds a fresh set.
		isfootView = true;
		if (floatView != null || floatLearView != null || jupTopView != null) {
			floatView.setVisibility(View.GONE);
			floatLearView.setVisibility(View.GONE);
			jupTopView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(context);
		// Clears the shared product id so a later detail screen does not reuse it unless its
		// caller sets a new one.
		Constant.proId = "0";
		floatView.destroyDrawingCache();
		floatLearView.destroyDrawingCache();
		jupTopView.destroyDrawingCache();
		if (popView != null) {
			popView.destroyDrawingCache();
		}
		super.onDestroy();
	}
}
