/*
 * Holds the status code, decoded message, headers and body of one listener reply, which the
 * command classes read in handleResponse. With the shorter constructors, headers and body stay
 * null, so getHeaders and getContent can return null.
 */
package de.seldadex.xmlpipe.config.listener;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores a response from a listener command.
 */
public class ListenerResponse {
	private final int _responseCode;
	private String _responseMessage;
	private Map<String,String> _headers;
	private byte[] _content;

	public ListenerResponse(int responseCode, String responseMessage) {
		_responseCode = responseCode;
		// The message is URL-decoded as US-ASCII, so "%20" and "+" both become spaces. A null
		// message or a malformed escape makes the constructor throw.
		_responseMessage = URLDecoder.decode(responseMessage,StandardCharsets.US_ASCII);
	}

	public ListenerResponse(int responseCode, String responseMessage, Map<String,String> headers) {
		this(responseCode, responseMessage);
		_headers = headers;
	}

	public ListenerResponse(int responseCode, String responseMessage, Map<String,String> headers, byte[] content) {
		this(responseCode, responseMessage, headers);
		_content = content;
	}

	public byte[] getContent() {
		return _content;
	}
	
	public void setContent(byte[] content) {
		_content = content;
	}

	public Map<String,String> getHeaders() {
		return _headers;
	}
	
	public void setHeaders(HashMap<String,String> headers) {
		_headers = headers;
	}

	public int getResponseCode() {
		return _responseCode;
	}

	public String getResponseMessage() {
		return _responseMessage;
	}
}
