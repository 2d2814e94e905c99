package com.google.android.gms.common.util.g;

import com.google.android.gms.common.internal.r;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class b_2 implements ThreadFactory {
    private final AtomicInteger b;
    private final ThreadFactory c;
    private final String a;

    public b_2(String name) {
        this(name, 0);
    }

    private b_2(String name, int i) {
        this.b = new AtomicInteger();
        this.c = Executors.defaultThreadFactory();
        r.a((Object) name, "Name must not be null");
        this.a = (String) name;
    }

    @Override // java.util.concurrent.ThreadFactory
    public Thread newThread(Runnable runnable) {
        Thread newThread = this.c.newThread(new c_2(runnable, 0));
        String name = this.a;
        // The atomic counter gives concurrent callers distinct numbers, so threads are named
        // name[0], name[1] and so on in creation order.
        int andIncrement = this.b.getAndIncrement();
        // 13 extra chars fit the two brackets plus the longest int text, "-2147483648" (11 chars).
        newThread.setName(new StringBuilder(String.valueOf(name).length() + 13).append(name).append("[").append(andIncrement).append("]").toString());
        return newThread;
    }
}
