/*
 * Exception for a communication that cannot be found; the no-argument form uses error number 37000
 * and a generic message.
 */
package de.seldadex.xmlpipe.cpa;

public class CommunicationNotFoundException extends AgreementException {
  private static final long serialVersionUID = -3186265430533697532L;

  /**
   * Constructor that initializes the superclass.
   */
  public CommunicationNotFoundException() {
    super(37000, "An unspecified CommunicationNotFoundException occurred!");
  }

  /**
   * Package-private, so only code in this package can supply its own error number, arguments and
   * message.
   */
  CommunicationNotFoundException(final int errorNumber, final String [] arguments, final String message) {
    super(errorNumber, arguments, message);
  }
}
