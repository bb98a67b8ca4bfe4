/*
 * Turns a JAXB AS4 Envelope into a SAAJ SOAPMessage. convertEnvelope has marshal write the
 * envelope into an in-memory byte buffer, then hands those bytes and a set of SOAP/XML MIME
 * headers to the injected MessageFactory. The Content-ID it sets depends on whether the caller
 * says the envelope is a user message or a signal. Marshalling, stream and SOAP failures are
 * logged and give a null result instead of an exception.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.xmlpipe.jaxb.as4.Envelope;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.output.XmlStreamWriter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JAXBToSOAPConverter {

    private static final Logger LOG = LogManager.getLogger("Messenger.JAXBToSOAPConverter");

    private static final String BINARY = "binary";
    private static final String AS4MESSAGE_CALLALOR_DE = "<as4message@vendor.example>";
    private static final String AS4SIGNAL_CALLALOR_DE = "<as4signal@vendor.example>";
    private static final String APPLICATION_SOAP_XML = "application/soap+xml";

    private final JAXBContext _jaxbContext;
    private final MessageFactory _messageFactory;

    public JAXBToSOAPConverter(JAXBContext jaxbContext, MessageFactory messageFactory) {
        _jaxbContext = jaxbContext;
        _messageFactory = messageFactory;
    }

    /**
     * Returns null if any step fails, so callers must check the result. isMessage true gives the
     * message Content-ID and false the signal Content-ID.
     */
    public SOAPMessage convertEnvelope(final Envelope envelope, final boolean isMessage) {
        SOAPMessage result = null;
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            // marshalling JAXB -> XML
            marshal(envelope, byteStream);
            // take the XML and create an input stream off it for passing it to the SAAJ SOAPMessage
            byte[] contentArray = byteStream.toByteArray();
            // The whole marshalled document is held in memory twice, as the buffer and its array
            // copy, before SAAJ parses it.
            InputStream inputStream = new ByteArrayInputStream(contentArray);
            // now we create the SOAPMessage
            String contentId = isMessage ? AS4MESSAGE_CALLALOR_DE : AS4SIGNAL_CALLALOR_DE;
            MimeHeaders mimeHeaders = new MimeHeaders();
            mimeHeaders.setHeader("Content-Type", APPLICATION_SOAP_XML);
            mimeHeaders.setHeader("Content-ID", contentId);
            // The Content-Type and Content-ID headers passed here go with the message created from
            // the stream.
            result = _messageFactory.createMessage(mimeHeaders, inputStream);
            // Content-ID and binary Content-Transfer-Encoding are then set directly on the SOAP
            // part after creation, so the part carries them itself.
            result.getSOAPPart()
                    .setMimeHeader("Content-ID", contentId);
            result.getSOAPPart()
                    .setMimeHeader("Content-Transfer-Encoding", BINARY);
        }
        catch (JAXBException e) {
            // marshalling exception
            LOG.error("could not marshal JAXB", e);
        }
        catch (IOException e) {
            // output stream exception (unlikely)
            LOG.error("could not read XML from stream", e);
        }
        catch (SOAPException e) {
            // SOAPMessage creation ex
            LOG.error("could not create SOAP message", e);
        }
        return result;
    }

    /**
     * A new Marshaller is created on each call from the shared JAXBContext, because a JAXB
     * Marshaller is not meant to be shared across threads, while the context is. The commons-io
     * XmlStreamWriter picks its byte encoding from the XML declaration it sees, and falls back to
     * UTF-8.
     */
    private void marshal(final Envelope envelope, final OutputStream outputStream) throws JAXBException {
        Marshaller marshaller = _jaxbContext.createMarshaller();
        marshaller.marshal(envelope, new XmlStreamWriter(outputStream));
    }
}
