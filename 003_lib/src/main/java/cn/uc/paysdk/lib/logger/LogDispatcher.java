/*
 * Routes log calls by level. Each method checks LogConfig's print and report switches for its
 * level and prints to Logcat when printing is allowed. For errors, warnings, activity and typed
 * messages, it builds a backquote-delimited record and hands it, under a lock, to a single lazily
 * created LogWriter. reportError instead builds an error report itself and uploads it directly on
 * AppHolder.uploadHandler, bypassing the writer. Info and debug messages are only printed, never
 * recorded.
 */
package cn.uc.paysdk.lib.logger;

import android.util.Log;

import cn.uc.paysdk.lib.codec.StringEncoder;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.utils.LogUploader;
import cn.uc.paysdk.lib.utils.ReportBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogDispatcher {
	/** level debug */
	public final static int LEVEL_DEBUG = 2;
	/** level trace */
	public static final int LEVEL_TRACE = 1;
	/** 加锁 */
	private static final Object LOCK = new Object();
	/** log writter  */
	private static LogWriter writer = null;

	/**
	 * get level in string.
	 * 
	 * @param level
	 * @return String
	 */
	public static String levelName(int level) {
		// Unlisted levels yield an empty string.
		String levelString = "";

		switch (level) {
		case LEVEL_TRACE:
			levelString = "TRACE";
			break;
		case LEVEL_DEBUG:
			levelString = "DEBUG";
			break;
		case 4:
			levelString = "INFO";
			break;
		case LogConfig.LEVEL_WARN:
			levelString = "WARN";
			break;
		case 16:
			levelString = "ERROR";
			break;
		case 32:
			levelString = "FATAL";
			break;
		}

		return levelString;
	}

	/***
	 * log message.
	 * 
	 * @param message
	 */
	public static void info(String tag, String message) {
		// 是否需要输出调试信息
		boolean needPrintDebug = LogConfig.canPrint(4);
		// 是否需要上报
		boolean needReportInfo = LogConfig.canReport(4);

		// The report switch only prevents this early return; info messages are printed, never
		// recorded.
		if (!needPrintDebug && !needReportInfo) {
			return;
		}
		
		if (needPrintDebug) {
			Log.i(tag, message);
		}
	}

	/***
	 * Debug message.
	 * 
	 * @param error
	 */
	public static void debug(String tag, String error) {
		// 是否需要输出调试信息
		boolean needPrintDebug = LogConfig.canPrint(LEVEL_DEBUG);
		// 是否需要上报
		boolean needReportDebug = LogConfig.canReport(LEVEL_DEBUG);

		// As with info, debug messages are printed but not recorded.
		if (!needPrintDebug && !needReportDebug) {
			return;
		}
		
		if (needPrintDebug) {
			Log.d(tag, error);
		}
	}

	/***
	 * error message.
	 * 
	 * @param error
	 */
	public static void error(String tag, String error) {
		// 是否需要输出调试信息
		boolean needPrintDebug = LogConfig.canPrint(16);
		// 是否需要上报
		boolean needReportError = LogConfig.canReport(16);

		if (!needPrintDebug && !needReportError) {
			return;
		}

		if (needPrintDebug) {
			Log.e(tag, error);
		}

		// For tag Pay and text timeout the record is `class=Pay`msg=timeout; a null or empty tag
		// drops the class part, giving `msg=timeout.
		if (needReportError) {
			StringBuffer message = new StringBuffer();
			if (tag != null && !"".equalsIgnoreCase(tag)) {
				message.append("`");
				message.append("class=" + tag);
			}
			message.append("`").append("msg=").append(error);
			// The built record goes into LogWriter's tag position and the word error into its info
			// position; LogWriter passes both to the error report builder.
			writeLogSynchronized(message.toString(), "error", LogWriter.TYPE_ERROR);
		}
	}

	/***
	 * warn message.
	 * 
	 * @param warning
	 */
	public static void warn(String tag, String warning) {
		// 是否需要输出调试信息
		boolean needPrintDebug = LogConfig.canPrint(LogConfig.LEVEL_WARN);
		// 是否需要上报
		boolean needReportError = LogConfig.canReport(LogConfig.LEVEL_WARN);

		if (!needPrintDebug && !needReportError) {
			return;
		}

		if (needPrintDebug) {
			Log.w(tag, warning);
		}

		if (needReportError) {
			StringBuffer message = new StringBuffer();
			if (tag != null && !"".equalsIgnoreCase(tag)) {
				message.append("`");
				message.append("class=" + tag);
			}
			message.append("`").append("msg=").append(warning);
			// Warnings use the same record format and the error record type, told apart by the
			// word warning.
			writeLogSynchronized(message.toString(), "warning", LogWriter.TYPE_ERROR);
		}
	}
	
	/***
	 * activity message.
	 * 
	 * @param activity
	 */
	public static void activity(String tag, String activity) {
		// 是否需要输出调试信息
		boolean needPrintDebug = LogConfig.canPrint(LogConfig.LEVEL_ACTIVITY);
		// 是否需要上报
		boolean needReportError = LogConfig.canReport(LogConfig.LEVEL_ACTIVITY);

		if (!needPrintDebug && !needReportError) {
			return;
		}

		if (needPrintDebug) {
			Log.i(tag, activity);
		}

		if (needReportError) {
			StringBuffer builder = new StringBuffer();
			if (tag != null && !"".equalsIgnoreCase(tag)) {
				builder.append("`");
				builder.append("class=" + tag);
			}
			builder.append("`").append("acts=").append(activity);

			// Activity records pass null as the second string, and LogWriter's activity path uses
			// only the first.
			writeLogSynchronized(builder.toString(), null,LogWriter.TYPE_ACTIVITY);
		}
	}

	/***
	 * typed activity message: stored like an activity, with its type.
	 */
	public static void logTyped(String tag, String content, String type) {
		// Gated by the activity level, like activity(); the record adds a type field, for example
		// `class=Pay`type=click`acts=buy.
		if (!LogConfig.canPrint(LogConfig.LEVEL_ACTIVITY) && !LogConfig.canReport(LogConfig.LEVEL_ACTIVITY)) {
			return;
		}
		if (LogConfig.canPrint(LogConfig.LEVEL_ACTIVITY)) {
			Log.i(tag, type + " " + content);
		}
		if (LogConfig.canReport(LogConfig.LEVEL_ACTIVITY)) {
			StringBuffer builder = new StringBuffer();
			if (tag != null && !"".equalsIgnoreCase(tag)) {
				builder.append("`").append("class=" + tag);
			}
			builder.append("`").append("type=").append(type).append("`").append("acts=").append(content);
			writeLogSynchronized(builder.toString(), null, LogWriter.TYPE_ACTIVITY);
		}
	}

	/***
	 * report error message to server.
	 *
	 * @param tag
	 * @param content
	 */
	public static void reportError(final String tag, final String content) {
		// 是否需要输出调试信息
		boolean needPrintDebug = LogConfig.canPrint(LogConfig.LEVEL_ACTIVITY);
		// 是否需要上报
		boolean needReportError = LogConfig.canReport(LogConfig.LEVEL_ACTIVITY);

		// Once either activity-level switch is on, the upload below is queued; unlike error(),
		// this method does not check the report switch separately.
		if (!needPrintDebug && !needReportError) {
			return;
		}

		if (needPrintDebug) {
			Log.e(tag, content);
		}
		
		// 异步处理
		AppHolder.uploadHandler.post(new Runnable(){
			public void run() {
				StringBuffer message = new StringBuffer();
				if (tag != null && !"".equalsIgnoreCase(tag)) {
					message.append("`");
					message.append("class=" + tag);
				}
				message.append("`").append("msg=").append(content);
				JSONObject data = new JSONObject();
				try {
					// Type 1 matches LogWriter's error records; the encoded payload is sent as the
					// only element of a JSON array.
					data.put("type", "1");
					data.put("data", ReportBuilder.buildErrorReport(message.toString(), "error"));
					String result = StringEncoder.encode(data.toString());
					JSONArray logDatas = new JSONArray();
					logDatas.put(0, result);
					LogUploader.upload("http://gateway.pay.example/game/psdk/log.htm", logDatas);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}	

	/***
	 * 并发环境加锁
	 * @param message
	 */
	private static void writeLogSynchronized(String tag, String message, int type) {
		// The lock ensures the lazy creation in writeLog produces one LogWriter even when several
		// threads log at once.
		synchronized (LOCK) {
			writeLog(tag, message, type);
		}
	}

	/***
	 * writer log 
	 * @param message
	 */
	private static void writeLog(String tag, String message, int type) {
		if (writer == null) {
			writer = new LogWriter();
		}

		if (null != writer) {
			writer.write(tag, message, type);
		}
	}

	/**
	 * Check if enabled debug.
	 * 
	 * @return enable debug
	 */
	public static boolean isEnabled() {
		// Delegates to LogConfig; this class keeps no level state of its own.
		return LogConfig.isEnabled();
	}

	/**
	 * Get if can log.
	 * 
	 * @param level
	 * @return boolean
	 */
	public static boolean isLoggable(int level) {
		return LogConfig.isLoggable(level);
	}
}
