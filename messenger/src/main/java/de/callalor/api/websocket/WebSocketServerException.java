/*
 * Checked exception that carries a reason text and the underlying cause.
 */
package de.callalor.api.websocket;

public class WebSocketServerException extends Exception {

  private static final long serialVersionUID = -5539140692444035502L;

  public WebSocketServerException(String reason, Throwable throwable) {
    super(reason, throwable);
  }

}
