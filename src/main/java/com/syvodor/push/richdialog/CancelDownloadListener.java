/*
 * Cancel handler for the rich-download dialog; it only removes the shared static overlay from the
 * window manager and does not touch any download.
 */
package com.syvodor.push.richdialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

final class CancelDownloadListener implements View.OnClickListener {
    final RichDownloadDialog dialog;

    CancelDownloadListener(RichDownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View arg0) {
        if (RichDownloadDialog.overlay != null) {
            try {
                WindowManager wm = (WindowManager) this.dialog.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                // A failed removal is swallowed and leaves overlay set, so the next show() tries
                // to remove it again.
                wm.removeView(RichDownloadDialog.overlay);
                RichDownloadDialog.overlay = null;
            } catch (Exception e) {
            }
        }
    }
}
