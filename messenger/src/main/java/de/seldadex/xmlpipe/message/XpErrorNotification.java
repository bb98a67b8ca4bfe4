/*
 * Wraps a JAXB-generated error-notification object. The object is read from bytes or a file, or
 * built from an XpMessage whose fields are copied over. It is then filled with Results entries and
 * written to disk as indented UTF-8 XML. The JAXBContext for the errornotification package is
 * created once when the class loads and shared by all instances. If creating it fails, the class
 * cannot be initialized at all. Dates pass through DateTime.formatDate and DateTime.parseDate,
 * with null for missing or unparseable values. addError translates listener error types into the
 * generated CodeType values.
 */
package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.listener.ErrorNotificationResult;
import de.seldadex.xmlpipe.message.errornotification.CodeType;
import de.seldadex.xmlpipe.message.errornotification.ObjectFactory;
import de.seldadex.xmlpipe.message.signals.XpSignal;
import de.seldadex.xmlpipe.soap.ebxml.DateTime;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XpErrorNotification {
    private static final Logger LOG = LogManager.getLogger(XpErrorNotification.class);
    private static final String XP_ERROR_NOTIFICATION_CLASSES =
                    "de.seldadex.xmlpipe.message.errornotification";
    private static ObjectFactory _factory = new ObjectFactory();
    private final de.seldadex.xmlpipe.message.errornotification.XpErrorNotification _errorNotification;
    private static JAXBContext _jaxbContext;
    static {
        try {
            _jaxbContext = JAXBContext.newInstance(XP_ERROR_NOTIFICATION_CLASSES);
        } catch (JAXBException e) {
            LOG.error("could not init JAXB context {}", XP_ERROR_NOTIFICATION_CLASSES);
            throw new RuntimeException("could not init error-notification JAXB context");
        }
    }


    /**
     * The root element of the bytes must map to the generated error-notification class, or the
     * cast throws ClassCastException.
     */
    public XpErrorNotification(final byte[] errorNotificationBytes) throws JAXBException {
        Unmarshaller u = getUnmarshaller();
        ByteArrayInputStream errorNotificationStream = new ByteArrayInputStream(errorNotificationBytes);
        this._errorNotification = (de.seldadex.xmlpipe.message.errornotification.XpErrorNotification) u
                        .unmarshal(errorNotificationStream);
    }

    public XpErrorNotification(final File errorNotificationFile) throws JAXBException {
        Unmarshaller u = getUnmarshaller();
        this._errorNotification = (de.seldadex.xmlpipe.message.errornotification.XpErrorNotification) u
                        .unmarshal(errorNotificationFile);
    }

    /**
     * Copies message id, conversation id, type, version, schema set, internal sender and receiver
     * ids, and timestamp from the message. Results start empty and are added through addError.
     */
    public XpErrorNotification(final XpMessage xpMessage, final XpSignal xpSignal)
                    throws JAXBException {
        this._errorNotification = _factory.createXpErrorNotification();
        this._errorNotification.setMessageId(xpMessage.getMessageId());
        this._errorNotification.setConversationId(xpMessage.getConversationId());
        this._errorNotification.setMessageType(xpMessage.getMessageType());
        this._errorNotification.setMessageVersion(xpMessage.getMessageVersion());
        this._errorNotification.setSchemaSet(xpMessage.getSchemaSet());
        this._errorNotification.setSender(xpMessage.getSenderInternalId());
        this._errorNotification.setReceiver(xpMessage.getReceiverInternalId());
        this._errorNotification.setMessageTime(toString(xpMessage.getMessageTimestamp()));
    }

    /**
     * The marshaller is configured before the file is opened, so a JAXB setup failure creates only
     * the folder and no file. Closing the outer stream flushes and closes both buffer layers. An
     * IOException is rethrown as a JAXBException naming the file, and the close in finally ignores
     * anything it throws.
     */
    public File saveToDisk(final File destinationFolder, final String name) throws JAXBException {
        destinationFolder.mkdirs();
        File destination = new File(destinationFolder, name);
        Marshaller m = getMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(
                            new BufferedOutputStream(Files.newOutputStream(destination.toPath())));
            m.marshal(_errorNotification, bos);
            bos.close();
        } catch (IOException e) {
            throw new JAXBException("ErrorNotification file '" + destination
                            + "' could not be opened for writing: " + e.getMessage());
        } finally {
            try {
                bos.close();
            } catch (Exception e) {}
        }
        return destination;
    }

    private Marshaller getMarshaller() throws JAXBException {
        return _jaxbContext.createMarshaller();
    }


    private Unmarshaller getUnmarshaller() throws JAXBException {
        return _jaxbContext.createUnmarshaller();
    }

    /**
     * Writes to the fixed name xpErrorNotitication.xml, which any code looking for this file must
     * match exactly.
     */
    public File saveToDisk(final File destinationFolder) throws JAXBException {
        destinationFolder.mkdirs();
        return saveToDisk(destinationFolder, "xpErrorNotitication.xml");
    }

    /**
     * Maps each listener ErrorType to the CodeType of the same name. Any other type logs a warning
     * and falls back to OTHER_ERROR. The description is stored as given, without the
     * control-character replacement that the acknowledgment wrapper applies.
     */
    public void addError(final ErrorNotificationResult.ErrorType errorType, final String description) {
        List<de.seldadex.xmlpipe.message.errornotification.XpErrorNotification.Results> errorList = this._errorNotification.getResults();
        de.seldadex.xmlpipe.message.errornotification.XpErrorNotification.Results newResult = _factory.createXpErrorNotificationResults();
        switch (errorType) {
            case OTHER_ERROR:
                newResult.setCode(CodeType.OTHER_ERROR);
                break;
            case CONTENT_VALIDATION_ERROR:
                newResult.setCode(CodeType.CONTENT_VALIDATION_ERROR);
                break;
            case DECOMPRESSION_ERROR:
                newResult.setCode(CodeType.DECOMPRESSION_ERROR);
                break;
            case DECRYPTION_ERROR:
                newResult.setCode(CodeType.DECRYPTION_ERROR);
                break;
            case PACKAGING_ERROR:
                newResult.setCode(CodeType.PACKAGING_ERROR);
                break;
            case SIGNATURE_ERROR:
                newResult.setCode(CodeType.SIGNATURE_ERROR);
                break;
            default:
                LOG.warn("no error-mapping defined for {}. using OTHER_ERROR",errorType);
                newResult.setCode(CodeType.OTHER_ERROR);
        }
        newResult.setDescription(description);
        errorList.add(newResult);
    }

    public String getMessageId() {
        return _errorNotification.getMessageId();
    }

    public Date getMessageTime() {
        String time = this._errorNotification.getMessageTime();
        return toDate(time);
    }

    /**
     * A ParseException is swallowed, so an unparseable time yields null just like a missing one.
     */
    private Date toDate(final String time) {
        Date result = null;
        if (time != null) {
            try {
                result = DateTime.parseDate(time);
            } catch (ParseException e) {}
        }
        return result;
    }

    /**
     * Null-safe formatter shared by the message constructor and setMessageTime. A null date clears
     * the field.
     */
    private String toString(final Date date) {
        if (date != null) {
            return DateTime.formatDate(date);
        }
        return null;
    }

    /**
     * Returns the same list that addError appends to.
     */
    public List<de.seldadex.xmlpipe.message.errornotification.XpErrorNotification.Results> getResults() {
        return _errorNotification.getResults();
    }

    public void setMessageId(final String messageId) {
        this._errorNotification.setMessageId(messageId);
    }

    public void setMessageTime(final Date messageTime) {
        _errorNotification.setMessageTime(toString(messageTime));
    }

}
