/*
 * Describes one artifact to store in the archive, whose content lives in a file at the given path.
 * The builder gathers identity, direction, artifact type, failure flag, optional filename,
 * timestamp and path. The constructor rejects null for all of these except the filename. Callers
 * read the content through createInputStream, which may be called several times, and every stream
 * opened that way is remembered so that purge can later close them all.
 */
package de.callalor.xp.adapter.api.messages.internal;

import de.callalor.xp.adapter.api.ArtifactTypeEnum;
import de.callalor.xp.adapter.api.domainvalues.Filename;
import de.callalor.xp.adapter.api.domainvalues.MessageId;
import de.callalor.xp.adapter.api.domainvalues.MessageUniqueId;
import de.callalor.xp.adapter.api.messages.ArchiveStoreMessage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ArchiveStoreMessageImpl implements ArchiveStoreMessage {

    private static final Logger LOG = Logger.getLogger(ArchiveStoreMessageImpl.class.getName());

    private final MessageId messageId;
    private final MessageUniqueId messageUniqueId;
    private final boolean isInbound;
    private final ArtifactTypeEnum artifactType;
    private final boolean isFailed;
    private final Filename filename;
    private final Instant timestamp;
    private final Path path;
    /**
     * Holds each stream returned by createInputStream, in opening order, until purge closes them.
     */
    private final List<InputStream> createdInputStreams;

    public static class ArchiveStoreMessageBuilder {
        private MessageId messageId;
        private MessageUniqueId messageUniqueId;
        /**
         * Boxed Boolean so that an unset flag stays null and is caught by the constructor's check,
         * instead of silently defaulting to false.
         */
        private Boolean isInbound;
        private ArtifactTypeEnum artifactType;
        private Boolean isFailed;
        private Filename filename;
        private Instant timestamp;
        private Path path;

        public ArchiveStoreMessageBuilder setArtifactType(final ArtifactTypeEnum artifactType) {
            this.artifactType = artifactType;
            return this;
        }

        public ArchiveStoreMessageBuilder setFilename(final Filename filename) {
            this.filename = filename;
            return this;
        }

        public ArchiveStoreMessageBuilder setFailed(final Boolean failed) {
            isFailed = failed;
            return this;
        }

        public ArchiveStoreMessageBuilder setInbound(final Boolean inbound) {
            isInbound = inbound;
            return this;
        }

        public ArchiveStoreMessageBuilder setMessageId(final MessageId messageId) {
            this.messageId = messageId;
            return this;
        }

        public ArchiveStoreMessageBuilder setMessageUniqueId(final MessageUniqueId messageUniqueId) {
            this.messageUniqueId = messageUniqueId;
            return this;
        }

        public ArchiveStoreMessageBuilder setTimestamp(final Instant timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public ArchiveStoreMessageBuilder setPath(final Path path) {
            this.path = path;
            return this;
        }

        /**
         * Passes the builder's current values unchanged; all validation happens in the
         * constructor, so build throws NullPointerException naming the first missing required
         * value.
         */
        public ArchiveStoreMessageImpl build() {
            return new ArchiveStoreMessageImpl(messageId, messageUniqueId, isInbound, artifactType, isFailed, filename, timestamp, path);
        }

    }

    public static ArchiveStoreMessageBuilder newBuilder() {
        return new ArchiveStoreMessageBuilder();
    }

    /**
     * After the checks pass, the Boolean values are unboxed into primitive fields, which is why
     * they must be non-null. The filename alone may be null.
     */
    private ArchiveStoreMessageImpl(final MessageId messageId, final MessageUniqueId messageUniqueId, final Boolean isInbound, final ArtifactTypeEnum artifactType,
                                    final Boolean isFailed, final Filename filename, final Instant timestamp, final Path path) {
        Objects.requireNonNull(messageId, "messageId must not be NULL");
        Objects.requireNonNull(messageUniqueId, "messageUniqueId must not be NULL");
        Objects.requireNonNull(isInbound, "isInbound must not be NULL");
        Objects.requireNonNull(artifactType, "artifactType must not be NULL");
        Objects.requireNonNull(isFailed, "isFailed must not be NULL");
        Objects.requireNonNull(timestamp, "timestamp must not be NULL");
        Objects.requireNonNull(path, "path must not be NULL");

        this.messageId = messageId;
        this.messageUniqueId = messageUniqueId;
        this.isInbound = isInbound;
        this.artifactType = artifactType;
        this.isFailed = isFailed;
        this.filename = filename;
        this.timestamp = timestamp;
        this.path = path;
        this.createdInputStreams = new ArrayList<>();
    }


    @Override
    public InputStream createInputStream() throws IOException {
        // Opens a fresh stream on every call, so two calls read the file independently from its
        // start. If the file cannot be opened, Files.newInputStream throws IOException before
        // anything is recorded.
        final InputStream inputStream = new BufferedInputStream(Files.newInputStream(path));
        createdInputStreams.add(inputStream);
        return inputStream;
    }

    @Override
    public MessageId getMessageId() {
        return messageId;
    }

    @Override
    public MessageUniqueId getMessageUniqueId() {
        return messageUniqueId;
    }

    @Override
    public boolean isInbound() {
        return isInbound;
    }

    @Override
    public ArtifactTypeEnum getArtifactType() {
        return artifactType;
    }

    @Override
    public boolean isFailed() {
        return isFailed;
    }

    @Override
    public Optional<Filename> getFilename() {
        // Empty when no filename was set on the builder.
        return Optional.ofNullable(filename);
    }

    @Override
    public Instant getTimestamp() {
        return timestamp;
    }

    /**
     * Closes every stream created so far, one by one. A failure on one stream is logged at SEVERE
     * level and the loop goes on, so the remaining streams still get closed and no exception
     * reaches the caller.
     */
    public void purge() {
        for (final InputStream inputStream : createdInputStreams) {
            try {
                inputStream.close();
            } catch (final Exception e) {
                LOG.log(Level.SEVERE, "Could not close input stream.", e);
            }
        }
    }
}
