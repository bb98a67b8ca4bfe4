/*
 * AS2 variant of ASMessage that adds the AS2 header set to the base headers. It reports binary
 * transfer encoding and AS2 packaging, and holds the AS2-Version value supplied through
 * setAS2Version.
 */
package de.seldadex.xmlpipe.as;

import jakarta.mail.MessagingException;

public class AS2Message extends ASMessage implements IAS2Object {

  private String _as2Version;

  protected AS2Message() {
  }

  @Override
  protected void createHeaders() throws MessagingException {
    // The AS2 headers use addHeader, so a name the base class already set gains a second value
    // instead of being replaced, unlike the AS1 message.
    super.createHeaders();
    // add headers as described in AS2 specification
    _headers.addHeader("Subject", "AS2 Business Message");
    _headers.addHeader("AS2-Version", getAS2Version());
    _headers.addHeader("AS2-From", getFrom());
    _headers.addHeader("AS2-To", getTo());
    // don't forget the receipt option header (if it's about an async MDN)
    if (!_mdnParameters.isSyncReplyRequested())
      _headers.addHeader("Receipt-Delivery-Option", _mdnParameters.getAsyncMDNRecipient());
  }

  @Override
  public String getTransferEncoding() {
    return "binary";
  }

  @Override
  public String getAS2Version() {
    return _as2Version;
  }

  @Override
  public void setAS2Version(final String as2Version) {
    _as2Version = as2Version;
  }

  @Override
  public String getPackagingName() {
    return "AS2";
  }
}
