/*
 * Runs queued download tasks: on each start and whenever the table changes, startPending launches
 * one thread per pending or running row not already handled. Each thread does an HTTP GET,
 * continuing with a Range header when part of the file exists, streams to the file and writes
 * progress to the row every half second. Every status write is conditional on the current status,
 * so a pause or delete made through DownloadHelper makes the next write fail and the thread exits.
 * On success it broadcasts show and may open a rich-media view for a picture URL registered in
 * onStartCommand.
 */
package com.syvodor.push.providers.downloads;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.syvodor.push.bean.NotificationBean;
import com.syvodor.push.richdialog.RichPlayView;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 执行下载表里等待中的任务（HTTP GET），边下载边更新任务行
 */
public class DownloadService extends Service {
	/**
	 * Same values as DownloadManager.STATUS_RUNNING, STATUS_SUCCESSFUL and STATUS_FAILED.
	 */
	private static final int RUNNING = 2;
	private static final int SUCCESSFUL = 8;
	private static final int FAILED = 16;

	/**
	 * Ids with a live thread, guarded by its own monitor so no id is downloaded by two threads at
	 * once.
	 */
	private final Set<Long> running = new HashSet<Long>();
	// 富媒体消息，按下载地址索引；图片下载完成后打开
	private final Map<String, NotificationBean> richBeans = new HashMap<String, NotificationBean>();
	private ContentObserver observer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The Handler is created on the service's main thread, so change callbacks run
		// startPending there; the downloads themselves run on their own threads.
		observer = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				startPending();
			}
		};
		// true includes row URIs, so inserts, which notify the new row's URI, also trigger.
		getContentResolver().registerContentObserver(DownloadsContract.getContentUri(), true, observer);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A rich-download intent registers its bean under the big-picture URL, which must equal
		// the task's download URL for openRichPicture to find it.
		if (intent != null && Consts.getActionRichDownload(this).equals(intent.getStringExtra("action"))) {
			NotificationBean bean = (NotificationBean) intent.getSerializableExtra("bean");
			synchronized (richBeans) {
				richBeans.put(bean.getBigPicture(), bean);
			}
		}
		startPending();
		// START_STICKY lets the system restart a killed service with a null intent, which the null
		// check above allows for.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}

	// 为每个等待中（或进程重启前未完成）的任务开一个线程
	private void startPending() {
		Cursor cursor = getContentResolver().query(DownloadsContract.getContentUri(),
				new String[] { DownloadsContract.ID }, DownloadsContract.STATUS + " IN (1,2)", null, null);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			final long id = cursor.getLong(0);
			synchronized (running) {
				// add returns false for an id that already has a thread.
				if (!running.add(id)) {
					continue;
				}
			}
			new Thread() {
				@Override
				public void run() {
					try {
						download(id);
					} finally {
						synchronized (running) {
							running.remove(id);
						}
					}
				}
			}.start();
		}
		cursor.close();
	}

	// 只在任务仍为 from 状态时写入；返回 false 表示任务已暂停或删除
	private static boolean update(ContentResolver resolver, Uri row, int status, long done, long total, String from) {
		ContentValues values = new ContentValues();
		values.put(DownloadsContract.STATUS, status);
		values.put(DownloadsContract.BYTES_SO_FAR, done);
		values.put(DownloadsContract.TOTAL_SIZE, total);
		// false when no row matched, meaning it was deleted or its status is no longer in from.
		return resolver.update(row, values, DownloadsContract.STATUS + " IN (" + from + ")", null) > 0;
	}

	private void download(long id) {
		ContentResolver resolver = getContentResolver();
		Uri row = ContentUris.withAppendedId(DownloadsContract.getContentUri(), id);
		Cursor cursor = resolver.query(row, new String[] { DownloadsContract.URI, DownloadsContract.DATA,
				DownloadsContract.BYTES_SO_FAR }, null, null, null);
		if (cursor == null) {
			return;
		}
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		String url = cursor.getString(0);
		File file = new File(cursor.getString(1));
		long done = cursor.getLong(2);
		cursor.close();

		long total = -1L;
		// Stays FAILED unless the whole stream is written; -1 means the total is unknown.
		int status = FAILED;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// 暂停后继续：接着已写入文件的部分只取剩余部分
			if (done > 0 && file.exists()) {
				done = file.length();
				connection.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = connection.getResponseCode();
			if (code == 200 || code == 206) {
				// 206 means the server honoured the range, so append; 200 sends the whole file, so
				// start from 0 and overwrite.
				boolean append = code == 206;
				if (!append) {
					done = 0;
				}
				long length = connection.getContentLength();
				// Total is bytes already held plus what remains: 524288 held and Content-Length
				// 475712 give 1000000; no length keeps -1.
				total = length < 0 ? -1L : done + length;
				// The first write also accepts pending (1); a row paused or deleted meanwhile ends
				// the thread before the file is opened.
				if (!update(resolver, row, RUNNING, done, total, "1,2")) {
					return;
				}
				file.getParentFile().mkdirs();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file, append);
				try {
					byte[] buffer = new byte[8192];
					long lastUpdate = System.currentTimeMillis();
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						long now = System.currentTimeMillis();
						// Progress is written at most every 500 ms and only while the row is still
						// running (2).
						if (now - lastUpdate >= 500L) {
							lastUpdate = now;
							if (!update(resolver, row, RUNNING, done, total, "2")) {
								// Returning skips the final write, so a paused row keeps its
								// paused status; finally still closes both streams.
								return;
							}
						}
					}
				} finally {
					out.close();
					in.close();
				}
				status = SUCCESSFUL;
			} else {
				Logger.warn("DownloadService", url + " -> HTTP " + code);
			}
		} catch (Exception e) {
			Logger.warn("DownloadService", url + " -> " + e);
		}
		// Uses from 1,2 so a paused or deleted task is not overwritten; on success total becomes
		// the bytes received, which also covers an unknown length.
		if (update(resolver, row, status, done, status == SUCCESSFUL ? done : total, "1,2") && status == SUCCESSFUL) {
			// 下载完成，推广窗口（WindowActionReceiver）据此重新显示
			sendBroadcast(new Intent("show"));
			openRichPicture(url);
		}
	}

	private void openRichPicture(String url) {
		final NotificationBean bean;
		synchronized (richBeans) {
			// Removing the bean means it is used at most once per URL.
			bean = richBeans.remove(url);
		}
		// Opens the view only when the bean's large-icon value is the string 1, and creates it on
		// the main thread.
		if (bean != null && "1".equals(bean.getLargeIconUrl())) {
			new Handler(getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					new RichPlayView(DownloadService.this, bean).startMediaScan();
				}
			});
		}
	}
}
