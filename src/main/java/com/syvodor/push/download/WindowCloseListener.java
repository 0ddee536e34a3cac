/*
 * Close-button handler that takes the push window down: it clears the static showEnabled flag,
 * dismisses the window, stops the progress poller, and unregisters the show receiver and the
 * download content observer so no further callbacks reach the closed window.
 */
package com.syvodor.push.download;

import android.view.View;

import com.syvodor.push.tool.Logger;

final class WindowCloseListener implements View.OnClickListener {
    final PushWindow window;

    WindowCloseListener(PushWindow pushWindow) {
        this.window = pushWindow;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        PushWindow.showEnabled = false;
        this.window.dismissWindow();
        this.window.stopPolling();
        this.window.unregisterShowReceiver();
        Logger.d("wu", "WindowViewHuTui-----------502---观察者卸载---->");
        this.window.context.getContentResolver().unregisterContentObserver(this.window.contentObserver);
    }
}
