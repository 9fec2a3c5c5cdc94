/*
 * Base for the per-attempt network strategies that LoadTask picks; subclasses reach the handler
 * through the protected field.
 */
package com.pp.httploader.task;

import com.pp.httploader.handler.PPBaseDataHandler;

public abstract class Fetcher {
  
  protected PPBaseDataHandler handler;
  
  public Fetcher(PPBaseDataHandler handler){
    this.handler = handler;
  }
  
  public abstract FetchResult fetch(String urlString, byte[] requestBytes);
  
  protected abstract int connect(String urlString);
  
}
