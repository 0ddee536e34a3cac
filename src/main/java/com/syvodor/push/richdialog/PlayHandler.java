/*
 * Handler on the constructing thread's looper, used for progress ticks.
 */
package com.syvodor.push.richdialog;

import android.os.Handler;

final class PlayHandler extends Handler {
    final RichPlayView owner;

    PlayHandler(RichPlayView richPlayView) {
        owner = richPlayView;
    }
}
