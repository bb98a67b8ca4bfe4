/*
 * Carries a request to a receiver: the spooled request file plus a map of control headers, with
 * shortcuts for the method, servlet path and original URL keys that the dispatcher fills in.
 */
package de.seldadex.xmlpipe.listener;

import java.io.File;
import java.util.Map;

/**
 * Represents a message receive request.
 *
 */
public class MessageRequest {

    public static final String HEADER_REQUEST_METHOD = "X-Request-Method";
    public static final String HEADER_REQUEST_SERVLET_PATH = "X-Request-Servlet-Path";
    public static final String HEADER_REQUEST_URL = "X-Request-URL";
    private final Map<String, String> controlHeaders;
    private final File wiredDataFile;

    public MessageRequest(final File wiredDataFile, final Map<String, String> controlHeaders) {
        this.controlHeaders = controlHeaders;
        this.wiredDataFile = wiredDataFile;
    }

    public File getRequestDataFile() {
        return wiredDataFile;
    }

    /**
     * Returns null for a key that was not put into the control map; the client's own headers exist
     * only in the data file.
     */
    public String getHeader(final String header) {
        return this.controlHeaders.get(header);
    }

    public String getRequestServletPath() {
        return getHeader(HEADER_REQUEST_SERVLET_PATH);
    }

    public String getRequestURL() {
        return getHeader(HEADER_REQUEST_URL);
    }

    public String getMethod() {
        return getHeader(HEADER_REQUEST_METHOD);
    }
}
