/*
 * Collects an HTTP response's headers while dropping hop-by-hop ones, and derives the full file
 * size from them. parseEndToEndHeaders builds the exclusion list from the defaults plus any names
 * the Connection header lists, and creates an instance with the response code and request method.
 * It then lets HttpHeaders.parse copy each header through addHeader, which skips excluded names
 * regardless of case. getFileSize reads Content-Range for 206 and 416 responses and Content-Length
 * for 200, giving -1 when the size is unknown.
 */
package de.seldadex.util.dime.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class EndToEndHeaders extends HttpHeaders {
    /**
     * 416, Requested Range Not Satisfiable.
     */
    public static final int HTTP_RANGE_NOT_VALID = 416;

    public static final String CONNECTION_KEY = "Connection";
    public static final String CONTENT_RANGE_KEY = "Content-Range";
    public static final String CONTENT_LENGTH_KEY = "Content-Length";

    /**
     * Default Hop By Hop headers.
     */
    public static final String[] DEFAULT_HOP_BY_HOP_HEADERS = {
        CONNECTION_KEY,
        "Keep-Alive",
        "Proxy-Authenticate",
        "Proxy-Authorization",
        "TE",
        "Trailers",
        "Transfer-Encoding",
        "Upgrade",
    };

    /**
     * Lower-cased names of headers to drop, filled by the constructor.
     */
    private Set excludeHeaders = new HashSet();

    public void addHeader(String key, String value) {
        // Lower-casing the key here matches the lower-cased names the constructor stored.
        if(!excludeHeaders.contains(key.toLowerCase()))
            super.addHeader(key, value);
    }

    /**
     * A 206 with Content-Range "bytes 0-99/5000" yields 5000, and a 200 with Content-Length 5000
     * yields 5000; other codes and missing or malformed values leave -1.
     */
    public long getFileSize() {
        long fileSize = -1;
        if(code == HttpURLConnection.HTTP_PARTIAL || code == HTTP_RANGE_NOT_VALID) {
            String contentRangeValue = getHeader(CONTENT_RANGE_KEY);
            if(contentRangeValue != null) {
                try {
                    fileSize = parseFileSize(contentRangeValue);
                }
                catch(ParseException doh) {}
            }
        }
        else if(code == HttpURLConnection.HTTP_OK) {
            try {
                String contentLengthValue = getHeader(CONTENT_LENGTH_KEY);
                if(contentLengthValue != null) {
                    fileSize = Long.parseLong(contentLengthValue);
                }
            }
            catch(NumberFormatException doh) {}
        }

        return fileSize;
    }

    public static final long parseFileSize(String value) throws ParseException {
        try {
            // Only the text after the first '/' is the total length: "bytes 0-99/1234" gives 1234,
            // and "*" means unknown and gives -1.
            int start = value.indexOf("/");
            if(start == -1) throw new ParseException(new StringBuffer("Couldn't find '/' :").append(value).toString(), -1);
            start++;
            String s = value.substring(start).trim();
            if(s.equals("*")) return -1;
            else return Long.parseLong(s);
        }
        catch(NumberFormatException e) {
            // Number errors are rethrown as ParseException with offset -1, so callers handle a
            // single exception type.
            throw new ParseException(e.getMessage(), -1);
        }
    }

    public static final String[] parseConnection(String value) {
        // A null value is rejected explicitly; tokens are split on spaces, tabs and commas.
        if(value == null) throw new NullPointerException();
        List l = new ArrayList();
        // For example, "close, Foo" gives {"close", "Foo"}, because empty tokens are never
        // produced.
        StringTokenizer st = new StringTokenizer(value, " \t,");
        while(st.hasMoreTokens()) l.add(st.nextToken());
        return (String[]) l.toArray(new String[0]);
    }

    public static EndToEndHeaders parseEndToEndHeaders(HttpURLConnection uc) throws ParseException {
        String connValue = uc.getHeaderField(CONNECTION_KEY);
        String[] exclude = null;

        if(connValue != null) {
            String[] connValues = parseConnection(connValue);
            // Names listed in Connection are appended after the eight defaults; for example,
            // "X-Foo" becomes a ninth excluded name.
            exclude = new String[DEFAULT_HOP_BY_HOP_HEADERS.length + connValues.length];
            System.arraycopy(DEFAULT_HOP_BY_HOP_HEADERS, 0, exclude, 0, DEFAULT_HOP_BY_HOP_HEADERS.length);
            System.arraycopy(connValues, 0, exclude, DEFAULT_HOP_BY_HOP_HEADERS.length, connValues.length);
        }
        else {
            exclude = DEFAULT_HOP_BY_HOP_HEADERS;
        }

        EndToEndHeaders hh = null;

        // If getResponseCode throws IOException, the construction is tried once more; a second
        // failure becomes a ParseException carrying the first error's message.
        try { hh = new EndToEndHeaders(uc.getResponseCode(), uc.getRequestMethod(), exclude); }
        catch(IOException e) {
            try { hh = new EndToEndHeaders(uc.getResponseCode(), uc.getRequestMethod(), exclude); }
            catch(IOException e2) {
                throw new ParseException(new StringBuffer("JVM bug #4191815 detected, please upgrade to a newer JVM :").append(e.getMessage()).toString(), -1);
            }
        }

        // The cast holds because parse fills and returns the very instance passed in.
        return (EndToEndHeaders)HttpHeaders.parse(hh, uc);
    }

    /**
     * Prints the end-to-end headers of the URL given as the first argument.
     */
    public static void main(String[] args) throws Exception {
        URL url = new URL(args[0]);
        HttpURLConnection uc = (HttpURLConnection) url.openConnection();
        System.out.println(parseEndToEndHeaders(uc));
    }

    public EndToEndHeaders(int code, String method) {
        this(code, method, DEFAULT_HOP_BY_HOP_HEADERS);
    }

    public EndToEndHeaders(int code, String method, String[] hopByHopHeaders) {
        super(code, method);
        // Names are lower-cased here so that addHeader can compare them without regard to case.
        for(int i = 0; i < hopByHopHeaders.length; ++i) {
            excludeHeaders.add(hopByHopHeaders[i].toLowerCase());
        }
    }
}
