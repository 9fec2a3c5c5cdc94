/*
 * Installs itself as the process-wide default uncaught-exception handler and turns each crash into
 * a text report that is stored through LogDao and later posted to the log endpoint. The
 * constructor starts a background task that deletes records already flagged as uploaded and then
 * uploads the pending ones. On a crash, uncaughtException builds the report from package info,
 * device info and the stack trace, wraps it with ReportBuilder, URL-encodes it and stores it,
 * uploads every stored record and then ends the process. Stored reports stay URL-encoded and are
 * decoded again just before upload, so the storing and uploading sides must agree on that
 * encoding.
 */
package cn.uc.paysdk.lib.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;
import android.view.WindowManager;

import cn.uc.paysdk.lib.codec.StringEncoder;
import cn.uc.paysdk.lib.dao.LogDao;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.model.CrashLogRecord;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 崩溃异常错误收集类
 * 
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
	/**
	 * Used for the package manager, system services and every LogDao call; it is kept for the life
	 * of the handler.
	 */
	Context context;

	/**
	 * setDefaultUncaughtExceptionHandler replaces the previous default handler without keeping it,
	 * so the most recently constructed reporter is the one that runs.
	 */
	public CrashReporter(Context context) {
		this.context = context;
		Thread.setDefaultUncaughtExceptionHandler(this);
		TaskExecutor.executeTask(new Runnable() {
			@Override
			public void run() {
				// Deletion comes first, so uploaded records are gone before uploadCrashLogs
				// queries the store; any failure here is only logged and never reaches the
				// constructor's caller.
				try {
					LogDao.deleteUpLoadedCrashLog();
					uploadCrashLogs();
				} catch (Exception e1) {
					Logs.im("ErrorReporter", "Post Crash Log Error Msg:" + e1.getMessage());
				}
			}
		});
	}

	/**
	 * Builds the stack section from the full trace of e, and adds the cause's trace under its own
	 * header when e has a cause.
	 */
	private String formatStackTrace(Throwable e) {
		StringBuilder sb = new StringBuilder();
		sb.append("==== Stack Trace ====\n");

		// 追加堆栈内容
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		e.printStackTrace(printWriter);
		sb.append(stringWriter.toString());
		sb.append('\n');

		// 追加发生异常的对象
		Throwable cause = e.getCause();
		if (cause != null) {
			// Both traces share one StringWriter, so it is emptied here to keep the cause section
			// from repeating the first trace.
			stringWriter.getBuffer().setLength(0);
			cause.printStackTrace(printWriter);
			sb.append("==== Root Cause ====\n");
			sb.append(stringWriter.toString());
			sb.append('\n');
		}
		printWriter.close();
		return sb.toString();
	}

	/**
	 * A new formatter is made on each call, using the default time zone and a 24-hour clock.
	 */
	private String formatTime(Date date) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return fmt.format(date);
	}

	/**
	 * Returns a fixed error line instead of throwing when the package info cannot be read, so a
	 * crash report is still produced.
	 */
	@SuppressLint("NewApi")
	private String buildPackageInfo() {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		if (pi == null)
			return "FATEL: PackageInfo is null, can't collect package info.";
		StringBuilder sb = new StringBuilder();
		sb.append("==== Package Info ====\n");
		sb.append("Time: ").append(formatTime(new Date())).append('\n');
		sb.append("Pkg Name: ").append(pi.packageName).append('\n');
		sb.append("Version Name: ").append(pi.versionName).append('\n');
		sb.append("Version Code: ").append(pi.versionCode).append('\n');
		sb.append("Build: ").append("20140711").append('\n');
		sb.append("Channel ID: ").append(AppHolder.channelId).append('\n');

		// PackageInfo gained firstInstallTime and lastUpdateTime in API 9; older devices fall back
		// to the APK file's modification time and report no install time.
		if (Build.VERSION.SDK_INT >= 9) {
			sb.append("First Install Time: ").append(formatTime(new Date(pi.firstInstallTime))).append('\n');
			sb.append("Last Update Time: ").append(formatTime(new Date(pi.lastUpdateTime))).append('\n');
		} else {
			File f = new File(pi.applicationInfo.sourceDir);
			sb.append("Last Update Time: ").append(formatTime(new Date(f.lastModified()))).append('\n');
		}
		return sb.toString();
	}

	/**
	 * 获取可用内存
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private long getAvailableRom() {
		// Free bytes on the data partition are available blocks times block size, e.g. 1000 × 4096
		// = 4096000; blockSize is a long, so the product is computed in long.
		StatFs state = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = state.getBlockSize();
		return state.getAvailableBlocks() * blockSize;
	}

	/**
	 * 获取总共内存
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private long getTotalRom() {
		// Same calculation with the total block count, so this is the partition size, not the free
		// space.
		StatFs state = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = state.getBlockSize();
		return state.getBlockCount() * blockSize;
	}

	/**
	 * 设备信息
	 * 
	 * @return
	 */
	private String buildDeviceInfo() {
		// ROM and RAM figures are raw byte counts and the resolution is in pixels of the default
		// display.
		StringBuilder sb = new StringBuilder();
		sb.append("==== Device Info ====\n");
		sb.append("Model: ").append(Build.MODEL).append('\n');
		sb.append("OS Version: ").append(Build.VERSION.RELEASE).append('\n');
		sb.append("SDK Version: ").append(Build.VERSION.SDK).append('\n');
		sb.append("Device Name: ").append(Build.DEVICE).append('\n');
		sb.append("Product Name: ").append(Build.PRODUCT).append('\n');
		sb.append("Display: ").append(Build.DISPLAY).append('\n');
		sb.append("Brand: ").append(Build.BRAND).append('\n');
		sb.append("-------------------------------\n");
		sb.append("Available ROM: ").append(getAvailableRom()).append('\n');
		sb.append("Total ROM: ").append(getTotalRom()).append('\n');

		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		sb.append("Available RAM: ").append(mi.availMem).append('\n');

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		sb.append("Screen Resolution: ").append(display.getWidth()).append('x').append(display.getHeight()).append('\n');
		return sb.toString();
	}

	/**
	 * 保存异常记录
	 * 
	 * @param e
	 */
	private void saveCrashReport(Throwable e) {
		// Sections go in a fixed order: a timed header, then package, device and stack. Any
		// exception while building is swallowed, so uncaughtException still goes on to upload and
		// end the process.
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("Crash Report (").append(formatTime(new Date())).append(")\n\n");
			sb.append(buildPackageInfo()).append('\n');
			sb.append(buildDeviceInfo()).append('\n');
			sb.append(formatStackTrace(e)).append('\n');
			// The wrapped report is URL-encoded for storage; uploadCrashLogs and the fallback
			// below decode it back to the plain text.
			String appInfo = URLEncoder.encode(ReportBuilder.buildCrashReport(sb.toString()));
			try {
				// When storing fails, the report is posted at once instead, so it is not lost with
				// the dying process.
				LogDao.insertCrashLogRecord(context, appInfo);
			} catch (Exception e1) {
				postErrorLog("ErrorReporter", "Post Crash Log Fail Msg:" + e1.getMessage(), URLDecoder.decode(appInfo));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * 上传异常日志
	 */
	public void uploadCrashLogs() throws Exception {
		// Sends every queried record in one JSON array, each decoded from its stored URL-encoded
		// form. Records are flagged as uploaded only when LogUploader reports success, so after a
		// failed post they remain for the next attempt. An empty query sends nothing, and
		// exceptions go to the caller.
		ArrayList<CrashLogRecord> recordArrayList = LogDao.queryCrashLog(context);
		if (recordArrayList.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < recordArrayList.size(); i++) {
				jsonArray.put(i, URLDecoder.decode(recordArrayList.get(i).report));
			}
			if (LogUploader.upload("http://gateway.paycenter.example/game/psdk/log.htm", jsonArray)) {
				LogDao.updateCrashLogUploadFlagBatch(context, recordArrayList);
			}
		}
	}

	/**
	 * Posts an array of at most two entries: an encoded error report for msg, then the raw
	 * crashInfo. startIndex moves crashInfo to index 0 when msg is empty, e.g. msg null and
	 * crashInfo "x" give ["x"]. The upload result is ignored.
	 */
	private void postErrorLog(String sdkClassName, String msg, String crashInfo) {
		JSONArray jsonArray = new JSONArray();
		try {
			int startIndex = 0;
			if (msg != null && !"".equalsIgnoreCase(msg)) {
				StringBuffer errorInfo = new StringBuffer();
				if (sdkClassName != null && !"".equalsIgnoreCase(sdkClassName)) {
					// The leading backquote is needed because buildErrorReport appends this text
					// right after its last field with no separator.
					errorInfo.append("`");
					errorInfo.append("class=" + sdkClassName);
				}
				errorInfo.append("`").append("msg=").append(msg);

				JSONObject jsonF = new JSONObject();
				jsonF.put("type", "1");
				jsonF.put("data", ReportBuilder.buildErrorReport(errorInfo.toString(), "error"));
				jsonArray.put(startIndex, StringEncoder.encode(jsonF.toString()));
				startIndex++;
			}
			if (crashInfo != null && !"".equalsIgnoreCase(crashInfo)) {
				jsonArray.put(startIndex, crashInfo);
			}

			LogUploader.upload("http://gateway.paycenter.example/game/psdk/log.htm", jsonArray);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on the crashing thread: prints the trace, stores the report, tries to upload all
	 * pending records and, if that throws, posts a short error message instead. The process is
	 * ended afterwards whether or not any upload succeeded.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace(System.err);
		saveCrashReport(ex);
		try {
			uploadCrashLogs();
		} catch (Exception e) {
			try {
				postErrorLog("ErrorReporter", "Post Crash Log Fail Msg:" + e.getMessage(), null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}
