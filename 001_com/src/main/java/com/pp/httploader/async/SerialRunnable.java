/*
 * Wraps a runnable for SerialExecutor. Its finally block calls scheduleNext even when the runnable
 * throws, so one failure does not stall the queue.
 */
package com.pp.httploader.async;

class SerialRunnable implements Runnable {
	final SerialExecutor serial;
	private final Runnable runnable;

	SerialRunnable(SerialExecutor serial, Runnable runnable) {
		this.serial = serial;
		this.runnable = runnable;
	}

	@Override
	public boolean equals(Object object) {
		return this.runnable instanceof Matchable ? ((Matchable) this.runnable).matches(object) : super.equals(object);
	}

	@Override
	public void run() {
		try {
			this.runnable.run();
		} finally {
			this.serial.scheduleNext();
		}

	}
}
