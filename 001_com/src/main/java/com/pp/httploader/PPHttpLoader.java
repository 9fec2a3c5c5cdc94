/*
 * Entry point that wraps a data handler and a callback in a LoadTask, runs it on the calling
 * thread or on a fixed pool, and returns a TaskInfo handle. initHttpLoader must run first, because
 * every task receives the stored context. Cancellation works through requestCache, a SparseArray
 * from an instance id to a list of LoadTasks, and every access to it holds lock. onExit clears the
 * pre-load cache that all LoadTasks share.
 */
package com.pp.httploader;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import android.util.SparseArray;
import com.pp.httploader.handler.PPBaseDataHandler;
import com.pp.httploader.task.LoadTask;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PPHttpLoader {
  
  private static final ThreadFactory threadFactory = new LoaderThreadFactory();
  
  static Context context;
  static SparseArray requestCache = new SparseArray(10);
  /**
   * incrementAndGet runs before the value is returned, so the first task id is 2.
   */
  static AtomicInteger taskIdGenerator = new AtomicInteger(1);
  static volatile Object lock = new Object();
  /**
   * Binds to the looper of the thread that loads this class; runDelay posts its runnables there.
   */
  static Handler mainHandler = new Handler();
  public static boolean debug = false;

  private static PPHttpLoader instance;
  /**
   * Core and maximum sizes are both 10 and the queue is unbounded, so at most ten requests run at
   * once and later ones wait in order.
   */
  private ThreadPoolExecutor threadPool = new ThreadPoolExecutor(10,
            10, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);

  private PPHttpLoader() {
  }

  private TaskInfo startRequest(PPBaseDataHandler dataHandler, LoadCallback callback, boolean sync) {
    // In sync mode the task has finished before the TaskInfo is built, so cancelling that handle
    // afterwards has no effect on the result already delivered.
    int taskId = nextTaskId();
    LoadTask task = new LoadTask(taskId, callback, dataHandler);
    if(sync) {
      task.executeSync(context);
    } else {
      task.executeOnExecutor(getHttpThreadPool(), context);
    }
    return new TaskInfo(taskId, dataHandler.getLoadInfo().command, task);
  }

  private Executor getHttpThreadPool() {
    if(debug) {
      Log.i(HttpConstants.TAG, "getHttpThreadPool isShutdown=" + threadPool.isShutdown() + ",isTerminated=" + threadPool.isTerminated());
    }
    return threadPool;
  }

  private static int nextTaskId() {
    return taskIdGenerator.incrementAndGet();
  }
  
  private void releaseResources(){
    LoadTask.runInBackground();
  }
  
  public static Context getContext(){
    return context;
  }

  public static PPHttpLoader getInstance() {
    if(instance == null) {
      synchronized(PPHttpLoader.class) {
        if(instance == null) {
          instance = new PPHttpLoader();
        }
      }
    }
    return instance;
  }

  /**
   * The application context is kept in a static field and handed to each task as its first
   * parameter.
   */
  public static void initHttpLoader(Application context, boolean debug) {
    PPHttpLoader.context = context;
    PPHttpLoader.debug = debug;
  }
  
  public static void onExit(){
    if(instance != null){
      instance.releaseResources();
    }
  }
  
  public static void runDelay(Runnable run){
    mainHandler.post(run);
  }

  /**
   * Cancels at most one task, the first whose id matches, then drops the instance's entry once its
   * list is empty.
   */
  public void cancelNetWorkRequest(int instanceId, int taskId) {
    synchronized(lock) {
      ArrayList tasks = (ArrayList) requestCache.get(instanceId);
      if(tasks == null) {
        return;
      }
      int size = tasks.size();
      for(int i = 0; i < size; i++) {
        if(((LoadTask) tasks.get(i)).getTaskId() == taskId) {
          if(debug) {
            Log.d(HttpConstants.TAG, "cancelNetWorkRequest find it and cancel");
          }
          ((LoadTask) tasks.get(i)).cancel();
          // Removing while looping over a cached size works only because the break follows at
          // once.
          tasks.remove(i);
          break;
        }
      }
      if(tasks.size() == 0) {
        requestCache.remove(instanceId);
      }
    }
  }

  /**
   * Cancels every task listed under the instance, then removes the whole entry.
   */
  public void cancelNetworkRequest(int instanceId) {
    synchronized(lock) {
      ArrayList tasks = (ArrayList) requestCache.get(instanceId);
      if(tasks == null) {
        return;
      }
      int size = tasks.size();
      for(int i = 0; i < size; i++) {
        LoadTask task = (LoadTask) tasks.get(i);
        task.cancel();
      }
      tasks.clear();
      requestCache.remove(instanceId);
    }
  }

  public TaskInfo sendHttpRequest(PPBaseDataHandler dataHandler, LoadCallback callback) {
    return startRequest(dataHandler, callback, false);
  }

  public TaskInfo sendHttpRequestSync(PPBaseDataHandler dataHandler, LoadCallback callback) {
    return startRequest(dataHandler, callback, true);
  }

}
