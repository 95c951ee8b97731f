/*
 * Posts a runnable after a delay on a Handler and remembers it so that cancel can remove it from
 * the queue.
 */
package com.ixrotix.base.util;

import android.os.Handler;

public final class DelayedTask {
    private final String tag;
    /**
     * Bound to the creating thread's Looper, so this object must be constructed on a thread that
     * has one, and tasks run on that thread.
     */
    private final Handler handler = new Handler();
    private Runnable pendingTask;

    public DelayedTask(String tag) {
        this.tag = tag;
    }

    public final synchronized void schedule(Runnable runnable, long delayMillis) {
        System.out.println("start - " + this.tag);

        this.pendingTask = runnable;

        this.handler.postDelayed(runnable, delayMillis);
    }

    public final void cancel() {
        if(pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }

        pendingTask = null;
    }
}
