package de.seldadex.xmlpipe.as;

import jakarta.mail.internet.InternetAddress;

/**
 * An AS1 message or report, sent by mail between the given addresses.
 */
public interface IAS1Object {

	InternetAddress[] getFromEMailAddresses();

	InternetAddress[] getToEMailAddresses();

	void setFromEMailAddresses(InternetAddress[] address);

	void setToEMailAddresses(InternetAddress[] address);
}
