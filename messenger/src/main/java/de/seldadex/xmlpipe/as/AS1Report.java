/*
 * Builds the AS1 form of a disposition report on top of ASReport, plus the mail addresses, base64
 * encoding and AS1 packaging name that IAS1Object asks for. getReportMimePart builds the MIME part
 * once, caches it and adds From and To headers. getReportText writes a readable summary of the
 * MDN. When the report was loaded from an existing MIME part, both methods defer to what was
 * loaded instead of building anything.
 */
package de.seldadex.xmlpipe.as;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.smime.SMIMESigner;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MailDateFormat;
import jakarta.mail.internet.MimeBodyPart;

public class AS1Report extends ASReport implements IAS1Object {

  private InternetAddress[] _fromEMailAddresses;

  private InternetAddress[] _toEMailAddresses;

  public AS1Report(final CertificateUtility certificateUtility, final SMIMESigner smimeSigner,
      final ReferenceDateTask referenceDateTask) {
    super(certificateUtility, smimeSigner, referenceDateTask);
  }

  @Override
  public MimeBodyPart getReportMimePart() throws ASReportException {
    // A loaded report returns its stored part unchanged; otherwise the part is built on the first
    // call and the cached instance is returned afterwards, so From and To are added only once.
    if (!isLoadedFromMimePart()) {
      if (_mimePart == null) {
        try {
          _mimePart = super.prepareMimePart();

          _mimePart.addHeader("From", _from);
          _mimePart.addHeader("To", _to);
        } catch (MessagingException me) {
          // Messaging failures surface as ASReportException carrying the underlying exception.
          throw new ASReportException(44002, me);
        }
      }
      return _mimePart;
    } else
      return _mimePart;
  }

  @Override
  protected String getReportText() {
    // create a text mdn unless the report was loaded from mime
    if (!isLoadedFromMimePart()) {
      MailDateFormat _format = new MailDateFormat();
      StringBuilder text = new StringBuilder();

      // Each line ends in CRLF, the line ending MIME text uses.
      text.append("MDN for: ").append("\r\n");
      text.append(" Message Id: ").append(getMDN().getOriginalMessageID()).append("\r\n");
      text.append(" From: ").append(_from).append("\r\n");
      text.append(" To: ").append(_to).append("\r\n");
      // The received time is the reference date from referenceDateTask, formatted as an RFC 822
      // mail date by MailDateFormat.
      text.append(" Received on: ").append(_format.format(referenceDateTask.getReferenceDate()))
          .append("\r\n");
      text.append(" Status: ").append(getMDN().getDispositionType());
      // The modifier is appended only when non-empty, so type processed with modifier error gives
      // processed/error, while a null or empty modifier gives just processed.
      if (getMDN().getDispositionModifier() != null && getMDN().getDispositionModifier().length() > 0)
        text.append("/").append(getMDN().getDispositionModifier());
      text.append("\r\n");
      text.append(" Status-Description: ").append(getStatusDescription()).append("\r\n");
      text.append(" Comment: This is not a guarantee that the message has").append("\r\n");
      text.append("          been completely processed or understood by").append("\r\n");
      text.append("          internal system.").append("\r\n");

      return text.toString();
    } else
      return super.getReportText();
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
