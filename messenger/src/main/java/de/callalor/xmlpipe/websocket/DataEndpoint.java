/*
 * Serves requests that the listener relays over the authenticated session. A text message carries
 * the request header and opens a fresh temp file, the following binary fragments are appended to
 * it, and a final fragment whose first byte is 0 or 1 ends the request. On 0 the file and headers
 * become a MessageRequest for the ListenerManager receiver named by the servlet path. The response
 * goes back as a text header followed by chunked binary data, and the temp file is then deleted.
 * The header must precede the data, because only onMessage(String) opens the file stream.
 */
package de.callalor.xmlpipe.websocket;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.listener.IMessageReceiver;
import de.seldadex.xmlpipe.listener.ListenerManager;
import de.seldadex.xmlpipe.listener.MessageRequest;
import de.seldadex.xmlpipe.listener.MessageResponse;
import de.seldadex.xmlpipe.util.IOUtil;

import jakarta.websocket.ClientEndpoint;
import jakarta.websocket.CloseReason;
import jakarta.websocket.MessageHandler;
import jakarta.websocket.Session;
import jakarta.websocket.WebSocketContainer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ClientEndpoint
public class DataEndpoint extends AbstractEndpoint implements MessageHandler.Whole<String>, MessageHandler.Partial<byte[]> {
	static final Logger LOG = LogManager.getLogger("Listener.DataEndpoint");
	/**
	 * Static, so the data-<n> file names stay distinct across all instances; the first value is 1.
	 */
	private static AtomicLong _callNumber = new AtomicLong(0);

	private final IFolders folders;
	private final ListenerManager listenerManager;
	/**
	 * Temp file of the request in progress, created in the work inbound folder.
	 */
	private File incommingDataFile;
	/**
	 * Headers of the current request; they are cleared for each new header message and passed into
	 * MessageRequest.
	 */
	private final Map<String, String> controlHeaders;
	private OutputStream incomingData;
	/**
	 * Counts the bytes written over all requests of this endpoint; it is not reset and appears
	 * only in toString.
	 */
	private long receivedBytes;

	/**
	 * Generate a unique identifier for each message/request
	 * @return sequential id counter
	 */
	private long getCallNumber() {
		return _callNumber.incrementAndGet();
	}

	
	public DataEndpoint(final IFolders folders, final ListenerManager listenerManager, final WebSocketContainer container, final String url, final int reconnectDelay, final PrivateKey key, final X509Certificate cert, final String authenticationid) {
		super(container, url, reconnectDelay, key, cert, authenticationid);
		this.folders = folders;
		this.listenerManager = listenerManager;
		this.controlHeaders = new HashMap<>();
	}
	
	@Override
	void handleIncomingData( final byte[] partialMessage, final boolean last) throws IOException {
		// Non-final fragments are request body, while the final fragment carries only the
		// completion flag in its first byte.
		if (last) {
			handleLastPacket(partialMessage);
		}
		else {
			handleDataPacket(partialMessage);
		}
	}

	/**
	 * Flushes and closes the body stream before the file is read into the request. The response
	 * text is the code, the result text and one "Key: value" line per header, each ending in CRLF,
	 * e.g. "404\r\nno message handler found for orders\r\n". The finally block deletes the temp
	 * file whether or not sending succeeds.
	 */
	private void handleLastPacket(byte[] partialMessage) throws IOException {
		try {
			incomingData.flush();
			incomingData.close();
			MessageResponse messageResponse;
			// complete transmission indicator: 0 = ok, 1 = abort
			switch(partialMessage[0]) {
				case 0: {
					messageResponse = transmissionOk();
					break;
				}
				case 1: {
					messageResponse = transmissionAbort();
					break;
				}
				default: {
					LOG.warn("unknown completion value: {}. ignoring transmission.", partialMessage[0]);
					messageResponse = transmissionAbort();
				}
			}
			
			// send response
			final int code = messageResponse.getResultCode();
			final String msg = messageResponse.getResultText();
			LOG.info("response: {} {}", code, msg);
			
			StringBuilder builder = new StringBuilder();
			builder.append(code);
			builder.append("\r\n");
			builder.append(msg);
			builder.append("\r\n");
			
			// --- sending response header
			LOG.trace("sending Response Header");
			Map<String, String> headers = messageResponse.getHeaders();
			for(Map.Entry<String, String> entry : headers.entrySet()) {
				builder.append(entry.getKey());
				builder.append(": ");
				builder.append(entry.getValue());
				builder.append("\r\n");
			}
			
			session.getBasicRemote().sendText(builder.toString());
			
			// --- sending response payload
			sendData(messageResponse.getData(), session.getBasicRemote());
		}
		finally {
			cleanupDataCache();
		}
	}

	private MessageResponse transmissionAbort() {
		MessageResponse messageResponse = new MessageResponse();
		messageResponse.setResult(500, "transmission abort");
		return messageResponse;
	}

