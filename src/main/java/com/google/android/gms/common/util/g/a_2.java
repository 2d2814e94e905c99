/*
 * Runs each task by posting it to a Handler bound to the given Looper, so tasks run on that
 * Looper's thread in the order they were posted.
 */
package com.google.android.gms.common.util.g;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class a_2 implements Executor {
    private final Handler handler;

    public a_2(Looper looper) {
        this.handler = new Handler(looper);
    }

    @Override
    public void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
