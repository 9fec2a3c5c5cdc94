/*
 * Runs on the disk cache's executor for each stored container and routes it by source. Memory
 * records become a new log file, while disk-file records have their retry index advanced.
 */
package com.pp.statlogger.disk;

import android.util.Log;

import com.pp.statlogger.PPStatLogger;
import com.pp.statlogger.record.PPIStatContainer;

class DiskWriteRunnable implements Runnable {
	final DiskCache diskCache;
	private final PPIStatContainer container;

	DiskWriteRunnable(DiskCache diskCache, PPIStatContainer container) {
		this.diskCache = diskCache;
		this.container = container;
	}

	@Override
	public void run() {
		diskCache.dispatchBySource(this.container);
		if (PPStatLogger.debug) {
			Log.i("PPStatDiskCache", "writeToDiskCache finish!");
}
	}
}
