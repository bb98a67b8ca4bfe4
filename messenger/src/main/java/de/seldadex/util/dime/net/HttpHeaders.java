/*
 * Stores HTTP response headers with case-insensitive lookup, along with the response code and
 * request method. Each header name maps to one shared list of values held in two maps: headers
 * under the first spelling seen, and lowerHeaders under its lower-cased form. Values added under
 * any spelling therefore land in the same list. parse reads headers from an HttpURLConnection by
 * index until both key and value are null, skipping entries that have no key.
 */
package de.seldadex.util.dime.net;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HttpHeaders implements Serializable {
    Map  headers = new HashMap();
    Map  lowerHeaders = new HashMap();
    /**
     * Stays at -1 only until a constructor sets it.
     */
    int  code     =    -1;
    String  method;

    public void addHeader(String key, String value) {
        String lowerKey = key.toLowerCase();
        // "Content-Type" followed by "content-type" appends both values to one list, which headers
        // keeps under "Content-Type".
        List values = (List)lowerHeaders.get(lowerKey);
        if(values == null) {
            values = new LinkedList();
            headers.put(key, values);
            lowerHeaders.put(lowerKey, values);
        }
        values.add(value);
    }

    public String[] getHeaders(String key) {
        List l = (List)lowerHeaders.get(key.toLowerCase());
        return l == null ? null : (String[]) l.toArray(new String[0]);
    }

    public Iterator headers(String key) {
        List  l = (List)lowerHeaders.get(key.toLowerCase());
        return l == null ? null : l.iterator();
    }

    public String getHeader(String key) {
        String[] s = getHeaders(key);
        // When a header repeats, the last value added wins.
        return s == null || s.length == 0 ? null : s[s.length - 1];
    }

    public long getHeaderDate(String key) {
        String value = getHeader(key);

        if(value != null) {
            try {
                // Parsed as an HTTP date (RFC 1123 format); a missing or unparsable value
                // gives -1.
                return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(value).getTime();
            }
            catch(ParseException e) {
                return -1;
            }
        }
        else {
            return -1;
        }
    }

    public Map getHeaders() { return headers; }

    public static HttpHeaders parse(HttpURLConnection uc) throws ParseException {
        HttpHeaders hh = null;

        try { hh = new HttpHeaders(uc.getResponseCode(), uc.getRequestMethod()); }
        catch(IOException e) {
            // If getResponseCode throws IOException, it is called once more; a second failure is
            // turned into a ParseException.
            try { hh = new HttpHeaders(uc.getResponseCode(), uc.getRequestMethod()); }
            catch(IOException e2) {
                throw new ParseException(new StringBuffer("JVM bug #4191815 detected, please upgrade to a newer JVM :").append(e.getMessage()).toString(), -1);
            }
        }

        return parse(hh, uc);
    }

    public static HttpHeaders parse(HttpHeaders hh, HttpURLConnection uc) {
        for(int i = 0;;i++) {
            String key = uc.getHeaderFieldKey(i);
            String value = uc.getHeaderField(i);
            // The keyless status line usually comes at index 0 with a non-null value, so it is
            // skipped without ending the loop.
            if(key == null && value == null) break;
            if(key != null) hh.addHeader(key, value);
        }

        return hh;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Keys come from headers, so each name prints in its first-seen spelling, one "key: value"
        // line per value, in HashMap order.
        for(Iterator it = headers.keySet().iterator(); it.hasNext();) {
            String key = (String)it.next();
            for(Iterator valueIterator = headers(key); valueIterator.hasNext();) {
                sb.append(key).append(": ");
                sb.append((String)valueIterator.next()).append("\n");
            }
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        URL url = new URL(args[0]);
        HttpURLConnection uc = (HttpURLConnection) url.openConnection();
        System.out.println(parse(uc));
    }

    /**
     * Protected, so instances come from parse or from subclasses.
     */
    protected HttpHeaders(int code, String method) {
        this.code = code;
        this.method = method;
    }
}
