/*
 * Holds one NTP server address as the admin form shows it, trimmed when set, and empty by default.
 */
package de.seldadex.xmlpipe.admintool.messenger;

public class NtpServer {

	private String _address;

	public NtpServer() {
		_address = "";
	}

	public NtpServer(String address) {
		_address = address == null ? null : address.trim();
	}

	public String getAddress() {
		return _address;
	}

	public void setAddress(String address) {
		_address = address == null ? null : address.trim();
	}
}
