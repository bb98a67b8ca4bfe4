/*
 * AS1 variant of ASMessage that puts the AS1 header set on top of the base headers and reports
 * base64 transfer encoding and AS1 packaging. It also holds the sender and recipient mail address
 * arrays that IAS1Object exposes, stored exactly as given with no copying or checks.
 */
package de.seldadex.xmlpipe.as;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.InternetAddress;

/**
 * This is the default implementation of <code>IAS1Object</code> for AS1 messages
 */

public class AS1Message extends ASMessage implements IAS1Object {

  private InternetAddress[] _fromEMailAddresses;

  private InternetAddress[] _toEMailAddresses;

  protected AS1Message() {
  }

  @Override
  protected void createHeaders() throws MessagingException {
    // Base headers must exist first; the AS1 headers use setHeader, so they replace any same-named
    // header the base class already set.
    super.createHeaders();
    // add headers as described in AS1 specification
    _headers.setHeader("Subject", "AS1 Business Message");
    _headers.setHeader("From", getFrom());
    _headers.setHeader("To", getTo());
    // receipt option header
    _headers.setHeader("Receipt-Delivery-Option", _mdnParameters.getAsyncMDNRecipient());
  }

  @Override
  public String getTransferEncoding() {
    return "base64";
  }

  @Override
  public InternetAddress[] getFromEMailAddresses() {
    return _fromEMailAddresses;
  }

  @Override
  public InternetAddress[] getToEMailAddresses() {
    return _toEMailAddresses;
  }

  @Override
  public void setFromEMailAddresses(final InternetAddress[] address) {
    _fromEMailAddresses = address;
  }

  @Override
  public void setToEMailAddresses(final InternetAddress[] address) {
    _toEMailAddresses = address;
  }

  @Override
  public String getPackagingName() {
    return "AS1";
  }
}
