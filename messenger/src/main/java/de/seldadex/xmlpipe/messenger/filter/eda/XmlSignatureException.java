package de.seldadex.xmlpipe.messenger.filter.eda;

import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;

/**
 * general exception in context with XML signature tasks.
 */
class XmlSignatureException extends BaseFilterException {

  /**
   * Serial UID.
   */
  private static final long serialVersionUID = 7445356567771839068L;

  /**
   * Creates an instance of XmlSignatureException.
   */
  public XmlSignatureException() {
    // Uses error number -1, the same value that every throw in these filters passes.
    super(-1, "An unspecified XmlSignatureException occurred!");
  }

  /**
   * Creates an instance of XmlSignatureException.
   * @param errorNumber the error number
   * @param message the message
   */
  XmlSignatureException(final int errorNumber, final String message) {
    // Every caller in this package passes -1 as the error number.
    super(errorNumber, message);
  }
}
