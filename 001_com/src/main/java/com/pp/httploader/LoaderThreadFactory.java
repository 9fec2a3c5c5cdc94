/*
 * Creates the loader pool's threads and names them "PPHttpLoadingTask #1", "#2" and so on. An
 * atomic counter gives each thread a distinct number, even when threads are created concurrently.
 */
package com.pp.httploader;

import android.util.Log;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class LoaderThreadFactory implements ThreadFactory {
  private final AtomicInteger threadCount = new AtomicInteger(1);

  @Override
  public Thread newThread(Runnable r) {
    String threadName = "PPHttpLoadingTask #" + threadCount.getAndIncrement();
    if(PPHttpLoader.debug) {
      Log.v(HttpConstants.TAG, "new Thread" + threadName);
    }
    return new Thread(r, threadName);
  }
}
