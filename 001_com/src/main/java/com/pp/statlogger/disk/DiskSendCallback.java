/*
 * Per-file callback built by uploadFile: it reposts the result as a SendCompletedTask on the disk
 * cache's executor, so file handling runs there rather than on the thread that reports completion.
 */
package com.pp.statlogger.disk;

import com.pp.statlogger.sender.PPOnSendCompletedCallback;

final class DiskSendCallback implements PPOnSendCompletedCallback {
	final DiskCache diskCache;
	final String filePath;

	DiskSendCallback(DiskCache diskCache, String filePath) {
		this.diskCache = diskCache;
		this.filePath = filePath;
	}

	@Override
	public void onSendCompleted(boolean isSuccess, int reqDataLength) {
		diskCache.executor.execute(new SendCompletedTask(this, isSuccess));
	}
}
