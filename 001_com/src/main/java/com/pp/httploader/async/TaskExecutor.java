/*
 * Provides one shared fixed-size thread pool for Task and SerialExecutor, sized from the CPU count
 * at class load. getInstance builds it lazily from the static corePoolSize and keepAliveSeconds,
 * and configure rewrites those statics only while no pool exists. shutdownInstance discards the
 * pool, so the next getInstance creates a new one.
 */
package com.pp.httploader.async;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor extends ThreadPoolExecutor {
    private static final int MIN_POOL_SIZE = 3;
    private static final int MAX_POOL_SIZE = 6;
    private static final int MID_POOL_SIZE = 4;
    private static final int LOW_POOL_SIZE = 2;
    private static TaskExecutor instance;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final ThreadFactory THREAD_FACTORY = new TaskThreadFactory();
    private static int corePoolSize;
    private static int keepAliveSeconds;

    static {
        // Pool size is the CPU count plus one, capped at 6, except that exactly 3 CPUs give 3. For
        // example, 1 CPU gives 2, 3 give 3, 4 give 5 and 8 give 6.
        int poolSize;
        if (CPU_COUNT < MID_POOL_SIZE && CPU_COUNT > LOW_POOL_SIZE) {
            poolSize = MIN_POOL_SIZE;
        } else if (CPU_COUNT + 1 > MAX_POOL_SIZE) {
            poolSize = MAX_POOL_SIZE;
        } else {
            poolSize = CPU_COUNT + 1;
        }

        corePoolSize = poolSize;
        keepAliveSeconds = 10;
    }

    private TaskExecutor() {
        // Core and maximum sizes are equal and the queue is unbounded, so at most corePoolSize
        // threads run and extra tasks wait in the queue.
        super(corePoolSize, corePoolSize, (long) keepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingQueue(), THREAD_FACTORY);
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }

        return instance;
    }

    /**
     * maxThread is capped at 6 with no lower bound. Before the pool exists this only seeds the
     * constructor values. Afterwards the core size and keep-alive change, and the maximum is raised
     * first when the new core size passes it.
     */
    public static void configure(int maxThread, int keepAliveSeconds) {
        if (maxThread > MAX_POOL_SIZE) {
            maxThread = MAX_POOL_SIZE;
        }

        if (instance != null) {
            if (maxThread > instance.getMaximumPoolSize()) {
                instance.setMaximumPoolSize(maxThread);
            }
            instance.setCorePoolSize(maxThread);
            instance.setKeepAliveTime((long) keepAliveSeconds, TimeUnit.SECONDS);
        } else {
            corePoolSize = maxThread;
            TaskExecutor.keepAliveSeconds = keepAliveSeconds;
        }

    }

    public static void shutdownInstance() {
        if (instance != null) {
            // shutdownNow interrupts running workers and drops queued tasks. A later pool is built
            // from the static values, not from values configure set on this pool.
            instance.shutdownNow();
            instance = null;
        }
    }
}
