/*
 * Mutable holder for one WebDAV request's outcome: raw body bytes, a separate text, HTTP status
 * code, header map and two failure flags. Callers fill it through setters and read it back through
 * getters, with no checks or coupling between fields.
 */
package de.seldadex.xmlpipe.registry.client;

import java.util.Map;

/**
 * Class for encapsulating an HTTP-WebDAV response returned from PartnerRegistry.
 *
 */
public class WebDAVResponse {
  private byte[] _responseMessage;
  private String _responseText;
  /**
   * Stays 0 until setHttpResponseCode is called.
   */
  private int _httpResponseCode;
  private Map<String, String> _mimeHeaders;
  /**
   * Both flags start false and are set only by callers, independent of the status code.
   */
  private boolean _failed = false;
  private boolean _authorizationFailed = false;

  public byte[] getResponseMessage() {
    return _responseMessage;
  }

  public String getResponseMessageAsString() {
    // Decodes with the platform default charset and throws NullPointerException if no message was
    // set.
    return new String(_responseMessage);
  }

  public void setResponseMessage(final byte[] responseMessage) {
    // Keeps the caller's array reference, so later changes to that array show here.
    _responseMessage = responseMessage;
  }

  public String getResponseText() {
    return _responseText;
  }

  public void setResponseText(final String responseText) {
    _responseText = responseText;
  }

  public Map<String, String> getMimeHeaders() {
    return _mimeHeaders;
  }

  public void setMimeHeaders(final Map<String, String> mimeHeaders) {
    _mimeHeaders = mimeHeaders;
  }

  public boolean isFailed() {
    return _failed;
  }

  public void setFailed(final boolean failed) {
    _failed = failed;
  }

  public boolean isAuthorizationFailed() {
    return _authorizationFailed;
  }

  public void setAuthorizationFailed(final boolean authorizationFailed) {
    _authorizationFailed = authorizationFailed;
  }

  public void setHttpResponseCode(final int _httpResponseCode) {
    this._httpResponseCode = _httpResponseCode;
  }

  public int getHttpResponseCode() {
    return _httpResponseCode;
  }
}
