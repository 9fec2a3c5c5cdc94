/*
 * Runs background jobs on one shared cached pool, which reuses idle threads and starts new ones
 * when all are busy.
 */
package cn.uc.paysdk.lib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pay SDK's background work pool.
 */
public class TaskExecutor {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void executeTask(Runnable task) {
		POOL.execute(task);
	}
}
