/*
 * Collects the names of HTTP and MIME message headers, and some of their values, as string
 * constants so code can refer to them by name instead of repeating literals. Each value constant
 * sits next to the header it belongs to.
 */
package de.seldadex.common.activation;

/**
 * Declared abstract and holding only static members, so it cannot be instantiated directly.
 */
public abstract class Headers
{
  /**
   * Header lines put this between the field name and its value, as in "Subject: text".
   */
  public static final String COLON = ":";

  public static final String CACHE_CONTROL = "Cache-Control";
  public static final String CACHE_CONTROL__NO_CACHE = "no-cache";
  public static final String CACHE_CONTROL__MUST_REVALIDATE = "must-revalidate";

  public static final String CONTENT_DISPOSITION = "Content-Disposition";
  /**
   * The disposition type, which is then followed by the filename and attachment-type parameters
   * below.
   */
  public static final String CONTENT_DISPOSITION_TYPE_ATTACHMENT = "attachment";
  public static final String CONTENT_DISPOSITION_PARAM_FILENAME = "filename";
  public static final String CONTENT_DISPOSITION_PARAM_ATTACHMENT_TYPE = "attachment-type";

  public static final String CONTENT_ID = "Content-ID";

  public static final String CONTENT_LENGTH = "Content-Length";

  public static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
  /**
   * Values for Content-Transfer-Encoding; of these three, only base64 turns binary data into ASCII
   * text.
   */
  public static final String CONTENT_TRANSFER_ENCODING_BASE64 = "base64";
  public static final String CONTENT_TRANSFER_ENCODING_8BIT = "8bit";
  public static final String CONTENT_TRANSFER_ENCODING_BINARY = "binary";

  public static final String CONTENT_TYPE = "Content-Type";

  public static final String SOAPACTION = "SOAPAction";

  public static final String DATE = "Date";

  public static final String DISPOSITION_NOTIFICATION_TO = "Disposition-Notification-To";
  public static final String DISPOSITION_NOTIFICATION_OPTIONS = "Disposition-Notification-Options";

  public static final String FROM = "From";
  public static final String IN_REPLY_TO = "In-Reply-To";

  public static final String MESSAGE_ID = "Message-Id";

  public static final String PRAGMA = "Pragma";
  public static final String PRAGMA__PUBLIC = "public";

  public static final String RECEIPT_DELIVERY_OPTION = "Receipt-Delivery-Option";

  public static final String SUBJECT = "Subject";

  public static final String TO = "To";

  public static final String USER_AGENT = "User-Agent";

  public static final String X_MAILER = "X-Mailer";
}
