/*
 * Entry point of the stat logger: its static methods reach a lazily built singleton that wires a
 * SerialExecutor, StatSender, MemCache, DiskCache and RollScheduler from the controller. Ordinary
 * logs are serialized into the memory cache, and each one restarts the roll timer. Immediate logs
 * skip the cache and go to the sender with their callback. The flush methods queue tasks that move
 * memory records to disk or to the listener and that upload the disk files. initStatLogger must
 * run before any other static call, because the first getInstance builds everything from the
 * stored controller.
 */
package com.pp.statlogger;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.pp.statlogger.disk.DiskCache;
import com.pp.statlogger.disk.RecordAcceptor;
import com.pp.statlogger.executor.RollListener;
import com.pp.statlogger.executor.RollScheduler;
import com.pp.statlogger.executor.SerialExecutor;
import com.pp.statlogger.interfaces.PPIStatCodecTool;
import com.pp.statlogger.interfaces.PPIStatController;
import com.pp.statlogger.interfaces.PPIStatLog;
import com.pp.statlogger.memcache.MemCache;
import com.pp.statlogger.memcache.MemCacheListener;
import com.pp.statlogger.record.PPIStatContainer;
import com.pp.statlogger.record.RecordStatContainer;
import com.pp.statlogger.record.StatRecord;
import com.pp.statlogger.sender.PPOnSendCompletedCallback;
import com.pp.statlogger.sender.StatRecordsReceiver;
import com.pp.statlogger.sender.StatSender;

import java.util.List;

/**
 * <p> 对外的接口类。包括初始化和各种方式的传入。
 * 
 * <p> 包括以下几种加入log的方式：
 * <ul>
 * <li>{@link #log(PPIStatLog)}.将参数的Log对象异步加入到记录缓存。</li> 
 * <li>{@link #log(PPIStatLog,boolean)}.方法同上，但是必须指定log加入的方式（同步或者异步）</li> 
 * <li>{@link #logImmediately(PPIStatLog, PPOnSendCompletedCallback)}.
 * 该方法允许用户传入一个回调类，该回调在上传log后被调用。该方法直接的将log加入发送队列，随后发送出去。
 * PPStatLogger为空时会直接的调用callback.onSendCompleted(true, 0); </li>
 * <li>{@link #logImmediately(List, PPOnSendCompletedCallback)}.在logImmediately之上，支持批量上传。</li>
 * </ul>  
 * 
 */
