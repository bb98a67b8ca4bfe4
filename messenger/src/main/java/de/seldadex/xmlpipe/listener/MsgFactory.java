/*
 * Wraps an Axis2 SAAJ message factory that creates SOAP messages, either empty or parsed from MIME
 * headers and an input stream.
 */
package de.seldadex.xmlpipe.listener;

import java.io.IOException;
import java.io.InputStream;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import org.apache.axis2.saaj.MessageFactoryImpl;

public final class MsgFactory {
    private final MessageFactory _factory;

    private MessageFactoryImpl factory = new MessageFactoryImpl();

    /**
     * Field initialisers run before the constructor body, so _factory receives the already-built
     * instance and is never null afterwards.
     */
    public MsgFactory() throws SOAPException {
        _factory = factory;
    }

    public SOAPMessage createMessage() throws SOAPException {
        return _factory.createMessage();
    }

    public SOAPMessage createMessage(MimeHeaders headers, InputStream data) throws IOException, SOAPException {
        return _factory.createMessage(headers, data);
    }
}
