/*
 * Shows promoted apps from Consts.huiTuiList in an overlay window added through WindowManager,
 * laid out by windowType as a list, a single-app download panel with recommendations, or a
 * three-column grid. The constructor registers the "show"/"disShow" receiver, starts a
 * ProgressPoller, registers a downloads content observer and loads the beans, ending in a first
 * refreshDownloads. refreshDownloads copies each provider row into the bean keyed by its URL, or,
 * in download mode, into this object's own fields when the row is currentBean's. It then posts
 * messages that WindowHandler turns into view updates. The panel views those messages touch exist
 * only after showWindow has run in download mode.
 */
package com.syvodor.push.download;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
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
	/**
	 * Mode values compared with windowType here and in WindowHandler: 0 builds the ListView, 1 the
	 * download panel with recommendations, 2 the GridView; any other value gets only the title
	 * bar.
	 */
	public static int MODE_LIST = 0;// 消息列表ListVew
	public static int MODE_DOWNLOAD = 1;
	public static int MODE_GRID = 2;// 组合推广

	// 下载状态显示
	int downloadStatus = 0;
	/**
	 * These fields, together with downloadStatus, mirror the provider row whose URL equals
	 * currentBean's download URL; refreshDownloads writes them and WindowHandler case 2 reads them
	 * to draw the panel.
	 */
	int downloadPercent = 0;
	long totalBytes = 0;
	long doneBytes = 0;
	long downloadId = 0;
	private Button closeButton;
	private RelativeLayout titleBar;
	/**
	 * View IDs used as anchors for RelativeLayout BELOW, RIGHT_OF and ALIGN_LEFT rules; those
	 * rules resolve among the children of one RelativeLayout, so the values repeated in the panel
	 * IDs below sit in different parents.
	 */
	private final int ID_LIST = 2;
	private final int ID_CLOSE = 3;
	private final int ID_HEADER = 4;
	private final int ID_GRID = 40;

	/**
	 * Static, so shared by every PushWindow and by WindowActionReceiver and WindowHandler:
	 * windowShown is set by showWindow and cleared on "disShow" or when message 3 hides the
	 * window, while showEnabled is cleared whenever the receiver hides the window and lets the
	 * next "show" rebuild it only after that.
	 */
	static boolean windowShown = false;
	static boolean showEnabled = true;

	/**
	 * Root view currently attached to WindowManager, or null; showWindow removes a previous root
	 * before adding a new one, so repeated calls do not stack windows, and dismissWindow detaches
	 * it and resets it to null.
	 */
	private RelativeLayout windowLayout;

	// 正在构建的窗口根布局
	private RelativeLayout contentLayout;

	private ListView mListView; //!< 列表
	private GridView mGridView;

	DownloadAdapter mAdapter;
	
	DownloadListAdapter gridAdapter;
	
	DownloadObserver contentObserver = new DownloadObserver(this);

	/**
	 * Beans keyed by download URL so refreshDownloads can look up a provider row's bean by its uri
	 * column; beans sharing a URL keep only the last one put.
	 */
	private Map<String, DownloadBean> downloadMap = new HashMap<String, DownloadBean>();

	private String targetKey = "";

	/**
	 * Starts as an empty bean and is replaced only when a bean's key equals targetKey in
	 * MODE_DOWNLOAD; the panel's icon, title and description and the installer path all read it.
	 */
	DownloadBean currentBean = new DownloadBean();
	String adMode = "";
	Context context;
	int windowType;
	DownloadHelper downloadProvider;
	private List packages;
	/**
	 * Uses the default Handler constructor, so the Looper of the thread that constructs this
	 * PushWindow receives every message, and WindowHandler's view updates run on that thread.
	 */
	Handler handler = new WindowHandler(this);
	BroadcastReceiver showReceiver = new WindowActionReceiver(this);

	private RecommendView mRecommendView;

	private final int ID_PRIMARY = 1;
	private final int ID_BODY = 2;
	private final int ID_ICON = 3;
	private final int ID_DESC_BAR = 4;
	private final int ID_DESC = 5;
	private final int ID_ACTION = 6;
	private final int ID_PROGRESS = 7;
	private final int ID_SIZE_LABEL = 9;
	private final int ID_DETAIL = 10;
	private final int ID_RECOMMEND_SECTION = 11;
	private final int ID_RECOMMEND_LIST = 12;
	private final int ID_RECOMMEND_TITLE = 13;
	ProgressListAdapter mProgressListAdapter;

	/**
	 * Builds no views; showWindow does that later. Because loadDownloadBeans runs here, in
	 * MODE_DOWNLOAD the target bean is taken out of the shared Consts.huiTuiList during
	 * construction.
	 */
	public PushWindow(Context context, int windowType, String targetKey, String adMode) {
		this.context = context;
		this.windowType = windowType;
		this.targetKey = targetKey;
		this.adMode = adMode;
		// 启动服务
		PushUtils.startDownloadService(context);

		Logger.d("Log", "--------注册----205---->");

		IntentFilter filter = new IntentFilter();
		filter.addAction("show");
		filter.addAction("disShow");
		this.context.registerReceiver(this.showReceiver, filter);
		// 给在前台时候监听，实时进行赋值
		this.poller = new ProgressPoller(this);
		this.poller.start();

		// Must be set before loadDownloadBeans, whose closing refreshDownloads call queries this
		// helper.
		this.downloadProvider = new DownloadHelper(context.getContentResolver(), context.getPackageName());

		Logger.d("trace", "WindowViewHuTui-----------98----观察者注册---->" + DownloadsContract.getContentUri());
		// notifyForDescendants is true, so a change to any single download's URI under the
		// contract URI also reaches the observer.
		context.getContentResolver().registerContentObserver(DownloadsContract.getContentUri(), true, contentObserver);

		this.loadDownloadBeans();
	}

	/**
	 * Formats a byte count for display, e.g. a total_size of -1 from a download of unknown length
	 * skips formatting and returns 未知大小, while 0 or more goes through Formatter.formatFileSize.
	 */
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
		// Acts only when path equals <download dir>/<currentBean name>.apk; any other path returns
		// true without starting anything, and false comes only from a missing, non-regular or
		// empty file, after a toast.
		if (new File(getDownloadDir(), this.currentBean.getName() + ".apk").getAbsolutePath().equals(path)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File file = new File(path);
			if (!file.exists() || !file.isFile() || file.length() <= 0L) {
				Toast.makeText(context, "安装文件不存在！", Toast.LENGTH_SHORT).show();
				return false;
			}
			// A file URI with the APK MIME type hands the file to the system package installer;
			// NEW_TASK is needed because context need not be an Activity.
			intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		return true;
	}

	// 获取绑定.key
	private void loadDownloadBeans() {
		if (this.downloadMap != null && this.downloadMap.size() > 0) {
			this.downloadMap.clear();
		}

		// Consts.downList is shared static state; it is created on first use here and this method
		// only appends to it.
		if (Consts.downList == null) {
			Consts.downList = new ArrayList();
		}

		for (int i = 0; i < Consts.huiTuiList.size(); i++) {
			DownloadBean bean = Consts.huiTuiList.get(i);

			Logger.d("Log", "WindowViewH---------537----->" + bean.getDownloadUrl());

			if (this.windowType == PushWindow.MODE_DOWNLOAD) {
				if (bean.getKey().equals(this.targetKey)) {
					downloadMap.put(bean.getDownloadUrl(), bean);
					Consts.huiTuiList.remove(i);
					// Every bean whose key matches targetKey is flagged for auto-install and every
					// other visited bean is cleared; if several match, the last one visited
					// becomes currentBean.
					bean.setAutoInstall(true);
					this.currentBean = bean;
					// Removing the match shifts later items left, so i = -1 makes the next
					// increment restart at index 0; beans already visited are seen again, but the
					// key check below keeps them out of downList twice. Example: [A, B, C] with B
					// as target leaves huiTuiList [A, C], currentBean B and downList A, B, C.
					i = -1;
				} else {
					bean.setAutoInstall(false);
				}

				if (Consts.downList.size() > 0) {
					boolean listed = false;
					for (int j = 0; j < Consts.downList.size(); j++) {
						if (Consts.downList.get(j).getKey().equals(bean.getKey())) {
							listed = true;
							break;
						}
					}
					if (!listed) {
						Consts.downList.add(bean);
					}
				} else {
					Consts.downList.add(bean);
				}
			}

			Logger.info("Log", bean.isAutoInstall() + "<-----WindowViewHuTui---------575----->" + bean.getKey());
			downloadMap.put(bean.getDownloadUrl(), bean);
			
		}

		this.refreshDownloads();
	}

	/**
	 * Returns ZYDownLoad on external storage, creating it if needed, only when the storage state
	 * is "mounted"; otherwise returns null, and callers then build new File(null, name), which is
	 * just a relative path.
	 */
	static File getDownloadDir() {
		// SD卡
		File dir = null;
		boolean exsitSd = Environment.getExternalStorageState().equals("mounted");
		if (exsitSd) {
			dir = new File(Environment.getExternalStorageDirectory(), "ZYDownLoad");
		}

		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	void unregisterShowReceiver() {
		Logger.d("Log", "卸载了可多广播---------215----->");
		this.context.unregisterReceiver(this.showReceiver);
	}

	/**
	 * Reads every visible download row once; the cursor is closed after the loop, and message 1 is
	 * posted even when the query returns null so the adapters still redraw.
	 */
	public final void refreshDownloads() {
		DownloadQuery query = new DownloadQuery().setVisibleOnly(true);
		// 查询数据库,返回Cursor
		Cursor cursor = this.downloadProvider.query(query);

		if (cursor != null) {
			int idColumn = cursor.getColumnIndexOrThrow("_id");
			int statusColumn = cursor.getColumnIndexOrThrow("status");
			int totalColumn = cursor.getColumnIndexOrThrow("total_size");
			int bytesColumn = cursor.getColumnIndexOrThrow("bytes_so_far");
			int titleColumn = cursor.getColumnIndexOrThrow("title");
			int uriColumn = cursor.getColumnIndexOrThrow("uri");
			int dataColumn = cursor.getColumnIndexOrThrow("_data");

			while (cursor.moveToNext()) {
				long id = cursor.getLong(idColumn);
				long total = cursor.getLong(totalColumn);
				long bytesSoFar = cursor.getLong(bytesColumn);
				int status = cursor.getInt(statusColumn);
				// The percent below multiplies before dividing, e.g. 512 of 2048 bytes gives
				// 100*512/2048 = 25 where dividing first would give 0; a total of -1 (unknown
				// size) gives 0.
				String title = cursor.getString(titleColumn);

				// 计算下载了百分之几
				int downPercent = (total == -1L) ? 0 : (int) (100L * bytesSoFar / total);

				// 下载的url
				String url = cursor.getString(uriColumn);
				// 文件名
				String filename = cursor.getString(dataColumn);

				// In download mode the row for currentBean feeds the panel fields instead of a
				// bean and posts message 2 for each matching row; rows for other URLs still update
				// their beans for the recommendation list.
				if (windowType == MODE_DOWNLOAD) {
					// 精确匹配
					if (url.equals(this.currentBean.getDownloadUrl())) {
						downloadPercent = downPercent;
						this.downloadStatus = status;
						this.doneBytes = bytesSoFar;
						this.totalBytes = total;
						this.downloadId = id;
						this.handler.sendEmptyMessage(2);
					} else {
						DownloadBean bean = downloadMap.get(url);
						if (bean != null) {
							bean.setDownloadId(id);
							bean.setTotalSize(total);
							bean.setDownloadedSize(bytesSoFar);
							bean.setStatus(status);
							bean.setProgress(downPercent);
							bean.setName(title);
							bean.setLocalPath(filename);
						}
					}
				} else {

					// Other modes copy every row into the bean with the same URL; rows without a
					// matching bean are ignored.
					DownloadBean bean = downloadMap.get(url);
					if (bean != null) {
						bean.setDownloadId(id);
						bean.setTotalSize(total);
						bean.setDownloadedSize(bytesSoFar);
						bean.setStatus(status);
						bean.setProgress(downPercent);
						bean.setName(title);
						bean.setLocalPath(filename);
					}

				}

			}

			// 关闭游标
			cursor.close();
		}

		this.handler.sendEmptyMessage(1);
	}

	// 判断在最前端显示的ＡＰＫ
	public final boolean isPackageOnTop(String packageName) {
		// Collects the base-activity package of up to 1000 running tasks, most recent first, and
		// reports whether the first one equals packageName; an empty task list gives false.
		ActivityManager am = ((ActivityManager) this.context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));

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

		WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(-1, -1);
		windowParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal: the window takes no key focus, and touches outside
		// its bounds go to the windows behind it.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		if (this.windowType == PushWindow.MODE_DOWNLOAD) {
			// Example on a 1080x1920 display: download mode gets (int)(1.7*1920/3.0) = 1088 px
			// high and 1080*3/4 = 810 px wide; other modes get 5/6 of each, 1600 x 900.
			windowParams.height = (int) (1.7 * windowManager.getDefaultDisplay().getHeight() / 3.0D);
			windowParams.width = (windowManager.getDefaultDisplay().getWidth() * 3 / 4);
		} else {
			windowParams.height = (5 * windowManager.getDefaultDisplay().getHeight() / 6);
			windowParams.width = (5 * windowManager.getDefaultDisplay().getWidth() / 6);
		}
		windowParams.gravity = Gravity.CENTER;
		windowParams.format = PixelFormat.RGBA_8888;
		if (windowLayout != null) {
			windowManager.removeView(windowLayout);
			windowLayout = null;
		}

		int screenHeight = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		this.contentLayout = new RelativeLayout(this.context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
		contentLayout.setLayoutParams(layoutParams);
		contentLayout.setBackgroundColor(Color.rgb(242, 242, 242));

		// 标题行
		titleBar = new RelativeLayout(this.context);
		// 下载窗口
		if (this.windowType == PushWindow.MODE_DOWNLOAD) {
			// The title bar height comes from the full display height: 1920/16 = 120 px in
			// download mode, 1920/15 = 128 px otherwise.
			layoutParams = new RelativeLayout.LayoutParams(-1, screenHeight / 16);
		} else {
			// 消息列表
			layoutParams = new RelativeLayout.LayoutParams(-1, screenHeight / 15);
		}

		titleBar.setLayoutParams(layoutParams);
		titleBar.setId(ID_HEADER);
		titleBar.setBackgroundColor(Color.rgb(51, 51, 51));

		TextView textView = new TextView(context);
		RelativeLayout.LayoutParams barItemParams = new RelativeLayout.LayoutParams(-2, -2);
		barItemParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(14);
		textView.setSingleLine();
		textView.setText("消息列表");
		textView.setLayoutParams(barItemParams);
		titleBar.addView(textView);

		// 消息列表关闭按钮
		closeButton = new Button(context);
		barItemParams = new RelativeLayout.LayoutParams(-2, -1);
		barItemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		barItemParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeButton.setLayoutParams(barItemParams);
		closeButton.setBackgroundColor(Color.argb(255, 204, 0, 0));
		closeButton.setId(ID_CLOSE);
		closeButton.setText("关闭");
		closeButton.setTextSize(12);
		closeButton.setTextColor(Color.rgb(255, 255, 255));
		titleBar.addView(closeButton);
		
		contentLayout.addView(titleBar);
		
		if (this.windowType == PushWindow.MODE_LIST) {
			mListView = new ListView(context);
			mListView.setId(ID_LIST);

			layoutParams = new RelativeLayout.LayoutParams(-1, -1);
			layoutParams.addRule(RelativeLayout.BELOW, titleBar.getId());
			mListView.setLayoutParams(layoutParams);
			mListView.setCacheColorHint(Color.TRANSPARENT);
			mListView.setBackgroundColor(Color.argb(255, 242, 242, 242));
			// 设置点击背景；
			mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

			mListView.setDivider(null);
			
			contentLayout.addView(this.mListView);
			mAdapter = new DownloadAdapter(this.context, Consts.huiTuiList);
			
			mListView.setAdapter(mAdapter);
		} else if (this.windowType == PushWindow.MODE_DOWNLOAD) {
			// 主界面显示
			RelativeLayout mainLayout = new RelativeLayout(this.context);
			// The download panel: detailLayout holds the app row (icon, title, size, progress,
			// action button) and its description, and the recommendation section is placed below
			// it.
			RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(-1, -2);
			
			mainParams.addRule(RelativeLayout.BELOW, titleBar.getId());
			mainLayout.setLayoutParams(mainParams);
			
			RelativeLayout detailLayout = new RelativeLayout(this.context);
			detailLayout.setId(ID_DETAIL);
			// 主界面限制宽高　全部显示
			RelativeLayout.LayoutParams detailParam = new RelativeLayout.LayoutParams(-1, -2);
			detailLayout.setLayoutParams(detailParam);
			mainLayout.addView(detailLayout);
			
			RelativeLayout bodyLayout = new RelativeLayout(this.context);
			bodyLayout.setId(ID_BODY);
			RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(-1, -2);
			bodyLayout.setLayoutParams(bodyParams);
			detailLayout.addView(bodyLayout);
			
			// 图标
			ImageView iconView = new ImageView(this.context);
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(72, 72);
			iconParams.leftMargin = 15;
			iconParams.rightMargin = 15;
			iconParams.topMargin = 15;

			iconView.setLayoutParams(iconParams);
			iconView.setId(ID_ICON);

			bodyLayout.addView(iconView);
			// 加载Logo
			ImageLoader2.INSTANCE.loadImage(this.currentBean.getImageUrl(), iconView, 72, 72);
			
			// 文字
			this.titleLabel = new TextView(this.context);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
			titleParams.leftMargin = 5;
			titleParams.topMargin = 15;

			// 图标右侧显示
			titleParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
			this.titleLabel.setId(ID_PRIMARY);
			this.titleLabel.setTextColor(Color.BLACK);
			this.titleLabel.setTextSize(14.0F);
			this.titleLabel.setLayoutParams(titleParams);
			this.titleLabel.setText(this.currentBean.getName() + " | " + this.currentBean.getVersion());
			bodyLayout.addView(this.titleLabel);

			// 下载和暂停按钮
			this.actionButton = new Button(this.context);
			RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(-2, -2);
			actionParams.topMargin = 15;
			actionParams.rightMargin = 10;
			actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			this.actionButton.setLayoutParams(actionParams);
			this.actionButton.setId(ID_ACTION);
			this.actionButton.setTextColor(Color.rgb(255, 255, 255));
			this.actionButton.setBackgroundColor(Color.argb(255, 2, 109, 189));
			this.actionButton.setText("下载");
			// 默认点击操作 下载操作
			this.actionButton.setOnClickListener(new DownloadButtonListener(this));
			bodyLayout.addView(this.actionButton);

			this.sizeLabel = new TextView(this.context);
			RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(-2, -2);
			sizeParams.rightMargin = 15;
			sizeParams.topMargin = 15;
			sizeParams.addRule(RelativeLayout.ALIGN_LEFT, this.titleLabel.getId());
			sizeParams.addRule(RelativeLayout.BELOW, this.titleLabel.getId());
			this.sizeLabel.setId(ID_SIZE_LABEL);
			this.sizeLabel.setLayoutParams(sizeParams);
			this.sizeLabel.setTextSize(12.0F);
			this.sizeLabel.setVisibility(View.GONE);
			this.sizeLabel.setTextColor(Color.argb(255, 102, 102, 102));
			bodyLayout.addView(this.sizeLabel);

			// 进度条
			this.progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleHorizontal);
			RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(-1, 35);
			//标题目录居左
			progressParams.addRule(RelativeLayout.BELOW, this.sizeLabel.getId());
			progressParams.addRule(RelativeLayout.LEFT_OF, this.actionButton.getId());
			progressParams.addRule(RelativeLayout.ALIGN_LEFT, this.titleLabel.getId());
			this.progressBar.setPadding(0, 10, 0, 5);
			progressParams.leftMargin = 10;
			progressParams.rightMargin = 10;
			this.progressBar.setLayoutParams(progressParams);
			this.progressBar.setId(ID_PROGRESS);
			this.progressBar.setMax(100);
			this.progressBar.setVisibility(View.GONE);
			bodyLayout.addView(this.progressBar);
			
			RelativeLayout descLayout = new RelativeLayout(this.context);
			RelativeLayout.LayoutParams descLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
			descLayoutParams.addRule(RelativeLayout.BELOW, bodyLayout.getId());
			descLayout.setLayoutParams(descLayoutParams);
			descLayout.setId(ID_DESC_BAR);
			detailLayout.addView(descLayout);
			
			TextView descView = new TextView(this.context);
			RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(-1, -2);
			descParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
			// Left padding 102 = 72 px icon + 15 + 15 px margins, which lines the text up with the
			// title column.
			descView.setPadding(102, 15, 15, 15);
			descView.setLayoutParams(descParams);
			descView.setId(ID_DESC);
			descView.setTextSize(12.0F);
			descView.setTextColor(Color.argb(255, 102, 102, 102));
			descView.setText(this.currentBean.getAppId());
			descLayout.addView(descView);
			TextView dividerView = new TextView(this.context);
			RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(-1, 1);
			dividerParams.addRule(RelativeLayout.BELOW, descView.getId());
			dividerView.setLayoutParams(dividerParams);
			dividerView.setBackgroundColor(Color.argb(255, 204, 204, 204));
			Logger.d("Log", "WindView----------------883------->"
					+ Consts.huiTuiList.size());
			// The divider and the recommendation section appear only when more than one bean
			// remains in Consts.huiTuiList, which in download mode no longer holds the target
			// bean.
			if (Consts.huiTuiList.size() > 1) {
				descLayout.addView(dividerView);
			}
			
			
			RelativeLayout recommendSection = new RelativeLayout(this.context);
			RelativeLayout.LayoutParams recommendSectionParams = new RelativeLayout.LayoutParams(-1, -2);
			recommendSectionParams.addRule(RelativeLayout.BELOW, detailLayout.getId());
			recommendSection.setLayoutParams(recommendSectionParams);
			recommendSection.setId(ID_RECOMMEND_SECTION);
			if (Consts.huiTuiList.size() > 1) {
				mainLayout.addView(recommendSection);
			}

			TextView recommendTitle = new TextView(this.context);
			RelativeLayout.LayoutParams recommendTitleParams = new RelativeLayout.LayoutParams(-2, -2);
			recommendTitle.setPadding(15, 15, 0, 0);
			recommendTitle.setLayoutParams(recommendTitleParams);
			recommendTitle.setId(ID_RECOMMEND_TITLE);
			
			recommendTitle.setTextColor(Color.BLACK);
			recommendTitle.setTextSize(16.0F);
			recommendTitle.setText("您可能还喜欢如下应用：");
			recommendSection.addView(recommendTitle);
					
			// 推荐列表
			mRecommendView = new RecommendView(this.context);
			RelativeLayout.LayoutParams recommendLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
			recommendLayoutParams.setMargins(15,15,15,0);
			recommendLayoutParams.addRule(RelativeLayout.BELOW, recommendTitle.getId());
			mRecommendView.setLayoutParams(recommendLayoutParams);
			mRecommendView.setId(ID_RECOMMEND_LIST);
			recommendSection.addView(mRecommendView);
			
			
			// 更新界面
			refreshDownloads();
			//加载进来
			contentLayout.addView(mainLayout);
			
			// 进行适配器区分
			if ((this.adMode != null) && (this.adMode.equals("0"))) {
				// 添加推广
				mProgressListAdapter = new ProgressListAdapter(this.context, Consts.huiTuiList, "0");
			} else if (this.adMode != null && this.adMode.equals("1")) {
				mProgressListAdapter = new ProgressListAdapter(this.context, Consts.huiTuiList, "1");
			}
				
			// mProgressListAdapter stays null unless adMode is "0" or "1", and is bound either
			// way; refreshDownloads ran above only once the panel views existed, so the message 2
			// it posted can update them.
			mRecommendView.bindAdapter(mProgressListAdapter);
		} else if (this.windowType == PushWindow.MODE_GRID) {
			mGridView = new GridView(this.context);
			mGridView.setId(ID_GRID);
			mGridView.setNumColumns(3);
			RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(-1, -1);
			gridParams.addRule(RelativeLayout.BELOW, this.titleBar.getId());
			mGridView.setLayoutParams(gridParams);
			mGridView.setBackgroundColor(Color.argb(255, 242, 242, 242));
			// 设置点击背景；
			mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			contentLayout.addView(this.mGridView);
			gridAdapter = new DownloadListAdapter(this.context, Consts.huiTuiList);

			// 用以展示组合推广
			mGridView.setAdapter(gridAdapter);
		}
		
		this.windowLayout = contentLayout;
		windowManager.addView(this.windowLayout, windowParams);
		
		this.closeButton.setOnClickListener(new WindowCloseListener(this));
		
	}

	private ProgressPoller poller;

	public final void stopPolling() {
		if (this.poller != null) {
			this.poller.stop();
		}
	}

	/**
	 * Removes the window through the application context's WindowManager; any exception, e.g. for
	 * a view no longer attached, is ignored and leaves windowLayout unchanged.
	 */
	public final void dismissWindow() {

		try {
			if (this.windowLayout != null) {
				WindowManager windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				windowManager.removeView(this.windowLayout);
				this.windowLayout = null;

			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Panel views created only by showWindow in MODE_DOWNLOAD; they stay null in the other modes
	 * and before the first showWindow, and WindowHandler case 2 reads them.
	 */
	Button actionButton;
	TextView titleLabel;
	TextView sizeLabel;
	ProgressBar progressBar;
}
