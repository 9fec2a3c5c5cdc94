/*
 * Throwable that wraps a crash with the source code CrashHandler assigns, SOURCE_SDK or SOURCE_UC.
 */
package com.solvoza.sdk.crash;

/**
 * 自定义异常
 */

public class CrashException extends Throwable {
    private static final long serialVersionUID = 1395910603661258423L;
    public int errorCode = -1;
    public CrashException(int errorCode, Throwable e){
        super(e);
        this.errorCode = errorCode;
    }
}
