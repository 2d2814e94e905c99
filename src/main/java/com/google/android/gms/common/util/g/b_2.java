/*
 * Creates threads through the platform's default thread factory and names each one after the given
 * name plus a running index, such as name[0], name[1]. Each task is wrapped in a PriorityRunnable
 * with argument 0 before its thread is built.
 */
package com.google.android.gms.common.util.g;

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class b_2 implements ThreadFactory {
    private final AtomicInteger nextIndex;
    private final ThreadFactory defaultFactory;
    private final String name;

    public b_2(String name) {
        this(name, 0);
    }

    private b_2(String name, int i) {
        this.nextIndex = new AtomicInteger();
        this.defaultFactory = Executors.defaultThreadFactory();
        Objects.requireNonNull(name, "Name must not be null");
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread newThread = this.defaultFactory.newThread(new PriorityRunnable(runnable, 0));
        // getAndIncrement on an AtomicInteger keeps each index unique even when threads are
        // created at the same time.
        newThread.setName(name + "[" + this.nextIndex.getAndIncrement() + "]");
        return newThread;
    }
}
