/*
 * Maps one FILE_REF row that belongs to an XpBaseMessage through MESSAGE_ID. Setters return this,
 * so XpBaseMessage can build each attachment in a single chain. The file itself is found on disk
 * by joining a work directory, an attachments subfolder and the stored file name.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.io.File;
import java.io.Serializable;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Maps the FILE_REF table, as FileRef does, as the attachment side of XpBaseMessage.
 */
@Entity
@Table(name = "FILE_REF")
public class XpMessageAttachment implements Serializable {
    private static final long serialVersionUID = 7307188059297936025L;

    /**
     * Null until persisted, then drawn from ID_SEQUENCE_FILE_REF.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "fileRefIdSeq")
    @GenericGenerator(
            name = "fileRefIdSeq",
            strategy = "native",
            parameters = {
                @Parameter(name = "sequence", value = "ID_SEQUENCE_FILE_REF"),
            }
    )
    @Column(name = "ID", nullable = false)
    private Long id;

    @Column(name = "FILENAME", nullable = false)
    private String fileName;

    /**
     * XpBaseMessage fills this from FileType database values, and its mapping loads only rows
     * whose type is 5 or 6.
     */
    @Column(name = "FILE_TYPE", nullable = false)
    private Integer fileType;

    /**
     * The column holds at most 30 characters, as do LANGUAGE and ROLE.
     */
    @Column(name = "MIME_TYPE", length = 30)
    private String mimeType;

    @Column(name = "DESCRIPTION")
    private String description;

    @Column(name = "LANGUAGE", length = 30)
    private String language;

    @Column(name = "ROLE", length = 30)
    private String role;

    /**
     * The owning side of the relation, since XpBaseMessage maps it with mappedBy, so MESSAGE_ID is
     * written from this field. Because the column is not nullable, it must be set before
     * persisting.
     */
    @ManyToOne
    @JoinColumn(name = "MESSAGE_ID", nullable = false)
    private XpBaseMessage message;

    public Long getId() {
        return id;
    }

    public XpMessageAttachment setId(Long id) {
        this.id = id;
        return this;
    }

    /**
     * Requires a linked message whose database id is already set, since it unboxes that id.
     */
    public long getMessageId() {
        return message.getDatabaseId();
    }

    public String getFileName() {
        return fileName;
    }

    public XpMessageAttachment setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public Integer getFileType() {
        return fileType;
    }

    public XpMessageAttachment setFileType(Integer fileType) {
        this.fileType = fileType;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }

    public XpMessageAttachment setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public XpMessageAttachment setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public XpMessageAttachment setLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getRole() {
        return role;
    }

    public XpMessageAttachment setRole(String role) {
        this.role = role;
        return this;
    }

    /**
     * Resolves workDir/attachments/fileName; for example, a workDir of /data and a file name of
     * x.pdf give /data/attachments/x.pdf.
     */
    public File resolveAttachmentFile(final File workDir) {
        return workDir.toPath().resolve("attachments").resolve(fileName).toFile();
    }

    public XpMessageAttachment setMessage(XpBaseMessage message) {
        this.message = message;
        return this;
    }
}
