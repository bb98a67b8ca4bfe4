/*
 * Turns a JAXB AS4 envelope into a SAAJ SOAPMessage. The envelope is first marshalled into an
 * in-memory byte buffer. The factory then parses that buffer into a message whose MIME headers
 * carry the SOAP 1.2 content type and a Content-ID for either a user message or a signal. Errors
 * are logged rather than thrown, so the caller receives null instead of an exception.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.xmlpipe.jaxb.as4.Envelope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.io.output.XmlStreamWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JAXBToSOAPConverter
{
    private static final Logger LOG                         = LoggerFactory.getLogger("Messenger.JAXBToSOAPConverter");
    private static final String AS4MESSAGE_CONTENT_ID       = "<as4message@messenger.example>";
    private static final String AS4SIGNAL_CONTENT_ID        = "<as4signal@messenger.example>";
    private static final String APPLICATION_SOAP_XML        = "application/soap+xml";

    private final JAXBContext _jaxbContext;
    private final MessageFactory _messageFactory;

    public JAXBToSOAPConverter(JAXBContext jaxbContext, MessageFactory messageFactory)
    {
        _jaxbContext = jaxbContext;
        _messageFactory = messageFactory;
    }

    /**
     * Returns null if marshalling, stream reading or SOAP creation fails, so callers must check
     * the result before use. isMessage only decides which Content-ID header is set.
     */
    public SOAPMessage convertEnvelope(Envelope envelope, boolean isMessage)
    {
        SOAPMessage result = null;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try
        {
            // The whole envelope is buffered as bytes here so the factory can parse it as if it
            // had been received as a SOAP stream.
            marshal(envelope, byteStream);
            byte[] contentArray = byteStream.toByteArray();
            InputStream inputStream = new ByteArrayInputStream(contentArray);
            MimeHeaders mimeHeaders = new MimeHeaders();
            mimeHeaders.addHeader("Content-Type", APPLICATION_SOAP_XML);
            // true labels the part as an AS4 user message, false as an AS4 signal such as a
            // receipt or error.
            if(isMessage)
            {
                mimeHeaders.addHeader("Content-ID", AS4MESSAGE_CONTENT_ID);
            }
            else
            {
                mimeHeaders.addHeader("Content-ID", AS4SIGNAL_CONTENT_ID);
            }
            result = _messageFactory.createMessage(mimeHeaders, inputStream);
        }
        catch (JAXBException e)
        {
            LOG.error("could not marshal JAXB", e);
        }
        catch (IOException e)
        {
            LOG.error("could not read XML from stream", e);
        }
        catch (SOAPException e)
        {
            LOG.error("could not create SOAP message", e);
        }

        return result;
    }

    private void marshal(Envelope envelope, OutputStream outputStream) throws JAXBException
    {
        // A new Marshaller is made per call because JAXB marshallers are not thread-safe, while
        // the shared JAXBContext is.
        Marshaller marshaller = _jaxbContext.createMarshaller();
        // The commons-io XmlStreamWriter picks the byte encoding from the XML declaration the
        // marshaller writes.
        marshaller.marshal(envelope, new XmlStreamWriter(outputStream));
    }
}
