/*
 * Pairs a file path with inbound metadata to form a message whose content can be read more than
 * once. Each call to createInputStream opens a new stream on the path and records it, and purge
 * closes every recorded stream, so purge belongs after the caller has finished reading. Instances
 * come only from the builder, because the constructor is private.
 */
package de.callalor.xp.adapter.api.messages.internal;

import de.callalor.xp.adapter.api.domainvalues.InboundMetaData;
import de.callalor.xp.adapter.api.messages.InboundMessage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InboundMessageImpl implements InboundMessage {

    private static final Logger LOG = Logger.getLogger(InboundMessageImpl.class.getName());

    public static class InboundMessageBuilder {

        private InboundMetaData inboundMetaData;
        private Path path;


        public InboundMessageBuilder setInboundMetaData(InboundMetaData inboundMetaData) {
            this.inboundMetaData = inboundMetaData;
            return this;
        }


        public InboundMessageBuilder setPath(Path path) {
            this.path = path;
            return this;
        }


        /**
         * Throws NullPointerException if either value was never set, because the constructor
         * checks both.
         */
        public InboundMessageImpl build() {
            return new InboundMessageImpl(inboundMetaData, path);
        }
    }


    public static InboundMessageBuilder newBuilder() {
        return new InboundMessageBuilder();
    }

    private final InboundMetaData inboundMetaData;
    private final Path path;
    /**
     * Holds every stream handed out by createInputStream so that purge can close them. The list
     * grows by one with each call.
     */
    private final List<InputStream> createdInputStreams;


    private InboundMessageImpl(InboundMetaData inboundMetaData, Path path) {
        Objects.requireNonNull(inboundMetaData, "inboundMetaData must not be NULL");
        Objects.requireNonNull(path, "path must not be NULL");
        this.inboundMetaData = inboundMetaData;
        this.path = path;
        this.createdInputStreams = new ArrayList<>();
    }


    @Override
    public InputStream createInputStream() throws IOException {
        // A new stream is opened each time, so two reads each start at the beginning of the file.
        // If opening fails, the IOException propagates and nothing is added to the list.
        InputStream is = Files.newInputStream(path);
        createdInputStreams.add(is);
        return is;
    }


    @Override
    public InboundMetaData getInboundMetaData() {
        return inboundMetaData;
    }


    /**
     * A failure to close one stream is logged, and the loop goes on to close the remaining ones.
     */
    public void purge() {
        for (InputStream is : createdInputStreams) {
            try {
                is.close();
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Could not close input stream.", e);
            }
        }
    }

}
