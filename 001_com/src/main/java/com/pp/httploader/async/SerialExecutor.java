/*
 * Keeps one queue of wrapped runnables and feeds them one at a time to the shared TaskExecutor
 * pool. A null activeRunnable means nothing is in flight, so the next execute starts work at once
 * instead of waiting for a finishing task.
 */
package com.pp.httploader.async;

import com.pp.httploader.cache2.CircularArray;

import java.util.concurrent.Executor;

/**
 * Runs submitted tasks one at a time, in submission order, on the TaskExecutor pool. Each
 * finishing SerialRunnable starts the next.
 */
public class SerialExecutor implements Executor {
	final CircularArray taskQueue = new CircularArray();
	Runnable activeRunnable;
	private static SerialExecutor instance;

	public static synchronized void executeSerial(Runnable r) {
		if (instance == null) {
			instance = new SerialExecutor();
		}

		instance.execute(r);
	}

	public synchronized boolean isQueueEmpty() {
		return this.taskQueue.isEmpty();
	}

	public synchronized boolean remove(Object object) {
		return this.taskQueue.remove(object);
	}

	protected synchronized void scheduleNext() {
		// An empty queue leaves activeRunnable null, which lets the next execute start
		// immediately.
		this.activeRunnable = (Runnable) this.taskQueue.poll();
		if (this.activeRunnable != null) {
			TaskExecutor.getInstance().execute(this.activeRunnable);
		}

	}

	public synchronized boolean contains(Object object) {
		return this.taskQueue.contains(object);
	}

	@Override
	public synchronized void execute(Runnable r) {
		this.taskQueue.offer(new SerialRunnable(this, r));
		if (this.activeRunnable == null) {
			this.scheduleNext();
		}

	}
}
