/*
 * Application object that stores itself in a static field on start, takes the window manager used
 * for floating views and sets up the image loader with memory and disk caching. It also holds the
 * logged-in user and a device id that stands in when no one is logged in. Other code reaches it
 * through getInstance, which returns null until onCreate has run.
 */
package com.garteno.huatuo.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;

import com.garteno.huatuo.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.UUID;

/**
 * 程序入口：保存登录会员、设备号，初始化图片加载器和悬浮窗口参数
 */
public class HuatuoApplication extends Application {

	private static HuatuoApplication instance;
	/** 悬浮窗口（商品详情的回到顶部、购物车、底部按钮） */
	public static WindowManager windowManager;
	/**
	 * A single shared instance, so any code that edits it changes what every other user of it
	 * reads.
	 */
	public static WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
	/** 第三方登录的平台，注销时移除授权 */
	public Platform platform;
	/** 登录的会员，null 为未登录 */
	private UserInfo userInfo;
	private String deviceId;

	public static HuatuoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build();
		// ImageLoader must be initialised before any image is displayed; doing it in onCreate runs
		// it once per process.
		ImageLoader.getInstance().init(config);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * 未登录时代替会员ID的设备号（游客购物车），首次取时生成并保存
	 */
	public String getDeviceId_2() {
		// Cached in the field after the first call, so SharedPreferences is read at most once per
		// process. A new id is 32 hex characters, a random UUID with its four hyphens removed, and
		// commit writes it synchronously so the same id comes back after a restart.
		if (deviceId == null) {
			SharedPreferences sp = getSharedPreferences("huatuo", Context.MODE_PRIVATE);
			deviceId = sp.getString("deviceId_2", null);
			if (deviceId == null) {
				deviceId = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("deviceId_2", deviceId).commit();
			}
		}
		return deviceId;
	}

	/**
	 * 屏幕宽度（dp），界面适配时与设计宽度相比
	 */
	public int getMode_w() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Pixels divided by density, truncated: 1080 px at density 3.0 gives 360 and at 2.75 gives
		// 392; HandlerUI.getWidthRoate takes this value.
		return (int) (dm.widthPixels / dm.density);
	}
}
