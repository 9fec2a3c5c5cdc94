/*
 * Names each new pool thread "AsyncTask #n", counting from 1; the AtomicInteger keeps numbers
 * distinct across concurrent calls.
 */
package com.pp.statlogger.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {
	private final AtomicInteger threadNumber = new AtomicInteger(1);
	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
	}
}
