/*
 * Holds the outcome of one WebDAV request as a mutable bean, with raw body bytes, a status text,
 * MIME headers and two failure flags, all filled in through setters.
 */
package de.seldadex.xmlpipe.registry.client;

import java.util.Map;

public class WebDAVResponse { 
  private byte[] _responseMessage;
  private String _responseText;
  
  private Map<String,String> _mimeHeaders;

  /**
   * Both flags start false and are independent of each other, so a response can carry a body and
   * still be flagged as failed.
   */
  private boolean _failed = false;
  private boolean _authorizationFailed = false;

  public byte[] getResponseMessage() {
    return _responseMessage;
  }

  public String getResponseMessageAsString() {
    // Decodes with the platform default charset, and throws NullPointerException if no message
    // bytes were ever set.
    return new String(_responseMessage);
  }
  
  public void setResponseMessage(byte[] responseMessage) {
    _responseMessage = responseMessage;
  }

  public String getResponseText() {
    return _responseText;
  }

  public void setResponseText(String responseText) {
    _responseText = responseText;
  }

  public Map<String, String> getMimeHeaders() {
    return _mimeHeaders;
  }

  public void setMimeHeaders(Map<String, String> mimeHeaders) {
    _mimeHeaders = mimeHeaders;
  }

  public boolean isFailed() {
    return _failed;
  }

  public void setFailed(boolean failed) {
    _failed = failed;
  }

  public boolean isAuthorizationFailed() {
    return _authorizationFailed;
  }

  public void setAuthorizationFailed(boolean authorizationFailed) {
    _authorizationFailed = authorizationFailed;
  }  
}
