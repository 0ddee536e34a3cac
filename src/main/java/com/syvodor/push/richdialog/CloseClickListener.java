/*
 * Handles the close button. It releases any active media player, stops watching download changes,
 * then shows the saved file path and removes the floating window.
 */
package com.syvodor.push.richdialog;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final RichPlayView owner;

     CloseClickListener(RichPlayView richPlayView) {
        owner = richPlayView;
    }

    public final void onClick(View view) {
        if (owner.mediaPlayer != null) {
            owner.mediaPlayer.release();
            // Nulling the field makes ProgressTicker stop rescheduling and makes the next play
            // create a fresh player.
            owner.mediaPlayer = null;
        }
        owner.context.getContentResolver().unregisterContentObserver(owner.downloadObserver);
        RichPlayView.showPathAndClose(owner);
    }
}
