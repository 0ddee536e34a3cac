/*
 * Handles clicks on the two buttons of a download row. It reads the bean by position from the
 * adapter's list and acts on it through the adapter's context and download helper. The install
 * button (id 8) installs the APK from the download folder and broadcasts a disShow intent. The
 * download button (id 6) chooses to start, pause or resume from its current label and, for pause
 * and resume, the bean's status.
 */
package com.syvodor.push.download;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.syvodor.push.bean.DownloadBean;
import com.syvodor.push.providers.DownloadRequest;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.DateFormatter;
import com.syvodor.push.tool.Logger;
import com.syvodor.push.tool.PushUtils;

import java.io.File;

final class DownloadClickListener implements View.OnClickListener {

	final DownloadAdapter adapter;
	int position;


    public DownloadClickListener(DownloadAdapter adapt, int position){
        this.adapter = adapt;
        this.position = position;
    }

    /**
     * Must stay identical to DownloadAdapter's copy, or the file name written here and the one
     * looked up there will differ.
     */
    private static String apkFileName(DownloadBean bean) {
        return new File(String.valueOf(bean.getName()) + ".apk").getName();
    }


    @Override
    public final void onClick(View view) {
        int viewId = view.getId();
        // The cast is unconditional; in this code the listener is attached only to the two Buttons
        // in DownloadAdapter.
        Button button = (Button) view;
        DownloadBean download = (DownloadBean) adapter.downloads.get(position);
        if (download != null) {
            switch (viewId) {
                default:
                    break;

                // installApk accepts this path only if some bean's localPath equals it exactly.
                // The disShow broadcast is sent even when no install was started.
                case 8:
                    File file = new File(DownloadAdapter.getDownloadDir(), apkFileName(download));
                    adapter.installApk(adapter.context, file.getAbsolutePath());
                    Intent intent = new Intent("disShow");
                    adapter.context.sendBroadcast(intent);
                    break;

                case 6:
                    Logger.debug("Log", (new StringBuilder()).append("--------------171-------->").append(button.getText().toString()).append("----").append(position)
                        .append("--------").append(download.getDownloadId()).toString());
                    // With storage mounted, this deletes any old file of the same name so none is
                    // left under it. It then records the start time and broadcasts a statistics
                    // intent carrying the whole bean with type "0". Next it starts the download
                    // service and enqueues a request into the download folder with the running
                    // notification turned off. Without mounted storage, it only shows a toast.
                    if (button.getText().toString().equals("下载")) {
                        if (Environment.getExternalStorageState().equals("mounted")) {
                            File apkFile = new File(DownloadAdapter.getDownloadDir(),
                                    apkFileName(download));
                            if (apkFile.exists() && apkFile.isFile() && apkFile.exists()) {
                                apkFile.delete();
                            }
                            // A formatting failure is caught and ignored, and time keeps its
                            // previous value.
                            try {
                                download.setTime(DateFormatter.format(System.currentTimeMillis()));
                            } catch (Exception exception) {
                            }

                            Intent countIntent = new Intent(Consts.getActionHutuiCount(adapter.context));
                            countIntent.putExtra("DownBean", download);
                            countIntent.putExtra("type", "0");
                            adapter.context.sendBroadcast(countIntent);
                            PushUtils.startDownloadService(adapter.context);
                            DownloadRequest downloadRequest = new DownloadRequest(Uri.parse(download.getDownloadUrl()));
                            downloadRequest.setDestination(DownloadAdapter.getDownloadDir(), apkFileName(download));
                            downloadRequest.setShowRunningNotification(false);
                            downloadRequest.setTitle(download.getName());
                            adapter.downloader.enqueue(downloadRequest);
                            Toast.makeText(adapter.context, "正在下载:" + download.getName(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(adapter.context, "SD卡不存在，不能下载", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }

                    // Pause and resume also need the bean's status to match, so a label that no
                    // longer fits the bean's status does nothing.
                    if (button.getText().toString().equals("暂停") && download.getStatus() == DownloadManager.STATUS_RUNNING) {
                        Logger.debug("Log", (new StringBuilder("--------------203-------->")).append(download.getDownloadId()).toString());
                        adapter.downloader.pauseDownload(download.getDownloadId());
                        break;
                    } else if (button.getText().toString().equals("继续") && download.getStatus() == DownloadManager.STATUS_PAUSED) {
                        Logger.debug("Log", (new StringBuilder("--------------209-------->")).append(download.getDownloadId()).toString());
                        adapter.downloader.resumeDownload(download.getDownloadId());
                    }
                    break;
            }
        }
    }


}
