/*
 * Column names and content URI builder for the download table; the no-argument getContentUri reads
 * the static packageName, which DownloadProvider.onCreate fills in when it is still null.
 */
package com.syvodor.push.providers.downloads;

import android.net.Uri;

/**
 * 下载表的地址与列名，状态值同 android.app.DownloadManager.STATUS_*
 */
public final class DownloadsContract {
	// 由调用方写入，provider 的 authority 为 包名 + ".downloads"
	public static String packageName;

	static final String TABLE = "downloads";
	public static final String ID = "_id";
	public static final String URI = "uri";
	public static final String DATA = "_data";// 本地文件路径
	public static final String TITLE = "title";
	public static final String STATUS = "status";
	public static final String TOTAL_SIZE = "total_size";// -1 表示未知
	public static final String BYTES_SO_FAR = "bytes_so_far";
	public static final String VISIBLE = "visible";
	public static final String DOWNLOAD_KEY = "download_key";

	public static Uri getContentUri() {
		return getContentUri(packageName);
	}

	public static Uri getContentUri(String packageName) {
		return Uri.parse("content://" + packageName + ".downloads/my_downloads");
	}
}
