package de.seldadex.xmlpipe.messenger.packaging;

import jakarta.xml.soap.SOAPMessage;

/**
 * interface of a converter transforming an as4 message to a soap message
 */
public interface IAS4ToSOAPConverter {
  /**
   * Converts an AS4Message to a SOAPMessage
   * @param as4Message the message to convert
   * @return the SOAP message
   * @throws PackagingException if an error occours during the conversion
   */
  public SOAPMessage convert(AS4Message as4Message) throws PackagingException;
}
