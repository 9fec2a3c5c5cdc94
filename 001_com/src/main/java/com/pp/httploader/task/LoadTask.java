/*
 * Runs one request as an asynchronous Task. doInBackground calls prepare, which first checks a
 * static in-memory pre-load cache and otherwise loads through the disk cache or the network;
 * onPostExecute then routes the result to the callback. preLoadCache and cacheLock are shared by
 * all tasks. A pre-load task registers a loading entry under the LoadInfo unique id, and later
 * tasks with the same key wait on cacheLock until storePreLoadResult fills the entry and notifies.
 * A cancelled task with a successful result also leaves that result in the cache for a later
 * request.
 */
package com.pp.httploader.task;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.pp.httploader.HttpConstants;
import com.pp.httploader.LoadCallback;
import com.pp.httploader.LoadInfo;
import com.pp.httploader.PPHttpLoader;
import com.pp.httploader.async.Task;
import com.pp.httploader.cache.CacheDbHelper;
import com.pp.httploader.cache2.LruCache;
import com.pp.httploader.data.PPHttpBaseData;
import com.pp.httploader.data.PPHttpErrorData;
import com.pp.httploader.data.PPHttpResultData;
import com.pp.httploader.handler.PPBaseDataHandler;
import com.pp.httploader.util.NetworkUtil;

public final class LoadTask extends Task {

  private static final LruCache preLoadCache = new LruCache(20);
  private static final Object cacheLock = new Object();
  public static final byte STATE_LOADING = 1;
  public static final byte STATE_FAILED = 2;
  public static final byte STATE_SUCCESS = 3;
  private LoadCallback callback;
  private PPBaseDataHandler handler;
  int taskId;

  public LoadTask(int taskId, LoadCallback callback, PPBaseDataHandler handler) {
    this.callback = callback;
    this.handler = handler;
    this.taskId = taskId;
  }

  /**
   * needSaveCache marks bytes that came from the network and not from the disk cache, which
   * decides whether a bad parse removes the cached copy or a good one stores the new bytes.
   */
  private PPHttpBaseData loadData(Context context, PPBaseDataHandler handler) {
    byte receiveBytes[] = null;
    boolean needSaveCache = false;
    LoadInfo loadInfo = handler.getLoadInfo();
    long cacheTime = loadInfo.cacheTime;
    // && binds tighter than ||, so this means cacheTime > 0, or NO_EXPIRE while offline.
    if(cacheTime > 0 || cacheTime == HttpConstants.NO_EXPIRE && !NetworkUtil.isConnected(context)) {
      receiveBytes = CacheDbHelper.getInstance(context).getCache(loadInfo.command, loadInfo.getUniqueId());
    }
    if(receiveBytes == null) {
      needSaveCache = true;
      int retryCount = loadInfo.retryCount;
      if(retryCount < 1) {
        if(PPHttpLoader.debug) {
          Log.w(HttpConstants.TAG, "the retry count can't be below one");
        }
        retryCount = 2;
      }
      int errorCode = HttpConstants.ERROR_UNKNOWN;
      Fetcher fetcher = null;
      byte[] requestBytes = null;
      // Only the value 2 picks HttpUrlFetcher; any other method type, including the default
      // METHOD_GET, uses HttpPostLoader with the handler's request bytes.
      switch(loadInfo.methodType) {
      case HttpConstants.METHOD_URL_CONNECTION:
        fetcher = new HttpUrlFetcher(handler);
        break;
      default:
        fetcher = new HttpPostLoader(handler);
        requestBytes = handler.getRequestBytes(); 
        break;
      }
      String urlString = handler.getHttpRequestUrl();
      int i = 0;
      // Stops on success, on cancellation, or on a failure while offline. A null result leaves
      // errorCode as it is, and only the last attempt's code is kept: with two attempts, two
      // ERROR_IO results give ERROR_IO, but two null results leave ERROR_UNKNOWN.
      while(i < retryCount && !isCancelled()){
        FetchResult result = fetcher.fetch(urlString, requestBytes);
        if(result != null){
          if(result.code == HttpConstants.STATUS_SUCCESS){
            receiveBytes = result.data;
            loadInfo.responseSize = receiveBytes.length;
            if(requestBytes != null){
              loadInfo.requestSize = requestBytes.length;
            }
            break;
          } else {
            if(!NetworkUtil.isConnected(context)) {
              errorCode = HttpConstants.ERROR_NO_NETWORK;
              break;
            }
            if(i == retryCount - 1){
              errorCode = result.code;
            }
          }
        }
        // Sleeps one second after each attempt that did not break out, the last failed attempt
        // included.
        SystemClock.sleep(1000);
        i++;
      }
      if(receiveBytes == null) {
        return new PPHttpErrorData(errorCode);
      }
    }
    // The handler parses the bytes and may still return error data.
    PPHttpBaseData resultData = handler.setResponseBytes(receiveBytes);
    // A cached copy that the handler could not parse is deleted, so the next load goes to the
    // network.
    if(cacheTime > 0 && !needSaveCache && resultData instanceof PPHttpErrorData) {
      CacheDbHelper.getInstance(context).removeCache(loadInfo.command, loadInfo.getUniqueId());
    }
    // Only fresh, non-empty successful results are written to disk.
    if((cacheTime == HttpConstants.NO_EXPIRE || cacheTime > 0) && needSaveCache && (resultData instanceof PPHttpResultData)
        && !((PPHttpResultData) resultData).isEmpty()) {
      CacheDbHelper.getInstance(context).insertCache(loadInfo.command, loadInfo.getUniqueId(), cacheTime, receiveBytes);
    }
    
    return resultData;
  }
  
