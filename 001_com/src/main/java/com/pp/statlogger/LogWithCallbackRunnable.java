/*
 * Sends one log at once: it wraps the log alone in a LogStatContainer that carries the caller's
 * callback and gives it to the sender through acceptContainer. The log never waits in the memory
 * cache or for the roll timer.
 */
package com.pp.statlogger;

import com.pp.statlogger.interfaces.PPIStatLog;
import com.pp.statlogger.record.LogStatContainer;
import com.pp.statlogger.sender.PPOnSendCompletedCallback;

class LogWithCallbackRunnable implements Runnable {
	private final PPIStatLog log;
	private final PPOnSendCompletedCallback callback;
	final PPStatLogger statLogger;

	LogWithCallbackRunnable(PPStatLogger statLogger, PPIStatLog log,
			PPOnSendCompletedCallback callback) {
		this.statLogger = statLogger;
		this.log = log;
		this.callback = callback;
	}

	@Override
	public void run() {
		LogStatContainer logSatContanier = new LogStatContainer();
		logSatContanier.addLog(this.log);
		logSatContanier.callback = callback;
		statLogger.acceptContainer(logSatContanier);
	}
}
