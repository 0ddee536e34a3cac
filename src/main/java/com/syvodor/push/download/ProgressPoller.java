/*
 * Background ticker that, while running, sends message 3 to the window's handler about once a
 * second, so the window can poll download progress on its handler's thread.
 */
package com.syvodor.push.download;

import com.syvodor.push.tool.Logger;

final class ProgressPoller implements Runnable {
    final PushWindow owner;
    private volatile boolean running;

    public ProgressPoller(PushWindow pushWindow) {
        this.owner = pushWindow;
        this.running = false;
    }

    public final void start() {
        this.running = true;
        new Thread(this).start();
    }

    public final void stop() {
        this.running = false;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The flag is checked only before each sleep, so one more message can follow a stop();
        // each start() spawns a new thread.
        while (this.running) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger.d("Log", "WindView---------132----线程在跑---->");
            this.owner.handler.sendEmptyMessage(3);
        }
    }
}
