/*
 * Exception for a duplicate agreement; the no-argument form uses error number 39000 and a generic
 * message.
 */
package de.seldadex.xmlpipe.cpa;

public class DuplicateAgreementException extends AgreementException {
  private static final long serialVersionUID = 7740925801531517623L;

  /**
   * Constructor that initializes the superclass.
   */
  public DuplicateAgreementException() {
    super(39000, "An unspecified DuplicateAgreementException occurred!");
  }

  /**
   * Package-private, so a specific error number, arguments and message can only be set from within
   * this package.
   */
  DuplicateAgreementException(final int errorNumber, final String [] arguments, final String message) {
    super(errorNumber, arguments, message);
  }
}
