/*
 * Carries transport errors as a LocalizedException holding an error number plus a message,
 * optionally with message arguments.
 */
package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.xmlpipe.LocalizedException;

public class TransportException extends LocalizedException {
  private static final long serialVersionUID = 8661671143318967984L;

  public TransportException() {
    super(25000, "An unspecified PackagingException occurred!");
  }

  /**
   * Passes only the cause's toString text upward, not the cause object; SmtpSender.initialize uses
   * this with error number 25000.
   */
  TransportException(final int errorNumber, final Exception e) {
    super(errorNumber, "Encapsulated exception: " + e.toString());
  }

  public TransportException(final int errorNumber, final String message) {
    super(errorNumber, message);
  }

  TransportException(final int errorNumber, final String[] arguments, final String message) {
    super(errorNumber, arguments, message);
  }
}
