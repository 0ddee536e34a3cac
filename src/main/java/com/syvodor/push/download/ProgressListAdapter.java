/*
 * Renders DownloadBean items as compact tiles: an icon with a thin progress bar laid over its
 * bottom, and a caption that shows the name or a status message. Unlike DownloadListAdapter, it
 * leaves the shared download queue untouched. It keeps an actionType that ProgressClickListener
 * uses to choose which broadcast to send. Rows are rebuilt on every getView call, and the status
 * rules cancel failed tasks and finished tasks whose APK has vanished.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvodor.push.bean.DownloadBean;
import com.syvodor.push.image.ImageLoader2;
import com.syvodor.push.providers.DownloadHelper;
import com.syvodor.push.tool.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ProgressListAdapter extends BaseAdapter {
	Context context;
	List items;
	private TextView title;
	private FrameLayout container;
	private ImageView icon;
	private ProgressBar progress;// 进度条
	DownloadHelper taskManager;
	/**
	 * Replaced by the constructor argument, which may be null; the listener checks for null before
	 * comparing with "0" or "1".
	 */
	String actionType = "";
	private final int rootId = 2;

	private final int iconId = 3;
	/**
	 * titleId labels the caption's RelativeLayout, while statusId labels the caption TextView
	 * itself, which the title field is bound to.
	 */
	private final int titleId = 4;
	private final int statusId = 5;
	private final int progressId = 7;

	public ProgressListAdapter(Context context, List items, String actionType) {
		this.context = context;
		this.items = items;
		this.actionType = actionType;
		taskManager = new DownloadHelper(context.getContentResolver(), context.getPackageName());
	}

	/**
	 * Same folder rule as DownloadListAdapter.getDownloadDir: null when storage is not mounted,
	 * created on first use.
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
			String base = (dir != null ? dir : new File("")).getCanonicalPath();
			// Adding the separator stops a sibling such as ZYDownLoad2 from passing as inside
			// ZYDownLoad; an error resolving either path returns false.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns false only for a missing, non-regular or empty file. A localPath that matches no
	 * item's local path launches nothing and still returns true.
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
		LinearLayout root = new LinearLayout(c);
		root.setPadding(10, 0, 10, 0);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(-2, -2);
		root.setLayoutParams(rootParams);
		root.setGravity(Gravity.CENTER_HORIZONTAL);

		// 中间内容容器
		FrameLayout container = new FrameLayout(c);
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(-2, -2);
		containerParams.gravity = Gravity.CENTER_HORIZONTAL;
		container.setLayoutParams(containerParams);
		container.setId(rootId);
		root.addView(container);

		ImageView icon = new ImageView(c);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(100, 100);
		icon.setLayoutParams(iconParams);
		icon.setId(iconId);
		container.addView(icon);

		ProgressBar pb = new ProgressBar(c, null, android.R.attr.progressBarStyleHorizontal);
		// FrameLayout stacks its children, so the 100x15 bar with BOTTOM gravity lies over the
		// lower edge of the 100x100 icon.
		FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(100, 15);
		pp.gravity = Gravity.BOTTOM;
		pb.setLayoutParams(pp);
		pb.setId(progressId);
		container.addView(pb);

		RelativeLayout tContainer = new RelativeLayout(c);
		RelativeLayout.LayoutParams rLP = new RelativeLayout.LayoutParams(-2, -2);
		tContainer.setLayoutParams(rLP);
		tContainer.setId(titleId);
		root.addView(tContainer);

		TextView title = new TextView(c);
		RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(-2, -2);
		title.setPadding(15, 15, 15, 15);
		title.setLayoutParams(tp);
		// The caption's name is replaced by a message for failed, active and installable rows.
		// Other rows keep the name.
		title.setId(statusId);
		title.setTextColor(Color.BLACK);
		title.setTextSize(14);
		tContainer.addView(title);

		this.container = (FrameLayout) root.findViewById(rootId);
		this.title = (TextView) root.findViewById(statusId);
		this.icon = (ImageView) root.findViewById(iconId);
		this.progress = (ProgressBar) root.findViewById(progressId);
		progress.setMax(100);
		// Hidden by default; only the paused, running and pending cases make it visible.
		progress.setVisibility(ProgressBar.INVISIBLE);

		Object item = items.get(position);
		if (item != null) {
			DownloadBean d = (DownloadBean) item;
			// Null items get no listener, so tapping them does nothing.
			container.setOnClickListener(new ProgressClickListener(this, position));
			title.setText("" + d.getName());
			ImageLoader2.INSTANCE.load(d.getImageUrl(), icon,100,100);

			int p = d.getProgress();
			int status = d.getStatus();
			switch (status) {
				case DownloadManager.STATUS_FAILED: // 下载失败
				Logger.log("Log", "当前状态，下载失败");
				// Deletes the partial APK only when it resolves inside the download folder, then
				// cancels the task so a click can enqueue it afresh.
				File oldFile = new File(getDownloadDir(), d.getName() + ".apk");
				if (isInDownloadDir(oldFile) && oldFile.exists() && oldFile.isFile() && oldFile.exists())
					oldFile.delete();
				taskManager.cancel(new long[]{d.getDownloadId()});
				ProgressListAdapter.this.progress.setVisibility(ProgressBar.INVISIBLE);
				title.setText("下载失败，点击重新下载");

				break;
				case DownloadManager.STATUS_PAUSED:
					// Paused, running and pending look the same here: the bar at progress p out of
					// 100 and the same in-progress caption.
					ProgressListAdapter.this.progress.setProgress(p);
					ProgressListAdapter.this.progress.setVisibility(ProgressBar.VISIBLE);
					title.setText("下载中...");
					break;
				case DownloadManager.STATUS_RUNNING:
					ProgressListAdapter.this.progress.setProgress(p);
					ProgressListAdapter.this.progress.setVisibility(ProgressBar.VISIBLE);
					title.setText("下载中...");
					break;
				case DownloadManager.STATUS_PENDING: // 等待下载
					ProgressListAdapter.this.progress.setProgress(p);
					ProgressListAdapter.this.progress.setVisibility(ProgressBar.VISIBLE);
					title.setText("下载中...");
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					Logger.log("Log", "当前状态，下载完成");
					boolean fileExists = false;
					// Success is judged by name.apk under the download folder. If that file is
					// missing, the task is cancelled and the caption keeps the item's name.
					File aFile = new File(getDownloadDir(), d.getName() + ".apk");
					fileExists = aFile.exists();
					if (fileExists == false) {
						taskManager.cancel(new long[]{d.getDownloadId()});// 文件不存在，可能已被删除，取消该下载任务
						ProgressListAdapter.this.progress.setVisibility(ProgressBar.INVISIBLE);// 隐藏下载进度
					} else {
						ProgressListAdapter.this.progress.setVisibility(ProgressBar.INVISIBLE);// 隐藏下载进度
						title.setText("点击安装");
					}
					break;

				default:
					break;
			}
		}
		return root;
	}

}
