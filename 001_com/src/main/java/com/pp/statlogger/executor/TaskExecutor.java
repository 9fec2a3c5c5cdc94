/*
 * Process-wide fixed-size thread pool, built lazily by getInstance from static core size and
 * keep-alive values that configure can change before creation or apply to the live pool
 * afterwards. Core and maximum sizes start equal and the queue is unbounded, so tasks beyond the
 * core threads wait instead of adding threads.
 */
package com.pp.statlogger.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor extends ThreadPoolExecutor {
	private static TaskExecutor instance;
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	private static int corePoolSize;
	private static final int MIN_CORE_SIZE = 2;
	private static final int LOW_CORE_SIZE = 3;
	private static final int MID_CORE_SIZE = 4;
	private static final int MAX_CORE_SIZE = 6;
	private static int keepAliveSeconds;
	private static final ThreadFactory THREAD_FACTORY = new NamedThreadFactory();
	static {
		// Picks 3 threads on a 3-core device and otherwise CPU_COUNT + 1 capped at 6: 1 core gives
		// 2, 4 cores give 5, 8 cores give 6.
		if ( MID_CORE_SIZE > CPU_COUNT && MIN_CORE_SIZE < CPU_COUNT ) {
    	    corePoolSize = LOW_CORE_SIZE;
    	}else {
    	    corePoolSize = CPU_COUNT + 1 <= MAX_CORE_SIZE ?  CPU_COUNT + 1 : MAX_CORE_SIZE;
    	}
		keepAliveSeconds = 10;
	}

	private TaskExecutor() {
		super(corePoolSize, corePoolSize, keepAliveSeconds, TimeUnit.SECONDS,  new LinkedBlockingQueue(), THREAD_FACTORY);
	}

	public static TaskExecutor getInstance() {
		if(instance == null) {
			synchronized (TaskExecutor.class) {
				if(instance == null) {
					instance = new TaskExecutor();
				}
			}
		}
		return instance;
	}

	/**
	 * Capped at 6. Before the first getInstance this only sets the constructor inputs; afterwards
	 * it resizes the live pool, raising the maximum first when the new core size passes it.
	 */
	public static void configure(int corePoolSize2, int keepAliveSeconds) {
		if(corePoolSize2 > MAX_CORE_SIZE) {
			corePoolSize2 = MAX_CORE_SIZE;
		}
		if(instance != null) {
			if(corePoolSize2 > instance.getMaximumPoolSize()) {
				instance.setMaximumPoolSize(corePoolSize2);
			}
			instance.setCorePoolSize(corePoolSize2);
			instance.setKeepAliveTime(keepAliveSeconds, TimeUnit.SECONDS);
		}else{
			corePoolSize = corePoolSize2;
			TaskExecutor.keepAliveSeconds = keepAliveSeconds;
		}
	}

	public static void shutdownInstance() {
		if(instance != null) {
			// shutdownNow interrupts running tasks and drops queued ones; the next getInstance
			// builds a new pool from the static values, which configure calls on a live pool did
			// not change.
			instance.shutdownNow();
			instance = null;
		}
	}
}
