/*
 * Roll task: it stops the interval timer when the memory cache holds nothing and the cache
 * directory lists no files or cannot be listed. Otherwise it pushes the memory records to the
 * listener and starts the disk upload.
 */
package com.pp.statlogger;

import java.io.File;

class RollRunnable implements Runnable {

	final PPStatLogger statLogger;

	RollRunnable(PPStatLogger statLogger) {
		this.statLogger = statLogger;
	}

	@Override
	public void run() {
		int currentMemSize = statLogger.memCache.getSize();
		File[] validFiles = statLogger.diskCache.listCacheFiles();
		boolean validFileEmpty = (validFiles == null || validFiles.length <= 0);
		boolean needStopLooper = (currentMemSize == 0 && validFileEmpty);

		if (needStopLooper) {
			statLogger.intervalTimer.stop();
		} else {
			statLogger.memCache.flushToListener();
			statLogger.diskCache.flushToServer();
		}
	}
}
