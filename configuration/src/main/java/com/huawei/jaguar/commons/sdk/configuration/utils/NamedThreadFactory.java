/*
 * Thread factory that numbers threads per factory instance.
 */
package com.huawei.jaguar.commons.sdk.configuration.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按名称给线程命名（name-1、name-2...）的线程工厂.
 */
public class NamedThreadFactory implements ThreadFactory {
    /**
     * Counts per factory from 0; incrementAndGet makes the first thread name-1, and concurrent
     * callers never share a number.
     */
    private final AtomicInteger count = new AtomicInteger(0);

    private final String name;

    private final boolean daemon;

    public NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
        // Every thread of this factory gets the same daemon flag from the constructor.
        thread.setDaemon(daemon);
        return thread;
    }
}
