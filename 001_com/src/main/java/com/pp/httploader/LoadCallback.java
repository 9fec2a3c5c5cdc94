/*
 * Receives the outcome of a load: LoadTask calls onHttpResult for result data and onHttpError for
 * anything else, and ignores the returned booleans.
 */
package com.pp.httploader;

import com.pp.httploader.data.PPHttpErrorData;
import com.pp.httploader.data.PPHttpResultData;
import com.pp.httploader.handler.PPBaseDataHandler;

public interface LoadCallback {
  
  boolean onHttpError(PPBaseDataHandler handler, PPHttpErrorData data);
  
  boolean onHttpResult(PPBaseDataHandler handler, PPHttpResultData data);
  
}
