/*
 * Carries a background result back to its Task and passes it to finish when run.
 */
package com.pp.httploader.async;

class ResultRunnable implements Runnable {
	final Task task;
	private final Object result;

	ResultRunnable(Task task, Object result) {
		this.task = task;
		this.result = result;
	}

	@Override
	public void run() {
		this.task.finish(this.result);
	}
}
