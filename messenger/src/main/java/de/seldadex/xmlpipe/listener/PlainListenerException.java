/*
 * Listener error that passes a numeric error code (for example 43001 or 43009), a message and an
 * optional cause to XMLPipeException.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.XMLPipeException;

class PlainListenerException extends XMLPipeException {

  private static final long serialVersionUID = 3193953308076544909L;

  PlainListenerException(final int errorNumber, final String message) {
    super(errorNumber, message);
  }

  PlainListenerException(final int errorNumber, final String message, final Throwable cause) {
    super(errorNumber, message, cause);
  }
}
