/*
 * Builds ebMS error signal messages as SOAP messages. The public entry points take an envelope
 * node, a message id with an exception, or an array of processing results. Each turns its input
 * into a list of error and description pairs and passes it to the private list-based
 * createErrorMessage. That method builds a SignalMessage with a MessageInfo and one Error element
 * per pair, and wraps it in an envelope. It adds a SOAP Sender fault when any error has failure
 * severity. It then marshals the envelope with JAXB to UTF-8 bytes and parses them back through
 * the MessageFactory with fixed MIME headers.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.jaxb.as4.Description;
import de.seldadex.xmlpipe.jaxb.as4.Envelope;
import de.seldadex.xmlpipe.jaxb.as4.Fault;
import de.seldadex.xmlpipe.jaxb.as4.Faultcode;
import de.seldadex.xmlpipe.jaxb.as4.Faultreason;
import de.seldadex.xmlpipe.jaxb.as4.MessageInfo;
import de.seldadex.xmlpipe.jaxb.as4.ObjectFactory;
import de.seldadex.xmlpipe.jaxb.as4.Reasontext;
import de.seldadex.xmlpipe.jaxb.as4.SignalMessage;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ProcessingResult;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.packaging.AS4Error;
import de.seldadex.xmlpipe.messenger.packaging.AS4MessageHelper;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Node;

public class AS4ErrorProcessor {

    private static final String CONTENT_ID = "Content-ID";
    private static final String CONTENT_TYPE = "Content-Type";
    /**
     * Sent as the Content-ID header value on every error message built here.
     */
    private static final String AS4SIGNAL_CALLALOR_DE = "as4signal@vendor.example";
    private static final String APPLICATION_SOAP_XML = "application/soap+xml";
    private static final String SOAP_ENVELOPE_NAMESPACE = "http://www.w3.org/2003/05/soap-envelope";
    private static final String SOAP_FAULT_REASON = "ebMS processing error";
    private static final Logger LOG = LogManager.getLogger("Messenger.AS4Processor");

    private final MessageFactory _messageFactory;
    private final JAXBContext _as4JAXBContext;
    /**
     * Supplies the timestamp written into each MessageInfo.
     */
    private final ReferenceDateTask referenceDateTask;
    private final IdGenerator _idGenerator;
    private final AS4ProcessorHelper _as4ProcessorHelper;
    private final ObjectFactory _as4ObjectFactory;

    public AS4ErrorProcessor(final MessageFactory messageFactory, final JAXBContext as4JAXBContext,
            final ReferenceDateTask referenceDateTask, final IdGenerator idGenerator,
            final AS4ProcessorHelper as4ProcessorHelper,
            final ObjectFactory as4ObjectFactory) {
        _messageFactory = messageFactory;
        _as4JAXBContext = as4JAXBContext;
        this.referenceDateTask = referenceDateTask;
        _idGenerator = idGenerator;
        _as4ProcessorHelper = as4ProcessorHelper;
        _as4ObjectFactory = as4ObjectFactory;
    }

    // Internal simple data transfer object.
    class AS4ErrorObject {
        private final AS4Error _as4Error;
        private final String _description;

        public AS4ErrorObject(final AS4Error as4Error, final String description) {
            this._as4Error = as4Error;
            this._description = description;
        }

        protected AS4Error getAs4Error() {
            return _as4Error;
        }

        protected String getDescription() {
            return _description;
        }
    }

    /**
     * Reads the referenced user message id from the envelope with the helper's USER_MESSAGE_MSGID
     * XPath. If the id is blank, the references to it are left out of MessageInfo and of each
     * Error.
     */
    public SOAPMessage createErrorMessage(final Node refMessageEnvelope, final Exception exception)
            throws IOException, SOAPException {
        String refMessageId = _as4ProcessorHelper.evalXPath(refMessageEnvelope,
                AS4ProcessorHelper.USER_MESSAGE_MSGID);
        return createErrorMessage(refMessageId, exception);
    }

    public SOAPMessage createErrorMessage(final String refMessageId, final Exception exception)
            throws IOException, SOAPException {
        AS4Error as4Error = null;
        // An AS4Exception carries its own error code; any other exception type is reported as
        // EBMS_0003.
        if (exception instanceof AS4Exception) {
            as4Error = ((AS4Exception) exception).getError();
        } else {
            as4Error = AS4Error.EBMS_0003;
        }
        // The exception message becomes the free-text description; a null or blank message yields
        // an Error without a Description element.
        String description = exception.getMessage();
        List<AS4ErrorObject> errors = new ArrayList<>(1);
        errors.add(new AS4ErrorObject(as4Error, description));
        return createErrorMessage(refMessageId, errors);
    }

    private SOAPMessage createErrorMessage(final String refMessageId, final List<AS4ErrorObject> errors)
            throws IOException, SOAPException {
        // Try-with-resources closes the in-memory stream once the factory has parsed it into the
        // SOAPMessage.
        try (InputStream inputStream = createInputStream(refMessageId, errors)) {
            MimeHeaders mimeHeaders = new MimeHeaders();
            mimeHeaders.addHeader(CONTENT_TYPE, APPLICATION_SOAP_XML);
            mimeHeaders.addHeader(CONTENT_ID, AS4SIGNAL_CALLALOR_DE);

            return _messageFactory.createMessage(mimeHeaders, inputStream);
        } catch (IOException | SOAPException e) {
            LOG.error("Could not create error message for the message '{}': {}", refMessageId, e.getMessage());
            throw e;
        }
    }

    /**
     * Produces one Error per result, in array order. An empty array yields a signal with no Error
     * elements and, because nothing has failure severity, no SOAP fault.
     */
    public SOAPMessage createErrorMessage(final ProcessingResult[] results, final String refMessageId)
            throws IOException, SOAPException {
        List<AS4ErrorObject> errors = new ArrayList<>();
        for (ProcessingResult processingResult : results) {
            errors.add(new AS4ErrorObject(this.interpreteResult(processingResult), processingResult.getDescription()));
        }
        return createErrorMessage(refMessageId, errors);
    }

    // Maps a processing result code to the matching AS4 error.
    private AS4Error interpreteResult(final ProcessingResult result) {
        // Mapping: DECRYPTION_ERROR or SIGNATURE_ERROR gives EBMS_0102 and COMPRESSION_ERROR gives
        // EBMS_0303. Every other code, OK included, falls back to EBMS_0003.
        int code = result.getResultCode();

        if (result.getResultCode() != ProcessingResult.OK) {
            switch (code) {
                case ProcessingResult.DECRYPTION_ERROR:
                case ProcessingResult.SIGNATURE_ERROR:
                    return AS4Error.EBMS_0102;
                case ProcessingResult.COMPRESSION_ERROR:
                    return AS4Error.EBMS_0303;
                default:
                    return AS4Error.EBMS_0003;
            }
        } else {
            return AS4Error.EBMS_0003;
        }
    }

    private InputStream createInputStream(final String refMessageId, final List<AS4ErrorObject> errors) {

        // MessageInfo gets a freshly generated message id and the reference timestamp. It is
        // attached to the signal after the Error elements are built.
        MessageInfo messageInfo = createMessageInfo(refMessageId);
        SignalMessage signalMessage = createSignalMessage(refMessageId, errors);
        signalMessage.setMessageInfo(messageInfo);

        AS4MessageHelper messageHelper = new AS4MessageHelper();
        messageHelper.addSignal(signalMessage);
        // The SOAP fault is placed in the body next to the signal only when at least one error has
        // failure severity.
        if (containsFailure(errors)) {
            messageHelper.getBody().getAny().add(_as4ObjectFactory.createFault(createSoapFault()));
        }

        // The envelope is written as characters and only encoded to UTF-8 bytes afterwards, so the
        // bytes always match the encoding the MessageFactory reads.
        StringWriter byteWriter = new StringWriter();
        try {

            this.marshal(messageHelper.getEnvelope(), byteWriter);

        } catch (Exception ex) {
            LOG.error(ex);
        }

        byte[] contentArray = byteWriter.toString().getBytes(StandardCharsets.UTF_8);

        return new ByteArrayInputStream(contentArray);
    }

    /**
     * Stops at the first error whose severity is failure; an empty list returns false.
     */
    private boolean containsFailure(final List<AS4ErrorObject> errors) {
        return errors.stream().map(AS4ErrorObject::getAs4Error).map(AS4Error::getSeverity)
                .anyMatch(AS4Error.ErrorSeverity.failure::equals);
    }

    /**
     * Builds a SOAP 1.2 fault with code Sender in the envelope namespace and a single English
     * reason text. The result is the same on every call, whatever the errors are.
     */
    private Fault createSoapFault() {
        Fault fault = _as4ObjectFactory.createFault();

        Faultcode faultcode = _as4ObjectFactory.createFaultcode();
        faultcode.setValue(new QName(SOAP_ENVELOPE_NAMESPACE, "Sender"));
        fault.setCode(faultcode);

        Reasontext reasontext = _as4ObjectFactory.createReasontext();
        reasontext.setLang("en");
        reasontext.setValue(SOAP_FAULT_REASON);

        Faultreason faultreason = _as4ObjectFactory.createFaultreason();
        faultreason.getText().add(reasontext);
        fault.setReason(faultreason);
        return fault;
    }

    private void marshal(final Envelope envelope, final Writer byteWriter) throws JAXBException {

        // A new Marshaller is created on each call, so concurrent calls never share one; JAXB
        // Marshaller instances are not thread-safe, while the JAXBContext is.
        Marshaller marshaller = _as4JAXBContext.createMarshaller();

        marshaller.marshal(envelope, byteWriter);
    }

    private MessageInfo createMessageInfo(final String refMessageId) {
        MessageInfo result = _as4ObjectFactory.createMessageInfo();
        result.setMessageId(_idGenerator.generateMessageId());
        result.setTimestamp(referenceDateTask.getReferenceDate());

        // A null or blank reference id leaves RefToMessageId unset instead of writing an empty
        // value.
        if (StringUtils.isNotBlank(refMessageId)) {
            result.setRefToMessageId(refMessageId);
        }

        return result;
    }

    private SignalMessage createSignalMessage(final String refMessageId, final List<AS4ErrorObject> errors) {
        SignalMessage signalMessage = _as4ObjectFactory.createSignalMessage();

        for (AS4ErrorObject as4ErrorObject : errors) {
            AS4Error as4Error = as4ErrorObject.getAs4Error();
            String description = as4ErrorObject.getDescription();
            de.seldadex.xmlpipe.jaxb.as4.Error error = _as4ObjectFactory.createError();
            // Category, origin and severity are written as the enum constant names of the
            // AS4Error, and the error code and short description are copied as they are.
            error.setCategory(as4Error.getCategory().name());
            error.setErrorCode(as4Error.getErrorCode());
            error.setOrigin(as4Error.getOrigin().name());

            // RefToMessageInError follows the same blank check as RefToMessageId in MessageInfo.
            if (StringUtils.isNotBlank(refMessageId)) {
                error.setRefToMessageInError(refMessageId);
            }

            error.setSeverity(as4Error.getSeverity().name());
            error.setShortDescription(as4Error.getShortDescription());
            // The description element is added only for non-blank text and is always tagged with
            // language en.
            if (StringUtils.isNotBlank(description)) {
                Description descr = _as4ObjectFactory.createDescription();
                descr.setLang("en");
                descr.setValue(description);
                error.setDescription(descr);
            }

            signalMessage.getError().add(error);
        }

        return signalMessage;
    }
}
