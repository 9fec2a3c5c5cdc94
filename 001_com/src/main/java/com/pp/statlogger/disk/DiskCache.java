/*
 * Keeps stat batches as files in one directory and uploads them later. A container from the memory
 * side is written to <uuid>_0.tp and then renamed to .log, unless the directory already holds
 * maxDirSize bytes. An upload lists the .log files whose trailing index is 0 to 2 and hands each
 * one to the receiver with a DiskSendCallback. A file container that comes back is renamed to the
 * next index; once it reaches index 3, or cannot be renamed, it is deleted. File work runs on this
 * class's own SerialExecutor through DiskWriteRunnable, DrainQueueRunnable and SendCompletedTask.
 */
package com.pp.statlogger.disk;

import android.util.Log;

import com.pp.statlogger.PPStatLogger;
import com.pp.statlogger.collections.ContainerQueue;
import com.pp.statlogger.executor.SerialExecutor;
import com.pp.statlogger.interfaces.PPIStatCodecTool;
import com.pp.statlogger.net.FileUtils;
import com.pp.statlogger.record.FileStatContainer;
import com.pp.statlogger.record.PPIStatContainer;
import com.pp.statlogger.sender.StatRecordsReceiver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Queue;
import java.util.UUID;

public class DiskCache {
	private static final String LOG_SUFFIX = ".log";
	private static final String TAG = "PPStatDiskCache";
	/**
	 * Index bound: names ending _0 to _2 with .log are valid, and reaching _3 means the file is
	 * deleted.
	 */
	private static final int MAX_SEQUENCE = 3;
	/**
	 * Every new file starts at index 0, e.g. <uuid>_0.tp.
	 */
	private static final String DEFAULT_SEQ_SUFFIX = "_0";
	private static final String TP_SUFFIX = ".tp";

	private String dirPath;

	/**
	 * Serial queue for every write, drain and completion task; DiskSendCallback reaches it through
	 * package access.
	 */
	SerialExecutor executor;

	/**
	 * Set on the first write so that invalid files are cleaned once per instance.
	 */
	private boolean initialized;

	private StatRecordsReceiver sender;

	/**
	 * Directory byte budget; it is static, so the latest constructor sets it.
	 */
	private static long maxDirSize;
	private PPIStatCodecTool codecTool;

	public DiskCache(String dirPath, long vaildFileSize,
			StatRecordsReceiver sender,PPIStatCodecTool codecTool) {
		super();
		maxDirSize = vaildFileSize;
		this.sender = sender;
		this.dirPath = dirPath;
		executor = new SerialExecutor();
		this.codecTool = codecTool;
	}

	/**
	 * Advances the index in the name by one, e.g. a_1.log becomes a_2.log; an unparsable index
	 * (-1) becomes 0. Returns null when the file is gone or the rename fails.
	 */
	private String nextFileName(String filePath) {
		int seqCount = parseFileIndex(filePath);
		seqCount++;
		return renameWithIndex(filePath, seqCount);
	}

