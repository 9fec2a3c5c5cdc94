/*
 * Keeps the upload queue for two tables in the log database. queryLogs hands out a batch of
 * waiting log rows and marks it 2, updateLogUploadFlagBatch sets any flag on given rows, and the
 * delete methods remove rows flagged 1. Crash rows skip state 2: queryCrashLog reads them and
 * updateCrashLogUploadFlagBatch sets 1 directly.
 */
package cn.uc.paysdk.lib.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.paysdk.lib.database.DaoFactory;
import cn.uc.paysdk.lib.entity.LogRecord;
import cn.uc.paysdk.lib.model.CrashLogRecord;

import java.util.ArrayList;

/**
 * The log and crash rows waiting for upload. isUpload: 0 waiting, 2 being uploaded, 1 uploaded.
 */
public class LogDao {
	private static final String LOG_TABLE = "t_BizAndSysLog";
	private static final String CRASH_TABLE = "t_CrashLog";
	private static final int WAITING = 0;
	private static final int UPLOADED = 1;
	private static final int UPLOADING = 2;

	private static SQLiteDatabase db() {
		return DaoFactory.getLogDB().getDatabase(0);
	}

	public static void insertBSLogRecord(Context context, String content, String type) {
		ContentValues values = new ContentValues();
		values.put("logDetail", content);
		values.put("logType", type);
		// insert returns -1 instead of throwing, so a failed log row is lost without notice; crash
		// rows use insertOrThrow.
		db().insert(LOG_TABLE, null, values);
	}

	public static void deleteUpLoadedBizAndSysLog() {
		db().delete(LOG_TABLE, "isUpload = ?", new String[] {String.valueOf(UPLOADED)});
	}

	/** Puts rows whose upload never finished back to waiting. */
	public static void resetUploadingLog(Context context) {
		// Without this, rows left at 2 by an interrupted upload would never be picked up again,
		// since queryLogs selects only 0.
		ContentValues values = new ContentValues();
		values.put("isUpload", WAITING);
		db().update(LOG_TABLE, values, "isUpload = ?", new String[] {String.valueOf(UPLOADING)});
	}

	/**
	 * @return up to limit waiting rows, now marked as being uploaded
	 */
	public static synchronized ArrayList<LogRecord> queryLogs(Context context, int limit) {
		// The method is synchronized so two callers cannot both read the same waiting rows before
		// either marks them 2.
		ArrayList<LogRecord> logs = new ArrayList<LogRecord>();
		// Oldest ids come first: with 120 waiting rows and limit 50, the first 50 are returned and
		// marked, and the other 70 keep waiting.
		Cursor cursor = db().query(LOG_TABLE, new String[] {"bsLogId", "logDetail"}, "isUpload = ?",
				new String[] {String.valueOf(WAITING)}, null, null, "bsLogId", String.valueOf(limit));
		try {
			while (cursor.moveToNext()) {
				LogRecord record = new LogRecord();
				record.id = cursor.getLong(0);
				record.content = cursor.getString(1);
				logs.add(record);
			}
		} finally {
			cursor.close();
		}
		updateLogUploadFlagBatch(context, logs, UPLOADING);
		return logs;
	}

	public static void updateLogUploadFlagBatch(Context context, ArrayList<LogRecord> logs, int flag) {
		ContentValues values = new ContentValues();
		values.put("isUpload", flag);
		for (LogRecord record : logs) {
			// One update per row with no transaction, so a failure midway leaves only part of the
			// batch flagged.
			db().update(LOG_TABLE, values, "bsLogId = ?", new String[] {String.valueOf(record.id)});
		}
	}

	public static void deleteUpLoadedCrashLog() {
		db().delete(CRASH_TABLE, "isUpload = ?", new String[] {String.valueOf(UPLOADED)});
	}

	public static void insertCrashLogRecord(Context context, String report) {
		ContentValues values = new ContentValues();
		values.put("logDetail", report);
		db().insertOrThrow(CRASH_TABLE, null, values);
	}

	/**
	 * @return the crash reports not uploaded yet
	 */
	public static ArrayList<CrashLogRecord> queryCrashLog(Context context) {
		// Unlike queryLogs this takes no limit and marks nothing, so a second call before the flag
		// update returns the same reports.
		ArrayList<CrashLogRecord> records = new ArrayList<CrashLogRecord>();
		Cursor cursor = db().query(CRASH_TABLE, new String[] {"crashLogId", "logDetail"}, "isUpload = ?",
				new String[] {String.valueOf(WAITING)}, null, null, "crashLogId");
		try {
			while (cursor.moveToNext()) {
				CrashLogRecord record = new CrashLogRecord();
				record.id = cursor.getLong(0);
				record.report = cursor.getString(1);
				records.add(record);
			}
		} finally {
			cursor.close();
		}
		return records;
	}

	/** Marks the reports uploaded. */
	public static void updateCrashLogUploadFlagBatch(Context context, ArrayList<CrashLogRecord> records) {
		ContentValues values = new ContentValues();
		values.put("isUpload", UPLOADED);
		for (CrashLogRecord record : records) {
			db().update(CRASH_TABLE, values, "crashLogId = ?", new String[] {String.valueOf(record.id)});
		}
	}
}
