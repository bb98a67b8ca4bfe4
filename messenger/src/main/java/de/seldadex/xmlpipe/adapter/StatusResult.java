package de.seldadex.xmlpipe.adapter;

/**
 * The processing status of a local message as reported to an adapter (the code sent in the
 * XPMessageResultCode header).
 */
public class StatusResult {

	private final int _status;

	public StatusResult(final int status) {
		_status = status;
	}

	public int getStatus() {
		return _status;
	}
}
