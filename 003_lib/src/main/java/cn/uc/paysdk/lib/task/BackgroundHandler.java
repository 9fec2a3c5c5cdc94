package cn.uc.paysdk.lib.task;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs work one job after another on one background thread.
 */
public class BackgroundHandler {
	private static Handler handler;

	public static synchronized void execute(Runnable task) {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("paysdk-background");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		handler.post(task);
	}
}
