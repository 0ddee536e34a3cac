/*
 * Handles the play button for the two playable kinds. For audio ("2") it either resumes a paused
 * player or loads the cached file by name, prepares it synchronously and starts it, then attaches
 * the completion listener and starts the progress ticker. For video ("3") it hands the file to an
 * external viewer and closes the window.
 */
package com.syvodor.push.richdialog;

import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;

import com.syvodor.push.tool.Logger;

import java.io.IOException;

final class PlayClickListener implements View.OnClickListener {
    final RichPlayView owner;

    PlayClickListener(RichPlayView richPlayView) {
        owner = richPlayView;
    }

    public final void onClick(View view) {
        if (owner.notification.getLargeIconUrl().equals("2")) {
            owner.playButton.setVisibility(View.INVISIBLE);
            owner.pauseButton.setVisibility(View.VISIBLE);
            owner.progressBar.setVisibility(View.VISIBLE);
            // paused is set only by PauseClickListener and cleared on completion, so true means
            // the source is already loaded.
            if (owner.paused
            ) {
                owner.mediaPlayer.start();
            } else {
                // bigText is the bare file name inside the rich cache directory.
                String path = Environment.getExternalStorageDirectory().toString() + "/ZYDownLoad/cache/rich/" + owner.notification.getBigText();
                if (owner.mediaPlayer == null) {
                    owner.mediaPlayer = new MediaPlayer();
                }
                try {
                    Logger.debug("Log", "RichPlayWindowView--------281---->" + owner.notification.getBigText());
                    owner.mediaPlayer.setDataSource(path);
                    owner.mediaPlayer.prepare();
                    owner.mediaPlayer.start();
                    // The max is the duration in milliseconds, the same unit ProgressTicker writes
                    // as progress.
                    owner.progressBar.setMax(owner.mediaPlayer.getDuration());
                } catch (IllegalArgumentException e) {
                } catch (IllegalStateException e) {
                } catch (IOException e) {
                }
            }
            // This runs after both the resume and the fresh-load branches, so each audio click
            // re-attaches the listener and posts one more ticker.
            owner.mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            owner.handler.post(owner.progressTicker);
        } else if (owner.notification.getLargeIconUrl().equals("3")) {
            RichPlayView.openVideo(owner);
            RichPlayView.showPathAndClose(owner);
        }
    }
}
