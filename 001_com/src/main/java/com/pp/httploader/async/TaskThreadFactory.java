package com.pp.httploader.async;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class TaskThreadFactory implements ThreadFactory {
	/**
	 * THREAD_FACTORY is static, so numbering starts at 1 and continues across every pool
	 * TaskExecutor creates.
	 */
	private final AtomicInteger threadNumber = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable runnable) {
		return new Thread(runnable, "AsyncTask #" + this.threadNumber.getAndIncrement());
	}
}
