package de.seldadex.common.net.ntp;

/**
 * The reference time could not be read from an NTP server, or the answer is not usable.
 */
public class NtpClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public NtpClientException(final String message) {
		super(message);
	}

	public NtpClientException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
