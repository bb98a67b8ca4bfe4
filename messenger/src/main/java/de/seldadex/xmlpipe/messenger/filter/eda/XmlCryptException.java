package de.seldadex.xmlpipe.messenger.filter.eda;

import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;

/**
 * general exception in context with XML encryption tasks.
 */
class XmlCryptException extends BaseFilterException {

  /**
   * Serial UID.
   */
  private static final long serialVersionUID = 4939374597114774327L;

  /**
   * Creates an instance of XmlCryptException.
   */
  public XmlCryptException() {
    // Uses error number -1, the same value that every throw in these filters passes.
    super(-1, "An unspecified XmlCryptException occurred!");
  }

  /**
   * Creates an instance of XmlCryptException.
   * @param errorNumber the error number
   * @param message the message
   */
  XmlCryptException(final int errorNumber, final String message) {
    // Every caller in this package passes -1 as the error number.
    super(errorNumber, message);
  }
}
