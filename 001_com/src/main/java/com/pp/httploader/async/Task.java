/*
 * Runs doInBackground on an Executor and hands progress and results to PPHttpLoader.runDelay,
 * which invokes the hooks through ProgressRunnable and ResultRunnable. execute or
 * executeOnExecutor first calls prepare on the caller's thread, which sets RUNNING, calls
 * onPreExecute and stores the params. The executor then calls run, which computes the result and
 * posts it, and finish calls onPostExecute or onCancelled and sets FINISHED. executeSync takes the
 * whole path on the calling thread. A task runs once unless reset after it finishes.
 */
package com.pp.httploader.async;

import com.pp.httploader.PPHttpLoader;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Task implements Runnable {
	private static volatile Executor defaultExecutor = TaskExecutor.getInstance();
	private final AtomicBoolean cancelled = new AtomicBoolean();
	private Status status;
	private Object[] params;

	public Task() {
		this.status = Status.PENDING;
	}

	private Object runInBackground() {
		Object result = null;
		if (!this.isCancelled()) {
			try {
				result = this.doInBackground(this.params);
			} catch (Throwable e) {
				// A throwing doInBackground still yields a null result, so the finishing hooks are
				// still called.
				e.printStackTrace();
			}
		}

		// Cleared after the run so the task stops holding the arguments.
		this.params = null;
		return result;
	}

	public static void execute(Runnable runnable) {
		defaultExecutor.execute(runnable);
	}

	public static void setDefaultExecutor(Executor executor) {
		defaultExecutor = executor;
	}

	private void prepare(Object... params) {
		if (this.status != Status.PENDING) {
			switch (this.status) {
				case FINISHED:
					throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
				case RUNNING:
					throw new IllegalStateException("Cannot execute task: the task is already running.");
			}
		}

		this.status = Status.RUNNING;
		this.onPreExecute();
		this.params = params;
	}

	private void postResult(Object result) {
		PPHttpLoader.runDelay(new ResultRunnable(this, result));
	}

	void finish(Object result) {
		if (this.isCancelled()) {
			this.onCancelled(result);
		} else {
			this.onPostExecute(result);
			// Marking the task cancelled here turns any progress update still queued into a no-op.
			this.cancel();
		}

		this.status = Status.FINISHED;
	}

	public final Task executeOnExecutor(Executor executor, Object... params) {
		this.prepare(params);

		try {
			executor.execute(this);
		} catch (Throwable e) {
			e.printStackTrace();
			// If the executor rejects the task, a null result is still posted so that finish moves
			// the status out of RUNNING.
			this.postResult((Object) null);
		}

		return this;
	}

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground(Object... params);

	protected void onPostExecute(Object result) {
	}

	protected void onProgressUpdate(Object... values) {
	}

	protected void onCancelled(Object result) {
	}

	public final Task execute(Object... params) {
		return this.executeOnExecutor(defaultExecutor, params);
	}

	public final boolean isCancelled() {
		return this.cancelled.get();
	}

	public final void cancel() {
		this.cancelled.set(true);
	}

	public final void executeSync(Object... params) {
		this.prepare(params);
		this.finish(this.runInBackground());
	}

	protected final void publishProgress(Object... values) {
		if (!this.isCancelled()) {
			PPHttpLoader.runDelay(new ProgressRunnable(this, values));
		}

	}

	public boolean reset() {
		boolean wasReset = false;
		if (this.status == Status.FINISHED) {
			wasReset = true;
			this.cancelled.set(false);
			this.status = Status.PENDING;
		}

		return wasReset;
	}

	@Override
	public final void run() {
		this.postResult(this.runInBackground());
	}
}
