/*
 * Builds the home screen: onCreate prepares shared image display options, then initViewHome
 * inflates the layout, sizes four shortcut buttons, and starts three separate requests for ad
 * images, column lists and brand recommendations, plus one for a default search word. Each request
 * callback parses a JSON array into a field (adListModels, columnsModels, brandModels) and then
 * passes work to UI code. Columns and brands go through a Handler message; ads go through a
 * background thread that downloads bitmaps and posts back with runOnUiThread. Taps on shortcuts,
 * ads and brands start other screens, sometimes passing data through static Constant fields as
 * well as, or instead of, intent extras. A second back press within two seconds closes the screen
 * and stops ShareSDK.
 */
package com.garteno.huatuo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.ab.activity.AbActivity;
import com.ab.view.listener.AbOnItemClickListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.garteno.huatuo.adapter.HomePageColumnsAdapter;
import com.garteno.huatuo.model.AdvertisementPictureModel;
import com.garteno.huatuo.model.HomePageBrandModel;
import com.garteno.huatuo.model.HomePageColumnsModel;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.SearchUtil;
import com.common.internet.ResponseEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页页面
 */
public class HomeActivity extends AbActivity implements View.OnClickListener {

	/**
	 * 我的首页页面Context
	 */
	private Context context;

	/**
	 * 首页页面View
	 */
	private View viewHome;

	/**
	 * 搜索框
	 */
	private AutoCompleteTextView homePageSearchText;
	/**
	 * 搜索按钮
	 */
	private ImageView homePageSearchButton;

	/**
	 * 服药提醒
	 */
	private ImageView homePageMedicationReminder;

	/**
	 * 药师咨询
	 */
	private ImageView homePagePharmacistConsultation;

	/**
	 * 扫一扫
	 */
	private ImageView homePageSweep;

	/**
	 * 药师说
	 */
	private ImageView homePagePharmacistSpeak;

	/**
	 * 广告列表
	 */
	private List<AdvertisementPictureModel> adListModels;

	/**
	 * 栏目列表集合
	 */
	private List<List<HomePageColumnsModel>> columnsModels;

	/**
	 * 品牌推荐
	 */
	private List<HomePageBrandModel> brandModels;

	/**
	 * 屏幕高宽
	 */
	private WindowManager manager;

	/**
	 * 图片加载实例
	 */
	private ImageLoader imageLoader;

	/**
	 * 图片参数实例
	 */
	DisplayImageOptions options;

