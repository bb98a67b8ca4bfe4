/*
 * Immutable pair of outbound metadata and the payload stream of a message to send, assembled
 * through a chained builder. Both values are required, and they are checked when build calls the
 * private constructor.
 */
package de.callalor.xp.adapter.api.messages;

import de.callalor.xp.adapter.api.domainvalues.OutboundMetaData;

import java.io.InputStream;
import java.util.Objects;

public class OutboundMessage {

	public static class OutboundMessageBuilder {

		private OutboundMetaData outboundMetaData;
		private InputStream inputStream;

		public OutboundMessageBuilder setOutboundMetaData(OutboundMetaData outboundMetaData) {
			this.outboundMetaData = outboundMetaData;
			return this;
		}

		/**
		 * The stream is kept by reference; build neither reads nor closes it.
		 */
		public OutboundMessageBuilder setInputStream(InputStream inputStream) {
			this.inputStream = inputStream;
			return this;
		}

		public OutboundMessage build() {
			return new OutboundMessage(outboundMetaData, inputStream);
		}
	}

	public static OutboundMessageBuilder newBuilder() {
		return new OutboundMessageBuilder();
	}

	private final OutboundMetaData outboundMetaData;
	private final InputStream inputStream;

	private OutboundMessage(final OutboundMetaData outboundMetaData, final InputStream inputStream) {
		super();

		// requireNonNull returns its argument, so the check and the assignment happen in one step.
		// A missing value raises NullPointerException with the given message.
		this.outboundMetaData = Objects.requireNonNull(outboundMetaData, "outboundMetaData must not be NULL");
		this.inputStream = Objects.requireNonNull(inputStream, "inputStream must not be NULL");		
	}

	public OutboundMetaData getOutboundMetaData() {
		return outboundMetaData;
	}

	public InputStream getInputStream() {
		return inputStream;
	}
}
