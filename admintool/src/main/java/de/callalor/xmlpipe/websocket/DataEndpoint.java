package de.callalor.xmlpipe.websocket;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.listener.IListenerManager;
import de.seldadex.xmlpipe.listener.IMessageReceiver;
import de.seldadex.xmlpipe.listener.MessageRequest;
import de.seldadex.xmlpipe.listener.MessageResponse;
import de.seldadex.xmlpipe.util.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import javax.websocket.CloseReason;
import javax.websocket.MessageHandler;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves one listener data connection. A text message carries the request header, binary fragments
 * carry the body into a temp file, and the final fragment carries only a completion code. The
 * response goes back as a text header followed by the data.
 */
public class DataEndpoint extends AbstractEndpoint implements
		MessageHandler.Whole<String>, MessageHandler.Partial<byte[]>
{
	static final Logger					LOG	= LoggerFactory.getLogger("Listener.DataEndpoint");

	/**
	 * Static, so temp file names "data-N" stay distinct across all DataEndpoint instances in the
	 * JVM, not just within one connection.
	 */
	private static	   AtomicLong 		_callNumber = new AtomicLong(0);
	
	private final IFolders folders;
	private final IListenerManager	listenerManager;
	private File incommingDataFile;
	private final Map<String, String>	controlHeaders;
	private FileOutputStream incomingData;
	private long receivedBytes;
	

	public DataEndpoint(final IFolders folders, final IListenerManager listenerManager, final WebSocketContainer container,
			final String url, final int reconnectDelay, final PrivateKey key, final X509Certificate cert)
	{
		super(container, url, reconnectDelay, key, cert);
		this.folders = folders;
		this.listenerManager = listenerManager;
		this.controlHeaders = new HashMap<String, String>();
	}

	private long getCallNumber() {
		return _callNumber.incrementAndGet();
	}
	
	/**
	 * Handle incoming Messages from jetty websocket container.
	 *
	 * @param partialMessage - what is the incoming message
	 * @param last           - is this the last part of the message, means the
	 *                       transmission is complete
	 * @throws IOException
	 */
	@Override
	void handleIncomingData(final byte[] partialMessage, final boolean last) throws IOException
	{
		// The last fragment's bytes are never written to the file. Only its first byte is read, as
		// the completion code. The header's onMessage must have run first, because it opens the
		// output stream.
		if (last) {
			handleLastPacket(partialMessage);
		}
		else
		{
			handleDataPacket(partialMessage);
		}
	}

	private void handleLastPacket(final byte[] partialMessage) throws IOException
	{
		try {
			// Flush and close before transmissionOk so the MessageRequest built from the file sees
			// the complete body.
			incomingData.flush();
			incomingData.close();
			MessageResponse messageResponse;
			// An empty last fragment throws here before any response is sent; the finally block
			// still removes the temp file.
			switch (partialMessage[0])
			{
			case 0:	//ok
				messageResponse = transmissionOk();
				break;
			case 1: //abort from sender
				messageResponse	= transmissionAbort();
				break;
			default: //unknown completion code -> abort transmission
				LOG.warn("unknown completion value: {}. ignoring transmission.",partialMessage[0]);
				messageResponse	= transmissionAbort();
				break;
			}

			// send response
			int code = messageResponse.getResultCode();
			String msg = messageResponse.getResultText();
			LOG.info("response: {} {}", code, msg);
			
			// build and write the response control message
			StringBuilder builder = new StringBuilder();
			builder.append(code);
			builder.append("\r\n");
			builder.append(msg);
			builder.append("\r\n");
			LOG.trace("sending Response Header");
			Map<String, String> headers = messageResponse.getHeaders();
			for (Map.Entry<String, String> entry : headers.entrySet())
			{
				builder.append(entry.getKey());
				builder.append(": ");
				builder.append(entry.getValue());
				builder.append("\r\n");
			}
			// The header goes out as text before the data, the same order in which the request
			// arrived.
			session.getBasicRemote().sendText(builder.toString());

			// send data section 
			sendData(messageResponse.getData(), session.getBasicRemote());			
		} finally {
			// The temp file is deleted once the response has been sent, so a receiver must be done
			// reading it by then.
			cleanupDataCache();
		}
	}

	private MessageResponse transmissionAbort()
	{
		// if the data transmission was aborted, we need to respond locally.
		MessageResponse messageResponse = new MessageResponse();
		// No listener is called on abort, and the partial body is discarded.
		messageResponse.setResult(500, "transmission abort");
		return messageResponse;
	}

	private MessageResponse transmissionOk() throws IOException
	{
		// we received all data and we can build a message request based on the data we received.
		// this means that we have to parse the control packet again, but that is preferred to 
		// complete remodeling of the message handling.
		MessageRequest messageRequest = new MessageRequest(incommingDataFile,controlHeaders);

		// based on the servlet path, we can now lookup the registered message handler and send our 
		// message request to this messageReceiver. it should give us a messageResponse
		
		// retrieve the listener list from the servlet path.
		String[] pathParts = messageRequest.getRequestServletPath().split("/");
		// Stays empty if the path has no non-empty part after index 0. Index 0 is never examined:
		// "/xml/in/" splits to ["", "xml", "in"] and yields "in", but "in" alone yields "". The
		// empty name is still passed to getListener.
		String listenerName="";
		MessageResponse messageResponse;

		// get listenername by walking backwards through the servlet path
		for (int i=1;i < pathParts.length; i++)
		{
			// part walking.
			String part = pathParts[pathParts.length - i];
			// we register our listener always with a suffix, so if this part is not empty,
			// we found our listener name;
			if (!part.isEmpty()) {
				listenerName = part;
				break;
			}
		};
		// retrieve messageReceiver from ListenerManager based on the listener name
		IMessageReceiver messageReceiver= listenerManager.getListener(listenerName);

		// check if we found a messageReceiver
		if (messageReceiver == null) {
			messageResponse = new MessageResponse();
			messageResponse.setResult(404, "no message handler found for "+listenerName);
		} 
		else 
		{
			// based on the incoming request method, we will call the appropriate
			// method 
			if ("GET".equals(messageRequest.getMethod())) {
				// GET Method
				messageResponse = messageReceiver.receiveGetRequest(messageRequest);
			}
			else if ("POST".equals(messageRequest.getMethod())) {
				// POST Method
				messageResponse = messageReceiver.receivePostRequest(messageRequest);
			}
			else {
				// unsupported methods will be rejected.
				messageResponse = new MessageResponse();
				// Any method other than GET or POST, including null from a short header, is
				// answered with 404.
				messageResponse.setResult(404, "HTTP method " + messageRequest.getMethod() +" is not supported");
			}
		}

		return messageResponse;
	}

	private void handleDataPacket(final byte[] partialMessage) throws IOException
	{
		try {
			incomingData.write(partialMessage);
			// Not reset by initDataCache, so this counts every transfer on this endpoint; it is
			// only read by toString.
			receivedBytes+=partialMessage.length;
			LOG.trace("received Request Data ({}bytes)",partialMessage.length);
		}
		catch (IOException e) {
			LOG.error("could not store incoming data: "+e.getMessage());
			// Closes the stream and deletes the partial file before rethrowing.
			cleanupDataCache();
			throw e;
		}
		
	}
	

	/**
	 * Handle the incoming request header.
	 *
	 * @param message
	 */
		@Override
	public void onMessage(final String message)
	{
		// the request header has this structure:
		//    first line:  request method
		//    second line: servlet path
		//    third line:  request URL
		//    following lines: headers as "name: value"

		LOG.info("receiving Request Header");
		// Header layout: method, servlet path and URL on the first three lines, then "name: value"
		// lines.
		BufferedReader reader = new BufferedReader(new StringReader(message));
		try {
			// before we start to receive data, we will remove all old items and open a new file to store
			// the incoming transfer.
			initDataCache();
			// first line is the method, we store it in our control headers
			final String method = reader.readLine();
			// initDataCache has just cleared controlHeaders, so these entries must be put after
			// it. readLine gives null when the message has fewer lines, and that null is stored.
			controlHeaders.put("X-Request-Method", method);
			
			
			// second line contains the servlet path.
			final String servletPath = reader.readLine();
			controlHeaders.put("X-Request-Servlet-Path", servletPath);
	
			// third line contains the URL.
			final String url = reader.readLine();
			controlHeaders.put("X-Request-URL", url);
	
			final Stream<String> lines = reader.lines();
			lines.forEach(s -> {
				// we add all headers in our session controlHeaders structure to process them
				// when working with our data.
				String data[] = s.split(": ", 2);
				// Lines without ": " are skipped. The value is everything after the first ": ":
				// "A: b: c" stores "b: c". A repeated name keeps its last value.
				if (data.length > 1) {
					controlHeaders.put(data[0], data[1]);
				}
			});
		} catch (IOException e) {
			LOG.error("error while receiving request headers {}",e.toString());
			// This also covers a temp file that could not be opened, since initDataCache runs
			// inside this try.
			closeSession(CloseReason.CloseCodes.VIOLATED_POLICY,
					"error while receiving request headers: " + e.toString());
		}
	}

	private void initDataCache() throws FileNotFoundException {
		// Every header starts a new transfer with an empty header map and a fresh, higher-numbered
		// file.
		controlHeaders.clear();
		// create a temp file in the inbound work folder with the callNumber as name.
		this.incommingDataFile = new File(folders.getWorkInboundFolder(), "data-"+getCallNumber());
		this.incomingData = new FileOutputStream(this.incommingDataFile);
	}

	private void cleanupDataCache() {
		IOUtil.closeStreamQuietly(incomingData);
		// Runs again from onClose after a completed transfer; the exists check makes that second
		// delete a no-op.
		if (incommingDataFile != null && incommingDataFile.exists()) {
			// delete the temporary file
			incommingDataFile.delete();
		}
	}

	@Override
	public void onClose(Session session, CloseReason closeReason)
	{
		// Cleanup after super so a connection closed mid-transfer leaves no temp file behind.
		super.onClose(session, closeReason);
		cleanupDataCache();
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
	Logger getLogger()
	{
		return LOG;
	}
}
