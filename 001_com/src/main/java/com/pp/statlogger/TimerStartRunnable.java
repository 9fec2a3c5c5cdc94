/*
 * Task queued after each logInternal call so the roll timer runs again; RollRunnable stops the
 * timer once nothing is pending.
 */
package com.pp.statlogger;

class TimerStartRunnable implements Runnable {
	final PPStatLogger statLogger;

	TimerStartRunnable(PPStatLogger statLogger) {
		this.statLogger = statLogger;
	}

	@Override
	public void run() {
		statLogger.intervalTimer.start();
	}
}
