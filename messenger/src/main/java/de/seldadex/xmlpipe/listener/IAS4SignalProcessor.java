/*
 * Handles incoming AS4 signal messages: processSignals takes the SOAP message, its parsed signals
 * and a callback, and returns a SOAP message. For each signal, an acknowledgment or an XpMessage
 * can be built, and error signals can be recognised.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.jaxb.as4.SignalMessage;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;

import java.util.List;

import jakarta.xml.soap.SOAPMessage;

public interface IAS4SignalProcessor {
    SOAPMessage processSignals(SOAPMessage as4, List<SignalMessage> sigs, IAS4SignalProcessorCallback cb);
    XpAcknowledgment createXpAcknowledgment(SignalMessage sig, XpMessage msg);
    XpMessage createXpMessage(SignalMessage sig, IAS4SignalProcessorCallback iAS4SignalProcessorCallback) throws DbException;
    boolean isErrorSignal(SignalMessage sig);
}
