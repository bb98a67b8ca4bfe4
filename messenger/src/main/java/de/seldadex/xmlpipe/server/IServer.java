/*
 * Server contract that combines an untyped Spring ApplicationListener and a lifecycle listener
 * with init, an active server object and a result code.
 */
package de.seldadex.xmlpipe.server;

import de.callalor.xmlpipe.bootstrap.ResultCode;

import org.springframework.context.ApplicationListener;

public interface IServer extends ApplicationListener, ILifeCycleListener {
  Object getActiveServer();
  
  void init()
      throws Exception;
  
  Integer getResultCode();
  
  void setResultCode(ResultCode resultCode);
}