public class PPStatLogger implements RecordAcceptor, RollListener,
		MemCacheListener, StatRecordsReceiver {

	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile PPStatLogger instance;

	private static final String TAG = "PPStatLogger";
	
	private static Context appContext;

	/**
	 * Stays true until initStatLogger sets it; it gates the verbose logging here and in the disk
	 * classes.
	 */
	public static boolean debug = true;

	private static PPIStatController controller;

	private SerialExecutor taskExecutor;

	RollScheduler intervalTimer;

	private StatSender statSender;

	MemCache memCache;

	DiskCache diskCache;
	
	private PPIStatCodecTool codecTool;
	
	/**
	 * Reads every setting from the static controller, so it fails if initStatLogger has not stored
	 * one.
	 */
	private PPStatLogger() {
		taskExecutor = new SerialExecutor();

		statSender = new StatSender(controller.getLoggerSender(), this);

		memCache = new MemCache(controller.getMaxMemCacheSize(), this, this);
		codecTool = controller.getLoggerCodecTool();
		diskCache = new DiskCache(controller.getDiskCacheDir(),
				controller.getMaxDiskCacheFileSize(), this,codecTool);
		intervalTimer = new RollScheduler(controller.getIntervalTime());
		// Timer ticks arrive at roll(), which queues a RollRunnable on the task executor.
		intervalTimer.setListener(this);
	}

	private static final PPStatLogger getInstance() {
		if (instance == null) {
			synchronized (PPStatLogger.class) {
				if (instance == null) {
					instance = new PPStatLogger();
				}
			}
		}
		return instance;
	}

	/**
	 * Queues FlushAllRunnable: the disk upload starts first, then the memory records go to the
	 * listener.
	 */
	public static void flush() {
		PPStatLogger pPStatLogger = PPStatLogger.getInstance();
		if (pPStatLogger == null) {
			if (debug) {
				Log.e(TAG, "method:flush. PPStatLogger is null;");
			}
			return;
		}
		pPStatLogger.flushMemAsync();
	}

	public static void flushDiskCache() {
		PPStatLogger pPStatLogger = PPStatLogger.getInstance();
		if (pPStatLogger == null) {
			if (debug) {
				Log.e(TAG, "method:flushDiskCache. PPStatLogger is null;");
			}
			return;
		}
		pPStatLogger.flushDiskCacheAsync();
	}

	public static void flushMemToServer() {
		PPStatLogger pPStatLogger = PPStatLogger.getInstance();
		if (pPStatLogger == null) {
			if (debug) {
				Log.e(TAG, "method:flush. PPStatLogger is null;");
			}
			return;
		}
		pPStatLogger.flushMemToServerAsync();
	}

	/**
	 * Unlike the other flush methods, this one logs its error even when debug is off.
	 */
	public static void flushToDisk() {
		PPStatLogger pPStatLogger = PPStatLogger.getInstance();
		if (pPStatLogger == null) {
			Log.e(TAG, "method:flush. PPStatLogger is null;");
			return;
		}
		pPStatLogger.flushToDiskAsync();
	}

	public static Context getContext() {
		return appContext;
	}

	public static DiskCache getDiskCache() {
		return PPStatLogger.getInstance().diskCache;
	}

	public static MemCache getMemCache() {
		return PPStatLogger.getInstance().memCache;
	}

	/**
	 * Only stores the values; the components are built on the first later call, so debug and the
	 * controller must be set before then.
	 */
	public static void initStatLogger(Application application, boolean isDebug,
			PPIStatController controller) {
		PPStatLogger.appContext = application;
		PPStatLogger.debug = isDebug;
		PPStatLogger.controller = controller;
	}

	/**
	 * Runs arbitrary work on the logger's task executor.
	 */
	public static void log(Runnable runnable) {
		PPStatLogger pPStatLogger = PPStatLogger.getInstance();
		if ((runnable != null) && (pPStatLogger != null)) {
			pPStatLogger.executeAsync(runnable);
		}
	}

	/**
	 * Defaults to asynchronous logging.
	 */
	public static void log(PPIStatLog statLog) {
		PPStatLogger pPStatLogger = PPStatLogger.getInstance();
		if ((statLog != null) && (pPStatLogger != null)) {
			pPStatLogger.logInternal(statLog, true);
		}
	}

	public static void log(PPIStatLog statLog, boolean logAsync) {
		PPStatLogger pPStatLogger = PPStatLogger.getInstance();
		if ((statLog != null) && (pPStatLogger != null)) {
			pPStatLogger.logInternal(statLog, logAsync);
		}
	}

	/**
	 * isNeedAutoComplete defaults to false; the text and file name go to StatSender.sendByPath on
	 * the caller's thread.
	 */
	public static void logCommonUpload(String log, String fileName) {
		PPStatLogger pPStatLogger = PPStatLogger.getInstance();
		if ((log != null) && (pPStatLogger != null)) {
			pPStatLogger.uploadCommonLog(log, fileName, false);
		}
	}

	public static void logCommonUpload(String log, String fileName,
			boolean isNeedAutoComplete) {
		PPStatLogger pPStatLogger = PPStatLogger.getInstance();
		if ((log != null) && (pPStatLogger != null)) {
			pPStatLogger.uploadCommonLog(log, fileName, isNeedAutoComplete);
		}
	}

	/**
	 * Bypasses the memory cache: the log goes out on its own, together with the callback.
	 */
	public static void logImmediately(PPIStatLog statLog,
			PPOnSendCompletedCallback callback) {
		PPStatLogger pPStatLogger = PPStatLogger.getInstance();
		if (pPStatLogger == null) {
			if (callback != null) {
				callback.onSendCompleted(true, 0);
			}
			if (debug) {
				Log.e(TAG, "logImmediately: PPStatLogger is null");
			}
			return;
		}
		pPStatLogger.logImmediatelyAsync(statLog, callback);
	}

	/**
	 * Batch form: the whole list goes out as one container with the callback.
	 */
	public static void logImmediately(List list,
			PPOnSendCompletedCallback callback) {
		PPStatLogger pPStatLogger = PPStatLogger.getInstance();
		if (pPStatLogger == null) {
			if (callback != null) {
				callback.onSendCompleted(true, 0);
			}
			if (debug) {
				Log.e(TAG, "logImmediately: PPStatLogger is null");
			}
			return;
		}
		pPStatLogger.logListImmediately(list, callback);
	}

	void addBytesToMemCache(byte[] contanier) {
		memCache.addRecord(new StatRecord(contanier));
	}

	void acceptContainer(PPIStatContainer contanier) {
		statSender.acceptRecords(contanier);
	}

	void executeAsync(Runnable runnable) {
		taskExecutor.execute(runnable);
	}

	void flushDiskCacheAsync() {
		taskExecutor.execute(new DiskFlushRunnable(this));
	}

	void flushMemAsync() {
		taskExecutor.execute(new FlushAllRunnable(this));
	}

	void flushToDiskAsync() {
		taskExecutor.execute(new MemFlushRunnable(this));
	}

	void flushMemToServerAsync() {
		taskExecutor.execute(new MemSendRunnable(this));
	}

	void uploadCommonLog(String log, String fileName, boolean needAutoComplete) {
		statSender.sendByPath(log, fileName, needAutoComplete);
	}

	/**
	 * Same steps as LogAsyncRunnable but on the caller's thread, so the record is in the memory
	 * cache by the time this returns.
	 */
	void logSync(PPIStatLog statLog) {
		statLog.asyncInitial();
		if (debug) {
			Log.v(TAG, "logSyncInteral:" + statLog.printLog());
		}
		byte[] contanier = statLog.serialize().getBytes();
		addBytesToMemCache(contanier);
	}

	void logImmediatelyAsync(PPIStatLog statLog,
			PPOnSendCompletedCallback callback) {
		taskExecutor.execute(new LogWithCallbackRunnable(this, statLog,
				callback));
	}

	/**
	 * Each call also queues TimerStartRunnable, which restarts the roll timer that RollRunnable
	 * stops once memory and disk are both empty.
	 */
	void logInternal(PPIStatLog statLog, boolean logAsync) {
		if (logAsync) {
			if (debug) {
				Log.v(TAG, "PPStatLogger:logFloatingViewShow:true");
			}
			executeAsync(new LogAsyncRunnable(this, statLog));
		} else {
			if (debug) {
				Log.v(TAG, "PPStatLogger:logFloatingViewShow:false");
			}
			logSync(statLog);
		}
		taskExecutor.execute(new TimerStartRunnable(this));
	}

	void logListImmediately(List list, PPOnSendCompletedCallback callback) {
		taskExecutor.execute(new ListLogRunnable(this, list, callback));
	}

	/**
	 * Flushed batches are written to disk through the disk cache's own executor.
	 */
	@Override
	public void onAcceptFlushRecords(PPIStatContainer contanier) {
		diskCache.storeFlushRecords(contanier);
	}

	@Override
	public void onAcceptSendFailureRecords(PPIStatContainer contanier) {
		diskCache.storeSendFailureRecords(contanier);
	}

	/**
	 * Receiving side for disk uploads: file containers built in DiskCache.uploadFile go to the
	 * sender like any other batch.
	 */
	@Override
	public void onAcceptStatRecords(PPIStatContainer contanier) {
		statSender.acceptRecords(contanier);
	}

	/**
	 * A full memory cache sends its list as one RecordStatContainer through the sender.
	 */
	@Override
	public void onMemCacheFull(List list) {
		RecordStatContainer postContanier = new RecordStatContainer();
		postContanier.wrap(list);
		acceptContainer(postContanier);
	}

	@Override
	public void roll() {
		taskExecutor.execute(new RollRunnable(this));
	}
}
