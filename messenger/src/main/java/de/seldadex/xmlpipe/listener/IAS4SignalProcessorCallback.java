/*
 * Callback contract for AS4 signals: handleSignal builds the SOAP reply for a signal and its
 * message, signMessage signs outgoing SOAP, createXpAcknowledgment records an acknowledgment, and
 * isInbound reports the handled direction.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.jaxb.as4.SignalMessage;
import de.seldadex.xmlpipe.message.XpMessage;

import jakarta.xml.soap.SOAPMessage;

import java.security.GeneralSecurityException;

public interface IAS4SignalProcessorCallback
{
   SOAPMessage handleSignal(SOAPMessage request, SignalMessage signalMessage, XpMessage systemObject) throws AS4Exception;

   boolean isInbound();

   SOAPMessage signMessage(SOAPMessage soapMessage, SignalMessage signalMessage, XpMessage receivingMessage)
         throws GeneralSecurityException;

   void createXpAcknowledgment(SignalMessage signalMessage, XpMessage systemObject);

}
