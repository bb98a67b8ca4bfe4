package de.seldadex.xmlpipe.messenger.emailnotification;

import de.seldadex.xmlpipe.config.SubjectElement;
import de.seldadex.xmlpipe.messenger.database.LogException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import java.util.List;

/**
 * The second sendNotification adds a heading and a text to use instead of the log message.
 * sendEMails works through the outgoing folder and puts at most emailMaxCount notifications into
 * one e-mail. LogException means updating message status in the log failed.
 */
public interface IEMailNotification extends INotificationService {

  /**
   * Sends e-mail notification on a delivery failure.
   *
   * @param info
   *          Information of this message
   * @param to
   *          e-mail address of the receiver
   * @param withAttachment
   *          if an HTML file should be generated and attached
   * @param subjectElements
   *          message subject specification
   * @param logId
   *          ID of the message that must be used in the mail subject
   * @throws LogException
   *           occurs when updating status of messages in the log fails
   */
  public void sendNotification(MessageInfo info, String to,
      boolean withAttachment, List<SubjectElement> subjectElements,
      int logId)
      throws LogException;

  /**
   * Sends e-mail notification on a delivery failure.
   *
   * @param info
   *          Information of this message
   * @param to
   *          e-mail address of the receiver
   * @param withAttachment
   *          if an HTML file should be generated and attached
   * @param subjectElements
   *          message subject specification
   * @param logId
   *          ID of the message that must be used in the mail subject
   * @param logMsg
   *          message main heading to use instead of log message
   * @param description
   *          the message text to use instead of log message
   * @throws LogException
   *           occurs when updating status of messages in the log fails
   */
  void sendNotification(MessageInfo info, String to,
      boolean withAttachment, List<SubjectElement> subjectElements,
      int logId, String logMsg, String description)
      throws LogException;

  /**
   * Send all pending e-mail notifications from outgoing folder.
   *
   * @param emailMaxCount
   *          max # of notifications to put into one e-mail
   */
  void sendEMails(int emailMaxCount);
}
