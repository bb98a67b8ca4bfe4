package de.seldadex.xmlpipe.messenger.transport;

import java.util.HashMap;
import java.util.Map;

public class ProviderResponse {
  // ~ Static fields/initializers
  // ---------------------------------------------

  public final static String HEADER_REPLY_TEXT = "X-reply-text";

  // ~ Instance fields
  // --------------------------------------------------------

  private byte[] _responseMessage;
  private Map<String, String> _headers;
  private boolean _failed = false;
  private boolean _authorizationFailed = false;
  private String _protocol;

  // ~ Constructors
  // -----------------------------------------------------------

  /**
   * Create a new instance of {@link ProviderResponse} for the given protocol.
   * 
   * @param protocol The protocol used for current the request to the provider service.
   */
  public ProviderResponse(final String protocol) {
    _protocol = protocol.toUpperCase();
  }

  // ~ Methods
  // ----------------------------------------------------------------

  public Map<String, String> getHeaders() {
    if (_headers == null) {
      _headers = new HashMap<String, String>();
    }
    return _headers;
  }

  public byte[] getResponseMessage() {
    return _responseMessage;
  }

  public void setMimeHeaders(final Map<String, String> mimeHeaders) {
    _headers = mimeHeaders;
  }

  public void setResponseMessage(final byte[] responseMessage) {
    _responseMessage = responseMessage;
  }

  public boolean isFailed() {
    if (_failed) {
      return true;
    }

    return !_failed && _responseMessage != null &&
           _responseMessage.length > 0 &&
           (new String(_responseMessage).equals("FAILED"));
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

  /**
   * Return the protocol used to exchange data with the provider service.
   * 
   * @return the protocol
   */
  public String getProtocol() {
    return _protocol;
  }

  /**
   * Set the protocol used to exchange data with the provider service.
   * 
   * @param protocol the protocol
   */
  public void setProtocol(final String protocol) {
    _protocol = protocol;
  }
}
