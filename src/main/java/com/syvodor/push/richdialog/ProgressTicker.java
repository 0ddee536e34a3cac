/*
 * Copies the player position into the progress bar every 500 ms by reposting itself. It stops once
 * mediaPlayer is null, and any exception also ends the loop.
 */
package com.syvodor.push.richdialog;

final class ProgressTicker implements Runnable {
    final RichPlayView owner;

    ProgressTicker(RichPlayView richPlayView) {
        owner = richPlayView;
    }

    public final void run() {
        try {
            if (owner.mediaPlayer != null) {
                owner.progressBar.setProgress(owner.mediaPlayer.getCurrentPosition());
                owner.handler.postDelayed(owner.progressTicker, 500L);
            }
        } catch (Exception e) {
        }
    }
}
