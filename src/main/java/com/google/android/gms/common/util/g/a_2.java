package com.google.android.gms.common.util.g;

import android.os.Handler;
import android.os.Looper;

import c.d.a.a.d.b.d;

import java.util.concurrent.Executor;

public class a_2 implements Executor {
    private final Handler a;

    public a_2(Looper looper) {
        this.a = new d(looper);
    }

    @Override // java.util.concurrent.Executor
    public void execute(Runnable runnable) {
        // Each task is posted to a Handler on the given Looper, so it runs on that looper's thread
        // in post order.
        this.a.post(runnable);
    }
}
