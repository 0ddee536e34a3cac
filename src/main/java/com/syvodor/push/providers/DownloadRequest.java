/*
 * Builder for one download task; setters return this for chaining, and toContentValues turns the
 * fields into the row DownloadHelper.enqueue inserts. The two notification setters ignore their
 * argument.
 */
package com.syvodor.push.providers;

import android.content.ContentValues;
import android.net.Uri;

import com.syvodor.push.providers.downloads.DownloadsContract;

import java.io.File;

/**
 * 一个下载任务：地址、保存位置与显示选项
 */
public final class DownloadRequest {
	private final Uri uri;
	private File destination;
	private String title;
	private boolean visible = true;
	private String downloadKey;

	public DownloadRequest(Uri uri) {
		this.uri = uri;
	}

	public DownloadRequest setDestination(File dir, String fileName) {
		// The saved path is fileName inside dir; DownloadService creates missing parent
		// directories before writing.
		this.destination = new File(dir, fileName);
		return this;
	}

	public DownloadRequest setTitle(String title) {
		this.title = title;
		return this;
	}

	// 调用方都关闭了下载通知，下载服务不显示通知
	public DownloadRequest setShowNotification(boolean show) {
		return this;
	}

	public DownloadRequest setShowRunningNotification(boolean show) {
		return this;
	}

	public DownloadRequest setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public DownloadRequest setDownloadKey(String key) {
		this.downloadKey = key;
		return this;
	}

	ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(DownloadsContract.URI, uri.toString());
		// setDestination must be called before this. Status and sizes are not set, so the table
		// defaults apply: pending, unknown total, zero bytes.
		values.put(DownloadsContract.DATA, destination.getAbsolutePath());
		values.put(DownloadsContract.TITLE, title);
		values.put(DownloadsContract.VISIBLE, visible ? 1 : 0);
		values.put(DownloadsContract.DOWNLOAD_KEY, downloadKey);
		return values;
	}
}
