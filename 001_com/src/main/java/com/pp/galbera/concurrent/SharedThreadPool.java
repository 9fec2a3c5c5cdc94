/*
 * Provides one lazily created, fixed-size thread pool used by SerialExecutor, sized from the
 * processor count.
 */
package com.pp.galbera.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class SharedThreadPool extends ThreadPoolExecutor {
    private static SharedThreadPool instance;
    private final static ThreadFactory threadFactory = new PoolThreadFactory();
    private static int corePoolSize;
    private static int keepAliveSeconds;
    private final static int cpuCount = Runtime.getRuntime().availableProcessors();

    static {
        // Pool size is cpuCount plus one, capped at 6, except that exactly 3 processors give 3: 1
        // gives 2, 2 gives 3, 4 gives 5 and 8 gives 6.
        if (4 <= cpuCount || 2 >= cpuCount) {
            corePoolSize = cpuCount + 1 > 6 ? 6 : cpuCount + 1;
        } else {
            corePoolSize = 3;
        }

        keepAliveSeconds = 10;
    }

    private SharedThreadPool() {
        // Core and maximum size are equal and the queue is unbounded, so extra tasks wait in the
        // queue rather than adding threads.
        super(corePoolSize, corePoolSize, keepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                threadFactory);
    }

    public static SharedThreadPool getInstance() {
        if (instance == null) {
            synchronized (SharedThreadPool.class) {
                if (instance == null) {
                    instance = new SharedThreadPool();
                }
            }
        }

        return instance;
    }
}
