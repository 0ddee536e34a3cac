package com.syvodor.push.download;

import android.os.Handler;
import android.os.Message;

import com.syvodor.push.tool.Logger;

import java.io.File;

final class WindowHandler extends Handler {
	final PushWindow window;

	WindowHandler(PushWindow window) {
		this.window = window;
	}

	@Override
	public final void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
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

			switch (window.downloadStatus) {
			case 1:

				window.actionButton.setText("等待");

				window.progressBar.setProgress(window.downloadPercent);
				window.sizeLabel.setVisibility(0);
				window.sizeLabel.setText(PushWindow.formatSize(window.context,
						window.doneBytes)
						+ "/"
						+ PushWindow.formatSize(window.context,
								window.totalBytes));
				window.progressBar.setVisibility(0);

				break;
			case 2:

				window.progressBar.setProgress(window.downloadPercent);
				window.sizeLabel.setVisibility(0);
				window.sizeLabel.setText(PushWindow.formatSize(window.context,
						window.doneBytes)
						+ "/"
						+ PushWindow.formatSize(window.context,
								window.totalBytes));
				window.actionButton.setVisibility(0);
				window.actionButton.setText("暂停");
				window.progressBar.setVisibility(0);
				break;
			case 4:

				window.progressBar.setProgress(window.downloadPercent);
				window.sizeLabel.setVisibility(0);
				window.sizeLabel.setText(PushWindow.formatSize(window.context,
						window.doneBytes)
						+ "/"
						+ PushWindow.formatSize(window.context,
								window.totalBytes));
				window.progressBar.setVisibility(0);
				window.actionButton.setText("继续");
				break;
			case 8:

				Logger.log("Log", "当前状态，下载完成");
				File localFile2 = new File(PushWindow.getDownloadDir(),
						window.currentBean.getName() + ".apk");
				Logger.d("Log", "WoTuiWindowview-----------------266------>"
						+ localFile2.getAbsolutePath());
				// 判断文件是否存在
				if (!localFile2.exists()) {
					window.downloadProvider
							.remove(new long[] { window.downloadId });

					window.progressBar.setVisibility(8);
					window.actionButton.setText("下载");
					window.sizeLabel.setVisibility(8);
				} else {

					window.actionButton.setText("安装");
					window.progressBar.setVisibility(8);
					window.sizeLabel.setVisibility(8);
				}

				break;
			case 16:
				Logger.log("Log", "当前状态，下载失败");
				// 下载失败，删除文件
				File localFile = new File(PushWindow.getDownloadDir(),
						window.titleLabel.getText().toString() + ".apk");
				if (localFile.exists() && localFile.isFile()) {
					if (localFile.exists())
						localFile.delete();
				}
				window.downloadProvider.remove(new long[] { window.downloadId });
				break;
			}

			break;
		}
	}
}
