/*
 * Wraps a task so that the thread which runs it first switches to a fixed Android thread priority
 * and then runs the task on that same thread.
 */
package com.google.android.gms.common.util.g;

import android.os.Process;

/**
 * Runs the given Runnable at the given thread priority.
 */
class PriorityRunnable implements Runnable {
    private final Runnable runnable;
    private final int priority;

    public PriorityRunnable(Runnable runnable, int priority) {
        this.runnable = runnable;
        this.priority = priority;
    }

    @Override
    public void run() {
        // The priority is set before delegating, so the whole body of the wrapped task runs at it.
        Process.setThreadPriority(this.priority);
        this.runnable.run();
    }
}
