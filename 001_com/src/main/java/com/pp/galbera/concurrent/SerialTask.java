/*
 * Wraps a task so its executor schedules the next queued task afterwards, in finally so that a
 * throwing task does not stall the queue.
 */
package com.pp.galbera.concurrent;

final class SerialTask implements Runnable {
    private SerialExecutor owner;
    private Runnable runnable;

    SerialTask(SerialExecutor owner, Runnable runnable) {
        this.owner = owner;
        this.runnable = runnable;
    }

    public final void run() {
        try {
            this.runnable.run();
        } finally {
            this.owner.scheduleNext();
        }
    }
}
