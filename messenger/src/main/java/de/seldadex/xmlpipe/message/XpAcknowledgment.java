/*
 * Wraps a JAXB-generated acknowledgment object and converts it between XML and Java. Two
 * constructors unmarshal it from bytes or a file, and two build a new one from a message id, a
 * reference and times. One JAXBContext for the ack package is built once at class load and shared
 * by every instance, and each read or write asks it for a fresh Marshaller or Unmarshaller. Dates
 * are kept in the XML as strings written by DateTime.formatDate and read back by
 * DateTime.parseDate. Null stands for an absent or unparseable time. Results go into the wrapped
 * object's own list, so they must be added before saving to appear in the output.
 */
package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.message.ack.ObjectFactory;
import de.seldadex.xmlpipe.soap.ebxml.DateTime;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class XpAcknowledgment {
    private static final String XP_ACK_CLASSES = "de.seldadex.xmlpipe.message.ack";
    public static final String SUCCESS = "Success";
    public static final String WARNING = "Warning";
    public static final String ERROR = "Error";

    public static final String PONG = "Pong";
    public static final String STATUS_RESPONSE = "StatusResponse";
    public static final String CERT_UPDATE_RESPONSE = "CertUpdateResponse";
    private static ObjectFactory _factory = new ObjectFactory();
    /**
     * The wrapped generated object. Every getter and setter here reads or writes it directly, and
     * it is what saveToStream marshals.
     */
    private final de.seldadex.xmlpipe.message.ack.XpAcknowledgment _ack;

    private static final JAXBContext _jc;
    static {
        // A failed context creation is only printed and leaves _jc null, so class loading still
        // succeeds. getMarshaller and getUnmarshaller then turn that null into a JAXBException on
        // each use.
        JAXBContext context = null;
        try {
            context = JAXBContext.newInstance(XP_ACK_CLASSES);
        } catch (JAXBException e) {
            e.printStackTrace();
        }
        _jc = context;
    }

    /**
     * The root element of the bytes must map to the generated acknowledgment class, or the cast
     * throws ClassCastException.
     */
    public XpAcknowledgment(final byte[] ackBytes) throws JAXBException {
        Unmarshaller u = getUnmarshaller();
        ByteArrayInputStream ackStream = new ByteArrayInputStream(ackBytes);
        this._ack =
                        (de.seldadex.xmlpipe.message.ack.XpAcknowledgment) u.unmarshal(ackStream);
    }

    public XpAcknowledgment(final File ackFile) throws JAXBException {
        Unmarshaller u = getUnmarshaller();
        this._ack =
                        (de.seldadex.xmlpipe.message.ack.XpAcknowledgment) u.unmarshal(ackFile);
    }

    /**
     * The delegated constructor sets the ack time from the message timestamp, and setAckTime below
     * overwrites that field with ackTime. The remote reception time therefore ends as ackTime, or
     * null if ackTime is null, and the message time ends as ackRegistrationTime.
     */
    public XpAcknowledgment(final XpMessage message, final String ackReference,
                            final Date ackRegistrationTime, final Date ackTime)
                                            throws JAXBException {
        this(message.getMessageId(), message.getMessageTimestamp(), ackReference);
        setMessageTime(ackRegistrationTime);
        setAckTime(ackTime);
    }

    /**
     * ackTimestamp is stored as the remote reception time through setAckTime, and the message time
     * stays unset here.
     */
    public XpAcknowledgment(final String messageId, final Date ackTimestamp,
                            final String messageReference) throws JAXBException {
        this._ack = _factory.createXpAcknowledgment();
        setMessageReferenceId(messageReference);
        setMessageId(messageId);
        setAckTime(ackTimestamp);
    }

    /**
     * Creates the folder if needed, then creates or overwrites the named file and returns it. An
     * IOException while opening or writing is rethrown as a JAXBException whose message names the
     * path. Closing again in finally ignores any exception, so that first failure is the one
     * reported.
     */
    public File saveToDisk(final File destinationFolder, final String name) throws JAXBException {
        destinationFolder.mkdirs();
        File destination = new File(destinationFolder, name);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(Files.newOutputStream(destination.toPath()));
            saveToStream(bos);
            bos.close();
        } catch (IOException e) {
            throw new JAXBException("Acknowledgment file '" + destination
                            + "' could not be opened for writing: " + e.getMessage());
        } finally {
            try {
                bos.close();
            } catch (Exception e) {}
        }
        return destination;
    }

    /**
     * Writes the acknowledgment as indented UTF-8 to the stream, which stays open.
     */
    public void saveToStream(final OutputStream out) throws JAXBException {
        Marshaller m = getMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        m.marshal(_ack, out);
    }

    /**
     * Each call builds a new Marshaller from the shared context, so property settings made in
     * saveToStream never carry over between calls.
     */
    private Marshaller getMarshaller() throws JAXBException {
        if (_jc == null)
            throw new JAXBException("JAXB context for '" + XP_ACK_CLASSES + "' could not be created");
        return _jc.createMarshaller();
    }

    private Unmarshaller getUnmarshaller() throws JAXBException {
        if (_jc == null)
            throw new JAXBException("JAXB context for '" + XP_ACK_CLASSES + "' could not be created");
        return _jc.createUnmarshaller();
    }

    /**
     * Writes to the fixed name xpAck.xml inside the folder. The two-argument overload creates the
     * folder as well.
     */
    public File saveToDisk(final File destinationFolder) throws JAXBException {
        destinationFolder.mkdirs();
        return saveToDisk(destinationFolder, "xpAck.xml");
    }

    /**
     * Appends a Results entry with the code as given and the description passed through
     * removeNonPrintableCharacters. Duplicate codes are simply added again. The description must
     * not be null, because that method calls toCharArray on it.
     */
    public void addError(final String code, final String description) {
        List<de.seldadex.xmlpipe.message.ack.XpAcknowledgment.Results> errorList = this._ack.getResults();
        de.seldadex.xmlpipe.message.ack.XpAcknowledgment.Results newResult = _factory.createXpAcknowledgmentResults();
        newResult.setCode(code);
        newResult.setDescription(removeNonPrintableCharacters(description));
        errorList.add(newResult);
    }

    /**
     * Works on a char copy and replaces every char below space except CR, LF and TAB with '.'.
     * Chars from space upward are left alone. For example, "a", a bell character (0x07), "b", TAB,
     * "c" becomes "a.b", TAB, "c".
     */
    private String removeNonPrintableCharacters(final String string) {
        final char[] chars = string.toCharArray();
        for (int i = 0; i < string.length(); i++) {
            final char ch = chars[i];
            if (ch != '\r' && ch != '\n' && ch != '\t' && ch < ' ')
                chars[i] = '.';
        }
        return new String(chars);
    }

    public String getMessageId() {
        return _ack.getMessageId();
    }

    public String getMessageReferenceId() {
        return _ack.getReferenceId();
    }

    /**
     * Returns null when the stored string is missing or DateTime.parseDate rejects it.
     */
    public Date getMessageTime() {
        String time = _ack.getMessageTime();
        return toDate(time);
    }

    /**
     * A ParseException is swallowed, so callers cannot tell an unparseable time from an absent
     * one.
     */
    private Date toDate(final String time) {
        Date result = null;
        if (time != null) {
            try {
                result = DateTime.parseDate(time);
            } catch (ParseException e) {
                // null if cannot parse
            }
        }
        return result;
    }

    /**
     * Reads the field that setAckTime writes.
     */
    public Date getRemoteReceptionTime() {
        String remote = _ack.getRemoteReceptionTime();
        return toDate(remote);
    }

    /**
     * Returns the same list that addError appends to.
     */
    public List<de.seldadex.xmlpipe.message.ack.XpAcknowledgment.Results> getResults() {
        return _ack.getResults();
    }

    public String getOverallResult() {
        return this._ack.getOverallResultCode();
    }

    public void setMessageId(final String messageId) {
        this._ack.setMessageId(messageId);
    }

    public void setMessageReferenceId(final String messageReferenceId) {
        this._ack.setReferenceId(messageReferenceId);
    }

    /**
     * A null date clears the field; otherwise DateTime.formatDate produces the stored string.
     */
    public void setMessageTime(final Date messageTime) {
        String time = null;
        if (messageTime != null) {
            time = DateTime.formatDate(messageTime);
        }
        _ack.setMessageTime(time);
    }

    /**
     * Writes the remote reception time, which getRemoteReceptionTime reads back. A null date
     * clears it.
     */
    public void setAckTime(final Date ackTime) {
        String time = null;
        if (ackTime != null) {
            time = DateTime.formatDate(ackTime);
        }
        _ack.setRemoteReceptionTime(time);
    }

    public void setOverallResult(final String overallResult) {
        this._ack.setOverallResultCode(overallResult);
    }
}