	/**
	 * Replaces everything from the last underscore with _<index>.log and renames the file on disk.
	 * A path without an underscore throws inside the try and yields null.
	 */
	private static String renameWithIndex(String filePath, int index) {
		File renameFile = new File(filePath);
		if (!renameFile.exists()) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder(filePath);
			sb.delete(sb.lastIndexOf("_"), sb.length());
			sb.append("_").append(index).append(LOG_SUFFIX);
			String p2 = sb.toString();
			boolean renameResult = renameFile.renameTo(new File(p2));
			if (renameResult) {
				return p2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Write, then rename: the .log name appears only after the content is written, and uploads
	 * take only .log files.
	 */
	private void writeContainerToFile(PPIStatContainer container,
			String tpFilePath) {
		writeToFile(container, tpFilePath);
		renameToLogFile(tpFilePath);
	}

	/**
	 * Path for a file container that came back: it moves the file to the next index and deletes it
	 * if that index is now out of range (x_2.log becomes x_3.log and is deleted). If the rename
	 * failed, the original path is deleted.
	 */
	private void handleDiskRecord(FileStatContainer recordStatContainer) {
		String path = recordStatContainer.getFilePath();
		String newPath = this.nextFileName(path);
		if (newPath != null) {
			deleteIfInvalid(new File(newPath));
		} else {
			FileUtils.delete(path);
		}
	}

	/**
	 * Empties the queue, submitting one upload per path.
	 */
	void uploadQueuedFiles(Queue queue) {
		String tmpPath;
		while ((tmpPath = (String) queue.poll()) != null)
			uploadFile(tmpPath);
	}

	/**
	 * Deletes the file only when its name is not a valid .log name; returns true only when a
	 * deletion happened and succeeded.
	 */
	private boolean deleteIfInvalid(File tmp) {
		boolean deleteSuccess = false;
		String path = tmp.getAbsolutePath();
		boolean vaild = isValidLogFile(path);
		if (!vaild) {
			deleteSuccess = FileUtils.delete(path);
			if (PPStatLogger.debug) {
				Log.w(TAG, "deleteFileIfInvaild: delete result:" + deleteSuccess
						+ ";path:" + path);
			}
		}
		return deleteSuccess;
	}

	/**
	 * Takes the container's content, passes it to the codec tool when one is set, and writes that
	 * array to the temp path.
	 */
	private void writeToFile(PPIStatContainer container, String tmpFilePath) {

		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(new File(
					tmpFilePath)));
			byte[] headerBuffer;
			byte[] contentBuffer = container.takeContent();
			if(codecTool!=null){
				codecTool.encode(contentBuffer);
			}
			headerBuffer = contentBuffer;
			os.write(headerBuffer);
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A part-written batch must not become a log file.
			new File(tmpFilePath).delete();
		} finally {
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	private void renameToLogFile(String tmpFilePath) {
		String newPath = tpPathToLogPath(tmpFilePath);
		boolean renameSuccess = new File(tmpFilePath).renameTo(new File(newPath));

		if (PPStatLogger.debug) {
			Log.w(TAG, "renameToLogFile: " + renameSuccess);
		}
	}

	/**
	 * Produces <random UUID>_0.tp; UUID text uses hyphens, so the underscore added here is the
	 * last one and parseFileIndex reads 0.
	 */
	private String createTpFileName() {
		StringBuilder sb = new StringBuilder();
		sb.append(UUID.randomUUID().toString()).append(DEFAULT_SEQ_SUFFIX)
				.append(TP_SUFFIX);
		if (PPStatLogger.debug) {
			Log.e(TAG, "createTpFileName" + sb.toString());
		}
		return sb.toString();
	}

	/**
	 * Swaps the final extension for .log, e.g. /d/u_0.tp becomes /d/u_0.log.
	 */
	private String tpPathToLogPath(String tpPath) {
		int suffixIndex = tpPath.lastIndexOf(46);
		StringBuilder sb = new StringBuilder(tpPath);
		sb.delete(suffixIndex, sb.length());
		sb.append(LOG_SUFFIX);
		String newPath = sb.toString();
		if (PPStatLogger.debug) {
			Log.e(TAG, "tpPathToLogPath:" + newPath);
		}
		return newPath;
	}

	private void writeToDiskCacheAsync(PPIStatContainer containter) {
		executor.execute(new DiskWriteRunnable(this, containter));
	}

	/**
	 * Plain concatenation, so dirPath must end with a separator for the file to land inside the
	 * directory.
	 */
	private String getFileAbsolutePath(String fileName) {
		if (PPStatLogger.debug) {
			Log.e(TAG, "getFileAbsoultPath:" + dirPath + fileName);
		}
		return dirPath + fileName;
	}

	/**
	 * First call only: deletes every file whose name is not a valid .log name, including leftover
	 * .tp files.
	 */
	private void ensureLoaded() {
		if (!initialized) {
			initialized = true;
			cleanInvalidFiles();
		}
	}

	/**
	 * Sources 0 and 1 (logged as memory cache) become a new file; source 2 must be a
	 * FileStatContainer and takes the retry path; other values are dropped.
	 */
	void dispatchBySource(PPIStatContainer recordContanier) {
		switch (recordContanier.getSourceFrom()) {
		case 0:
		case 1:
			if (PPStatLogger.debug) {
				Log.w(TAG, "SOURCE_MEMCACHE");
			}
			writeToNewFileIfSpace(recordContanier);
			break;
		case 2:
			if (PPStatLogger.debug) {
				Log.w(TAG, "SOURCE_DISKCACHE");
			}
			handleDiskRecord((FileStatContainer) recordContanier);
			break;
		default:
			break;
		}
	}

	private void cleanInvalidFiles() {
		File[] validFiles = listCacheFiles();
		if (validFiles != null) {
			for (int i = 0; i < validFiles.length; i++)
				deleteIfInvalid(validFiles[i]);
		} 
	}

	/**
	 * Measures the directory with FileUtils.getDirSize; at or over maxDirSize the container is
	 * dropped rather than written.
	 */
	private void writeToNewFileIfSpace(PPIStatContainer container) {
		ensureLoaded();
		long dirSize = getValidLogDirSize();
		if (PPStatLogger.debug) {
			Log.i(TAG, "getValidLogDirSize:" + dirSize);
		}
		if (dirSize < maxDirSize) {
			writeNewLogFile(container);
		} else {
			if (PPStatLogger.debug) {
				Log.w(TAG,
						"writeToNewLogFile :ARRIVER VAILD_FILE_SIZE, NOT CACHE!");
			}
		}
	}

	/**
	 * Valid means a .log suffix and an index from 0 to 2: u_2.log is valid, while u_3.log and
	 * u_0.tp are not.
	 */
	private boolean isValidLogFile(String filePath) {
		if (filePath != null && filePath.endsWith(LOG_SUFFIX)) {
			int seq = parseFileIndex(filePath);
			return (seq > -1) && (seq < MAX_SEQUENCE);
		}
		return false;
	}

	/**
	 * Reads the digits between the last underscore and the last dot; returns -1 when either is
	 * missing or the text is not a number.
	 */
	private static int parseFileIndex(String filePath) {
		int seq = -1;
		try {
			int separatorIndex = filePath.lastIndexOf("_");
			int dotIndex = filePath.lastIndexOf(".");
			if (separatorIndex >= 0 && dotIndex >= 0) {
				String numeric = filePath.substring(separatorIndex + 1,
						dotIndex);
				seq = Integer.parseInt(numeric);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return seq;
	}

	private void writeNewLogFile(PPIStatContainer container) {
		String tpFileName = createTpFileName();
		String tpPath = getFileAbsolutePath(tpFileName);
		if (PPStatLogger.debug) {
			Log.i(TAG, "writeNewLogFile path:" + tpPath);
		}
		writeContainerToFile(container, tpPath);
	}

	/**
	 * True when the directory already exists or mkdirs creates it; any exception counts as
	 * failure.
	 */
	private boolean ensureDirExists() {
		boolean success = false;
		try {
			File cacheDir = new File(dirPath);
			if (PPStatLogger.debug) {
			Log.i(TAG, cacheDir.getAbsolutePath());
}
			boolean exists = cacheDir.exists();
			if (PPStatLogger.debug) {
			Log.i(TAG, "exists:" + exists);
}
			success = exists;
			if (!exists) {
				success = cacheDir.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	private long getValidLogDirSize() {
		long dirSize = 0;

		File cacheFileDir = new File(this.dirPath);
		dirSize = FileUtils.getDirSize(cacheFileDir);
		if (PPStatLogger.debug) {
			Log.i(TAG, "log's cacheFileDir size is:" + dirSize);
		}

		return dirSize;
	}

	/**
	 * Wraps the path in a FileStatContainer with the same codec tool and a DiskSendCallback for
	 * this path, then hands it to the receiver.
	 */
	private void uploadFile(String absolutePath) {
		if (PPStatLogger.debug) {
			Log.i(TAG, "upload:" + absolutePath);
		}
		FileStatContainer fileContainer = new FileStatContainer(codecTool);
		fileContainer.setFilePath(absolutePath);
		fileContainer.callback = new DiskSendCallback(this, absolutePath);
		sender.onAcceptStatRecords(fileContainer);
	}

	/**
	 * Only valid .log paths are added; temp files and out-of-range indexes are skipped here but
	 * not deleted.
	 */
	final Queue listValidLogFiles() {
		Queue validLogFiles = new ContainerQueue();
		File[] validFiles = listCacheFiles();
		if (validFiles != null) {
			for (int i = 0; i < validFiles.length; i++) {
				String currentPath = validFiles[i].getAbsolutePath();
				boolean vaild = isValidLogFile(currentPath);
				if (PPStatLogger.debug) {
				Log.i(TAG, currentPath);
}
				if (vaild) {
					validLogFiles.add(currentPath);
				}
			}
		}
		return validLogFiles;
	}

	/**
	 * Null containers are ignored; the write is queued only if the directory exists or can be
	 * made.
	 */
	public void storeFlushRecords(PPIStatContainer contanier) {
		if (PPStatLogger.debug) {
		Log.i(TAG, "acceptFlushRecords");
}
		if (contanier == null) {
			if (PPStatLogger.debug) {
			Log.e(TAG, "why contanier is null!");
}
			return;
		}
		boolean dirExists = this.ensureDirExists();
		if (dirExists)
			writeToDiskCacheAsync(contanier);
		else    if (PPStatLogger.debug) {
			Log.w(TAG, "onAcceptSendFailureRecords: Try Usage DiskCache Failure!");
}
	}

	/**
	 * File.listFiles gives null when the directory is missing or unreadable; callers treat that as
	 * having no files.
	 */
	public File[] listCacheFiles() {
		File cacheDir = new File(this.dirPath);
		return cacheDir.listFiles();
	}

	/**
	 * Queues a drain pass; does nothing when the directory cannot be created.
	 */
	public void flushToServer() {
		boolean dirExists = this.ensureDirExists();
		if (dirExists)
			executor.execute(new DrainQueueRunnable(this));
		else if (PPStatLogger.debug) {
			Log.w(TAG, "flush: Try Usage DiskCache Failure!");
		}
	}

	/**
	 * Same path as storeFlushRecords; the container's source decides in dispatchBySource whether
	 * it is written as a new file or retried.
	 */
	public void storeSendFailureRecords(PPIStatContainer contanier) {
		if (PPStatLogger.debug) {
			Log.i(TAG, "acceptSendFailureRecords");
}
		if (contanier == null) {
			if (PPStatLogger.debug) {
			Log.e(TAG, "why contanier is null!!!");
}
			return;
		}
		boolean dirExists = this.ensureDirExists();
		if (dirExists)
			writeToDiskCacheAsync(contanier);
		else if (PPStatLogger.debug) {
			Log.w(TAG, "onAcceptSendFailureRecords: Try Usage DiskCache Failure!");
		}
	}

}
