/*
 * Uncaught-exception handler that decides where a crash came from by scanning the throwable's
 * stack frames from the top. Crashes traced to this SDK or to the UC pay SDK are wrapped in a
 * CrashException and handed to the callback, if one is set. Other crashes go to the previous
 * default handler, if set. Afterwards it kills the process when the thread name contains main or
 * the throwable is an Error; otherwise the handler returns and only that thread ends.
 */
package com.solvoza.sdk.crash;

import android.os.Process;
import android.text.TextUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "PPPayCrashHandler";

    private static final String LOG_FILE_NAME = "error.log";

    public static final int SOURCE_SDK = 1;
    public static final int SOURCE_UC = 2;

    private CrashCallback callback;
    private Thread.UncaughtExceptionHandler previousHandler = null;
    private String logPath = "/pppay/log";

    public CrashHandler() {
    }

    public CrashHandler(CrashCallback callback) {
        this();
        this.callback = callback;
    }

    public CrashHandler(String logPath) {
        this.logPath = logPath;
    }

    /**
     * 异常分类
     */
    private int classifyException(Throwable ex) {
        int errorCode = -1;
        StackTraceElement[] stackElement = ex.getStackTrace();
        // The first matching frame decides. A stack whose top frame is in cn.uc.paysdk and whose
        // lower frame is in com.solvoza.sdk gives SOURCE_UC; no match leaves -1.
        for (StackTraceElement element : stackElement) {
            if (isSdkFrame(element)) {
                errorCode = SOURCE_SDK;
                break;
            } else if (isUcFrame(element)) {
                errorCode = SOURCE_UC;
                break;
            }
        }

        return errorCode;
    }

    private void notifyCallback(Thread t, Throwable e) {
        if (callback != null) {
            callback.onCrash(t, e);
        }
    }

    private boolean isSdkFrame(StackTraceElement element) {
        // Both tests are substring or prefix checks, so any class name containing com.pp, or any
        // file name starting with PP, counts as SDK code.
        String fileName = element.getFileName();
        String classPath = element.getClassName();
        //PP***.java 或 sdk 包下的类
        return (!TextUtils.isEmpty(fileName)
                && fileName.startsWith("PP"))
                || (!TextUtils.isEmpty(classPath)
                && (classPath.contains("com.solvoza.sdk")
                || classPath.contains("com.pp")));
    }


    private boolean isUcFrame(StackTraceElement element) {
        String classPath = element.getClassName();
        return (!TextUtils.isEmpty(classPath)
                && classPath.contains("cn.uc.paysdk"));
    }

    public void setCallback(CrashCallback callback) {
        this.callback = callback;
    }

    public void setPreviousHandler(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        int error = classifyException(e);

        // Classified crashes go only to the callback and never to the previous handler;
        // unclassified ones skip the callback.
        if (error != -1) {
            notifyCallback(t, new CrashException(error, e));
        } else if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }

        //是否致命
        if (t.getName().contains("main") || e instanceof Error) {
            // The process dies right after the callback returns, so a callback must finish its
            // work synchronously inside onCrash.
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

}
