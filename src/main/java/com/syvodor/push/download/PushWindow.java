package com.syvodor.push.download;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvodor.push.bean.DownloadBean;
import com.syvodor.push.image.ImageLoader2;
import com.syvodor.push.providers.DownloadHelper;
import com.syvodor.push.providers.DownloadQuery;
import com.syvodor.push.providers.downloads.DownloadsContract;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.Logger;
import com.syvodor.push.tool.PushUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PushWindow {
	public static int MODE_LIST = 0;// 消息列表ListVew
	public static int MODE_DOWNLOAD = 1;
	public static int MODE_GRID = 2;// 组合推广

	// 下载状态显示
	int downloadStatus = 0;
	int downloadPercent = 0;
	long totalBytes = 0;
	long doneBytes = 0;
	long downloadId = 0;
	private Button closeButton;
	private RelativeLayout titleBar;
	private final int ID_LIST = 2;
	private final int ID_CLOSE = 3;
	private final int ID_HEADER = 4;
	private final int ID_GRID = 40;

	static boolean windowShown = false;
	static boolean showEnabled = true;

	private RelativeLayout windowLayout;

	// 正在构建的窗口根布局
	private RelativeLayout contentLayout;

	private ListView mListView; //!< 列表
	private GridView mGridView;

	DownloadAdapter mAdapter;
	
	DownloadListAdapter gridAdapter;
	
	DownloadObserver contentObserver = new DownloadObserver(this);

	private Map<String, DownloadBean> downloadMap = new HashMap<String, DownloadBean>();

	private String targetKey = "";

	DownloadBean currentBean = new DownloadBean();
	String adMode = "";
	Context context;
	int windowType;
	DownloadHelper downloadProvider;
	private List packages;
	Handler handler = new WindowHandler(this);
	BroadcastReceiver showReceiver = new WindowActionReceiver(this);

	private RecommendView mRecommendView;

	private final int ID_PRIMARY = 1;
	private final int ID_BODY = 2;
	private final int ID_ICON = 3;
	private final int ID_HEADER_BAR = 4;
	private final int ID_SIZE = 5;
	private final int ID_ACTION = 6;
	private final int ID_PROGRESS = 7;
	private final int ID_SIZE_LABEL = 9;
	private final int ID_DETAIL = 10;
	private final int ID_DIVIDER = 11;
	private final int ID_RECOMMEND_TITLE = 12;
	private final int ID_RECOMMEND_LIST = 13;
	ProgressListAdapter mProgressListAdapter;

	public PushWindow(Context context, int windowType, String targetKey, String str) {
		this.context = context;
		this.windowType = windowType;
		this.targetKey = targetKey;
		this.adMode = str;
		// 启动服务
		PushUtils.startDownloadService(context);

		Logger.d("Log", "--------注册----205---->");

		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("show");
		localIntentFilter.addAction("disShow");
		this.context.registerReceiver(this.showReceiver, localIntentFilter);
		// 给在前台时候监听，实时进行赋值
		this.poller = new ProgressPoller(this);
		this.poller.start();

		this.downloadProvider = new DownloadHelper(context.getContentResolver(), context.getPackageName());

		Logger.d("trace", "WindowViewHuTui-----------98----观察者注册---->" + DownloadsContract.getContentUri());
		context.getContentResolver().registerContentObserver(DownloadsContract.getContentUri(), true, contentObserver);

		this.loadDownloadBeans();
	}

	static String formatSize(Context context, long size) {
		String str = "";
		if (size >= 0)
			str = Formatter.formatFileSize(context, size);
		if (str == "") {
			str = "未知大小";
		}
		return str;
	}

	// 仅当路径是当前应用的安装包时启动安装
	boolean installApk(Context context, String path) {
		if (new File(getDownloadDir(), this.currentBean.getName() + ".apk").getAbsolutePath().equals(path)) {
			Intent intent = new Intent("android.intent.action.VIEW");
			File file = new File(path);
			if (!file.exists() || !file.isFile() || file.length() <= 0L) {
				Toast.makeText(context, "安装文件不存在！", 0).show();
				return false;
			}
			intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
			intent.addFlags(268435456);
			context.startActivity(intent);
		}
		return true;
	}

	// 获取绑定.key
	private void loadDownloadBeans() {
		if (this.downloadMap != null && this.downloadMap.size() > 0) {
			this.downloadMap.clear();
		}

		if (Consts.downList == null) {
			Consts.downList = new ArrayList();
		}

		for (int i = 0; i < Consts.huiTuiList.size(); i++) {
			DownloadBean localDownloadBean = (DownloadBean) Consts.huiTuiList.get(i);

			Logger.d("Log", "WindowViewH---------537----->" + localDownloadBean.getDownloadUrl());

			if (this.windowType == PushWindow.MODE_DOWNLOAD) {
				if (localDownloadBean.getKey().equals(this.targetKey)) {
					downloadMap.put(localDownloadBean.getDownloadUrl(), localDownloadBean);
					Consts.huiTuiList.remove(i);
					localDownloadBean.setAutoInstall(true);
					this.currentBean = localDownloadBean;
					i = -1;
				} else {
					localDownloadBean.setAutoInstall(false);
				}

				if (Consts.downList.size() > 0) {
					boolean listed = false;
					for (int j = 0; j < Consts.downList.size(); j++) {
						if (((DownloadBean) Consts.downList.get(j)).getKey().equals(localDownloadBean.getKey())) {
							listed = true;
							break;
						}
					}
					if (!listed) {
						Consts.downList.add(localDownloadBean);
					}
				} else {
					Consts.downList.add(localDownloadBean);
				}
			}

			Logger.info("Log", localDownloadBean.isAutoInstall() + "<-----WindowViewHuTui---------575----->" + localDownloadBean.getKey());
			downloadMap.put(localDownloadBean.getDownloadUrl(), localDownloadBean);
			
		}

		this.refreshDownloads();
	}

	static File getDownloadDir() {
		// SD卡
		File localFile = null;
		boolean exsitSd = Environment.getExternalStorageState().equals("mounted");
		if (exsitSd) {
			localFile = new File(Environment.getExternalStorageDirectory(), "ZYDownLoad");
		}

		if (localFile != null && !localFile.exists()) {
			localFile.mkdirs();
		}
		return localFile;
	}

	void unregisterShowReceiver() {
		Logger.d("Log", "卸载了可多广播---------215----->");
		this.context.unregisterReceiver(this.showReceiver);
	}

	public final void refreshDownloads() {
		DownloadQuery localDownloadQuery = new DownloadQuery().setVisibleOnly(true);
		// 查询数据库,返回Cursor
		Cursor localCursor = this.downloadProvider.query(localDownloadQuery);

		if (localCursor != null) {
			int idColumn = localCursor.getColumnIndexOrThrow("_id");
			int statusColumn = localCursor.getColumnIndexOrThrow("status");
			int totalColumn = localCursor.getColumnIndexOrThrow("total_size");
			int bytesColumn = localCursor.getColumnIndexOrThrow("bytes_so_far");
			int titleColumn = localCursor.getColumnIndexOrThrow("title");
			int uriColumn = localCursor.getColumnIndexOrThrow("uri");
			int dataColumn = localCursor.getColumnIndexOrThrow("_data");

			while (localCursor.moveToNext()) {
				long ID = localCursor.getLong(idColumn);
				long total = localCursor.getLong(totalColumn);
				long alreadySizeD = localCursor.getLong(bytesColumn);
				int status = localCursor.getInt(statusColumn);
				String title = localCursor.getString(titleColumn);

				// 计算下载了百分之几
				int downPercent = (total == -1L) ? 0 : (int) (100L * alreadySizeD / total);

				// 下载的url
				String url = localCursor.getString(uriColumn);
				// 文件名
				String filename = localCursor.getString(dataColumn);

				if (windowType == MODE_DOWNLOAD) {
					// 精确匹配
					if (url.equals(this.currentBean.getDownloadUrl())) {
						downloadPercent = downPercent;
						this.downloadStatus = status;
						this.doneBytes = alreadySizeD;
						this.totalBytes = total;
						this.downloadId = ID;
						this.handler.sendEmptyMessage(2);
					} else {
						DownloadBean localDownloadBean2 = downloadMap.get(url);
						if (localDownloadBean2 != null) {
							localDownloadBean2.setDownloadId(ID);
							localDownloadBean2.setTotalSize(total);
							localDownloadBean2.setDownloadedSize(alreadySizeD);
							localDownloadBean2.setStatus(status);
							localDownloadBean2.setProgress(downPercent);
							localDownloadBean2.setName(title);
							localDownloadBean2.setLocalPath(filename);
						}
					}
				} else {

					DownloadBean localDownloadBean1 = downloadMap.get(url);
					if (localDownloadBean1 != null) {
						localDownloadBean1.setDownloadId(ID);
						localDownloadBean1.setTotalSize(total);
						localDownloadBean1.setDownloadedSize(alreadySizeD);
						localDownloadBean1.setStatus(status);
						localDownloadBean1.setProgress(downPercent);
						localDownloadBean1.setName(title);
						localDownloadBean1.setLocalPath(filename);
					}

				}

			}

			// 关闭游标
			localCursor.close();
		}

		this.handler.sendEmptyMessage(1);
	}

	// 判断在最前端显示的ＡＰＫ
	public final boolean isPackageOnTop(String packageName) {
		ActivityManager am = ((ActivityManager) this.context.getApplicationContext().getSystemService("activity"));

		packages = new ArrayList();

		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1000);
		for (ActivityManager.RunningTaskInfo runningTaskInfo : taskList) {
			packages.add(runningTaskInfo.baseActivity.getPackageName());
		}

		if (!packages.isEmpty() && ((String) packages.get(0)).equals(packageName)) {
			return true;
		}

		return false;

	}

	public final void showWindow() {
		windowShown = true;

		WindowManager windowManager = (WindowManager) this.context.getSystemService("window");
		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(-1, -1);
		localLayoutParams.format = 1;
		localLayoutParams.flags = 40;
		if (this.windowType == PushWindow.MODE_DOWNLOAD) {
			localLayoutParams.height = (int) (1.7 * windowManager.getDefaultDisplay().getHeight() / 3.0D);
			localLayoutParams.width = (windowManager.getDefaultDisplay().getWidth() * 3 / 4);
		} else {
			localLayoutParams.height = (5 * windowManager.getDefaultDisplay().getHeight() / 6);
			localLayoutParams.width = (5 * windowManager.getDefaultDisplay().getWidth() / 6);
		}
		localLayoutParams.gravity = 17;
		localLayoutParams.format = 1;
		if (windowLayout != null) {
			windowManager.removeView(windowLayout);
			windowLayout = null;
		}

		int screenHeight = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getHeight();
		this.contentLayout = new RelativeLayout(this.context);
		RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-1, -1);
		contentLayout.setLayoutParams(localLayoutParams2);
		contentLayout.setBackgroundColor(Color.rgb(242, 242, 242));

		// 标题行
		titleBar = new RelativeLayout(this.context);
		// 下载窗口
		if (this.windowType == PushWindow.MODE_DOWNLOAD) {
			localLayoutParams2 = new RelativeLayout.LayoutParams(-1, screenHeight / 16);
		} else {
			// 消息列表
			localLayoutParams2 = new RelativeLayout.LayoutParams(-1, screenHeight / 15);
		}

		titleBar.setLayoutParams(localLayoutParams2);
		titleBar.setId(ID_HEADER);
		titleBar.setBackgroundColor(Color.rgb(51, 51, 51));

		TextView textView = new TextView(context);
		RelativeLayout.LayoutParams localLayoutParams5 = new RelativeLayout.LayoutParams(-2, -2);
		localLayoutParams5.addRule(13);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(14);
		textView.setSingleLine();
		textView.setText("消息列表");
		textView.setLayoutParams(localLayoutParams5);
		titleBar.addView(textView);

		// 消息列表关闭按钮
		closeButton = new Button(context);
		localLayoutParams5 = new RelativeLayout.LayoutParams(-2, -1);
		localLayoutParams5.addRule(11);
		localLayoutParams5.addRule(15);
		closeButton.setLayoutParams(localLayoutParams5);
		closeButton.setBackgroundColor(Color.argb(255, 204, 0, 0));
		closeButton.setId(ID_CLOSE);
		closeButton.setText("关闭");
		closeButton.setTextSize(12);
		closeButton.setTextColor(Color.rgb(255, 255, 255));
		titleBar.addView(closeButton);
		
		contentLayout.addView(titleBar);
		
		if (this.windowType == PushWindow.MODE_LIST) {
			mListView = this.mListView;
			
			mListView = new ListView(context);
			mListView.setId(ID_LIST);

			localLayoutParams2 = new RelativeLayout.LayoutParams(-1, -1);
			localLayoutParams2.addRule(3, titleBar.getId());
			mListView.setLayoutParams(localLayoutParams2);
			mListView.setCacheColorHint(0);
			mListView.setBackgroundColor(Color.argb(255, 242, 242, 242));
			// 设置点击背景；
			mListView.setSelector(new ColorDrawable(0));

			mListView.setDivider(null);
			
			contentLayout.addView(this.mListView);
			mAdapter = new DownloadAdapter(this.context, Consts.huiTuiList);
			
			mListView.setAdapter(mAdapter);
		} else if (this.windowType == PushWindow.MODE_DOWNLOAD) {
			RelativeLayout localRelativeLayout1 = this.contentLayout;
			// 主界面显示
			RelativeLayout localRelativeLayout2 = new RelativeLayout(this.context);
			RelativeLayout.LayoutParams localLayoutParams12 = new RelativeLayout.LayoutParams(-1, -2);
			
			localLayoutParams12.addRule(3, titleBar.getId());
			localRelativeLayout2.setLayoutParams(localLayoutParams12);
			
			RelativeLayout relativeLayout3 = new RelativeLayout(this.context);
			relativeLayout3.setId(ID_DETAIL);
			// 主界面限制宽高　全部显示
			RelativeLayout.LayoutParams detailParam = new RelativeLayout.LayoutParams(-1, -2);
			relativeLayout3.setLayoutParams(detailParam);
			localRelativeLayout2.addView(relativeLayout3);
			
			RelativeLayout relativeLayout4 = new RelativeLayout(this.context);
			relativeLayout4.setId(ID_BODY);
			RelativeLayout.LayoutParams bodyRelativeLayout = new RelativeLayout.LayoutParams(-1, -2);
			relativeLayout4.setLayoutParams(bodyRelativeLayout);
			relativeLayout3.addView(relativeLayout4);
			
			// 图标
			ImageView localImageView = new ImageView(this.context);
			RelativeLayout.LayoutParams localLayoutParams9 = new RelativeLayout.LayoutParams(72, 72);
			localLayoutParams9.leftMargin = 15;
			localLayoutParams9.rightMargin = 15;
			localLayoutParams9.topMargin = 15;

			localImageView.setLayoutParams(localLayoutParams9);
			localImageView.setId(ID_ICON);

			relativeLayout4.addView(localImageView);
			// 加载Logo
			ImageLoader2.INSTANCE.loadImage(this.currentBean.getImageUrl(), localImageView, 72, 72);
			
			// 文字
			this.titleLabel = new TextView(this.context);
			RelativeLayout.LayoutParams localLayoutParams10 = new RelativeLayout.LayoutParams(-2, -2);
			localLayoutParams10.leftMargin = 5;
			localLayoutParams10.topMargin = 15;

			// 图标右侧显示
			localLayoutParams10.addRule(1, localImageView.getId());
			this.titleLabel.setId(ID_PRIMARY);
			this.titleLabel.setTextColor(Color.BLACK);
			this.titleLabel.setTextSize(14.0F);
			this.titleLabel.setLayoutParams(localLayoutParams10);
			this.titleLabel.setText(this.currentBean.getName() + " | " + this.currentBean.getVersion());
			relativeLayout4.addView(this.titleLabel);

			// 下载和暂停按钮
			this.actionButton = new Button(this.context);
			RelativeLayout.LayoutParams localLayoutParams13 = new RelativeLayout.LayoutParams(-2, -2);
			localLayoutParams13.topMargin = 15;
			localLayoutParams13.rightMargin = 10;
			localLayoutParams13.addRule(11);
			this.actionButton.setLayoutParams(localLayoutParams13);
			this.actionButton.setId(ID_ACTION);
			this.actionButton.setTextColor(Color.rgb(255, 255, 255));
			this.actionButton.setBackgroundColor(Color.argb(255, 2, 109, 189));
			this.actionButton.setText("下载");
			// 默认点击操作 下载操作
			this.actionButton.setOnClickListener(new DownloadButtonListener(this));
			relativeLayout4.addView(this.actionButton);

			this.sizeLabel = new TextView(this.context);
			RelativeLayout.LayoutParams localLayoutParams11 = new RelativeLayout.LayoutParams(-2, -2);
			localLayoutParams11.rightMargin = 15;
			localLayoutParams11.topMargin = 15;
			localLayoutParams11.addRule(5, this.titleLabel.getId());
			localLayoutParams11.addRule(3, this.titleLabel.getId());
			this.sizeLabel.setId(ID_SIZE_LABEL);
			this.sizeLabel.setLayoutParams(localLayoutParams11);
			this.sizeLabel.setTextSize(12.0F);
			this.sizeLabel.setVisibility(8);
			this.sizeLabel.setTextColor(Color.argb(255, 102, 102, 102));
			relativeLayout4.addView(this.sizeLabel);

			// 进度条
			this.progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleHorizontal);
			RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-1, 35);
			//标题目录居左
			localLayoutParams1.addRule(3, this.sizeLabel.getId());
			localLayoutParams1.addRule(0, this.actionButton.getId());
			localLayoutParams1.addRule(5, this.titleLabel.getId());
			this.progressBar.setPadding(0, 10, 0, 5);
			localLayoutParams1.leftMargin = 10;
			localLayoutParams1.rightMargin = 10;
			this.progressBar.setLayoutParams(localLayoutParams1);
			this.progressBar.setId(ID_PROGRESS);
			this.progressBar.setMax(100);
			this.progressBar.setVisibility(8);
			relativeLayout4.addView(this.progressBar);
			
			RelativeLayout relativeLayout5 = new RelativeLayout(this.context);
			RelativeLayout.LayoutParams localLayoutParams27 = new RelativeLayout.LayoutParams(-1, -2);
			localLayoutParams27.addRule(3, relativeLayout4.getId());
			relativeLayout5.setLayoutParams(localLayoutParams27);
			relativeLayout5.setId(ID_HEADER_BAR);
			relativeLayout3.addView(relativeLayout5);
			
			TextView localTextView2 = new TextView(this.context);
			RelativeLayout.LayoutParams localLayoutParams20 = new RelativeLayout.LayoutParams(-1, -2);
			localLayoutParams20.addRule(1, localImageView.getId());
			localTextView2.setPadding(102, 15, 15, 15);
			localTextView2.setLayoutParams(localLayoutParams20);
			localTextView2.setId(ID_SIZE);
			localTextView2.setTextSize(12.0F);
			localTextView2.setTextColor(Color.argb(255, 102, 102, 102));
			localTextView2.setText(this.currentBean.getAppId());
			relativeLayout5.addView(localTextView2);
			TextView localTextView3 = new TextView(this.context);
			RelativeLayout.LayoutParams localLayoutParams21 = new RelativeLayout.LayoutParams(-1, 1);
			localLayoutParams21.addRule(3, localTextView2.getId());
			localTextView3.setLayoutParams(localLayoutParams21);
			localTextView3.setBackgroundColor(Color.argb(255, 204, 204, 204));
			Logger.d("Log", "WindView----------------883------->"
					+ Consts.huiTuiList.size());
			if (Consts.huiTuiList.size() > 1) {
				relativeLayout5.addView(localTextView3);
			}
			
			
			RelativeLayout localRelativeLayout3 = new RelativeLayout(this.context);
			RelativeLayout.LayoutParams localLayoutParams22 = new RelativeLayout.LayoutParams(-1, -2);
			localLayoutParams22.addRule(3, relativeLayout3.getId());
			localRelativeLayout3.setLayoutParams(localLayoutParams22);
			localRelativeLayout3.setId(ID_DIVIDER);
			if (Consts.huiTuiList.size() > 1) {
				localRelativeLayout2.addView(localRelativeLayout3);
			}

			TextView localTextView4 = new TextView(this.context);
			RelativeLayout.LayoutParams localLayoutParams23 = new RelativeLayout.LayoutParams(-2, -2);
			localTextView4.setPadding(15, 15, 0, 0);
			localTextView4.setLayoutParams(localLayoutParams23);
			localTextView4.setId(ID_RECOMMEND_LIST);
			
			localTextView4.setTextColor(Color.BLACK);
			localTextView4.setTextSize(16.0F);
			localTextView4.setText("您可能还喜欢如下应用：");
			localRelativeLayout3.addView(localTextView4);
					
			// 推荐列表
			mRecommendView = new RecommendView(this.context);
			RelativeLayout.LayoutParams recommendLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
			recommendLayoutParams.setMargins(15,15,15,0);
			recommendLayoutParams.addRule(3, localTextView4.getId());
			mRecommendView.setLayoutParams(recommendLayoutParams);
			mRecommendView.setId(ID_RECOMMEND_TITLE);
			localRelativeLayout3.addView(mRecommendView);
			
			
			// 更新界面
			refreshDownloads();
			//加载进来
			localRelativeLayout1.addView(localRelativeLayout2);
			
			// 进行适配器区分
			if ((this.adMode != null) && (this.adMode.equals("0"))) {
				// 添加推广
				mProgressListAdapter = new ProgressListAdapter(this.context, Consts.huiTuiList, "0");
			} else if (this.adMode != null && this.adMode.equals("1")) {
				mProgressListAdapter = new ProgressListAdapter(this.context, Consts.huiTuiList, "1");
			}
				
			mRecommendView.bindAdapter(mProgressListAdapter);
		} else if (this.windowType == PushWindow.MODE_GRID) {
			RelativeLayout localRelativeLayout1 = this.contentLayout;
			mGridView = new GridView(this.context);
			mGridView.setId(ID_GRID);
			mGridView.setNumColumns(3);
			RelativeLayout.LayoutParams localLayoutParams8 = new RelativeLayout.LayoutParams(-1, -1);
			localLayoutParams8.addRule(3, this.titleBar.getId());
			mGridView.setLayoutParams(localLayoutParams8);
			mGridView.setBackgroundColor(Color.argb(255, 242, 242, 242));
			// 设置点击背景；
			mGridView.setSelector(new ColorDrawable(0));
			localRelativeLayout1.addView(this.mGridView);
			gridAdapter = new DownloadListAdapter(this.context, Consts.huiTuiList);

			// 用以展示组合推广
			mGridView.setAdapter(gridAdapter);
		}
		
		this.windowLayout = contentLayout;
		windowManager.addView(this.windowLayout, localLayoutParams);
		
		this.closeButton.setOnClickListener(new WindowCloseListener(this));
		
	}

	private ProgressPoller poller;

	public final void stopPolling() {
		if (this.poller != null) {
			this.poller.stop();
		}
	}

	public final void dismissWindow() {

		try {
			if (this.windowLayout != null) {
				WindowManager windowManager = (WindowManager) this.context.getApplicationContext().getSystemService("window");
				windowManager.removeView(this.windowLayout);
				this.windowLayout = null;

			}
		} catch (Exception ex) {
		}
	}

	Button actionButton;
	TextView titleLabel;
	TextView sizeLabel;
	ProgressBar progressBar;
}
