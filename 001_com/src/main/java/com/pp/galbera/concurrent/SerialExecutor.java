/*
 * Runs submitted tasks one after another, in submission order, on the shared pool; each task is
 * wrapped so that finishing it schedules the next.
 */
package com.pp.galbera.concurrent;

import java.util.concurrent.Executor;

public final class SerialExecutor implements Executor {
    private CircularQueue tasks;
    private Runnable activeTask;

    public SerialExecutor() {
        this.tasks = new CircularQueue();
    }

    protected final synchronized void scheduleNext() {
        activeTask = (Runnable) this.tasks.poll();
        if (activeTask != null) {
            SharedThreadPool.getInstance().execute(activeTask);
        }
    }

    public final synchronized void execute(Runnable runnable) {
        this.tasks.offer(new SerialTask(this, runnable));
        // A task starts here only when none is active; otherwise the running wrapper picks it up
        // later.
        if (this.activeTask == null) {
            scheduleNext();
        }
    }
}
