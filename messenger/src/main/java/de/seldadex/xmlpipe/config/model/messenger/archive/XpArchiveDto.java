/*
 * Mutable holder for archive settings: the target and failed folders, compression, whether
 * ping-pong and acknowledgement messages are archived, which message parts to keep, cleanup
 * settings, the archiver type and an adapter id. Every setter returns the same instance so calls
 * can be chained. equals and hashCode compare every field except adapterId, so two instances that
 * differ only in adapter id count as equal.
 */
package de.seldadex.xmlpipe.config.model.messenger.archive;

import java.util.Objects;
import java.util.Set;

public class XpArchiveDto
{
    private String archiveFolder;
    private String archiveFailedFolder;
    private boolean useZipCompression;
    /**
     * Ping-pong and acknowledgement archiving start enabled, while compression starts disabled and
     * every reference field starts null until it is set.
     */
    private boolean archivePingPong = true;
    private boolean archiveAcknowledgements = true;
    /**
     * Stored by reference: the setter keeps the caller's set and the getter hands out that same
     * set.
     */
    private Set<XpMessagePart> messageParts;
    private XpCleanupDto archiveCleanup;
    private XpArchiverType xpArchiverType;
    /**
     * Not part of equals, hashCode or toString.
     */
    private String adapterId;


    public String getArchiveFolder()
    {
        return archiveFolder;
    }

    /**
     * For example, new XpArchiveDto().setArchiveFolder(a).setUseZipCompression(true) configures
     * one instance in a single expression.
     */
    public XpArchiveDto setArchiveFolder(String archiveFolder)
    {
        this.archiveFolder = archiveFolder;
        return this;
    }

    public String getArchiveFailedFolder()
    {
        return archiveFailedFolder;
    }

    public XpArchiveDto setArchiveFailedFolder(String archiveFailedFolder)
    {
        this.archiveFailedFolder = archiveFailedFolder;
        return this;
    }

    public boolean isUseZipCompression()
    {
        return useZipCompression;
    }

    public XpArchiveDto setUseZipCompression(boolean useZipCompression)
    {
        this.useZipCompression = useZipCompression;
        return this;
    }

    public boolean isArchivePingPong()
    {
        return archivePingPong;
    }

    public XpArchiveDto setArchivePingPong(boolean archivePingPong)
    {
        this.archivePingPong = archivePingPong;
        return this;
    }

    public boolean isArchiveAcknowledgements()
    {
        return archiveAcknowledgements;
    }

    public XpArchiveDto setArchiveAcknowledgements(boolean archiveAcknowledgements)
    {
        this.archiveAcknowledgements = archiveAcknowledgements;
        return this;
    }

    public Set<XpMessagePart> getMessageParts()
    {
        return messageParts;
    }

    /**
     * Later changes to the passed set also change this instance's equality and hash.
     */
    public XpArchiveDto setMessageParts(Set<XpMessagePart> messageParts)
    {
        this.messageParts = messageParts;
        return this;
    }

    public XpCleanupDto getArchiveCleanup()
    {
        return archiveCleanup;
    }

    public XpArchiveDto setArchiveCleanup(XpCleanupDto cleanup)
    {
        this.archiveCleanup = cleanup;
        return this;
    }

    public XpArchiverType getArchiverType()
    {
        return xpArchiverType;
    }

    public XpArchiveDto setArchiverType(XpArchiverType xpArchiverType)
    {
        this.xpArchiverType = xpArchiverType;
        return this;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // The pattern match also accepts subclasses, and a null argument returns false here.
        if (!(o instanceof XpArchiveDto that))
        {
            return false;
        }
        // The three booleans are compared first, then the reference fields through Objects.equals,
        // which treats two nulls as equal.
        return useZipCompression == that.useZipCompression && archivePingPong == that.archivePingPong
                && archiveAcknowledgements == that.archiveAcknowledgements
                && Objects.equals(archiveFolder, that.archiveFolder) && Objects.equals(archiveFailedFolder,
                that.archiveFailedFolder)
                && Objects.equals(messageParts, that.messageParts) && Objects.equals(archiveCleanup, that.archiveCleanup)
                && Objects.equals(xpArchiverType, that.xpArchiverType);
    }

    @Override
    public int hashCode()
    {
        // Covers the same eight fields as equals, so equal instances produce equal hashes.
        return Objects.hash(archiveFolder, archiveFailedFolder, useZipCompression, archivePingPong,
                archiveAcknowledgements, messageParts, archiveCleanup, xpArchiverType);
    }

    @Override
    public String toString()
    {
        // The cleanup field is printed under the label filesystemCleanup, and adapterId is left
        // out.
        return "XpArchiveDto{" +
                "archiveFolder='" + archiveFolder + '\'' +
                ", archiveFailedFolder='" + archiveFailedFolder + '\'' +
                ", useZipCompression=" + useZipCompression +
                ", archivePingPong=" + archivePingPong +
                ", archiveAcknowledgements=" + archiveAcknowledgements +
                ", messageParts=" + messageParts +
                ", filesystemCleanup=" + archiveCleanup +
                ", archiverType=" + xpArchiverType +
                '}';
    }

    public String getAdapterId()
    {
        return adapterId;
    }

    /**
     * Because adapterId is outside equals, changing it does not move an instance within a hash
     * set.
     */
    public XpArchiveDto setAdapterId(String adapterId)
    {
        this.adapterId = adapterId;
        return this;
    }
}
