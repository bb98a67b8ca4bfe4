/*
 * A message that carries only the archive reference of an entry to delete. The builder keeps the
 * raw reference string and converts it to an ArchiveReferenceId once, when build is called.
 */
package de.callalor.xp.adapter.api.messages.internal;

import de.callalor.xp.adapter.api.domainvalues.ArchiveReferenceId;
import de.callalor.xp.adapter.api.messages.ArchiveDeleteMessage;

import java.util.Objects;

public class ArchiveDeleteMessageImpl implements ArchiveDeleteMessage {

    private final ArchiveReferenceId archiveReferenceId;

    public static class ArchiveDeleteMessageBuilder {
        private String archiveReference;

        public ArchiveDeleteMessageBuilder setArchiveReference(String archiveReference) {
            this.archiveReference = archiveReference;
            return this;
        }

        /**
         * Each call converts the currently held string anew, so one builder can produce several
         * messages. If ArchiveReferenceId.of returns null, the constructor throws
         * NullPointerException.
         */
        public ArchiveDeleteMessageImpl build() {
            return new ArchiveDeleteMessageImpl(ArchiveReferenceId.of(this.archiveReference));
        }
    }

    public static ArchiveDeleteMessageBuilder newBuilder() {
        return new ArchiveDeleteMessageBuilder();
    }

    private ArchiveDeleteMessageImpl(ArchiveReferenceId archiveReferenceId) {
        Objects.requireNonNull(archiveReferenceId, "archiveReferenceId must not be NULL");
        this.archiveReferenceId = archiveReferenceId;
    }

    @Override
    public ArchiveReferenceId getArchiveReferenceId() {
        return archiveReferenceId;
    }

}
