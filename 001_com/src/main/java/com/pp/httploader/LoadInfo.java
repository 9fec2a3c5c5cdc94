/*
 * Describes one request: a command number, named arguments, a retry count, a method selector and
 * cache options, plus request and response sizes that LoadTask fills in after a fetch. getUniqueId
 * turns the command and arguments into an MD5 key for the disk and pre-load caches and memoizes
 * it, so every argument must be added before its first call.
 */
package com.pp.httploader;

import android.util.Log;

import com.pp.httploader.util.DataUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoadInfo {

  private String uniqueId;
  
  private Map requestArgs = new HashMap();
  public int command = HttpConstants.INVALID_ID;
  /**
   * LoadTask treats any value below 1 as 2.
   */
  public int retryCount = 2;
  public int requestSize;
  public int responseSize;
  public byte methodType = HttpConstants.METHOD_GET;
  public boolean preLoad = false;
  public boolean useMemCache = true;
  /**
   * Positive values enable the disk cache, NO_EXPIRE reads it only when offline, and 0 turns it
   * off.
   */
  public long cacheTime = 0;
  
  public final LoadInfo addRequestArg(String name, Object value) {
    if(name == null || value == null) {
      throw new IllegalArgumentException("the key or value can't be null key=" + name + ",value=" + value);
    }
    requestArgs.put(name, value);
    return this;
  }
  
  /**
   * Builds the command followed by "-key-value" for each argument in HashMap iteration order, so
   * command 5 with page=2 gives "5-page-2", which is then hashed.
   */
  public String getUniqueId() {
    if(uniqueId != null) {
      return uniqueId;
    }
    synchronized(this) {
      if(uniqueId != null){
        return uniqueId;
      }
      StringBuilder sb = new StringBuilder(requestArgs.size() * 20);
      sb.append(command);
      Iterator iterator = requestArgs.entrySet().iterator();
      do {
        if(!iterator.hasNext()) {
          break;
        }
        java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
        sb.append((new StringBuilder()).append('-').append((String) entry.getKey()).append('-').append(entry.getValue()).toString());
      } while(true);
      String path = sb.toString();
      if(PPHttpLoader.debug) {
        Log.d(HttpConstants.TAG, "this http request unique id is:" + path);
      }
      uniqueId = DataUtil.md5(path);
    }
    return uniqueId;
  }
  
  public final Map getRequestArgs() {
    return requestArgs;
  }
  
  public void setRequestMethod(byte methodType){
    this.methodType = methodType;
  }

}
