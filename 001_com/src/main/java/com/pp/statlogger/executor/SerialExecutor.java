/*
 * Runs tasks one at a time in submission order: execute wraps each in a SerialTask queued in a
 * ContainerQueue, and scheduleNext hands the next one to the shared TaskExecutor pool. Each
 * SerialTask calls scheduleNext when it ends, so mActive stays non-null while a task runs and the
 * chain moves on even after an exception.
 */
package com.pp.statlogger.executor;

import com.pp.statlogger.collections.ContainerQueue;

import java.util.concurrent.Executor;

public class SerialExecutor implements Executor {
	private static SerialExecutor sInstance;
	final ContainerQueue mTasks = new ContainerQueue();
    Runnable mActive;
    
    public static synchronized void enqueue(Runnable r) {
		if(sInstance == null) {
			sInstance = new SerialExecutor();
		}
		sInstance.execute(r);
	}
    
    public synchronized boolean isQueueEmpty() {
    	return mTasks.isEmpty();
    }
    
    public synchronized boolean removeTask(Object task) {
    	// Only waiting tasks are searched; the running one was already polled out into mActive.
    	return mTasks.remove(task);
    }
    
    public synchronized boolean containsTask(Object task) {
    	return mTasks.contains(task);
    }

	@Override
	public synchronized void execute(final Runnable r) {
        mTasks.offer(new SerialTask(this, r));
        if (mActive == null) {
            scheduleNext();
        }
    }

	protected synchronized void scheduleNext() {
        if ((mActive = (Runnable) mTasks.poll()) != null) {
            TaskExecutor.getInstance().execute(mActive);
        }
    }
}
