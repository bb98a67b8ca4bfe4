/*
 * Assembles one archive-store request that arrives over a WebSocket as a text frame of properties
 * followed by binary frames of payload, and spools the payload to a temp file in the work folder.
 * handleOnText must come first: it purges any earlier spool, keeps the properties and opens a
 * fresh temp file, and each handleOnBinary call then appends its chunk to that stream. On the last
 * chunk the file is closed and a message is built from the properties and file path. That message
 * goes to the ArchiveHandler, and a text reply carrying either the archive reference id or the
 * handler's error text is sent back. Properties, path and stream are state shared across these
 * calls, so an instance handles one message at a time.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.ArchiveException;
import de.callalor.xp.adapter.api.ArchiveHandler;
import de.callalor.xp.adapter.api.ArtifactTypeEnum;
import de.callalor.xp.adapter.api.domainvalues.Filename;
import de.callalor.xp.adapter.api.domainvalues.MessageId;
import de.callalor.xp.adapter.api.domainvalues.MessageUniqueId;
import de.callalor.xp.adapter.api.internal.messages.ProtocolMessageTypeEnum;
import de.callalor.xp.adapter.api.messages.ArchiveStoreResponse;
import de.callalor.xp.adapter.api.messages.internal.ArchiveStoreMessageImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ArchiveStoreMessageHandler {

	private final static Logger LOG = Logger.getLogger(ArchiveStoreMessageHandler.class.getName());
	private final ArchiveHandler archiveHandler;
	private final Path archiveWorkFolder;
	/**
	 * Per-message state, replaced by each handleOnText; purge closes the stream and deletes the
	 * file but leaves these references set.
	 */
	private SimpleProperties properties;
	private Path dataPath;
	private OutputStream dataStream;

	ArchiveStoreMessageHandler(ArchiveHandler archiveHandler, Path archiveWorkFolder) {
		this.archiveHandler = archiveHandler;
		this.archiveWorkFolder = archiveWorkFolder;
	}

	void handleOnText(final SimpleProperties properties, final WebSocket webSocket) {
		// first chunk of an inbound message
		this.purge();
		this.properties = properties;
		try {
			// Files.createTempFile builds a unique name between prefix and suffix inside the work
			// folder, so separate spools never share a file.
			this.dataPath = Files.createTempFile(this.archiveWorkFolder, "archive-message_", ".dat");
			this.dataStream = Files.newOutputStream(this.dataPath);
		} catch (IOException exception) {
			LOG.log(Level.SEVERE, "could not create temp file " + this.dataPath + ": " + exception);
		}
	}

	public void handleOnBinary(final WebSocket webSocket, final ByteBuffer data, final boolean last) {
		// consecutive chunks of the inbound message

		try {
			// Drains the chunk's remaining bytes into the open spool stream; chunks are appended
			// in arrival order, so the file grows to the full payload.
			ByteBufferBackedInputStream inputStream = new ByteBufferBackedInputStream(data);
			inputStream.transferTo(this.dataStream);

		} catch (IOException exception) {
			LOG.log(Level.FINE, "could not write to temp file " + this.dataPath + ": " + exception);
			this.purge();
			if (last) {
				LOG.log(Level.SEVERE, "could not write to temp file " + this.dataPath + ": " + exception);
			}
			return;

		} catch (Exception exception) {
			LOG.log(Level.FINE, "could not process inbound message.", exception);
			if (last) {
				LOG.log(Level.SEVERE, "could not process inbound message.", exception);
			}
			return;

		}

		// Intermediate chunks stop here; only the chunk with last set triggers processing.
		if (!last) {
			return;
		}

		ArchiveStoreMessageImpl archiveStoreMessage;
		try {
			// Closing flushes the stream, so Files.size and the handler see the complete payload.
			this.dataStream.close();
			LOG.log(Level.FINE, "received " + Files.size(dataPath) + " bytes");
			// Missing or malformed properties throw here, for example a MESSAGE_UNIQUE_ID that is
			// not a number, and that lands in the generic catch below, which purges the spool.
			archiveStoreMessage = this.createArchiveStoreMessage(this.properties, this.dataPath);
			ArchiveStoreResponse archiveStoreResponse;
			try {
				archiveStoreResponse = this.archiveHandler.onMessage(archiveStoreMessage);
			} catch (ArchiveException ae) {
				// An ArchiveException becomes an error reply holding its message instead of a
				// reference id; the finally block still cleans up after this reply is sent.
				this.sendError(ae.getMessage(), webSocket);
				return;
			} finally {
				// Cleanup runs whether the handler returned or threw, so the temp file does not
				// outlive the handler call; Files.delete throws if the file is already gone, which
				// is only logged.
				archiveStoreMessage.purge();
				try {
					Files.delete(dataPath);
				} catch (IOException e) {
					LOG.log(Level.SEVERE, "could not delete temp file " + this.dataPath + ": " + e);
				}
			}

			// Sent after the temp file has been deleted, so a failed send leaves no spool behind.
			this.sendResponse(webSocket, archiveStoreResponse);

		} catch (IOException exception) {
			LOG.log(Level.FINE, "could not write to temp file " + this.dataPath + ": " + exception);
			if (last) {
				LOG.log(Level.SEVERE, "could not write to temp file " + this.dataPath + ": " + exception);
			}
			return;
		} catch (Exception exception) {
			LOG.log(Level.FINE, "could not process inbound message.", exception);
			if (last) {
				LOG.log(Level.SEVERE, "could not process inbound message.", exception);
			}
			this.purge();
			return;
		}

	}

	/**
	 * Both replies use message type ArchiveStoreDataResponse; the peer tells them apart by whether
	 * ERROR_MESSAGE or REFERENCE_ID is set.
	 */
	private void sendError(final String errorMessage, final WebSocket webSocket)
			throws IOException, ExecutionException, InterruptedException {
		final SimpleProperties properties = new SimpleProperties();
		properties.setProperty(AdapterPropertiesEnum.MESSAGE_TYPE,
				ProtocolMessageTypeEnum.ArchiveStoreDataResponse.name());
		properties.setProperty(ArchivePropertiesEnum.ERROR_MESSAGE, errorMessage);

		waitForWebSocketTransmission(webSocket.sendText(properties.getWireFormat(), true));
	}

	private void sendResponse(final WebSocket webSocket, final ArchiveStoreResponse archiveStoreResponse)
			throws IOException, ExecutionException, InterruptedException {
		SimpleProperties properties = new SimpleProperties();
		properties.setProperty(AdapterPropertiesEnum.MESSAGE_TYPE,
				ProtocolMessageTypeEnum.ArchiveStoreDataResponse.name());
		properties.setProperty(ArchivePropertiesEnum.REFERENCE_ID,
				String.valueOf(archiveStoreResponse.getArchiveReferenceId().getStringValue()));
		waitForWebSocketTransmission(webSocket.sendText(properties.getWireFormat(), true));
	}

	/**
	 * Maps wire properties onto the message: MESSAGE_UNIQUE_ID and TIMESTAMP must parse as longs,
	 * with TIMESTAMP read as epoch milliseconds; ARTIFACT_TYPE must be an exact constant name; the
	 * booleans are true only for the text "true" in any case; FILE_NAME is optional.
	 */
	private ArchiveStoreMessageImpl createArchiveStoreMessage(final SimpleProperties properties, final Path dataPath) {
		return ArchiveStoreMessageImpl.newBuilder()
				.setMessageId(new MessageId(properties.getProperty(ArchivePropertiesEnum.MESSAGE_ID)))
				.setMessageUniqueId(new MessageUniqueId(
						Long.parseLong(properties.getProperty(ArchivePropertiesEnum.MESSAGE_UNIQUE_ID))))
				.setInbound(Boolean.valueOf(properties.getProperty(ArchivePropertiesEnum.IS_INBOUND)))
				.setArtifactType(ArtifactTypeEnum.valueOf(properties.getProperty(ArchivePropertiesEnum.ARTIFACT_TYPE)))
				.setFailed(Boolean.valueOf(properties.getProperty(ArchivePropertiesEnum.FAILED)))
				.setTimestamp(Instant
						.ofEpochMilli(Long.parseLong(properties.getProperty(ArchivePropertiesEnum.TIMESTAMP))))
				.setFilename(properties.getProperty(ArchivePropertiesEnum.FILE_NAME) == null ? null
						: new Filename(properties.getProperty(ArchivePropertiesEnum.FILE_NAME)))
				.setPath(dataPath).build();
	}

	/**
	 * Blocks until the frame is handed off; a socket closed in either direction afterwards is
	 * reported as IOException, which the caller's catch logs.
	 */
	private void waitForWebSocketTransmission(CompletableFuture<WebSocket> future)
			throws InterruptedException, ExecutionException, IOException {
		WebSocket webSocket = future.get();
		if (webSocket.isOutputClosed() || webSocket.isInputClosed()) {
			throw new IOException("WebSocket is closed");
		}
	}

	/**
	 * Can be called repeatedly: closing an already closed stream has no effect, and deleteIfExists
	 * ignores a missing file.
	 */
	void purge() {
		if (this.dataStream != null) {
			try {
				this.dataStream.close();
			} catch (IOException exception) {
				LOG.log(Level.SEVERE, "could not close data stream: " + exception);
			}
		}
		if (this.dataPath != null) {
			try {
				Files.deleteIfExists(this.dataPath);
			} catch (IOException exception) {
				LOG.log(Level.SEVERE, "could not delete temp file " + this.dataPath + ": " + exception);
			}
		}
	}
}
