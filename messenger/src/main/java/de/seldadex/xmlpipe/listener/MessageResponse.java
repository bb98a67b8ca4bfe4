/*
 * Collects a handler's reply in memory as a header map and a growable byte buffer. The result code
 * and text are kept as two ordinary entries in that header map rather than as fields. They are
 * therefore sent along with the other headers, and getResultCode parses the code back.
 */
package de.seldadex.xmlpipe.listener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a message response.
 *
 */
public class MessageResponse {
    public static final String HEADER_RESULT_CODE = "X-Result-Code";
    public static final String HEADER_RESULT_TEXT = "X-Result-Description";

    private final Map<String, String> responseHeaders;
    private final ByteArrayOutputStream responseData;

    public MessageResponse() {
        responseHeaders = new HashMap<>();
        responseData = new ByteArrayOutputStream();
    }

    public void addHeader(final String header, final String value) {
        responseHeaders.put(header, value);
    }

    public String getHeader(final String header) {
        return responseHeaders.get(header);
    }

    public Map<String, String> getHeaders() {
        return responseHeaders;
    }

    /**
     * Bytes written through this stream land in the same buffer as the write methods use and are
     * returned by getData.
     */
    public OutputStream getOutputStream() {
        return responseData;
    }

    public void write(final String content) throws IOException {
        responseData.write(content.getBytes(StandardCharsets.UTF_8));
    }

    public void write(final byte[] bytes) throws IOException {
        responseData.write(bytes);
    }

    public void write(int b) {
        responseData.write(b);
    }

    public int getDataSize() {
        return responseData.size();
    }

    public void setResult(final int resultCode, final String resultText) {
        addHeader(HEADER_RESULT_CODE, String.valueOf(resultCode));
        addHeader(HEADER_RESULT_TEXT, resultText);
    }

    public int getResultCode() {
        try {
            // Yields -1 when no result was set, since the header is then null, or when the stored
            // text is not a number.
            return Integer.parseInt(getHeader(HEADER_RESULT_CODE));
        } catch (Exception e) {
            return -1;
        }
    }

    public String getResultText() {
        return getHeader(HEADER_RESULT_TEXT);
    }

    /**
     * Returns a copy of the buffer; an untouched response gives an empty array, never null.
     */
    public byte[] getData() {
        return responseData.toByteArray();
    }
}
