/*
 * Performs one GET request with HttpURLConnection. connect opens and configures the connection and
 * stores it in a field. fetch then reads the whole body on status 200, hands it to the handler and
 * returns it. Failures become FetchResult error codes instead of exceptions, except that a failed
 * connect makes fetch return null. The connection field links the two methods, so one instance can
 * serve only one attempt at a time; LoadTask reuses it across sequential retries.
 */
package com.pp.httploader.task;

import android.util.Log;

import com.pp.httploader.HttpConstants;
import com.pp.httploader.PPHttpLoader;
import com.pp.httploader.handler.PPBaseDataHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class HttpUrlFetcher extends Fetcher {
  
  private HttpURLConnection connection;
  
  public HttpUrlFetcher(PPBaseDataHandler handler) {
    super(handler);
  }
  
  private void logError(Throwable e) {
    if(PPHttpLoader.debug) {
      Log.e(HttpConstants.TAG, "init url occur error, msg:" + e);
      e.printStackTrace();
    }
  }
  
  /**
   * Returns 0 when ready, -1 for a null URL, -2 if openConnection gave null, and -3 for a
   * malformed URL or any other failure. No bytes go out until getResponseCode.
   */
  @Override
  protected int connect(String urlString) {
    if(urlString == null) {
      return -1;
    }
    try {
      URL url = new URL(urlString);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      if(conn == null) {
        return -2;
      }
      conn.setRequestMethod("GET");
      // Ten-second connect and read timeouts; when one expires, the SocketTimeoutException reaches
      // the outer handler and becomes ERROR_IO.
      conn.setConnectTimeout(10 * 1000);
      conn.setReadTimeout(10 * 1000);
      conn.setDoInput(true);
      conn.setUseCaches(false);
      conn.setRequestProperty("Charset", "UTF-8");
      this.connection = conn;
      return 0;
    } catch (UnknownHostException e) {
      logError(e);
      return -3;
    } catch (Throwable e) {
      logError(e);
      return -3;
    }
  }
  
  @Override
  public FetchResult fetch(String urlString, byte[] requestBytes) {
    long startTimeStamp = System.currentTimeMillis();
    try {
      int status = connect(urlString);
      if(status != 0) {
        if(PPHttpLoader.debug) {
          Log.e(HttpConstants.TAG, "init url error, errorCode=" + status);
        }
        return null;
      }
      // getResponseCode performs the exchange; any status other than 200, other 2xx codes
      // included, yields ERROR_IO.
      int responseCode = connection.getResponseCode();
      if(responseCode == 200) {
        String contentType = connection.getContentType();
        if(PPHttpLoader.debug) {
          Log.i(HttpConstants.TAG, "send success get contentType:" + contentType);
        }
        DataInputStream dis;
        try {
          dis = new DataInputStream(connection.getInputStream());
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          byte[] buffer = new byte[8192];
          int count;
          // Reads 8 KB chunks until end of stream, so the whole body is held in memory before it
          // is returned.
          while((count = dis.read(buffer, 0, buffer.length)) != -1){
            bos.write(buffer, 0, count);
          }
          dis.close();
          
          if(PPHttpLoader.debug){
            Log.d(HttpConstants.TAG, "request coast time:" + (System.currentTimeMillis() - startTimeStamp));
          }
          byte[] responseBytes = bos.toByteArray();
          // The handler sees the raw body here, before LoadTask passes the same bytes to
          // setResponseBytes.
          handler.handleReceiveBytes(responseBytes, contentType);
          return new FetchResult(HttpConstants.STATUS_SUCCESS, responseBytes);
        } catch (UnknownHostException e) {
          // Each rethrow passes the failure to the outer IOException handler, which returns
          // ERROR_IO.
          throw e;
        } catch (SocketTimeoutException e) {
          throw e;
        } catch (IOException e) {
          throw e;
        }
      } else {
        if(PPHttpLoader.debug) {
          Log.e("PPNetWorkHttpPost", "request data error, getHttpResponseCode is=" + responseCode);
        }
        return new FetchResult(HttpConstants.ERROR_IO, null);
      }
    } catch(IOException e){
      if(PPHttpLoader.debug) {
        Log.e(HttpConstants.TAG, "request data throw IO exception:" + e);
        e.printStackTrace();
      }
      return new FetchResult(HttpConstants.ERROR_IO, null);
    } catch (Throwable e) {
      if(PPHttpLoader.debug) {
        Log.e(HttpConstants.TAG, "request data occur error:" + e);
        e.printStackTrace();
      }
      return new FetchResult(HttpConstants.ERROR_UNKNOWN, null);
    } finally {
      // Runs on every return path, so each attempt releases its connection before any retry.
      if(connection != null){
        connection.disconnect();
      }
    }
  }

}
