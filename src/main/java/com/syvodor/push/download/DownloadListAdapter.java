/*
 * Feeds a list view with one row per DownloadBean, showing its icon, name and either a progress
 * bar or a status line, and adds the beans to the shared Consts.downList queue when constructed.
 * Each getView call builds a fresh row in code, looks up its parts by fixed numeric ids, and
 * attaches a DownloadListClickListener. That listener reads the same items list and calls back
 * into installApk and taskManager. getDownloadDir and isInDownloadDir keep file deletes inside the
 * external download folder, which is created on demand.
 */
package com.syvodor.push.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.syvodor.push.bean.DownloadBean;
import com.syvodor.push.image.ImageLoader2;
import com.syvodor.push.providers.DownloadHelper;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DownloadListAdapter extends BaseAdapter {
	Context context;
	List items;
	/**
	 * These view fields are overwritten on every getView call, so they only point at the row being
	 * built during that call.
	 */
	private TextView title;
	private RelativeLayout container;
	private ImageView icon;
	private ProgressBar progress;// 进度条
	private TextView status;
	/**
	 * Fixed view ids; rootId 2 is the value DownloadListClickListener switches on, so the two must
	 * change together.
	 */
	private final int rootId = 2;
	private final int iconId = 3;
	private final int titleId = 5;
	private final int progressId = 7;
	private final int statusId = 6;
	DownloadHelper taskManager;

	public DownloadListAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
		// Merges items into the process-wide queue by key: with downList keys {A} and item keys
		// {A, B}, only B is appended, giving {A, B}.
		if (Consts.downList != null) {
			Map queued = new HashMap();// 已有下载队列，按 key 索引
			Object bean;
			for (int i = 0; i < Consts.downList.size(); i++) {
				bean = Consts.downList.get(i);
				queued.put(((DownloadBean) bean).getKey(), bean);
			}
			for (int i = 0; i < items.size(); i++) {
				bean = items.get(i);
				if (!queued.containsKey(((DownloadBean) bean).getKey())) {
					Consts.downList.add((DownloadBean) bean);
				}
			}
		} else {
			Consts.downList = new ArrayList();
			Consts.downList.addAll(items);
		}
		taskManager = new DownloadHelper(context.getContentResolver(), context.getPackageName());
	}

	/**
	 * Returns null when external storage is not mounted, and creates the folder the first time it
	 * is needed; callers pass the result straight into new File(dir, name).
	 */
	static File getDownloadDir() {// 得到下载的文件夹
		File dir = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			dir = new File(Environment.getExternalStorageDirectory(), "ZYDownLoad");
		if (dir != null && !dir.exists())
			dir.mkdirs();
		return dir;
	}

	private static boolean isInDownloadDir(File file) {
		File dir = getDownloadDir();
		try {
			// The trailing separator turns the check into a directory match: with base
			// /sdcard/ZYDownLoad, /sdcard/ZYDownLoad/a.apk passes but /sdcard/ZYDownLoadX/a.apk
			// does not. Canonical paths resolve .. segments before comparing, and any IOException
			// counts as outside.
			String base = (dir != null ? dir : new File("")).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Only launches the installer when localPath equals the local path of some item. Returns false
	 * only when that file is missing, is not a regular file or is empty, and returns true in every
	 * other case, including when no item matches.
	 */
	public boolean installApk(Context context, String localPath) {
		List<String> localPathList = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			DownloadBean bean = (DownloadBean) items.get(i);
			localPathList.add(bean.getLocalPath());
		}
		if (localPathList.contains(localPath)) {
			        Intent it = new Intent(Intent.ACTION_VIEW);
			        File file = new File(localPath);
			        if (!file.exists() || !file.isFile() || file.length() <= 0){  
			            Toast.makeText(context, "安装文件不存在！", Toast.LENGTH_SHORT).show();
			            return false;
			        }  
			        it.setDataAndType(Uri.parse("file://" + localPath), "application/vnd.android.package-archive");
			        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        context.startActivity(it);
			 
		}
		return true;
	}

	@Override
	public int getCount() {// 控制显示几条内容
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context c = this.context;
		RelativeLayout root = new RelativeLayout(c);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		// 中间内容容器
		root.setBackgroundColor(Color.argb(255, 204, 204, 204));
		RelativeLayout container = new RelativeLayout(c);
		container.setId(rootId);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the -1 passed with CENTER_HORIZONTAL is
		// RelativeLayout.TRUE.
		LayoutParams rLP = new LayoutParams(-1, -2);
		rLP.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		rLP.setMargins(1, 1, 1, 1);
		container.setLayoutParams(rLP);
		container.setBackgroundColor(Color.argb(255, 242, 242, 242));
		container.setPadding(20, 20, 20, 30);
		root.addView(container);
		ImageView icon = new ImageView(c);
		LayoutParams iconParams = new LayoutParams(100, 100);
		iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		icon.setLayoutParams(iconParams);
		icon.setId(iconId);
		container.addView(icon);

		TextView title = new TextView(c);
		LayoutParams tp = new LayoutParams(-2, -2);
		title.setPadding(0, 15, 0, 5);
		title.setLayoutParams(tp);
		tp.addRule(RelativeLayout.BELOW, icon.getId());
		tp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		title.setId(titleId);
		title.setTextColor(Color.BLACK);
		title.setTextSize(16);
		title.setSingleLine();
		container.addView(title);

		ProgressBar pb = new ProgressBar(c, null, android.R.attr.progressBarStyleHorizontal);
		LayoutParams pp = new LayoutParams(-1, 25);
		// The progress bar and the status text are both placed below the title; the status switch
		// later shows at most one of them.
		pp.addRule(RelativeLayout.BELOW, title.getId());
		pb.setLayoutParams(pp);
		pp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pb.setId(progressId);
		container.addView(pb);

		TextView statusView = new TextView(c);
		LayoutParams statusParams = new LayoutParams(-2, -2);
		statusView.setLayoutParams(statusParams);
		statusParams.addRule(RelativeLayout.BELOW, title.getId());
		statusParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		statusView.setId(statusId);
		statusView.setTextColor(Color.argb(255, 102, 102, 102));
		statusView.setTextSize(14);
		container.addView(statusView);

		this.title = (TextView) root.findViewById(titleId);
		this.icon = (ImageView) root.findViewById(iconId);
		this.progress = (ProgressBar) root.findViewById(progressId);
		this.container = (RelativeLayout) root.findViewById(rootId);
		status = (TextView) root.findViewById(statusId);
		// The listener keeps the position, not the bean, and re-reads items when clicked.
		this.container.setOnClickListener(new DownloadListClickListener(this, position));

		// Both indicators start hidden, so null items and statuses not handled by the switch show
		// only icon and title.
		progress.setMax(100);
		progress.setVisibility(ProgressBar.GONE);
		status.setVisibility(View.GONE);
		Object item = items.get(position);
		if (item != null) {
			DownloadBean d = (DownloadBean) item;
			title.setText("" + d.getName());
			ImageLoader2.INSTANCE.load(d.getImageUrl(), icon,100,100);

			int p = d.getProgress();
			// This local shadows the status field, which is why the cases reach the view through
			// DownloadListAdapter.this.status.
			int status = d.getStatus();
			switch (status) {
				case DownloadManager.STATUS_FAILED: // 下载失败
				Logger.log("Log", "当前状态，下载失败");
				DownloadListAdapter.this.status.setVisibility(View.VISIBLE);
				// A failed download has its partial APK deleted, but only inside the download
				// folder. Its task is also cancelled, so a click can start it again from scratch.
				File oldFile = new File(getDownloadDir(), d.getName() + ".apk");
				if (isInDownloadDir(oldFile) && oldFile.exists() && oldFile.isFile() && oldFile.exists())
					oldFile.delete();
				taskManager.cancel(new long[]{d.getDownloadId()});
				DownloadListAdapter.this.status.setText("下载失败，点击重新下载");
				DownloadListAdapter.this.progress.setVisibility(ProgressBar.GONE);
				break;
				case DownloadManager.STATUS_SUCCESSFUL:
					Logger.log("Log", "当前状态，下载完成");
					boolean fileExists = false;
					// The file is looked up by name under the download folder, not by
					// getLocalPath. If it is gone, the finished task is cancelled and the row
					// shows no prompt.
					File aFile = new File(getDownloadDir(), d.getName() + ".apk");
					fileExists = aFile.exists();
					if (fileExists == false) {
						taskManager.cancel(new long[]{d.getDownloadId()});// 文件不存在，可能已被删除，取消该下载任务
						DownloadListAdapter.this.progress.setVisibility(ProgressBar.GONE);// 隐藏下载进度
					} else {
						DownloadListAdapter.this.progress.setVisibility(ProgressBar.GONE);// 隐藏下载进度
						DownloadListAdapter.this.status.setVisibility(View.VISIBLE);
						DownloadListAdapter.this.status.setText("点击安装");
					}
					break;
				case DownloadManager.STATUS_PAUSED:
					DownloadListAdapter.this.status.setVisibility(View.GONE);
					// Paused rows still show the bar at the last progress, on the 0 to 100 scale
					// set above.
					DownloadListAdapter.this.progress.setProgress(p);
					DownloadListAdapter.this.progress.setVisibility(ProgressBar.VISIBLE);
					break;
				case DownloadManager.STATUS_RUNNING:
					DownloadListAdapter.this.progress.setVisibility(ProgressBar.VISIBLE);// 显示下载进度
					DownloadListAdapter.this.status.setVisibility(View.GONE);
					DownloadListAdapter.this.progress.setProgress(p);
					break;
				case DownloadManager.STATUS_PENDING:
					DownloadListAdapter.this.progress.setVisibility(ProgressBar.VISIBLE);// 显示下载进度
					DownloadListAdapter.this.status.setVisibility(View.GONE);
					DownloadListAdapter.this.progress.setProgress(p);
					break;

				default:
					break;
			}

		}

		return root;
	}
}
