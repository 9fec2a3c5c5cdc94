package com.pp.statlogger.net;

import java.io.File;

/**
 * File helpers for the stat disk cache.
 */
public class FileUtils {
	/**
	 * @return true when the file is gone afterwards
	 */
	public static boolean delete(String path) {
		File file = new File(path);
		return file.delete() || !file.exists();
	}

	/**
	 * @return true when a file was deleted
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	/**
	 * @return the bytes of the files directly in dir, 0 when it is missing
	 */
	public static long getDirSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					size += file.length();
				}
			}
		}
		return size;
	}
}
