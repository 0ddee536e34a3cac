/*
 * Confirm handler for the rich-download dialog. When external storage is mounted, it queues the
 * notification's media file for download into the rich cache directory and closes the dialog
 * overlay. Unless the media type is "1", it then opens a RichPlayView for the same notification.
 * The file name comes from the notification's big text and the URL from its big picture field.
 */
package com.syvodor.push.richdialog;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.syvodor.push.providers.DownloadHelper;
import com.syvodor.push.providers.DownloadRequest;
import com.syvodor.push.tool.Logger;
import com.syvodor.push.tool.PushUtils;

import java.io.File;
import java.io.IOException;

final class ConfirmDownloadListener implements View.OnClickListener {
    final RichDownloadDialog dialog;

    ConfirmDownloadListener(RichDownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View arg0) {
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            // The helper is created on the first confirm and kept on the dialog for later clicks.
            if (this.dialog.queue == null) {
                this.dialog.queue = new DownloadHelper(this.dialog.context.getContentResolver(), this.dialog.context.getPackageName());
            }
            Logger.debug("Log", "RichIsSelectDownView-------------118----->" + this.dialog.notification.getBigText());
            File downloadFile = new File(PushUtils.getOrCreateDir("ZYDownLoad/cache/rich/"), this.dialog.notification.getBigText());
            Logger.debug("Log", String.valueOf(this.dialog.notification.getBigText()) + "----RichIsSelectDownView----------103--->" + downloadFile.getAbsolutePath());
            // Names that resolve outside the cache directory, such as ones containing "..", abort
            // before anything is deleted, started or queued.
            if (!isInside(new File(PushUtils.getOrCreateDir("ZYDownLoad/cache/rich/"), "."), downloadFile)) {
                return;
            }
            // A previous file with the same name is deleted so the new download starts from
            // nothing.
            if (downloadFile.exists() && downloadFile.isFile() && downloadFile.exists()) {
                downloadFile.delete();
            }
            PushUtils.startRichDownload(this.dialog.context, this.dialog.notification);
            DownloadRequest request = new DownloadRequest(Uri.parse(this.dialog.notification.getBigPicture()));
            request.setDestination(PushUtils.getOrCreateDir("ZYDownLoad/cache/rich"), this.dialog.notification.getBigText());
            request.setShowNotification(false);
            // The notification tag, not the file name, is the download key.
            request.setDownloadKey(this.dialog.notification.getTag());
            this.dialog.queue.enqueue(request);
            // Same removal as in the cancel handler; errors are ignored and leave overlay set.
            if (RichDownloadDialog.overlay != null) {
                try {
                    WindowManager wm = (WindowManager) this.dialog.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    wm.removeView(RichDownloadDialog.overlay);
                    RichDownloadDialog.overlay = null;
                } catch (Exception e) {
                }
            }
            // Type "1", which the dialog titles as a picture, gets no play window; every other
            // type opens one right away.
            if (this.dialog.notification.getLargeIconUrl().equals("1")) {
                return;
            }
            RichPlayView playView = new RichPlayView(this.dialog.context, this.dialog.notification);
            playView.showWindow();
            return;
        }
        Toast.makeText(this.dialog.context, "SD卡不存在，不能下载", Toast.LENGTH_SHORT).show();
    }

    /**
     * True only when file's canonical path starts with dir's canonical path plus a separator;
     * false when canonicalisation fails.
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
