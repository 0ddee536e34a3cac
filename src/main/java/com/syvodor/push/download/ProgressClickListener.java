/*
 * Click handler for ProgressListAdapter rows, with the same flow as the download list's. It
 * ignores active downloads, installs finished ones, and otherwise deletes the old APK and enqueues
 * a new request. It differs in the broadcast sent before enqueueing, which depends on the
 * adapter's actionType.
 */
package com.syvodor.push.download;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.syvodor.push.bean.DownloadBean;
import com.syvodor.push.providers.DownloadRequest;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.DateFormatter;
import com.syvodor.push.tool.PushUtils;

import java.io.File;
import java.io.IOException;

final class ProgressClickListener implements View.OnClickListener {
	final ProgressListAdapter adapter;
	int position;

	public ProgressClickListener(ProgressListAdapter adapter, int pos) {
		this.adapter = adapter;
		position = pos;
	}

	private static boolean isInDownloadDir(File file) {
		File dir = ProgressListAdapter.getDownloadDir();
		try {
			String base = (dir != null ? dir : new File("")).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onClick(View v) {// 处理对应事件
		int id = v.getId();
		// The bean is fetched at click time using the position stored at construction.
		Object item = adapter.items.get(position);
		if (item != null) {
			DownloadBean d = (DownloadBean) item;
			switch (id) {
				// Matches ProgressListAdapter's rootId, the FrameLayout that receives this
				// listener.
				case 2: // 内容容器的 id
					int statu = d.getStatus();
					if (statu == DownloadManager.STATUS_RUNNING || statu == DownloadManager.STATUS_PENDING
							|| statu == DownloadManager.STATUS_PAUSED) {
						// 下载中、等待或暂停，不做处理
					} else if (statu == DownloadManager.STATUS_SUCCESSFUL) {
						// The disShow broadcast follows whether or not installApk found and
						// launched the file.
						adapter.installApk(adapter.context, d.getLocalPath());
						Intent it = new Intent("disShow");
						adapter.context.sendBroadcast(it);

					} else {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断sdcard是否挂载
							File oldFile = new File(ProgressListAdapter.getDownloadDir(), d.getName() + ".apk");
							// Leaves the switch without deleting or downloading when the target
							// resolves outside the download folder.
							if (!isInDownloadDir(oldFile))
								break;
							if (oldFile.exists() && oldFile.isFile() && oldFile.exists())
								oldFile.delete();
							// actionType "0" broadcasts type 0 and "1" broadcasts type 3. With
							// null or any other value, no broadcast is sent and the time is left
							// unchanged, but the download below is still enqueued.
							if (adapter.actionType != null
									&& adapter.actionType.equals("0")) {
								try {
									// Timestamp errors are ignored so the broadcast still carries
									// the bean.
									d.setTime(DateFormatter.format(System.currentTimeMillis()));
								} catch (Exception e1) {
								}
								Intent intentHuti = new Intent(Consts.getActionHutuiCount(adapter.context));
								intentHuti.putExtra("DownBean", d);
								intentHuti.putExtra("type", "0");
								adapter.context.sendBroadcast(intentHuti);
							} else if (adapter.actionType != null
									&& adapter.actionType.equals("1")) {
								try {
									d.setTime(DateFormatter.format(System.currentTimeMillis()));
								} catch (Exception e1) {
								}
								Intent intentHuti = new Intent(Consts.getActionHutuiCount(adapter.context));
								intentHuti.putExtra("DownBean", d);
								intentHuti.putExtra("type", "3");
								adapter.context.sendBroadcast(intentHuti);
							}

							// The service is started before the request is enqueued. The file
							// lands at name.apk in the download folder, the path
							// ProgressListAdapter checks when showing status.
							PushUtils.startDownloadService(adapter.context);
							DownloadRequest request = new DownloadRequest(Uri.parse(d.getDownloadUrl()));
							request.setDestination(ProgressListAdapter.getDownloadDir(), d.getName() + ".apk");
							request.setVisible(false);
							request.setTitle(d.getName());
							adapter.taskManager.enqueue(request);
							Toast.makeText(adapter.context, "正在下载:" + d.getName(), Toast.LENGTH_LONG).show();
						} else
							Toast.makeText(adapter.context, "SD卡不存在，不能下载", Toast.LENGTH_SHORT).show();
					}

					break;

				default:
					break;
			}
		}
	}
}
