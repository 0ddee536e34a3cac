/*
 * Forwards each observed content change to its RichPlayView so that the view refreshes its
 * download status.
 */
package com.syvodor.push.richdialog;

import android.database.ContentObserver;
import android.os.Handler;

final class DownloadObserver extends ContentObserver {
    final RichPlayView owner;

    public DownloadObserver(RichPlayView richPlayView) {
        // A Handler built with no argument binds to the looper of the constructing thread, so that
        // thread must have a looper.
        super(new Handler());
        this.owner = richPlayView;
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean selfChange) {
        this.owner.refreshDownloadStatus();
    }
}
