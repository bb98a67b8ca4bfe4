/*
 * A message that carries the archive reference of an entry to fetch. It is built from a raw
 * reference string that the builder converts to an ArchiveReferenceId only in build.
 */
package de.callalor.xp.adapter.api.messages.internal;

import de.callalor.xp.adapter.api.domainvalues.ArchiveReferenceId;
import de.callalor.xp.adapter.api.messages.ArchiveGetMessage;

import java.util.Objects;

public class ArchiveGetMessageImpl implements ArchiveGetMessage {

    private final ArchiveReferenceId archiveReferenceId;

    public static class ArchiveGetMessageBuilder {
        private String archiveReference;

        public ArchiveGetMessageBuilder setArchiveReference(String archiveReference) {
            this.archiveReference = archiveReference;
            return this;
        }

        /**
         * Each call creates a new message from the string held at that moment, so one builder can
         * be reused.
         */
        public ArchiveGetMessageImpl build() {
            return new ArchiveGetMessageImpl(ArchiveReferenceId.of(this.archiveReference));
        }
    }

    public static ArchiveGetMessageBuilder newBuilder() {
        return new ArchiveGetMessageBuilder();
    }

    /**
     * Rejects a null reference with NullPointerException, so getArchiveReferenceId never returns
     * null on a built message.
     */
    private ArchiveGetMessageImpl(ArchiveReferenceId archiveReferenceId) {
        Objects.requireNonNull(archiveReferenceId, "archiveReferenceId must not be NULL");
        this.archiveReferenceId = archiveReferenceId;
    }

    @Override
    public ArchiveReferenceId getArchiveReferenceId() {
        return archiveReferenceId;
    }

}
