/*
 * Task behind flushMemToServer(): it has the memory cache hand its records to its listener.
 */
package com.pp.statlogger;

class MemSendRunnable implements Runnable {
	final PPStatLogger statLogger;

	MemSendRunnable(PPStatLogger statLogger) {
		this.statLogger = statLogger;
	}

	@Override
	public void run() {
		statLogger.memCache.flushToListener();
	}
}
