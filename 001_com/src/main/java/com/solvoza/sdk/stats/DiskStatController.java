/*
 * Supplies the stat logger's settings. Records are stored on disk under a "stat" folder in the
 * app's private files directory and sent every 5 seconds. Stored bytes use the XOR codec, uploads
 * use the HTTP sender, and the cache limits are 1,048,576 for disk and 15,360 for memory.
 */
package com.solvoza.sdk.stats;

import android.content.Context;

import com.pp.statlogger.interfaces.PPIStatCodecTool;
import com.pp.statlogger.interfaces.PPIStatController;
import com.pp.statlogger.sender.StatTransport;

import java.io.File;

public class DiskStatController implements PPIStatController {

	private static final int MAX_DISK_CACHE_SIZE = 1024 * 1024;
	private static final int MAX_MEM_CACHE_SIZE = 15 * 1024;

	/**
	 * Stays null when the context reports no files directory, and getDiskCacheDir then returns
	 * null.
	 */
	private String diskCacheDir;

	public DiskStatController(Context mContext) {
		File cacheDir = mContext.getFilesDir();
		if (cacheDir != null) {
			diskCacheDir = cacheDir.getAbsolutePath() + "/stat/";
		}
	}

	@Override
	public String getDiskCacheDir() {
		return diskCacheDir;
	}

	@Override
	public long getIntervalTime() {
		return 5 * 1000;
	}

	@Override
	public PPIStatCodecTool getLoggerCodecTool() {
		return new XorStatCodec();
	}

	@Override
	public StatTransport getLoggerSender() {
		return new HttpStatSender();
	}

	@Override
	public long getMaxDiskCacheFileSize() {
		return MAX_DISK_CACHE_SIZE;
	}

	@Override
	public int getMaxMemCacheSize() {
		return MAX_MEM_CACHE_SIZE;
	}

}