  /**
   * Returns a memory-cached result or null. With useMemCache on, a matching entry is waited on
   * while it is loading. On a null result with preLoad set, this task registers a loading entry
   * and becomes the producer that others wait for; a second pre-load for the same key throws.
   */
  private static PPHttpBaseData takePreLoadResult(PPBaseDataHandler dataHandler) {
    LruCache cache = preLoadCache;
    PreLoadEntry entry;
    PPHttpBaseData result = null;
    if(PPHttpLoader.debug) {
      Log.d(HttpConstants.TAG, "onDataLoadStart current memCache info:" + preLoadCache);
    }
    LoadInfo info = dataHandler.getLoadInfo();
    if(info.useMemCache && cache.size() > 0) {
      entry = (PreLoadEntry) cache.get(info.getUniqueId());
      if(entry != null) {
        if(entry.isLoading()) {
          synchronized(cacheLock) {
            // The loop guards against spurious wakeups. Interrupts are swallowed and the wait goes
            // on. An entry dropped from the cache while loading gets no result, so the wait ends
            // then too, and this request loads by itself.
            while(entry.isLoading() && cache.get(info.getUniqueId()) == entry) {
              try {
                if(PPHttpLoader.debug) {
                  Log.d(HttpConstants.TAG, "load data find had task in preLoad this data, waiting hander class = " + dataHandler.getClass());
                }
                cacheLock.wait();
              } catch (InterruptedException e) {
              }
            }
          }
        }
        result = entry.result;
        if(PPHttpLoader.debug) {
          Log.v(HttpConstants.TAG, "load data hit in preLoadCache, result:" + result);
        }
        // A failed entry holds no result, so this caller loads by itself, and removing the entry
        // lets the next request register again.
        if(entry.isFailed()) {
          cache.remove(info.getUniqueId());
        }
      } else {
        if(PPHttpLoader.debug) {
          Log.v(HttpConstants.TAG, "havn't find pre load data in preLoadCache");
        }
      }
    }
    if(result == null) {
      if(info.preLoad) {
        synchronized(cacheLock) {
          if(cache.containsKey(info.getUniqueId())) {
            throw new IllegalStateException("this handler class = " + dataHandler.getClass() + ",already had preLoad task");
          }
          cache.put(info.getUniqueId(), new PreLoadEntry());
          if(PPHttpLoader.debug) {
            Log.d(HttpConstants.TAG, "onDataLoadStart start preLoad task handler class = " + dataHandler.getClass());
          }
        }
      }
    } 
    return result;
  }
  
