/*
 * Wraps a task for SerialExecutor: it runs the task, then starts the next in finally, and lets a
 * FilterableRunnable's matches answer equals so queue lookups can find it by another object.
 */
package com.pp.statlogger.executor;

class SerialTask implements Runnable {
	final SerialExecutor executor;
	private final Runnable runnable;

	SerialTask(SerialExecutor executor, Runnable r) {
		this.executor = executor;
		this.runnable = r;
	}

	@Override
	public boolean equals(Object task) {
		if(runnable instanceof FilterableRunnable) {
			return ((FilterableRunnable)runnable).matches(task);
		}else{
			return super.equals(task);
		}
		
	}

	@Override
	public void run() {
		try {
			runnable.run();
		} finally {
			executor.scheduleNext();
		}
	}
}
