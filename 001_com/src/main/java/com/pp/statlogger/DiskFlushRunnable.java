/*
 * Task queued by flushDiskCacheAsync; it asks the disk cache to start uploading its valid log
 * files.
 */
package com.pp.statlogger;

class DiskFlushRunnable implements Runnable {
	final PPStatLogger statLogger;

	DiskFlushRunnable(PPStatLogger statLogger) {
		this.statLogger = statLogger;
	}

	@Override
	public void run() {
		statLogger.diskCache.flushToServer();
	}
}