	/**
	 * options and imageLoader are set before initViewHome runs, because the brand handler that
	 * initViewHome's request leads to uses both to show brand icons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity itself serves as the context that the anonymous callbacks use for intents,
		// inflation and system services.
		context = this;

		/**
		 * 图片参数设置
		 */
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_loading)
				.showImageForEmptyUri(R.drawable.image_loading)
				.showImageOnFail(R.drawable.image_error).cacheInMemory()// 内存缓存
				.cacheOnDisc()// 硬盘
				.build();
		/**
		 * 图片加载实例化
		 */
		imageLoader = ImageLoader.getInstance();

		// 初始化首页页面
		initViewHome();
	}

	/**
	 * 初始化首页页面
	 */
	public void initViewHome() {
		// The inflated root is kept in viewHome so the handlers and refreshImageRotation can find
		// child views through it long after this method returns.
		viewHome = LayoutInflater.from(this).inflate(R.layout.activity_home_page, null);
		setContentView(viewHome);

		//初始化UI
		homePageSearchText = (AutoCompleteTextView) viewHome.findViewById(R.id.et_home_page_search_text);
		homePageSearchButton = (ImageView) viewHome.findViewById(R.id.img_home_page_search_button);
		homePageMedicationReminder = (ImageView) viewHome.findViewById(R.id.iv_home_page_medication_reminder);
		homePagePharmacistConsultation = (ImageView) viewHome.findViewById(R.id.iv_home_page_pharmacist_consultation);
		homePageSweep = (ImageView) viewHome.findViewById(R.id.iv_home_page_sweep);
		homePagePharmacistSpeak = (ImageView) viewHome.findViewById(R.id.iv_home_page_pharmacist_speak);

		//设置按钮高度
		manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Each shortcut gets a minimum height of a quarter of the screen width: on a
		// 1080-pixel-wide display, 1080/4 = 270 pixels.
		int width = manager.getDefaultDisplay().getWidth()/4;
		int height = width;
		homePageMedicationReminder.setMinimumHeight(height);
		homePagePharmacistConsultation.setMinimumHeight(height);
		homePageSweep.setMinimumHeight(height);
		homePagePharmacistSpeak.setMinimumHeight(height);

		//加载广告图片
		advertisementLoad();

		//加载栏目数据
		advertisingColumnsDataLoad();

		//加载品牌推荐
		brandRecommendationDataLoad();

		// Listeners are attached after the three load calls, which only start requests, so every
		// view found above is already in place.
		addViewListener();

		// Fills the search box's suggestions from the "history" key; onResume repeats the same
		// call with the same key.
		SearchUtil.initAutoComplete("history",homePageSearchText, context);
		// serachHandler receives the result, reads a "keyWord" string from the message data and,
		// only when one is present, puts it into the search box.
		SearchUtil.getHomeSearceDefault(context,serachHandler);
	}

	/**
	 * 增加监听
	 */
	public void addViewListener() {
		//输入框
		homePageSearchText.setOnClickListener(this);
		//搜索按钮
		homePageSearchButton.setOnClickListener(this);
		//服药提醒
		homePageMedicationReminder.setOnClickListener(this);
		//药师咨询
		homePagePharmacistConsultation.setOnClickListener(this);
		//扫一扫
		homePageSweep.setOnClickListener(this);
		//药师说
		homePagePharmacistSpeak.setOnClickListener(this);
	}

	/**
	 * 点击事件的监听事件
	 */
	@Override
	public void onClick(View v) {
		// The search text field is registered for clicks but has no case here, so a tap on it
		// falls to default and does nothing in this method.
		switch (v.getId()) {
			// 搜索
			case R.id.img_home_page_search_button:
				// The box text is copied into the keyword field, which topSearchMethod reads; an
				// empty box sends an empty keyword to the product list.
				keyword = homePageSearchText.getText().toString();
				topSearchMethod();
				SearchUtil.saveHistory("history",homePageSearchText,context);
				break;
			// 服药提醒
			case R.id.iv_home_page_medication_reminder:
				Intent intent = new Intent(HomeActivity.this, MedicationReminderShowActivity.class);
				HomeActivity.this.startActivity(intent);
				break;
			// 药师咨询
			case R.id.iv_home_page_pharmacist_consultation:
				Intent intents = new Intent(HomeActivity.this, PharmacistConsultationActivity.class);
				HomeActivity.this.startActivity(intents);
				break;
			// 扫一扫
			case R.id.iv_home_page_sweep:
				// The intent variable declared in the earlier case is reused here, because all
				// cases of a switch share one scope.
				intent = new Intent(HomeActivity.this, SweepActivity.class);
				HomeActivity.this.startActivity(intent);
				break;
			// 药师说
			case R.id.iv_home_page_pharmacist_speak:
				intent = new Intent(HomeActivity.this, PharmacistSpeakActivity.class);
				HomeActivity.this.startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 关闭Activity
	 */
	public void finish() {
		super.finish();
	}

	/**
	 * 加载首页栏目
	 */
	private void advertisingColumnsDataLoad() {

		HashMap<String, String> params = new HashMap<>();

		// The success callback below replaces columnsModels with freshly parsed groups and then
		// signals refreshHomePageColumnsList to build the list adapter.
		ReqUtil.connect(params, "home", "ForumList", 18, context,
				ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
					@Override
					public void get(ResponseEntity resEntity) {
						String strResult = resEntity.getContentAsString();
						// A new outer list is created for each response, so the adapter always
						// gets only the latest groups.
						columnsModels = new ArrayList<List<HomePageColumnsModel>>();

						try {
							JSONArray jsonArray = new JSONArray(strResult);
							//解析数据
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									// Each group list starts with a header entry built from the
									// object's own name and namepicpath with picType fixed at 2,
									// followed by one entry per item of its "list" array; an
									// object with 3 children gives a 4-entry group.
									List<HomePageColumnsModel> childColumnsModels = new ArrayList<HomePageColumnsModel>();

									HomePageColumnsModel pageColumnsModel = new HomePageColumnsModel();
									JSONObject json = (JSONObject) jsonArray.get(i);
									pageColumnsModel.setName(json.getString("name"));
									pageColumnsModel.setPicPath(json.getString("namepicpath"));
									pageColumnsModel.setPicType(2);
									pageColumnsModel.setType(json.getString("type"));
									pageColumnsModel.setValue(json.getString("value"));
									childColumnsModels.add(pageColumnsModel);
									JSONArray jsonChild = json.getJSONArray("list");
				
									for (int j = 0; j < jsonChild.length(); j++) {
										HomePageColumnsModel childPageColumnsModel = new HomePageColumnsModel();
										JSONObject jsonHome = (JSONObject) jsonChild.get(j);
										childPageColumnsModel.setName(jsonHome.getString("name"));
										childPageColumnsModel.setPicType(jsonHome.getInt("picType"));
										childPageColumnsModel.setPicPath(jsonHome.getString("picPath"));
										childPageColumnsModel.setType(jsonHome.getString("type"));
										childPageColumnsModel.setValue(jsonHome.getString("value"));
										childColumnsModels.add(childPageColumnsModel);
									}
									columnsModels.add(childColumnsModels);
								}
							}
							// The Handler is created in a field initializer while the activity is
							// constructed on the main thread, so the adapter is set on that
							// thread.
							Message msg = new Message();
							refreshHomePageColumnsList.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}));
	}

	/**
	 * 刷新首页栏目List列表显示
	 */
	private Handler refreshHomePageColumnsList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListView lvHomePageColumnsList = (ListView)viewHome.findViewById(R.id.lv_home_page_columns);
			// The adapter receives the nested groups, this activity and the context.
			lvHomePageColumnsList.setAdapter(new HomePageColumnsAdapter(columnsModels,HomeActivity.this,context));
		}
	};

	/**
	 * 加载品牌推荐
	 */
	private void brandRecommendationDataLoad() {

		// Unlike the columns, the brand list is created before the request is sent, and the
		// callback only appends to it.
		brandModels = new ArrayList<HomePageBrandModel>();

		HashMap<String, String> params = new HashMap<>();
		ReqUtil.connect(params, "home", "homeBrandList", 19, context,
				ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
					@Override
					public void get(ResponseEntity resEntity) {
						String strResult = resEntity.getContentAsString();
						//解析数据
						try {
							JSONArray jsonArray = new JSONArray(strResult);
							if(jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									HomePageBrandModel model = new HomePageBrandModel();
									JSONObject json = (JSONObject) jsonArray.get(i);
									model.setBrandId(json.getInt("brandId"));
									model.setBrandName(json.getString("brandName"));
									model.setBrandImg(json.getString("brandImg"));
									brandModels.add(model);
								}
							}
							Message msg = new Message();
							refreshHomePageBrandReCommendationList.sendMessage(msg);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}));
	}

	/**
	 * 刷新品牌推荐List列表显示
	 */
	private Handler refreshHomePageBrandReCommendationList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LinearLayout llHomePageBrandRecommendation = (LinearLayout)viewHome.findViewById(R.id.ll_home_page_brand_recommendation);
			// With no brands parsed, the recommendation layout is left without brand items.
			if(brandModels != null && brandModels.size() > 0) {
				for(int i = 0; i < brandModels.size(); i++) {
					// The model is final so that each item's click listener captures its own
					// brand.
					final HomePageBrandModel model = brandModels.get(i);
					View view = LayoutInflater.from(context).inflate(R.layout.activity_home_page_brand_list_item, null);
					ImageView ivBrandRecommendationIcon = (ImageView)view.findViewById(R.id.iv_home_page_brand_icon);
					imageLoader.displayImage(model.getBrandImg(), ivBrandRecommendationIcon, options);
					TextView tvTextView = (TextView)view.findViewById(R.id.tv_home_page_brand_text);
					// The brand name is shown in brackets, for example "[ Aspirin ]".
					tvTextView.setText("[ "+model.getBrandName()+" ]");
					llHomePageBrandRecommendation.addView(view);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,ProductListActivity.class);
							// The brand id is sent as a string extra named "brandIdStr", while the
							// screen title goes through the static Constant.titleSlidMenu, which
							// must be set before the activity starts.
							intent.putExtra("brandIdStr", model.getBrandId() + "");
							Constant.titleSlidMenu=model.getBrandName();
							startActivity(intent);
						}
					});
				}
			}
		}
	};

	/**
	 * 搜索历史字
	 */
	private Handler serachHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Reads the word placed under "keyWord"; a missing key gives null and leaves the box
			// unchanged.
			String searchKey = msg.getData().getString("keyWord");
			if (searchKey!=null){
				homePageSearchText.setText(searchKey);
			}
		}
	};

	/**
	 * 广告图片加载
	 */
	private void advertisementLoad() {

		HashMap<String, String> params = new HashMap<>();

		ReqUtil.connect(params, "home", "ADList", 16, context,
				ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
					@Override
					public void get(ResponseEntity resEntity) {
						String strResult = resEntity.getContentAsString();
						// adListModels and urls are filled in the same order, so slide i later
						// corresponds to ad i when a slide is clicked.
						adListModels = new ArrayList<AdvertisementPictureModel>();
						final ArrayList<URL> urls = new ArrayList<>();

						try {
							JSONArray jsonArray = new JSONArray(strResult);
							//解析数据
							if(jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									AdvertisementPictureModel adModel = new AdvertisementPictureModel();
									JSONObject json = (JSONObject) jsonArray.get(i);
									adModel.setImgPath(json.getString("imgPath"));
									adModel.setType(json.getString("type"));
									adModel.setValue(json.getString("value"));

									// A malformed imgPath throws here; the outer catch then ends
									// parsing, and no images are downloaded.
									URL url = new URL(json.getString("imgPath"));
									urls.add(url);
									adListModels.add(adModel);
								}

								// openStream does blocking network I/O, so the downloads run on a
								// separate thread.
								new Thread() {
									@Override
									public void run() {

										try {
											// Bitmaps are added in URL order, keeping them aligned
											// with adListModels.
											final ArrayList<Bitmap> bitmaps = new ArrayList<>();
											for (int i = 0; i < urls.size(); i++) {
												InputStream in = urls.get(i).openStream();
												Bitmap bitmap = BitmapFactory.decodeStream(in);
												in.close();
												bitmaps.add(bitmap);
											}
											// Views can only be changed on the main thread, so the
											// slides are built through runOnUiThread.
											HomeActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													refreshImageRotation(bitmaps);
												}
											});
										} catch (IOException e) {
											// An IOException on any image stops the loop and skips
											// the UI update, so no slides are added at all.
											e.printStackTrace();
										}
									}
								}.start();
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}));
	}

	/**
	 * 刷新广告图片显示
	 * @param bitmaps
	 */
	private void refreshImageRotation(ArrayList<Bitmap> bitmaps){
		final AbSlidingPlayView homePageRotateAdvertisement = (AbSlidingPlayView) viewHome.findViewById(R.id.img_home_page_rotate_advertisement);

		manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = manager.getDefaultDisplay().getWidth();
		// The banner height is 42% of the screen width, truncated: on a 1080-pixel-wide display,
		// 1080 * 0.42 = 453.6, which gives 453.
		int height = (int) (width * 0.42);
		homePageRotateAdvertisement.setMinimumWidth(width);
		homePageRotateAdvertisement.setMinimumHeight(height);

		homePageRotateAdvertisement.setPageLineHorizontalGravity(Gravity.RIGHT);

		// One slide is inflated per downloaded bitmap, in the same order as the ads.
		for (int i = 0; i < bitmaps.size(); i++) {
			View view = mInflater.inflate(R.layout.home_page_rotate_advertisement_item, null);
			ImageView ivRotateAdvertisement = (ImageView)view.findViewById(R.id.iv_home_page_rotate_advertisement);
			ivRotateAdvertisement.setImageBitmap(bitmaps.get(i));
			homePageRotateAdvertisement.addView(view);
		}
		// Playback starts only after every slide has been added.
		homePageRotateAdvertisement.startPlay();

		homePageRotateAdvertisement.setOnItemClickListener(new AbOnItemClickListener() {
			@Override
			public void onClick(int position) {
				// The clicked position indexes adListModels, which holds the ads in the same order
				// as the slides.
				AdvertisementPictureModel model = adListModels.get(position);
				// Ads supply no name, so an empty string is passed, and a cate target receives an
				// empty title.
				adHomePageOnClick(model.getType(), model.getValue(), "");
			}
		});

		homePageRotateAdvertisement.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Any focus change on the banner makes it non-focusable.
				homePageRotateAdvertisement.setFocusable(false);
			}
		});
	}

	/**
	 * 首页广告处理
	 * @param	type	跳转类型
	 * @param	value	跳转值
	 * @param 	name	跳转名称
	 */
	public void adHomePageOnClick(String type, String value, String name) {
		// A null or empty type does nothing, and so does any type other than the four handled
		// below.
		if (type != null && !type.equals("")) {
			if (type.equals("prod")) {
				// The product id is handed over through the static Constant.proId instead of an
				// intent extra.
				Constant.proId = value;
				Intent intent = new Intent(context, ProductDetailActivity.class);
				startActivity(intent);
			} else if (type.equals("zt")) {
				Intent intent = new Intent(context, ZhuanTiActivity.class);
				intent.putExtra("ztid", value);
				startActivity(intent);
			} else if (type.equals("keyword")) {
				Intent intent = new Intent(context, ProductListActivity.class);
				intent.putExtra("keyword", value);
				Constant.titleSlidMenu=value;
				startActivity(intent);
			} else if (type.equals("cate")) {
				// A category needs a server lookup before the target screen can be chosen.
				classfiyData(value, name);
			}

		}
	}

	/**
	 * 首页广告类型为cate的时进行再处理
	 * @param id
	 * @param name
	 */
	public void classfiyData(final String id, final String name) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The ad value is sent as the parent category id, and the response lists its
		// subcategories.
		params.put("cateParentId", id);

		ReqUtil.connect(params, "product", "catelist", 23, context,
				ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
					@Override
					public void get(ResponseEntity resEntity) {
						String strResult = resEntity.getContentAsString();

						try {
							JSONObject json = new JSONObject(strResult);
							// Only errorCode 0 leads anywhere; any other code leaves the user on
							// the home screen with no message.
							if (json.getInt("errorCode") == 0) {
								String cateList = json.getString("cateList");
								JSONArray jsonArray = new JSONArray(cateList);
								// If the category has subcategories, OneSortActivity opens with
								// code 1; otherwise the product list opens, filtered by cateId.
								if (jsonArray.length() > 0) {
									Intent intent = new Intent(context, OneSortActivity.class);
									intent.putExtra("parentId", id);
									intent.putExtra("pillOneName", name);
									intent.putExtra("code", 1);
									startActivity(intent);
								} else {
									Intent intent = new Intent(context,ProductListActivity.class);
									intent.putExtra("cateId", id);
									Constant.titleSlidMenu = name;
									startActivity(intent);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}));
	}

	/*--------------------------------------搜索历史开始--------------------------------*/
	private String keyword = "";

	/**
	 * 顶部搜索
	 */
	private void topSearchMethod() {
		// The keyword goes both into the "keyword" extra and into Constant.titleSlidMenu as the
		// list title.
		Intent intent = new Intent(context, ProductListActivity.class);
		intent.putExtra("keyword", keyword);
		Constant.titleSlidMenu = keyword;
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the search suggestions each time the screen returns to the foreground.
		SearchUtil.initAutoComplete("history", homePageSearchText, context);

	}

	/*--------------------------------------搜索历史结束--------------------------------*/
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// exitTime starts at 0, so the first back press always shows the toast.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// For example, a press at time t shows the toast and stores t; a second press at
			// t+1500 ms is within 2000 ms and closes the screen, while one at t+2500 shows the
			// toast again and stores the new time.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.index_double_back_exit), Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				ShareSDK.stopSDK(this);
			}
			// Returning true consumes the back key, so the default handling does not close the
			// screen on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
