/*
 * Opens a UDP socket in the constructor with a 10-second default timeout, then every getOffset
 * call asks the host and port fixed at construction for the time and returns the local clock's
 * offset; close releases the socket. An I/O failure or an answer without an offset becomes an
 * NtpClientException.
 */
package de.seldadex.common.net.ntp;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

/**
 * Asks one NTP server for the offset of the local clock.
 */
public class NtpClient implements AutoCloseable {

	private static final Duration TIMEOUT = Duration.ofSeconds(10);

	private final InetAddress _host;
	private final int _port;
	private final NTPUDPClient _client = new NTPUDPClient();

	public NtpClient(final InetAddress host, final int port) throws NtpClientException {
		_host = host;
		_port = port;
		// Set before open, because open applies the default timeout to the new socket.
		_client.setDefaultTimeout(TIMEOUT);
		try {
			_client.open();
		} catch (final IOException e) {
			throw new NtpClientException("could not open NTP socket: " + e.getMessage(), e);
		}
	}

	/**
	 * @return milliseconds to add to the local clock to get the server's time
	 */
	public long getOffset() throws NtpClientException {
		try {
			final TimeInfo info = _client.getTime(_host, _port);
			// The offset stays null until computeDetails has run, and remains null if the answer
			// lacks usable timestamps.
			info.computeDetails();
			final Long offset = info.getOffset();
			if (offset == null) {
				throw new NtpClientException("NTP answer of " + _host + " has no usable time: " + info.getComments());
			}
			return offset;
		} catch (final IOException e) {
			throw new NtpClientException("no NTP answer from " + _host + ":" + _port + ": " + e.getMessage(), e);
		}
	}

	@Override
	public void close() {
		_client.close();
	}
}
