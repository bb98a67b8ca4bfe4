/*
 * Wraps a JAXB-generated status response. It is read from bytes or a file, or built from ids and a
 * timestamp, then filled with one StatusResponse entry and written as indented UTF-8 XML. Each
 * instance creates its own JAXBContext in its constructor, so a context failure surfaces as a
 * JAXBException from that constructor. The response's own id goes to messageId, the request id
 * goes to referenceId, and the timestamp goes to messageTime.
 */
package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.message.status.ObjectFactory;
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
import java.util.Date;

public class XpStatusResponse {
    private static final String XP_STATUS_CLASSES = "de.seldadex.xmlpipe.message.status";
    private static final String ENCODING = "UTF-8";
    private static final String STATUS_RESPONSE_FILE = "xpStatusResponse.xml";
    public static final String STATUS_RESPONSE = "StatusResponse";
    private static ObjectFactory _factory = new ObjectFactory();
    private final de.seldadex.xmlpipe.message.status.XpStatusResponse _statusResponse;

    /**
     * Set on every constructor path, including the delegating one, and used by saveToDisk to
     * create its marshaller.
     */
    private final JAXBContext _jc;

    public XpStatusResponse(final byte[] statusResponseBytes) throws JAXBException {
        _jc = JAXBContext.newInstance(XP_STATUS_CLASSES);
        Unmarshaller u = _jc.createUnmarshaller();
        ByteArrayInputStream statusResponseStream = new ByteArrayInputStream(statusResponseBytes);
        this._statusResponse =
                        (de.seldadex.xmlpipe.message.status.XpStatusResponse) u.unmarshal(statusResponseStream);
    }

    public XpStatusResponse(final File ackFile) throws JAXBException {
        _jc = JAXBContext.newInstance(XP_STATUS_CLASSES);
        Unmarshaller u = _jc.createUnmarshaller();
        this._statusResponse = (de.seldadex.xmlpipe.message.status.XpStatusResponse) u.unmarshal(ackFile);
    }

    /**
     * The delegated constructor first stores requestReceptionTimestamp as the message time.
     * setResponseReceptionTimestamp then overwrites that same field with the message's timestamp,
     * so the message's timestamp is the value that gets saved.
     */
    public XpStatusResponse(final XpMessage message, final String statusRequestId,
                            final Date requestReceptionTimestamp) throws JAXBException {
        this(message.getMessageId(), statusRequestId, requestReceptionTimestamp);
        setResponseReceptionTimestamp(message.getMessageTimestamp());
    }

    /**
     * Writes the same messageTime field as setResponseReceptionTimestamp, so whichever of the two
     * runs last decides the saved value. A null date clears it.
     */
    public void setRequestReceptionTimestamp(final Date requestReceptionTimestamp) {
        String time = null;
        if (requestReceptionTimestamp != null) {
            time = DateTime.formatDate(requestReceptionTimestamp);
        }
        _statusResponse.setMessageTime(time);

    }

    public XpStatusResponse(final String statusResponseId, final String statusRequestId,
                            final Date responseReceptionTimestamp) throws JAXBException {
        _jc = JAXBContext.newInstance(XP_STATUS_CLASSES);
        _statusResponse = _factory.createXpStatusResponse();
        setStatusResponseId(statusResponseId);
        setStatusRequestId(statusRequestId);
        setResponseReceptionTimestamp(responseReceptionTimestamp);
    }


    public void setResponseReceptionTimestamp(final Date responseReceptionTimestamp) {
        String time = null;
        if (responseReceptionTimestamp != null) {
            time = DateTime.formatDate(responseReceptionTimestamp);
        }
        _statusResponse.setMessageTime(time);
    }


    /**
     * The parameter is stored as the reference id, which getters in the generated class expose as
     * the referenced request.
     */
    public void setStatusRequestId(final String statusResponseId) {
        _statusResponse.setReferenceId(statusResponseId);
    }

    public void setStatusResponseId(final String statusResponseId) {
        _statusResponse.setMessageId(statusResponseId);
    }

    /**
     * The marshaller is configured before the file is opened, so a JAXB setup failure creates only
     * the folder and no file. An IOException is rethrown as a JAXBException naming the file, and
     * the close in finally ignores anything it throws.
     */
    public File saveToDisk(final File destinationFolder, final String name) throws JAXBException {
        destinationFolder.mkdirs();
        File destination = new File(destinationFolder, name);
        Marshaller m = _jc.createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(
                            new BufferedOutputStream(Files.newOutputStream(destination.toPath())));
            m.marshal(_statusResponse, bos);
            bos.close();
        } catch (IOException e) {
            throw new JAXBException("Status Response file '" + destination
                            + "' could not be opened for writing: " + e.getMessage());
        } finally {
            try {
                bos.close();
            } catch (Exception e) {}
        }
        return destination;
    }

    public File saveToDisk(final File destinationFolder) throws JAXBException {
        destinationFolder.mkdirs();
        return saveToDisk(destinationFolder, "xpStatusResponse.xml");
    }


    /**
     * Builds a fresh StatusResponse entry and replaces any earlier one, so only the last call's
     * values are saved. A null timestamp leaves the entry's reception time unset.
     */
    public void setStatusResponse(final String refMessageId, final String status,
                                  final Date statusResponseMSGTimestamp) {
        de.seldadex.xmlpipe.message.status.XpStatusResponse.StatusResponse statusResponse = _factory.createXpStatusResponseStatusResponse();
        statusResponse.setStatus(status);
        statusResponse.setMessageReferenceId(refMessageId);
        String time = null;
        if (statusResponseMSGTimestamp != null) {
            time = DateTime.formatDate(statusResponseMSGTimestamp);
        }
        statusResponse.setMessageReceptionTime(time);

        _statusResponse.setStatusResponse(statusResponse );
    }

}
