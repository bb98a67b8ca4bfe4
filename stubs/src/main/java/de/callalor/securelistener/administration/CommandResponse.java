// Stand-in for the external secure listener's administration response
// (de.callalor.securelistener.administration.CommandResponse); only the members the messenger uses.
package de.callalor.securelistener.administration;

import java.util.HashMap;
import java.util.Map;

/**
 * The listener's answer to a command: the received headers (an "X-Error" header marks a failure)
 * and data.
 */
public class CommandResponse {

    private final Map<String, String> headers;
    private final byte[] data;

    public CommandResponse(final Map<String, String> headers, final byte[] data) {
        this.headers = new HashMap<>(headers);
        this.data = data;
    }

    public String getHeader(final String name) {
        return headers.get(name);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getData() {
        return data;
    }
}
