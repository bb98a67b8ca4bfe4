package de.callalor.api.websocket;

import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessException;

/**
 * An Exception that is thrown if the WebSocket adapter reports an error.
 * 
 * <p>Callalor X/PIPE internal error code:</p>
 * <ul type="square">
 * <li>12008 is used by the WebSocketAdapterAccess</li>
 * </ul>
 */
public class WebSocketAdapterAccessException extends AdapterAccessException {

  private static final long serialVersionUID = 4603861521482083584L;

  public WebSocketAdapterAccessException(final MessageResult messageError) {
    // Both constructors use error code 12008. This one passes no message parameters and carries
    // the adapter's result.
    super(12008, new String[0], "Adapter reported error:", messageError);
  }

  public WebSocketAdapterAccessException(final String message) {
    super(12008, message);
  }
}
