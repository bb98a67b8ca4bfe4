/*
 * Checked exception that carries only a text message.
 */
package de.seldadex.xmlpipe.listener;

public class EbXmlResponseException extends Exception {
  private static final long serialVersionUID = 1L;

  public EbXmlResponseException(String message) {
    super(message);
  }
}
