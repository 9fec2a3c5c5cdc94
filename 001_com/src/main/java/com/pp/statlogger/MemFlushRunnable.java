/*
 * Task behind flushToDisk(): it asks the memory cache to move its records to disk.
 */
package com.pp.statlogger;

class MemFlushRunnable implements Runnable {
	final PPStatLogger statLogger;

	MemFlushRunnable(PPStatLogger statLogger) {
		this.statLogger = statLogger;
	}

	@Override
	public void run() {
		statLogger.memCache.flushToDisk();
	}
}
