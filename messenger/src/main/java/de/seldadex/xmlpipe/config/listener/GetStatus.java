/*
 * Sends the getStatus command and copies the listener's status from the reply headers into fields,
 * which the getters return. Before handleResponse runs, the message count is "0", the last IP is
 * "na", the numeric fields are 0 and the other strings are null.
 */
package de.seldadex.xmlpipe.config.listener;

import java.util.Map;

/**
 * Implements the status command.
 */
public class GetStatus extends ListenerCommand {
	/**
	 * getLastMessageIP returns this placeholder until a reply reports a last-message time above
	 * zero.
	 */
	public static final String UNKNOWN_LAST_IP = "na";

	private String _https;
	private String _http;
	private String _httpsCallback;
	private String _httpCallback;
	private String _proxy;
	private String _httpsClientCertCheck;
	private String _httpsClientCertAuth;
	private long _uptime;
	private String _messageCount = "0";
	private long _lastMessageTime;
	private String _lastMessageIP = UNKNOWN_LAST_IP;
	private String _listenerVersion;

	public GetStatus() {
		super(null);
		_command = "getStatus";
	}

	@Override
	public void handleResponse(ListenerResponse response) throws ListenerConfigException {
		Map<String, String> headers = response.getHeaders();
		_https = headers.get("X-HTTPS");
		_http = headers.get("X-HTTP");
		_httpsCallback = headers.get("X-HTTPS-CALLBACK");
		_httpCallback = headers.get("X-HTTP-CALLBACK");

		_proxy = headers.get("X-PROXY");
		// A proxy header holding the literal text "null" is stored as "---". A proxy header that
		// is absent leaves the field null.
		if ("null".equals(_proxy)) {
			_proxy = "---";
		}

		_httpsClientCertCheck = headers.get("X-HTTPS-CLIENTCERTCHECK");
		_httpsClientCertAuth = headers.get("X-HTTPS-CLIENTCERTAUTH");
		// The uptime and last-message headers must both be present and numeric, or Long.parseLong
		// throws NumberFormatException out of handleResponse.
		_uptime = Long.parseLong(headers.get("X-UPTIME"));
		_messageCount = headers.get("X-MESSAGECOUNT");
		_lastMessageTime = Long.parseLong(headers.get("X-LASTMESSAGE"));
		// The sender IP is read only when the reported time is above zero. With a time of 0 the
		// field keeps "na", or the IP that an earlier reply set.
		if (_lastMessageTime > 0) {
			_lastMessageIP = headers.get("X-LASTIP");
		}
		_listenerVersion = headers.get("X-LISTENER-VERSION");
	}

	public String getHttp() {
		return _http;
	}

	public String getHttpCallback() {
		return _httpCallback;
	}

	public String getHttps() {
		return _https;
	}

	public String getHttpsCallback() {
		return _httpsCallback;
	}

	public String getHttpsClientCertCheck() {
		return _httpsClientCertCheck;
	}

	public String getHttpsClientCertAuth() {
		return _httpsClientCertAuth;
	}

	public String getLastMessageIP() {
		return _lastMessageIP;
	}

	public long getLastMessageTime() {
		return _lastMessageTime;
	}

	public String getMessageCount() {
		return _messageCount;
	}

	public String getProxy() {
		return _proxy;
	}

	public long getUptime() {
		return _uptime;
	}

	public String getListenerVersion() {
		return _listenerVersion;
	}
}
