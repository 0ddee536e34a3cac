/*
 * Hosts five tabs inside one ActivityGroup: home, sort, shopping cart, personal centre and more.
 * Each tab's activity is started once through the LocalActivityManager, and its decor view is
 * swapped into the milkContain layout when its RadioButton is checked. The launching intent
 * chooses the first tab: home when it has no extras, the personal centre otherwise. Switching to
 * any tab but home also calls a method on that tab's activity. The personal centre needs a
 * UserInfo in HuatuoApplication and otherwise hands over to LoginActivity, and back must be
 * pressed twice within two seconds to exit.
 */
package com.garteno.huatuo;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.garteno.huatuo.model.UserInfo;
import com.garteno.huatuo.utils.HuatuoApplication;

public class MainActivity extends ActivityGroup implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Time of the last back press that showed the exit toast; 0 until the first press.
	 */
	private long exitTime = 0;
	/**
	 * Set to the latest instance in onCreate.
	 */
	public static MainActivity mainActivity = null;
	private RadioButton homeRadio;		// 首页按钮
	private RadioButton sortRadio;		// 分类按钮
	private RadioButton shopingRadio;	// 购物车按钮
	private RadioButton mycenterRadio;	// 我的华佗按钮
	private RadioButton moreRadio;		// 更多
	// 创建本地Act的管理者
	private LocalActivityManager localManager;
	private WindowManager windowManager = null;

	private Intent homeIntent;
	private Intent sortIntent;
	private Intent shopingCartIntent;
	private Intent mycenterIntent;
	private Intent moreIntent;

	/**
	 * Cached decor views, null until first shown; the getter for each fills it lazily, and
	 * currentView is compared by identity to avoid re-adding the visible tab.
	 */
	private View homeView;
	private View sortView;
	private View shopView;
	private View mycenterView;
	private View moreView;
	private LinearLayout tuoContain;
	private LinearLayout.LayoutParams layoutParams;
	private View currentView;
	private HomeActivity home;
	private SortActivity sortAc;
	private MoreActivity moreAc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);// 分享
		setContentView(R.layout.activity_main);
		mainActivity = this;
		initView();
	}

	// 初始化界面
	private void initView() {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		tuoContain = (LinearLayout) findViewById(R.id.milkContain);
		/** 首页 */
		homeRadio = (RadioButton) findViewById(R.id.homeRadio);
		/** 分类 */
		sortRadio = (RadioButton) findViewById(R.id.sortRadio);
		/** 购物车 */
		shopingRadio = (RadioButton) findViewById(R.id.shopingRadio);
		/** 个人中心 */
		mycenterRadio = (RadioButton) findViewById(R.id.mycenterRadio);
		/** 更多 */
		moreRadio = (RadioButton) findViewById(R.id.moreRadio);
		// Each of the five buttons gets a fifth of the display width, e.g. 1080 / 5 = 216 pixels,
		// with integer division dropping any remainder.
		int widthText = width / 5;
		homeRadio.setWidth(widthText); // 设置宽度
		sortRadio.setWidth(widthText);
		shopingRadio.setWidth(widthText);
		mycenterRadio.setWidth(widthText);
		moreRadio.setWidth(widthText);
		// 给Radioutton绑定选择监听
		homeRadio.setOnCheckedChangeListener(this);
		sortRadio.setOnCheckedChangeListener(this);
		shopingRadio.setOnCheckedChangeListener(this);
		mycenterRadio.setOnCheckedChangeListener(this);
		moreRadio.setOnCheckedChangeListener(this);
		localManager = getLocalActivityManager();
		// intent
		homeIntent = new Intent(this, HomeActivity.class);
		sortIntent = new Intent(this, SortActivity.class);
		shopingCartIntent = new Intent(this, ShopingCartActivity.class);
		mycenterIntent = new Intent(this, MyHuaTuoActivity.class);
		moreIntent = new Intent(this, MoreActivity.class);
		// Fill-parent params reused for every tab view.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// 无附加参数时显示首页，否则显示我的华佗界面
		Bundle budle = getIntent().getExtras();
		// Any extras, such as jumpTag from LoginActivity, open the personal centre. setChecked
		// fires onCheckedChanged, where currentView already matches, so the view is not added
		// twice; for the personal centre that listener still runs its login check first.
		if (budle == null) {
			homeView = getHomeView();
			tuoContain.removeAllViews();
			tuoContain.addView(homeView, layoutParams);
			currentView = homeView;
			homeRadio.setChecked(true);
		} else {
			mycenterView = getMyCenterView();
			tuoContain.removeAllViews();
			tuoContain.addView(mycenterView, layoutParams);
			currentView = mycenterView;
			mycenterRadio.setChecked(true);
			// Backgrounds are set by hand because the listener skips its switch block when
			// currentView already matches.
			mycenterRadio.setBackgroundResource(R.drawable.my_center_bright);
			homeRadio.setBackgroundResource(R.drawable.home_page_grey);
		}
		// Finishes the LoginActivity recorded in its static field, if any.
		if (LoginActivity.loginInstance != null) {
			LoginActivity.loginInstance.finish();
		}
	}

	/**
	 * Starts HomeActivity under the id "HomeActivity" only on the first call and caches its decor
	 * view; onCheckedChanged passes the same id to getActivity to fetch the instance.
	 */
	public View getHomeView() {
		if (homeView == null) {
			homeView = localManager.startActivity("HomeActivity", homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		}
		return homeView;
	}

	/**
	 * Same lazy pattern for the other tabs; each string id must match the one passed to
	 * getActivity in onCheckedChanged.
	 */
	public View getSortView() {
		if (sortView == null) {
			sortView = localManager.startActivity("SortActivity", sortIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		}
		return sortView;
	}

	public View getShopingView() {
		if (shopView == null) {
			shopView = localManager.startActivity("ShopingCartActivity", shopingCartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		}
		return shopView;
	}

	public View getMyCenterView() {
		if (mycenterView == null) {
			mycenterView = localManager.startActivity("MyHuaTuoActivity", mycenterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		}
		return mycenterView;
	}

	public View getMoreView() {
		if (moreView == null) {
			moreView = localManager.startActivity("MoreActivity", moreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		}
		return moreView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.homeRadio: // 首页
			if (isChecked) {
				if (currentView != homeView) {
					homeView = getHomeView();
					tuoContain.removeAllViews();
					tuoContain.addView(homeView, layoutParams);
					currentView = homeView;
					home = (HomeActivity) localManager.getActivity("HomeActivity");
					homeRadio.setBackgroundResource(R.drawable.home_page_bright);
				}
			} else {
				homeRadio.setBackgroundResource(R.drawable.home_page_grey);
			}
			break;
		case R.id.sortRadio: // 分类
			if (isChecked) {
				if (currentView != sortView) {
					sortView = getSortView();
					tuoContain.removeAllViews();
					tuoContain.addView(sortView, layoutParams);
					currentView = sortView;
					sortAc = (SortActivity) localManager.getActivity("SortActivity");
					// sortAc.initView runs on every switch to this tab, not only the first; the
					// cart, personal centre and more tabs do the same with their own methods.
					sortAc.initView();
					sortRadio.setBackgroundResource(R.drawable.classify_bright);
				}
			} else {
				sortRadio.setBackgroundResource(R.drawable.classify_grey);
			}
			break;
		case R.id.shopingRadio: // 购物车
			if (isChecked) { // 跳入购物车
				if (currentView != shopView) {
					shopView = getShopingView();
					tuoContain.removeAllViews();
					tuoContain.addView(shopView, layoutParams);
					currentView = shopView;
					ShopingCartActivity shopingCart = (ShopingCartActivity) localManager.getActivity("ShopingCartActivity");
					shopingCart.getMainCallBack();
					shopingRadio.setBackgroundResource(R.drawable.shopping_cart_bright);
				}
			} else {
				shopingRadio.setBackgroundResource(R.drawable.shopping_cart_grey);

			}
			break;
		case R.id.mycenterRadio: // 我的华佗
			// 判断是否登录
			UserInfo userInfo = HuatuoApplication.getInstance().getUserInfo();
			if (null == userInfo) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				// LoginActivity later starts MainActivity with jumpTag, which lands on this tab.
				finish();
				return;
			} else {
				if (isChecked) {
					if (currentView != mycenterView) {
						mycenterView = getMyCenterView();
						tuoContain.removeAllViews();
						tuoContain.addView(mycenterView, layoutParams);
						currentView = mycenterView;
						MyHuaTuoActivity myHuaTuo = (MyHuaTuoActivity) localManager.getActivity("MyHuaTuoActivity");
						myHuaTuo.refushDian();
						mycenterRadio.setBackgroundResource(R.drawable.my_center_bright);
					}

				} else {
					mycenterRadio.setBackgroundResource(R.drawable.my_center_grey);
				}
			}
			break;
		case R.id.moreRadio: // 更多
			if (isChecked) {
				if (currentView != moreView) {
					moreView = getMoreView();
					tuoContain.removeAllViews();
					tuoContain.addView(moreView, layoutParams);
					currentView = moreView;
					moreAc = (MoreActivity) localManager.getActivity("MoreActivity");
					moreAc.setView();
					moreRadio.setBackgroundResource(R.drawable.more_bright);
				}
			} else {
				moreRadio.setBackgroundResource(R.drawable.more_grey);
			}
			break;
		default:
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Because exitTime starts at 0, the first press always shows the toast and stamps the
			// time. A second press within 2000 ms finishes and stops ShareSDK, e.g. presses at t
			// and t+1500 exit, while t and t+2500 only show the toast twice.
			if((System.currentTimeMillis() - exitTime) > 2000){
				Toast.makeText(getApplicationContext(), getString(R.string.index_double_back_exit), Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				ShareSDK.stopSDK(this);// 退出ShareSDK
			}
			// Returning true consumes the back key so the superclass does not also finish the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
