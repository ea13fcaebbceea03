/*
 * Builds fixed and scheduled thread pools and records each one in a shared registry under the
 * caller's name. getThreadPools exposes that registry as a snapshot. Every read and write of the
 * registry locks on the map itself, so pools may be created from any thread. Pools enter only
 * through register, and nothing in this class removes one.
 */
package com.huawei.jaguar.commons.sdk.utils.concurrent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Creates the SDK's thread pools and keeps every pool made, by name, for the thread-pool monitor.
 * A name asked for again gets a numbered key, so no pool is hidden.
 */
public final class CommonsExecutors {

    /**
     * Insertion-ordered, so snapshots list pools in creation order.
     */
    private static final Map<String, Executor> THREAD_POOLS = new LinkedHashMap<String, Executor>();

    private CommonsExecutors() {
    }

    public static ExecutorService newFixedThreadPool(String name, int nThreads) {
        return newFixedThreadPool(name, nThreads, Executors.defaultThreadFactory());
    }

    public static ExecutorService newFixedThreadPool(String name, int nThreads, ThreadFactory threadFactory) {
        // Core and maximum sizes are both nThreads with an unbounded queue, so extra tasks wait in
        // the queue rather than adding threads.
        return register(name, new ThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory));
    }

    public static ScheduledExecutorService newScheduledThreadPool(String name, int corePoolSize) {
        return newScheduledThreadPool(name, corePoolSize, Executors.defaultThreadFactory());
    }

    public static ScheduledExecutorService newScheduledThreadPool(String name, int corePoolSize,
            ThreadFactory threadFactory) {
        return register(name, new ScheduledThreadPoolExecutor(corePoolSize, threadFactory));
    }

    public static Map<String, Executor> getThreadPools() {
        synchronized (THREAD_POOLS) {
            // The copy is taken under the lock, so callers iterate a stable snapshot that later
            // registrations do not change.
            return Collections.unmodifiableMap(new LinkedHashMap<String, Executor>(THREAD_POOLS));
        }
    }

    private static <T extends Executor> T register(String name, T pool) {
        synchronized (THREAD_POOLS) {
            String key = name;
            // Example: registering worker three times gives the keys worker, worker-2 and
            // worker-3.
            for (int i = 2; THREAD_POOLS.containsKey(key); i++) {
                key = name + "-" + i;
            }
            THREAD_POOLS.put(key, pool);
        }
        return pool;
    }
}
