/*
 * Timer task that aborts an FTP client's transfer and records whether it fired.
 */
package de.seldadex.xmlpipe.messenger.transport;

import java.util.TimerTask;

import org.apache.commons.net.ftp.FTPClient;

public class FtpClientAbortTask extends TimerTask {

	private final FTPClient _ftpClient;
	private volatile boolean _triggered;

	public FtpClientAbortTask(final FTPClient ftpClient) {
		_ftpClient = ftpClient;
	}

	@Override
	public void run() {
		try {
			// Set before abort, so didRun is true even when abort throws.
			_triggered = true;
			_ftpClient.abort();
		} catch (Exception ignored) {
		}
	}

	public boolean didRun() {
		return _triggered;
	}

}
