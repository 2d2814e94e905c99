package com.google.android.gms.common.util.g;

import android.os.Process;

/**
 * Runs the given Runnable at the given thread priority.
 */
class c_2 implements Runnable {
    private final Runnable a;
    private final int b;

    public c_2(Runnable runnable, int priority) {
        this.a = runnable;
        this.b = priority;
    }

    @Override // java.lang.Runnable
    public void run() {
        Process.setThreadPriority(this.b);
        this.a.run();
    }
}
