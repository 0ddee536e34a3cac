/*
 * Handles clicks on the push window's action button and picks the action from the button's current
 * label: download the window's current item as an APK, pause or resume that download, or install
 * the finished file. It reads and writes state kept on PushWindow: the current item, ad mode,
 * download id and status, and the download provider, plus the static showEnabled flag. The
 * download and install paths build the same target file and refuse to act when the item name would
 * place it outside the download directory.
 */
package com.syvodor.push.download;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.syvodor.push.providers.DownloadRequest;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.DateFormatter;
import com.syvodor.push.tool.Logger;
import com.syvodor.push.tool.PushUtils;

import java.io.File;
import java.io.IOException;

final class DownloadButtonListener implements View.OnClickListener {
    final PushWindow window;

    DownloadButtonListener(PushWindow pushWindow) {
        this.window = pushWindow;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // The label text serves as the state: "下载", "暂停", "继续" or "安装" each select a branch, and
        // any other label makes the click do nothing.
        if (((Button) v).getText().toString().equals("下载")) {
            if (Environment.getExternalStorageState().equals("mounted")) {
                PushUtils.startDownloadService(this.window.context);
                File apkFile = new File(PushWindow.getDownloadDir(), String.valueOf(this.window.currentBean.getName()) + ".apk");
                // Item names such as "../x", whose canonical path leaves the download directory,
                // return silently before any file is deleted or queued.
                if (!isInside(new File(PushWindow.getDownloadDir(), "."), apkFile)) {
                    return;
                }
                // An old file with the same name is removed first, so the new download does not
                // collide with a stale copy.
                if (apkFile.exists() && apkFile.isFile() && apkFile.exists()) {
                    apkFile.delete();
                }
                try {
                    String date = DateFormatter.format(System.currentTimeMillis());
                    this.window.currentBean.setTime(date);
                    Logger.debug("Log", "WindowViewHuTui--------804------->" + this.window.adMode);
                    // Ad mode "0" reports with type "0" and mode "1" with type "3"; a null or
                    // other mode sends no count broadcast but still downloads.
                    if (this.window.adMode != null && this.window.adMode.equals("0")) {
                        Intent intent = new Intent(Consts.getActionHutuiCount(this.window.context));
                        intent.putExtra("DownBean", this.window.currentBean);
                        intent.putExtra("type", "0");
                        this.window.context.sendBroadcast(intent);
                    } else if (this.window.adMode != null && this.window.adMode.equals("1")) {
                        Logger.debug("Log", "WindowViewHuTui--------814------->");
                        Intent intent = new Intent(Consts.getActionHutuiCount(this.window.context));
                        intent.putExtra("DownBean", this.window.currentBean);
                        intent.putExtra("type", "3");
                        this.window.context.sendBroadcast(intent);
                    }
                    // Any exception from here on, such as a bad URL or a provider failure, is
                    // printed and swallowed, so no toast appears.
                    DownloadRequest request = new DownloadRequest(Uri.parse(this.window.currentBean.getDownloadUrl()));
                    request.setDestination(PushWindow.getDownloadDir(), String.valueOf(this.window.currentBean.getName()) + ".apk");
                    request.setShowNotification(false);
                    request.setDownloadKey(this.window.currentBean.getName());
                    this.window.downloadProvider.enqueue(request);
                    Toast.makeText(this.window.context, "正在下载:" + this.window.currentBean.getName(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this.window.context, "SD卡不存在，不能下载", Toast.LENGTH_SHORT).show();
            }
        } else if (((Button) v).getText().toString().equals("暂停") && this.window.downloadStatus == DownloadManager.STATUS_RUNNING) {
            this.window.downloadProvider.pause(this.window.downloadId);
        } else if (((Button) v).getText().toString().equals("继续") && this.window.downloadStatus == DownloadManager.STATUS_PAUSED) {
            this.window.downloadProvider.resume(this.window.downloadId);
        } else if (((Button) v).getText().toString().equals("安装")) {
            File apkFile = new File(PushWindow.getDownloadDir(), String.valueOf(this.window.currentBean.getName()) + ".apk");
            if (!isInside(new File(PushWindow.getDownloadDir(), "."), apkFile)) {
                return;
            }
            PushWindow.showEnabled = false;
            this.window.dismissWindow();
            this.window.installApk(this.window.context, apkFile.getAbsolutePath());
        }
    }

    /**
     * Returns true only when file lies strictly below dir after both are canonicalised, which
     * resolves "." and "..". A separator is appended so that a sibling with a shared prefix fails:
     * "/sdcard/dl2/a.apk" starts with "/sdcard/dl" but not with "/sdcard/dl/". If either path
     * cannot be resolved the answer is false, and the caller skips the action.
     */
    private static boolean isInside(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
