/*
 * Content observer that asks the push window to refresh its downloads on every change, ignoring
 * selfChange; its Handler binds to the constructing thread's Looper, so callbacks run there.
 */
package com.syvodor.push.download;

import android.database.ContentObserver;
import android.os.Handler;

final class DownloadObserver extends ContentObserver {
    final PushWindow window;

    public DownloadObserver(PushWindow pushWindow) {
        super(new Handler());
        this.window = pushWindow;
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean selfChange) {
        this.window.refreshDownloads();
    }
}
