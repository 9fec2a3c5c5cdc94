/*
 * State of one pre-load slot. It starts as loading, and setResult moves it to success, keeping the
 * data, or to failed, keeping none. LoadTask makes every write while holding cacheLock.
 */
package com.pp.httploader.task;

import com.pp.httploader.data.PPHttpBaseData;
import com.pp.httploader.data.PPHttpResultData;

class PreLoadEntry {

  byte state = LoadTask.STATE_LOADING;
  PPHttpBaseData result = null;
  
  public void setResult(PPHttpBaseData result){
    if(result instanceof PPHttpResultData){
      this.result = result;
      state = LoadTask.STATE_SUCCESS;
    } else {
      state = LoadTask.STATE_FAILED;
    }
  }
  
  boolean isLoading(){
    return state == LoadTask.STATE_LOADING;
  }
  
  public boolean isFailed(){
    return state == LoadTask.STATE_FAILED;
  }
  
  public boolean isSucceeded(){
    return state == LoadTask.STATE_SUCCESS;
  }
}
