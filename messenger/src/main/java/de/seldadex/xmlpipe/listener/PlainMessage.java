/*
 * Holds one parsed incoming request, namely its MIME message, Content-Type and prepared XpMessage,
 * which PlainListener fills and a PlainProcessor reads.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.message.XpMessage;

import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeMessage;

/**
 * Encapsulation of parsed incoming request.
 */
public class PlainMessage {

  private XpMessage _xp;

  private ContentType _contentType;
  private MimeMessage _mimeMessage;

  /**
   * Get encapsulation of the incoming request
   */
  public XpMessage getXp() {
    return _xp;
  }

  /**
   * Both this setter and setXp assign the same field.
   */
  public void setXpMessage(final XpMessage xp) {
    this._xp = xp;
  }

  public void setXp(final XpMessage xp) {
    this._xp = xp;
  }


  /**
   * Compares the primary type ignoring case. A content type must be set first; otherwise this
   * throws NullPointerException.
   */
  public boolean isMultipart() {
    return "multipart".equalsIgnoreCase(_contentType.getPrimaryType());
  }

  public ContentType getContentType() {
    return _contentType;
  }

  public void setContentType(final ContentType contentType) {
    this._contentType = contentType;
  }

  public MimeMessage getMimeMessage() {
    return _mimeMessage;
  }

  public void setMimeMessage(final MimeMessage mimeMessage) {
    this._mimeMessage = mimeMessage;
  }
}
