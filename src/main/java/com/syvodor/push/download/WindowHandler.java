/*
 * Applies download state to PushWindow's views on the handler's thread. Message 1, posted at the
 * end of every refreshDownloads, notifies the adapter for the current mode. Message 2 renders
 * downloadStatus, downloadPercent and the byte counts into the panel's button, size label and
 * progress bar. Message 3 hides or shows the window depending on the top task and windowShown.
 */
package com.syvodor.push.download;

import android.app.DownloadManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.syvodor.push.tool.Logger;

import java.io.File;

final class WindowHandler extends Handler {
	final PushWindow window;

	WindowHandler(PushWindow window) {
		this.window = window;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (window.windowType == PushWindow.MODE_LIST) {
				Logger.d("Log", "WindowView---------------------231-----刷新-->");

				// 这里进行为列表赋值
				if (window.mAdapter != null)
					window.mAdapter.notifyDataSetChanged();
			} else if (window.windowType == PushWindow.MODE_DOWNLOAD) {
				// 执行更新数据
				if (window.mProgressListAdapter != null)
					window.mProgressListAdapter.notifyDataSetChanged();

			} else if (window.windowType == PushWindow.MODE_GRID) {

				if (window.gridAdapter != null)
					window.gridAdapter.notifyDataSetChanged();
			}

			break;
		case 3:

			boolean installerOnTop = window
					.isPackageOnTop("com.android.packageinstaller");
			boolean phoneOnTop = window.isPackageOnTop("com.android.phone");
			// While the installer or phone app is on top the window is removed and windowShown
			// cleared; otherwise it is rebuilt only when windowShown is false, so a repeated
			// message 3 does not rebuild a visible window.
			if ((phoneOnTop) || (installerOnTop)) {
				if (phoneOnTop) {
					PushWindow.windowShown = false;
					window.dismissWindow();
				} else if (installerOnTop) {
					PushWindow.windowShown = false;
					window.dismissWindow();
				}

			} else if (PushWindow.windowShown == false) {
				PushWindow.windowShown = true;

				window.showWindow();
			}

			break;
		case 2:

			// Reads the panel views, so it relies on showWindow having built the MODE_DOWNLOAD
			// layout.
			switch (window.downloadStatus) {
			case DownloadManager.STATUS_PENDING:

				window.actionButton.setText("等待");

				window.progressBar.setProgress(window.downloadPercent);
				window.sizeLabel.setVisibility(View.VISIBLE);
				// Shows done/total, e.g. a total of -1 puts 未知大小 after the slash.
				window.sizeLabel.setText(PushWindow.formatSize(window.context,
						window.doneBytes)
						+ "/"
						+ PushWindow.formatSize(window.context,
								window.totalBytes));
				window.progressBar.setVisibility(View.VISIBLE);

				break;
			case DownloadManager.STATUS_RUNNING:

				window.progressBar.setProgress(window.downloadPercent);
				window.sizeLabel.setVisibility(View.VISIBLE);
				window.sizeLabel.setText(PushWindow.formatSize(window.context,
						window.doneBytes)
						+ "/"
						+ PushWindow.formatSize(window.context,
								window.totalBytes));
				window.actionButton.setVisibility(View.VISIBLE);
				window.actionButton.setText("暂停");
				window.progressBar.setVisibility(View.VISIBLE);
				break;
			case DownloadManager.STATUS_PAUSED:

				window.progressBar.setProgress(window.downloadPercent);
				window.sizeLabel.setVisibility(View.VISIBLE);
				window.sizeLabel.setText(PushWindow.formatSize(window.context,
						window.doneBytes)
						+ "/"
						+ PushWindow.formatSize(window.context,
								window.totalBytes));
				window.progressBar.setVisibility(View.VISIBLE);
				window.actionButton.setText("继续");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:

				Logger.log("Log", "当前状态，下载完成");
				// Checks the same <download dir>/<name>.apk path that installApk accepts; if the
				// file is missing, the provider row is removed and the panel returns to its
				// initial 下载 state.
				File apkFile = new File(PushWindow.getDownloadDir(),
						window.currentBean.getName() + ".apk");
				Logger.d("Log", "WoTuiWindowview-----------------266------>"
						+ apkFile.getAbsolutePath());
				// 判断文件是否存在
				if (!apkFile.exists()) {
					window.downloadProvider
							.remove(new long[] { window.downloadId });

					window.progressBar.setVisibility(View.GONE);
					window.actionButton.setText("下载");
					window.sizeLabel.setVisibility(View.GONE);
				} else {

					window.actionButton.setText("安装");
					window.progressBar.setVisibility(View.GONE);
					window.sizeLabel.setVisibility(View.GONE);
				}

				break;
			case DownloadManager.STATUS_FAILED:
				Logger.log("Log", "当前状态，下载失败");
				// 下载失败，删除文件
				File failedFile = new File(PushWindow.getDownloadDir(),
						window.titleLabel.getText().toString() + ".apk");
				if (failedFile.exists() && failedFile.isFile()) {
					if (failedFile.exists())
						failedFile.delete();
				}
				window.downloadProvider.remove(new long[] { window.downloadId });
				break;
			}

			break;
		}
	}
}
