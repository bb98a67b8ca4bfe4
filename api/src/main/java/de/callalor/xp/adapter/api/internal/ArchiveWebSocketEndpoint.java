/*
 * Receives archive traffic on a WebSocket and routes it by message type. Text frames are buffered
 * until the last fragment, then parsed as properties and dispatched on MESSAGE_TYPE to the store,
 * get or delete handler. Every binary frame goes to the store handler, which writes it to the
 * spool opened by its own text handling. On close the store spool is purged before the close
 * listener is told. The superclass receives the identity, signer, adapter info and a fresh future.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.ArchiveHandler;
import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;
import de.callalor.xp.adapter.api.internal.messages.ProtocolMessageTypeEnum;
import de.callalor.xp.adapter.api.internal.security.Signer;
import de.callalor.xp.adapter.api.internal.security.UniqueId;

import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

class ArchiveWebSocketEndpoint extends AbstractWebSocketEndpoint {
	private final static Logger LOG = Logger.getLogger(ArchiveWebSocketEndpoint.class.getName());
	private final ArchiveStoreMessageHandler archiveStoreMessageHandler;
	private final ArchiveGetMessageHandler archiveGetMessageHandler;
	private final ArchiveDeleteMessageHandler archiveDeleteMessageHandler;
	private final OnCloseListener onCloseListener;
	/**
	 * Accumulates the text fragments of one message; it is reset after each complete message, so
	 * the next one starts empty.
	 */
	private StringBuilder metaData;

	ArchiveWebSocketEndpoint(Path archiveWorkFolder, ArchiveHandler archiveHandler, UniqueId uniqueId, Signer signer,
			AdapterInfo adapterInfo, OnCloseListener onCloseListener) {
		super(uniqueId, signer, adapterInfo, new CompletableFuture<>());

		Objects.requireNonNull(archiveHandler, "archiveHandler must not be NULL");
		this.onCloseListener = onCloseListener;
		this.archiveStoreMessageHandler = this.createArchiveStoreMessageHandler(archiveHandler, archiveWorkFolder);
		this.archiveGetMessageHandler = this.createArchiveGetMessageHandler(archiveHandler);
		this.archiveDeleteMessageHandler = this.createArchiveDeleteMessageHandler(archiveHandler);
		this.resetMetaData();
	}

	private void resetMetaData() {
		this.metaData = new StringBuilder();
	}

	@Override
	void handleOnText(WebSocket webSocket, CharSequence data, boolean last) {

		// collect all meta data chunks until last is TRUE, then process the metadata ...
		this.metaData.append(data);

		if (last) {
			SimpleProperties properties = new SimpleProperties();
			properties.load(this.metaData.toString());

			// A missing type defaults to UNKNOWN, which valueOf rejects, so it falls into the
			// unknown-type branch.
			final String messageType = properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE, "UNKNOWN");
			try {

				ProtocolMessageTypeEnum messageTypeEnum = ProtocolMessageTypeEnum.valueOf(messageType);
				// A constant with no case here is matched by nothing and silently ignored.
				switch (messageTypeEnum) {
				case ArchiveStoreData -> this.archiveStoreMessageHandler.handleOnText(properties, webSocket);
				case ArchiveGetData -> this.archiveGetMessageHandler.handleOnText(properties, webSocket);
				case ArchiveDeleteData -> this.archiveDeleteMessageHandler.handleOnText(properties, webSocket);
				}

			} catch (IllegalArgumentException e) {
				LOG.log(Level.SEVERE, "Received unknown message type '" + messageType + "'.", e);
				// An unknown type closes the socket with normal closure and names the type in the
				// reason.
				webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "Received unknown message type '" + messageType + "'.");
			}

			// The reset also runs after an unknown type, so no fragments carry into the next
			// message.
			this.resetMetaData();
		}
	}

	@Override
	void handleOnBinary(final WebSocket webSocket, final ByteBuffer data, final boolean last) {
		this.archiveStoreMessageHandler.handleOnBinary(webSocket, data, last);
	}

	@Override
	void handleOnClose(final WebSocket webSocket, final int statusCode, final String reason) {
		this.archiveStoreMessageHandler.purge();
		this.onCloseListener.onClose(webSocket);
	}

	/**
	 * These factories are overridable by subclasses, but they run from the constructor, before any
	 * subclass fields are initialised.
	 */
	ArchiveStoreMessageHandler createArchiveStoreMessageHandler(final ArchiveHandler archiveHandler,
			final Path archiveWorkFolder) {
		return new ArchiveStoreMessageHandler(archiveHandler, archiveWorkFolder);
	}

	ArchiveGetMessageHandler createArchiveGetMessageHandler(final ArchiveHandler archiveHandler) {
        return new ArchiveGetMessageHandler(archiveHandler);
    }

	ArchiveDeleteMessageHandler createArchiveDeleteMessageHandler(final ArchiveHandler archiveHandler) {
		return new ArchiveDeleteMessageHandler(archiveHandler);
	}
}
