/*
 * Delivers one progress update to its Task when run, and drops it if the task is cancelled by
 * then.
 */
package com.pp.httploader.async;

class ProgressRunnable implements Runnable {
	final Task task;
	private final Object[] params;

	ProgressRunnable(Task task, Object[] params) {
		this.task = task;
		this.params = params;
	}

	@Override
	public void run() {
		if (!this.task.isCancelled()) {
			this.task.onProgressUpdate(this.params);
		}

	}
}