  /**
   * Called from PPHttpLoader.onExit; the size check avoids taking the lock when the cache is
   * already empty.
   */
  public static void runInBackground() {
    if(preLoadCache.size() > 0) {
      synchronized(cacheLock) {
        // drop every pre-load entry
        preLoadCache.evictAll();
      }
    }
  }
  
  /**
   * Only pre-load tasks publish. notifyAll wakes every waiter on cacheLock, whatever key it waits
   * for, and each waiter rechecks its own entry before going on.
   */
  private static void storePreLoadResult(PPHttpBaseData result, PPBaseDataHandler dataHandler) {
    LoadInfo info = dataHandler.getLoadInfo();
    if(info.preLoad) {
      synchronized(cacheLock) {
        PreLoadEntry entry = (PreLoadEntry) preLoadCache.get(info.getUniqueId());
        // The entry is gone when runInBackground or the LRU dropped it during the load.
        if(entry != null) {
          entry.setResult(result);
        }
        if(PPHttpLoader.debug) {
          Log.i(HttpConstants.TAG, "onHttpLoadEnd result:" + result);
        }
        cacheLock.notifyAll();
      }
    }
  }

  /**
   * A memory-cache hit skips both the load and the store. Any throwable from loadData becomes
   * ERROR_UNKNOWN, so storePreLoadResult still runs and waiters are released.
   */
  protected PPHttpBaseData prepare(Object... params) {
    if(PPHttpLoader.debug) {
      Log.v(HttpConstants.TAG, "doInBackground start for handler class:" + handler.getClass() + ", in thread:" + Thread.currentThread().getName());
    }
    PPHttpBaseData resultTmp = takePreLoadResult(handler);
    if(resultTmp == null) {
      try {
        resultTmp = loadData((Context) params[0], handler);
      } catch (Throwable t) {
        if(PPHttpLoader.debug) {
          t.printStackTrace();
        }
        resultTmp = new PPHttpErrorData(HttpConstants.ERROR_UNKNOWN);
      }
      storePreLoadResult(resultTmp, handler);
    }
    if(PPHttpLoader.debug) {
      Log.d(HttpConstants.TAG, "doInBackground end, cancelled:" + isCancelled());
    }
    // With no callback the task marks itself cancelled, which lets cacheResult keep a successful
    // result in memory for a later request.
    if(callback == null) {
      cancel();
      if(PPHttpLoader.debug) {
        Log.w(HttpConstants.TAG, "doInBackground callback is null! is preLoad=" + handler.getLoadInfo().preLoad);
      }
    }
    return resultTmp;
  }
  
  /**
   * Stores only when the task is cancelled, the data is a success and useMemCache is on. The new
   * entry starts in the success state, so a later request with the same key takes it without
   * waiting.
   */
  protected void cacheResult(PPHttpBaseData result){
    LoadInfo info = handler.getLoadInfo();
    if(isCancelled() && (result instanceof PPHttpResultData) && info.useMemCache) {
      synchronized(cacheLock) {
        PreLoadEntry cacheEntry = new PreLoadEntry();
        cacheEntry.setResult(result);
        preLoadCache.put(info.getUniqueId(), cacheEntry);
      }
    }
  }

  @Override
  protected void onPostExecute(Object result) {
    deliverResult((PPHttpBaseData) result);
  }

  public int getTaskId() {
    return taskId;
  }

  @Override
  protected Object doInBackground(Object... params) {
    return prepare(params);
  }

  protected void deliverResult(PPHttpBaseData result) {
    if(PPHttpLoader.debug) {
      Log.d(HttpConstants.TAG, "onPostExecute result:" + result);
    }
    cacheResult(result);
    if(callback != null) {
      if(result instanceof PPHttpResultData) {
        callback.onHttpResult(handler, (PPHttpResultData) result);
      } else {
        // A null result becomes ERROR_UNKNOWN; any other non-result data is cast to
        // PPHttpErrorData.
        if(result == null) {
          result = new PPHttpErrorData(HttpConstants.ERROR_UNKNOWN);
        }
        callback.onHttpError(handler, (PPHttpErrorData) result);
      }
    }
  }

  @Override
  protected void onCancelled(Object result) {
    cacheResult((PPHttpBaseData) result);
  }

}
