/*
 * Runs when playback reaches its end. It restores the idle controls and resets the player, so the
 * next play click loads the file again instead of resuming.
 */
package com.syvodor.push.richdialog;

import android.media.MediaPlayer;
import android.view.View;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    final PlayClickListener owner;

    CompletionListener(PlayClickListener clickListener) {
        owner = clickListener;
    }

    public final void onCompletion(MediaPlayer player) {
        owner.owner.progressBar.setVisibility(View.INVISIBLE);
        owner.owner.pauseButton.setVisibility(View.INVISIBLE);
        owner.owner.playButton.setVisibility(View.VISIBLE);
        // Reset returns the player to the idle state, which setDataSource in PlayClickListener
        // needs on the next play.
        owner.owner.mediaPlayer.reset();
        owner.owner.paused = false;
    }
}
