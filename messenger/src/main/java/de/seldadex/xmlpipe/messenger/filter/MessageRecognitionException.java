/*
 * Checked exception for message recognition failures, passing an error number and message to its
 * base exception.
 */
package de.seldadex.xmlpipe.messenger.filter;

public class MessageRecognitionException extends BaseFilterException {

  private static final long serialVersionUID = 1500948617463907059L;

  public MessageRecognitionException(int errorNumber, String message) {
    super(errorNumber, message);
  }

}
