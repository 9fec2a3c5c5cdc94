/*
 * Upload pass on the disk executor: it lists the directory's valid .log files and submits each one
 * to the sender.
 */
package com.pp.statlogger.disk;

import java.util.Queue;

class DrainQueueRunnable implements Runnable {
	final DiskCache diskCache;

	DrainQueueRunnable(DiskCache diskCache) {
		this.diskCache = diskCache;
	}

	@Override
	public void run() {
		Queue validFiles = diskCache.listValidLogFiles();
		if (!validFiles.isEmpty()) {
			this.diskCache.uploadQueuedFiles(validFiles);
		}
	}
}
