/*
 * Routes each GET and POST to a message receiver chosen by the servlet path through
 * ListenerManager. forward first spools the full request, headers included, into a numbered file
 * in the inbound work folder. It then builds a MessageRequest from that file plus a small map of
 * control headers, calls the receiver, and copies the returned MessageResponse onto the HTTP
 * response. The spool file lasts for one call only: the finally block deletes it whether the
 * handler succeeds or fails.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.util.IOUtil;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ListenerDispatcherServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LogManager.getLogger("Messenger.ListenerDispatcherServlet");
    /**
     * Static, so the counter is shared by every instance; it numbers spool files so concurrent
     * calls never write to the same file.
     */
    private static AtomicLong callNumber = new AtomicLong(0);

    private final IFolders folders;
    private final ListenerManager listenerManager;

    public ListenerDispatcherServlet(IFolders folders, ListenerManager listenerManager) {
        this.folders = folders;

        this.listenerManager = listenerManager;
    }

    /**
     * Returns a unique sequence number.
     *
     * @return sequence number
     */
    private long getCallNumber() {
        return callNumber.incrementAndGet();
    }

    protected void doGet(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse)
            throws ServletException, IOException {
        forward("GET", httpServletRequest, httpServletResponse);
    }

    protected void doPost(final HttpServletRequest httpServletRequest,
                          final HttpServletResponse httpServletResponse) throws ServletException, IOException {
        forward("POST", httpServletRequest, httpServletResponse);
    }

    private void forward(final String httpMethod, final HttpServletRequest httpServletRequest,
                         final HttpServletResponse httpServletResponse) {

        File wiredDataFile = null;
        MessageResponse messageResponse = null;
        // The receiver is looked up before any data is stored, so an unknown path spools nothing
        // and ends as 404.
        String messageReceiverName = getMessageReceiverName(httpServletRequest);
        IMessageReceiver messageReceiver = getMessageReceiver(messageReceiverName);

        try {
            if (messageReceiver == null) {
                // No body data is set here, so handleMessageResponse sends this 404 through
                // sendError with the text as message.
                messageResponse = new MessageResponse();
                messageResponse.setResult(HttpServletResponse.SC_NOT_FOUND,
                                          "no message handler found for " + messageReceiverName);
            } else {
                // create metadata
                Map<String, String> requestHeaders = createRequestHeaders(httpServletRequest);

                // create wired data for hand over to handlers
                wiredDataFile = storeIncomingData(messageReceiverName, httpServletRequest);
                // Handlers read the raw request from this file, because storeIncomingData has
                // already consumed the servlet input stream.
                MessageRequest messageRequest = new MessageRequest(wiredDataFile, requestHeaders);

                // call the handler
                switch (httpMethod) {
                    case "GET":
                        messageResponse = messageReceiver.receiveGetRequest(messageRequest);
                        break;
                    case "POST":
                        messageResponse = messageReceiver.receivePostRequest(messageRequest);
                        break;
                    // Reached only for a method name other than GET or POST, which is answered
                    // like an unknown receiver with 404.
                    default:
                        messageResponse = new MessageResponse();
                        messageResponse.setResult(HttpServletResponse.SC_NOT_FOUND,
                                                  "no message handler found for HTTP method " + httpMethod);
                        break;
                }
            }

            handleMessageResponse(httpServletResponse, messageResponse);

        } catch (IOException e) {
            // Covers failures while spooling, inside the handler or while writing the response; a
            // status can only be set if nothing was committed yet.
            LOG.error("Error occurred while handling message.", e);
            if (!httpServletResponse.isCommitted()) {
                httpServletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } finally {
            // Runs on every path; wiredDataFile is still null when no receiver was found or
            // spooling threw, and deleteQuietly ignores null.
            FileUtils.deleteQuietly(wiredDataFile);
        }
    }

    /**
     * Headers are added before status and body are set. Any 2xx code becomes the status, e.g.
     * 204/100 == 2. Other codes become the status when body data is present; otherwise they go
     * through sendError, including -1 when no code was set.
     * Body bytes are written only when non-empty.
     */
    private void handleMessageResponse(final HttpServletResponse httpServletResponse,
                                       final MessageResponse messageResponse)
            throws IOException {

        // copy headers and set the HTTP status code
        for (Map.Entry<String, String> header : messageResponse.getHeaders().entrySet()) {
            // Result code and text travel as X-Result-Code and X-Result-Description entries of
            // this map, so they also reach the client as HTTP headers.
            httpServletResponse.addHeader(header.getKey(), header.getValue());
        }
        byte[] responseData = messageResponse.getData();
        if (messageResponse.getResultCode() / 100 == 2) {
            httpServletResponse.setStatus(messageResponse.getResultCode());
        } else if (responseData != null && responseData.length > 0) {
            httpServletResponse.setStatus(messageResponse.getResultCode());
        } else {
            httpServletResponse.sendError(messageResponse.getResultCode(), messageResponse.getResultText());
        }

        // handle response data
        if (responseData != null && responseData.length > 0) {
            // Reached only when a body exists, so the sendError branch never writes body bytes
            // afterwards.
            OutputStream responseOutputStream = httpServletResponse.getOutputStream();
            responseOutputStream.write(responseData);
            responseOutputStream.flush();
        }
    }

    private Map<String, String> createRequestHeaders(
            final HttpServletRequest httpServletRequest) {
        // Four entries are put, matching the initial capacity; these control headers are separate
        // from the request headers copied into the spool file.
        Map<String, String> incomingHeaders = new HashMap<>(4);

        // Holds the peer address of this connection, not any incoming X-Forwarded-For value.
        incomingHeaders.put("X-Forwarded-For", httpServletRequest.getRemoteAddr());
        incomingHeaders.put(MessageRequest.HEADER_REQUEST_URL, getOriginalUrl(httpServletRequest));
        incomingHeaders.put(MessageRequest.HEADER_REQUEST_SERVLET_PATH, httpServletRequest.getServletPath());
        incomingHeaders.put(MessageRequest.HEADER_REQUEST_METHOD, httpServletRequest.getMethod());
        return incomingHeaders;
    }

    private String getOriginalUrl(final HttpServletRequest httpServletRequest) {
        String query = httpServletRequest.getQueryString();
        StringBuffer url = httpServletRequest.getRequestURL();
        if (Objects.nonNull(query)) {
            url.append("?").append(query);
        }
        // The whole URL including the query is decoded, e.g. /orders?id=a%20b becomes /orders?id=a
        // b, and a plus sign also turns into a space.
        return URLDecoder.decode(url.toString(), StandardCharsets.UTF_8);
    }

    private String getMessageReceiverName(final HttpServletRequest httpServletRequest) {
        // Strips only the first slash, e.g. servlet path /orders gives receiver name orders, while
        // /a/b gives a/b.
        return httpServletRequest.getServletPath().replaceFirst("/", "");
    }

    /**
     * Writes each header as a "Name: value" line ending in CRLF, one line per value of a repeated
     * header, then an X-Remote-Address line, a blank line and the raw body.
     */
    private File storeIncomingData(final String messageReceiverName,
                                   final HttpServletRequest httpServletRequest)
            throws IOException {
        // create data file in the inbound work folder
        final File incomingDataFile =
                new File(folders.getWorkInboundFolder(), messageReceiverName + "-data-" + getCallNumber());

        // stream data
        try (OutputStream incomingData = new BufferedOutputStream(
                Files.newOutputStream(incomingDataFile.toPath()))) {
            Enumeration<String> headerNames = httpServletRequest.getHeaderNames();
            while (headerNames.hasMoreElements()) {
                String headerName = headerNames.nextElement();

                Enumeration<String> values = httpServletRequest.getHeaders(headerName);
                while (values.hasMoreElements()) {
                    String value = values.nextElement();
                    incomingData.write((headerName + ": " + value + "\r\n").getBytes());
                }
            }
            incomingData.write(("X-Remote-Address: " + httpServletRequest.getRemoteAddr() + "\r\n").getBytes());
            incomingData.write("\r\n".getBytes());

            // Copies the body after the blank separator line; try-with-resources flushes and
            // closes the buffer before the file is returned.
            IOUtil.write(httpServletRequest.getInputStream(), incomingData);
        }
        return incomingDataFile;
    }

    private IMessageReceiver getMessageReceiver(final String messageReceiverName) {
        // forward treats a null result as an unknown receiver and answers 404.
        return listenerManager.getListener(messageReceiverName);
    }
}
