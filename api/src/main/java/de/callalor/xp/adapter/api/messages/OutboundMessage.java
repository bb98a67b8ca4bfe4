/*
 * Immutable outbound message that bundles outbound metadata, the content stream and an optional
 * TransferId. It is built through OutboundMessageBuilder, whose setters can be called in any order
 * before build. The stream is stored as given and handed out unchanged by getInputStream, so
 * whoever reads it consumes the only stream held here.
 */
package de.callalor.xp.adapter.api.messages;

import de.callalor.xp.adapter.api.domainvalues.OutboundMetaData;
import de.callalor.xp.adapter.api.domainvalues.TransferId;

import java.io.InputStream;
import java.util.Objects;

public class OutboundMessage
{
	private final OutboundMetaData outboundMetaData;
	private final InputStream inputStream;
	private final TransferId transferId;

	public static class OutboundMessageBuilder
	{
		private OutboundMetaData outboundMetaData;
		private InputStream inputStream;
		private TransferId transferId;

		public OutboundMessageBuilder setTransferId(TransferId transferId) {
			this.transferId = transferId;
			return this;
		}

		public OutboundMessageBuilder setOutboundMetaData(OutboundMetaData outboundMetaData)
		{
			this.outboundMetaData = outboundMetaData;
			return this;
		}

		public OutboundMessageBuilder setInputStream(InputStream inputStream)
		{
			this.inputStream = inputStream;
			return this;
		}

		public OutboundMessage build()
		{
			return new OutboundMessage(this.outboundMetaData, this.inputStream, this.transferId);
		}

	}

	public static OutboundMessageBuilder newBuilder()
	{
		return new OutboundMessageBuilder();
	}

	/**
	 * Metadata and stream are mandatory and fail with NullPointerException when missing. The
	 * transferId is not checked, so it may be null, and getTransferId then returns null.
	 */
	private OutboundMessage(final OutboundMetaData outboundMetaData, final InputStream inputStream, TransferId transferId) {
		this.outboundMetaData = Objects.requireNonNull(outboundMetaData, "outboundMetaData must not be NULL");
		this.inputStream = Objects.requireNonNull(inputStream, "inputStream must not be NULL");
		this.transferId = transferId;
	}

	public OutboundMetaData getOutboundMetaData() {
		return this.outboundMetaData;
	}

	public InputStream getInputStream() {
		return this.inputStream;
	}

	public TransferId getTransferId() {
		return this.transferId;
	}
}
