/*
 * Background half of asynchronous logging: it prepares the log, serializes it to a string and
 * stores the bytes in the memory cache. These are the same steps that logSync runs on the caller's
 * thread.
 */
package com.pp.statlogger;

import android.util.Log;

import com.pp.statlogger.interfaces.PPIStatLog;

class LogAsyncRunnable implements Runnable {
	private final PPIStatLog log;
	final PPStatLogger statLogger;

	LogAsyncRunnable(PPStatLogger statLogger, PPIStatLog log) {
		this.statLogger = statLogger;
		this.log = log;
	}

	@Override
	public void run() {
		this.log.asyncInitial();
		if (PPStatLogger.debug) {
			Log.v("PPStatLogger", "logAsyncInteral:" + log.printLog());
		}
		byte[] contanier = this.log.serialize().getBytes();
		statLogger.addBytesToMemCache(contanier);
	}
}
