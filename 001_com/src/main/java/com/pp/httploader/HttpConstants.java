/*
 * Constants shared across the loader: a log tag, the success status, the error codes that tasks
 * return, cache limits, an id marker for unset values, and request method selectors.
 */
package com.pp.httploader;

public interface HttpConstants {
  
  public static final String TAG = "PPHttpConfig";
  
  public static final int STATUS_SUCCESS = 1;

  public static final int ERROR_UNAVAILABLE = 0xa0000001;
  public static final int ERROR_IO = 0xa0000002;
  public static final int ERROR_NO_NETWORK = 0xa0000003;
  public static final int ERROR_UNKNOWN = 0xa0000004;
  public static final int ERROR_HTTP_RESPONSE = 0xa0000005;
  public static final int ERROR_TIMEOUT = 0xa0000006;
  public static final int ERROR_CANCELLED = 0xa0000007;

  public static final int MAX_CACHE_BYTES = 2000000;
  public static final int INVALID_ID = -1;

  public static final int METHOD_URL_CONNECTION = 2;
  
  /**
   * As a cache time, LoadTask reads stored bytes for this value only when there is no network
   * connection, but it still saves fresh non-empty results.
   */
  public static final long NO_EXPIRE = -1;

  public static final byte METHOD_GET = 1;
  public static final byte METHOD_POST = 2;
  
  
}
