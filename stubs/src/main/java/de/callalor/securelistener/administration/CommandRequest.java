// Stand-in for the external secure listener's administration request
// (de.callalor.securelistener.administration.CommandRequest); only the members the messenger uses.
package de.callalor.securelistener.administration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A command for the listener's config endpoint: headers, sent as one text frame of
 * "Name: value" lines, and optional data, sent as binary frames.
 */
public class CommandRequest {

    private final Map<String, String> headers;
    private final byte[] data;

    public CommandRequest(final Map<String, String> headers, final byte[] data) {
        this.headers = new LinkedHashMap<>(headers);
        this.data = data;
    }

    public String getHeader(final String name) {
        return headers.get(name);
    }

    public String getHeadersAsString() {
        StringBuilder builder = new StringBuilder();
        headers.forEach((name, value) -> builder.append(name).append(": ").append(value).append("\r\n"));
        return builder.toString();
    }

    public byte[] getData() {
        return data;
    }
}