	/**
	 * Picks the receiver by the last non-empty segment of the servlet path: "/api//orders/" splits
	 * into "", "api", "", "orders", which gives "orders". Index 0 is never examined, so a path
	 * without a slash yields an empty name. A missing receiver or a method other than GET or POST
	 * gets a 404 response.
	 */
	private MessageResponse transmissionOk() throws IOException {
		// Build MessageRequest from data
		MessageRequest messageRequest = new MessageRequest(incommingDataFile, controlHeaders);
		
		String[] pathParts = messageRequest.getRequestServletPath().split("/");
		String listenerName = "";
		// iterate over the parts of the path beginning from the end
		for(int i = 1; i < pathParts.length; i++ ) {
            String part = pathParts[pathParts.length - i];
            if(!part.isEmpty()) {
                // take the last non-empty part as the listener name; this supports multiple slashes
                listenerName = part;
                break;
            }
		}
		
		IMessageReceiver messageReceiver = listenerManager.getListener(listenerName);
		
		MessageResponse messageResponse;
		if (messageReceiver == null) {
			messageResponse = new MessageResponse();
			messageResponse.setResult(404, "no message handler found for "+ listenerName);
		}
		else
		if ("GET".equals(messageRequest.getMethod())) {
			messageResponse = messageReceiver.receiveGetRequest(messageRequest);
		}
		else
		if ("POST".equals(messageRequest.getMethod())) {
			messageResponse = messageReceiver.receivePostRequest(messageRequest);
		}
		else {
			messageResponse = new MessageResponse();
			messageResponse.setResult(404, "HTTP method " + messageRequest.getMethod() + " is not supported");
		}

		return messageResponse;
	}

	/**
	 * Appends a fragment to the temp file; on failure the file is deleted and the exception is
	 * rethrown, so AbstractEndpoint closes the session.
	 */
	private void handleDataPacket(byte[] partialMessage) throws IOException {
		try {
			// receiving data
			incomingData.write(partialMessage);
			receivedBytes += partialMessage.length;
			LOG.trace("received Request Data ({}bytes)", partialMessage.length);
		} 
		catch (IOException e) {
			LOG.error("could not store incoming data: " + e.getMessage());
			cleanupDataCache();
			throw e;
		}
	}
	
	@Override
	public void onMessage(final String message) {
		LOG.info("receiving Request Header");
		
		BufferedReader reader = new BufferedReader(new StringReader(message));
		try {
			initDataCache();
			
			// The first three lines are method, servlet path and URL. Later lines become headers,
			// which can overwrite these keys. A line without ": " is skipped, and the value is
			// everything after the first ": ".
			String method = reader.readLine();
			controlHeaders.put("X-Request-Method", method);
			String servletPath = reader.readLine();
			controlHeaders.put("X-Request-Servlet-Path", servletPath);
			String url = reader.readLine();
			controlHeaders.put("X-Request-URL", url);
			
			Stream<String> lines = reader.lines();
			lines.forEach(s -> {
				String[] data = s.split(": ", 2);
				if(data.length > 1) {
					controlHeaders.put(data[0], data[1]);
				}
			});
		} 
		catch (IOException e) {
			LOG.error("error while receiving request headers {}", e.toString());
			closeSession(CloseReason.CloseCodes.VIOLATED_POLICY, "error while receiving request headers: " + e.toString());
		}
	}


	/**
	 * Clears the previous request's headers and opens data-<n> for the next request body.
	 */
	private void initDataCache() throws IOException {
		controlHeaders.clear();
		incommingDataFile = new File(folders.getWorkInboundFolder(), "data-" + getCallNumber());
		incomingData = new BufferedOutputStream(Files.newOutputStream(incommingDataFile.toPath()));
	}

	/**
	 * Runs after each response, after a failed write and when the current session closes.
	 */
	private void cleanupDataCache() {
		IOUtil.closeStreamQuietly(incomingData);
		if (incommingDataFile != null && incommingDataFile.exists()) {
			incommingDataFile.delete();
		}
	}

	/**
	 * Cleans up only when super has cleared the session, so the close of a surplus session leaves
	 * the running request's file alone.
	 */
	@Override
	public void onClose(final Session session, final CloseReason closeReason) {
		super.onClose(session, closeReason);
		if(this.session == null) {
			cleanupDataCache();
		}
	}

	@Override
	public String toString() {
		return "DataEndpoint{" +
			   "folders=" + folders +
			   ", listenerManager=" + listenerManager +
			   ", incommingDataFile=" + incommingDataFile +
			   ", controlHeaders=" + controlHeaders +
			   ", incomingData=" + incomingData +
			   ", receivedBytes=" + receivedBytes +
			   '}';
	}

	@Override
	Logger getLogger() {
		return LOG;
	}
}
