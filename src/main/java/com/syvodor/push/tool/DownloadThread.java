/*
 * Downloads the APK named by the window bean's tag on its own thread, into the ZYDownLoad
 * directory under the URL's last path segment. After a 200 response it records the file path and
 * content length on the owning DownloadWindow. It then streams 4 KB chunks and posts message 1
 * with each chunk's byte count, which the handler can sum against totalSize.
 */
package com.syvodor.push.tool;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载 DownloadWindow 提示的安装包（地址在 tag 里），每读一块就把字节数发给 owner.handler
 */
final class DownloadThread extends Thread {
	final DownloadWindow owner;

	DownloadThread(DownloadWindow owner) {
		this.owner = owner;
	}

	void startDownload() {
		start();
	}

	@Override
	public void run() {
		String url = owner.windowBean.getTag();
		try {
			File dir = PushUtils.getOrCreateDir("ZYDownLoad");
			File apk = new File(dir, Uri.parse(url).getLastPathSegment());
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status but 200, redirects included, ends the thread before apkPath or totalSize
			// are set.
			if (connection.getResponseCode() != 200) {
				Logger.warn("DownloadThread", url + " -> HTTP " + connection.getResponseCode());
				return;
			}
			owner.apkPath = apk.getAbsolutePath();
			// getContentLength gives -1 when the server sends no length.
			owner.totalSize = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					owner.handler.sendMessage(owner.handler.obtainMessage(1, n));
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (Exception e) {
			Logger.warn("DownloadThread", url + " -> " + e);
		}
	}
}
