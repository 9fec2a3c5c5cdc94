/*
 * Task behind flush(): it starts the disk-cache upload first, then has the memory cache hand its
 * records to its listener.
 */
package com.pp.statlogger;

class FlushAllRunnable implements Runnable {

	final PPStatLogger statLogger;

	FlushAllRunnable(PPStatLogger statLogger) {
		this.statLogger = statLogger;
	}

	@Override
	public void run() {
		statLogger.diskCache.flushToServer();
		statLogger.memCache.flushToListener();
	}
}
