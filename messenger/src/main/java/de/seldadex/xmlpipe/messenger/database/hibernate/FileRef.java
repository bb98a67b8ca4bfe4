/*
 * JPA entity for a FILE_REF row describing one file attached to a message: its message id, file
 * name, integer file type and the optional archive reference, MIME type, description, language and
 * role. The id comes from a native generator that uses ID_SEQUENCE_FILE_REF where the database has
 * sequences, and it reads as -1 until assigned. resolveAttachmentFile turns the stored name into a
 * file under an attachments folder and rejects names that resolve anywhere else. isPayLoad
 * classifies the entry through FileType.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import de.seldadex.xmlpipe.messenger.database.FileType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.Objects;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * File reference storing the file's name and type
 */
@Entity
@Table(name = "FILE_REF")
public class FileRef implements Serializable {

    private static final long serialVersionUID = 7307188059297936025L;

    /**
     * "native" lets Hibernate pick the generation strategy for the database dialect; the sequence
     * parameter applies only when that choice is a sequence.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "fileRefIdSeq")
    @GenericGenerator(
            name = "fileRefIdSeq",
            strategy = "native",
            parameters = {
                    @Parameter(name = "sequence",value = "ID_SEQUENCE_FILE_REF")
            }
    )
    @Column(name = "ID", nullable = false)
    private Long id;

    /**
     * Plain column rather than a JPA relation, so the owning message is not loaded with this
     * entry.
     */
    @Column(name = "MESSAGE_ID", nullable = false)
    private long messageId;

    @Column(name = "FILENAME", nullable = false)
    private String fileName;

    @Column(name = "FILE_TYPE", nullable = false)
    private Integer fileType;

    @Column(name = "ARCHIVE_REFERENCE")
    private String archiveReference;

    @Column(name = "MIME_TYPE", length = 30)
    private String mimeType;

    @Column(name = "DESCRIPTION")
    private String description;

    @Column(name = "LANGUAGE", length = 30)
    private String language;

    @Column(name = "ROLE", length = 30)
    private String role;


    public FileRef() {
        // no-arg constructor for persistence
    }

    /**
     * Unique identifier, -1 if not yet assigned
     */
    public long getId() {
        // The field is a boxed Long so an unsaved entity can have no id; the getter maps that null
        // to -1 instead of failing on unboxing.
        return Objects.isNull(this.id) ? -1L : this.id;
    }

    public FileRef setId(final long id) {
        this.id = id;
        return this;
    }

    /**
     * MessageRef-ID of file reference
     */
    public long getMessageId() {
        return this.messageId;
    }

    public FileRef setMessageId(final long messageId) {
        this.messageId = messageId;
        return this;
    }

    /**
     * Original file name of file reference
     */
    public String getFileName() {
        return this.fileName;
    }

    public FileRef setFileName(final String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * Type of file reference
     */
    public Integer getFileType() {
        return this.fileType;
    }

    public FileRef setFileType(final Integer fileType) {
        this.fileType = fileType;
        return this;
    }

    public String getArchiveReference() {
        return this.archiveReference;
    }

    public FileRef setArchiveReference(final String archiveReference) {
        this.archiveReference = archiveReference;
        return this;
    }

    /**
     * MIME type of file reference, null if unknown (optional value)
     */
    public String getMimeType() {
        return this.mimeType;
    }

    public FileRef setMimeType(final String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    /**
     * Description of file reference contents, null if not provided (optional value)
     */
    public String getDescription() {
        return this.description;
    }

    public FileRef setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Language of file reference contents, null if not provided (optional value)
     */
    public String getLanguage() {
        return this.language;
    }

    public FileRef setLanguage(String language) {
        this.language = language;
        return this;
    }

    /**
     * Role of file reference contents, optional value
     */
    public String getRole() {
        return this.role;
    }

    public FileRef setRole(String role) {
        this.role = role;
        return this;
    }

    /**
     * Compute path to attachment file below the given work directory.
     */
    public File resolveAttachmentFile(final File workDir) {
        // Builds workDir/attachments and resolves the stored name inside it.
        final Path attachmentDir = workDir.toPath()
                .resolve("attachments");
        final Path attachmentFile = attachmentDir.resolve(this.fileName);
        // Both paths are made absolute and normalized before the comparison, so ".." steps count.
        // With workDir /w and name ../x.xml, the file normalizes to /w/x.xml, which lies outside
        // /w/attachments and is rejected. An absolute name replaces the base path entirely and
        // passes only if it lies inside that folder.
        if (!attachmentFile.toAbsolutePath().normalize()
                .startsWith(attachmentDir.toAbsolutePath().normalize())) {
            throw new IllegalArgumentException("Attachment file name points outside of the attachment folder: " + this.fileName);
        }
        return attachmentFile.toFile();
    }

    /**
     * Passes the stored type, which is null until set, to FileType.isPayLoad.
     */
    public boolean isPayLoad() {
        return FileType.isPayLoad(fileType);
    }
}
