/*
 * Counting starts at 1 and rises by one per thread; getAndIncrement keeps numbers distinct even
 * when threads are made concurrently.
 */
package com.pp.galbera.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the shared pool's threads "PPGalbeRa #n".
 */
class PoolThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "PPGalbeRa #" + count.getAndIncrement());
    }
}
