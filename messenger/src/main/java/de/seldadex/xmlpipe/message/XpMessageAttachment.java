/*
 * Describes one file attached to a message: its path, a MIME type, an optional description with
 * its language, and an optional role such as ROLE_PAYLOAD_SIGNATURE. The shorter constructors
 * chain to the four-argument one and fill in the language "en". The one-argument form also fills
 * in the type that MimeTypeMapper derives from the file name. Type, description and language are
 * fixed after construction, while the file and the role can still be changed.
 */
package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;

import java.io.File;
import java.io.Serializable;

public class XpMessageAttachment implements IAttachment, Serializable {
    public static final long serialVersionUID = 2582532871147978906L;
    private static final String DEFAULT_DESCRIPTION_LANGUAGE = "en";
    public static final String ROLE_PAYLOAD_SIGNATURE = "xp-signature";
    public static final String ATTACHMENT_FOLDER_NAME = "attachments";

    private File _attachment;
    private final String _type;
    private final String _description;
    private final String _language;
    private String _role;

    /**
     * Only the file name is passed to the mapper, so the derived type depends on the name alone
     * and not on the file's content.
     */
    public XpMessageAttachment(final File filename) {
        this(filename, MimeTypeMapper.getMimeType(filename.getName()), null,
                        DEFAULT_DESCRIPTION_LANGUAGE);
    }

    public XpMessageAttachment(final File filename, final String type) {
        this(filename, type, null, DEFAULT_DESCRIPTION_LANGUAGE);
    }

    public XpMessageAttachment(final File filename, final String type, final String description) {
        this(filename, type, description, DEFAULT_DESCRIPTION_LANGUAGE);
    }

    /**
     * No argument is checked, so a null type, description or language is stored as null.
     */
    public XpMessageAttachment(final File filename, final String type, final String description,
                               final String language) {
        this._attachment = filename;
        this._type = type;
        this._description = description;
        this._language = language;
    }

    public File getAttachment() {
        return _attachment;
    }

    public String getType() {
        return _type;
    }

    public String getDescription() {
        return _description;
    }

    public String getLanguage() {
        return _language;
    }

    public String getRole() {
        return _role;
    }

    public void setRole(final String string) {
        this._role = string;
    }

    public void setAttachment(final File attachment) {
        this._attachment = attachment;
    }


}
