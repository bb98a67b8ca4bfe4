/*
 * Records the outcome of one connection try: the target address and port plus an error code and
 * message. Package code fills it through package-private setters, while outside callers can only
 * read it.
 */
package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

public final class ConnectionAttempt {

	/**
	 * Package-private, so only classes in this package can create instances.
	 */
	ConnectionAttempt() {
	}

	final void setIPAddress(String ip) {
		iPAddress = ip;
	}

	final void setPortNumber(int port) {
		portNumber = port;
	}

	final void setErrCode(ErrorCode errCode) {
		this.errCode = errCode;
	}

	final void setErrString(String errString) {
		this.errString = errString;
	}

	public final String getIPAddress() {
		return iPAddress;
	}

	public final int getPortNumber() {
		return portNumber;
	}

	public final ErrorCode getErrCode() {
		return errCode;
	}

	public final String getErrString() {
		return errString;
	}

	// Clone is not allowed.
	@Override
	public Object clone() throws java.lang.CloneNotSupportedException {
		throw (new CloneNotSupportedException());
	}

	private String iPAddress;
	private int portNumber;
	private ErrorCode errCode;
	private String errString;
}
