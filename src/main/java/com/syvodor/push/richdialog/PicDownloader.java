/*
 * Background task that fetches the play and pause icons, keeps each bitmap on the owner and writes
 * it to the SD-card pic cache. The text after the last slash decides which field gets the bitmap.
 * An IOException from download or save ends the whole loop silently, so a failure on the first
 * icon leaves the second unfetched.
 */
package com.syvodor.push.richdialog;

import com.syvodor.push.tool.Consts;

import java.io.IOException;
import java.util.ArrayList;

final class PicDownloader implements Runnable {
    final RichPlayView owner;

    PicDownloader(RichPlayView richPlayView) {
        owner = richPlayView;
    }

    public final void run() {
        try {
            ArrayList urls = new ArrayList();
            urls.add(Consts.getIconAddress("play.png"));
            urls.add(Consts.getIconAddress("pause.png"));
            for (int i = 0; i < urls.size(); i++) {
                String url = (String) urls.get(i);
                // Example: a URL ending in /play.png gives play.png, which selects the play
                // branch.
                String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                if (fileName.equals("play.png")) {
                    owner.playIcon = RichPlayView.downloadBitmap(url);
                    RichPlayView.saveBitmap(owner.playIcon, fileName);
                } else if (fileName.equals("pause.png")) {
                    owner.pauseIcon = RichPlayView.downloadBitmap(url);
                    RichPlayView.saveBitmap(owner.pauseIcon, fileName);
                }
            }
        } catch (IOException e) {
        }
    }
}
