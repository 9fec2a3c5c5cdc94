/*
 * Batch send task: it wraps the caller's list of records in one LogStatContainer, attaches the
 * caller's callback and passes the container straight to the sender through acceptContainer. The
 * records skip the memory cache and go out together as a single send.
 */
package com.pp.statlogger;

import com.pp.statlogger.record.LogStatContainer;
import com.pp.statlogger.sender.PPOnSendCompletedCallback;

import java.util.List;

class ListLogRunnable implements Runnable {

	private final List records;
	private final PPOnSendCompletedCallback callback;
	final PPStatLogger statLogger;

	ListLogRunnable(PPStatLogger statLogger, List records,
			PPOnSendCompletedCallback callback) {
		this.statLogger = statLogger;
		this.records = records;
		this.callback = callback;
	}

	@Override
	public void run() {
		LogStatContainer logSatContanier = new LogStatContainer();
		logSatContanier.wrap(this.records);
		logSatContanier.callback = callback;
		statLogger.acceptContainer(logSatContanier);
	}
}
