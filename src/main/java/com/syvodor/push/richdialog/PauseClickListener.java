/*
 * Pauses audio only while the player is actually playing. It also sets paused, so the next play
 * click resumes with start() instead of reloading the file.
 */
package com.syvodor.push.richdialog;

import android.view.View;

final class PauseClickListener implements View.OnClickListener {
    final RichPlayView owner;

    PauseClickListener(RichPlayView richPlayView) {
        owner = richPlayView;
    }

    public final void onClick(View view) {
        if (owner.mediaPlayer.isPlaying()) {
            owner.pauseButton.setVisibility(View.INVISIBLE);
            owner.playButton.setVisibility(View.VISIBLE);
            owner.mediaPlayer.pause();
            owner.paused = true;
        }
    }
}
