/*
 * Wraps a message file and its metadata. The builder collects both, and the private constructor
 * rejects either being null. Each createInputStream call opens a new stream on the file and
 * records it, so that purge can later close all of them.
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

  private final InboundMetaData inboundMetaData;
  private final Path path;
  /**
   * Holds every stream returned by createInputStream and grows with each call. purge closes these
   * streams but never clears the list, so a later purge would close them again.
   */
  private final List<InputStream> createdInputStreams;

  public static class InboundMessageBuilder {

    private InboundMetaData inboundMetaData;
    private Path path;

    public InboundMessageBuilder setInboundMetaData(final InboundMetaData inboundMetaData) {
      this.inboundMetaData = inboundMetaData;
      return this;
    }

    public InboundMessageBuilder setPath(final Path path) {
      this.path = path;
      return this;
    }

    /**
     * Fields are passed on unchecked, so a missing metadata or path surfaces here as a
     * NullPointerException from the constructor.
     */
    public InboundMessageImpl build() {
      return new InboundMessageImpl(inboundMetaData, path);
    }
  }

  public static InboundMessageBuilder newBuilder() {
    return new InboundMessageBuilder();
  }

  private InboundMessageImpl(final InboundMetaData inboundMetaData, final Path path) {
    Objects.requireNonNull(inboundMetaData, "inboundMetaData must not be NULL");
    Objects.requireNonNull(path, "path must not be NULL");
    this.inboundMetaData = inboundMetaData;
    this.path = path;
    this.createdInputStreams = new ArrayList<>();
  }

  @Override
  public InputStream createInputStream() throws IOException {
    InputStream inputStream = Files.newInputStream(path);
    createdInputStreams.add(inputStream);
    return inputStream;
  }

  @Override
  public InboundMetaData getInboundMetaData() {
    return inboundMetaData;
  }

  public void purge() {
    for (InputStream inputStream : createdInputStreams) {
      // A failing close is logged and the loop moves on, so one broken stream does not leave the
      // later ones open.
      try {
        inputStream.close();
      } catch (Exception e) {
        LOG.log(Level.SEVERE, "Could not close input stream.", e);
      }
    }
  }
}
