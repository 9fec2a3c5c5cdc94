/*
 * Runs after a file's send attempt ends: on success it deletes the file at owner.filePath, and on
 * failure it keeps the file unless it exists with zero length.
 */
package com.pp.statlogger.disk;

import android.util.Log;

import com.pp.statlogger.PPStatLogger;
import com.pp.statlogger.net.FileUtils;

import java.io.File;

class SendCompletedTask implements Runnable{
	private static final String TAG = "PPStatDiskCache";
	final DiskSendCallback owner;
	private final boolean success;
	
	SendCompletedTask(DiskSendCallback owner, boolean success) {
		this.owner = owner;
		this.success = success;
	}

	@Override
	public void run() {
		if(PPStatLogger.debug) Log.i(TAG, "onSendCompleted: isSuccess:"+success);
		if(success) {
			// The delete result is only logged, so a failed delete leaves the file where it was.
			boolean delete = FileUtils.deleteFile(owner.filePath);
			if(PPStatLogger.debug)Log.i(TAG, "delete :"+ owner.filePath+";"+delete);
		}else{
			// drop files that were left empty
			File file = new File(owner.filePath);
			if(file.exists() && file.length() == 0) {
				FileUtils.deleteFile(owner.filePath);
			}
		}
	}
}
