/*
 * Holds the metadata of one message attachment together with the SAAJ AttachmentPart that carries
 * its data. The role, schema locations and versions, descriptions, description languages, local
 * file and payload/signature flags are set by the caller and returned unchanged. Content type,
 * content ID, disposition and data are read from the attachment part, so setAttachmentPart must be
 * called before any of those accessors.
 */
package de.seldadex.xmlpipe.soap.ebxml;

import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.ParseException;
import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.SOAPException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AttachmentInfo {

    /**
     * Header name looked up on the attachment part to build getContentDisposition.
     */
    private static final String CONTENT_DISPOSITION = "Content-Disposition";

    /**
     * The role value given by the message
     */
    private String _role;
    /**
     * This array and the other three below are stored and returned as given, without copying.
     */
    private String[] _schemaLocations;
    private String[] _schemaVersions;
    private String[] _descriptions;
    private String[] _descriptionLanguages;

    /**
     * Backing part for every content accessor; it stays null until setAttachmentPart is called.
     */
    private AttachmentPart _attachmentPart;

    /**
     * The local file represented by this attachment
     */
    private File _localFile;

    /**
     * Both flags default to false until the caller sets them.
     */
    private boolean _payload;
    private boolean _signature;

    public String getContentType() {
        return _attachmentPart.getContentType();
    }

    public String getContentId() {
        return _attachmentPart.getContentId();
    }

    /**
     * Returns null when the header is absent, empty or unparseable; for example, "attachment;
     * filename=a.xml" parses to a disposition of type attachment.
     */
    public ContentDisposition getContentDisposition() {
        try {
            // Only the first header value is used, and the header is looked up again on each
            // access.
            if (_attachmentPart.getMimeHeader(CONTENT_DISPOSITION) == null || _attachmentPart.getMimeHeader(CONTENT_DISPOSITION).length <= 0) {
                return null;
            } else {
                return new ContentDisposition(_attachmentPart.getMimeHeader(CONTENT_DISPOSITION)[0]);
            }
        } catch (ParseException pe) {
            return null;
        }
    }

    public InputStream getInputStream() throws IOException, SOAPException {
        // Reads the content through the part's DataHandler; for attachments built by
        // InboundSoapAssembler this is the underlying MIME part's content.
        return _attachmentPart.getDataHandler().getInputStream();
    }

    /**
     * Streams the attachment directly into the target stream.
     */
    public void writeTo(final OutputStream os) throws IOException, SOAPException {
        // Copies the content from the DataHandler into os rather than first loading it all into
        // memory.
        _attachmentPart.getDataHandler().writeTo(os);
    }

    public boolean isPayload() {
        return _payload;
    }

    public boolean isSignature() {
        return _signature;
    }

    public void setPayload(final boolean payload) {
        this._payload = payload;
    }

    public void setSignature(final boolean signature) {
        this._signature = signature;
    }

    public AttachmentPart getAttachmentPart() {
        return _attachmentPart;
    }

    public void setAttachmentPart(final AttachmentPart attachmentPart) {
        this._attachmentPart = attachmentPart;
    }

    public String[] getDescriptionLanguages() {
        return _descriptionLanguages;
    }

    public void setDescriptionLanguages(final String[] descriptionLanguages) {
        this._descriptionLanguages = descriptionLanguages;
    }

    public String[] getDescriptions() {
        return _descriptions;
    }

    public void setDescriptions(final String[] descriptions) {
        this._descriptions = descriptions;
    }

    public File getLocalFile() {
        return _localFile;
    }

    /**
     * The local file is kept only as a reference here; nothing in this class reads from or writes
     * to it.
     */
    public void setLocalFile(final File localFile) {
        this._localFile = localFile;
    }

    public String getRole() {
        return _role;
    }

    public void setRole(final String role) {
        this._role = role;
    }

    public String[] getSchemaLocations() {
        return _schemaLocations;
    }

    public void setSchemaLocations(final String[] schemaLocations) {
        this._schemaLocations = schemaLocations;
    }

    public String[] getSchemaVersions() {
        return _schemaVersions;
    }

    public void setSchemaVersions(final String[] schemaVersions) {
        this._schemaVersions = schemaVersions;
    }
}
