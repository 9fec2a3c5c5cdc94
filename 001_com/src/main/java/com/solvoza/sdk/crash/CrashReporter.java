/*
 * Connects a CrashHandler to the stats logger. The constructor makes this reporter the handler's
 * callback, and install sets the handler as the default uncaught-exception handler, chaining any
 * other handler found there. onCrash writes an exception log entry and flushes it to disk.
 * Registration re-checks itself every 500 ms until a check finds a CrashHandler already installed.
 */
package com.solvoza.sdk.crash;

import android.os.Handler;

import com.pp.statlogger.PPStatLogger;
import com.solvoza.sdk.stats.PPExpStatLog;

public class CrashReporter implements CrashCallback{

    private static final String TAG = "PPPayCrashHandler";
    private Handler handler;
    private CrashHandler crashHandler;

    public CrashReporter(CrashHandler crashHandler) {
        if (crashHandler == null) {
            throw new IllegalArgumentException(CrashReporter.class.getName() + " constructor exception: handler cannot be null!");
        }

        this.crashHandler = crashHandler;
        this.crashHandler.setCallback(this);
    }

    public void install() {
        registerExceptionHandler();
    }

    @Override
    public void onCrash(Thread t, Throwable e) {
        // Relies on CrashHandler passing a CrashException whose cause is the original throwable;
        // the stack trace logged is the cause's.
        CrashException exception = (CrashException) e;

        PPExpStatLog expLog = new PPExpStatLog(this);
        if (exception.errorCode == CrashHandler.SOURCE_SDK){
            expLog.level = "error";
        }else {
            expLog.level = "ucsdk";
        }
        expLog.errmsg = PPExpStatLog.formatStackTrace(e.getCause().getStackTrace());
        PPStatLogger.log(expLog);

        // Flushed here because CrashHandler may kill the process as soon as this returns.
        PPStatLogger.flushToDisk();
    }

    public void registerExceptionHandler() {
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (previousHandler != null) {
            // Any CrashHandler instance stops the check, and this early return posts no further
            // retry, which ends the 500 ms loop.
            if (previousHandler instanceof CrashHandler) {
                //已经处理过直接return
                return;
            } else {
                crashHandler.setPreviousHandler(previousHandler);
                Thread.setDefaultUncaughtExceptionHandler(crashHandler);
            }
        } else {
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }

        // 500ms后重新检查并注册
        if (handler == null) {
            // The no-argument Handler binds to the calling thread's Looper, so registration must
            // run on a thread that has one.
            handler = new Handler();
        }
        handler.postDelayed(new ReporterRetryTask(CrashReporter.this), 500);
    }

}
