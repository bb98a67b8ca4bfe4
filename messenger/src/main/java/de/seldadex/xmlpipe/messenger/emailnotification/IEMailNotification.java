package de.seldadex.xmlpipe.messenger.emailnotification;

import de.seldadex.xmlpipe.config.SubjectElement;
import de.seldadex.xmlpipe.messenger.database.LogException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import java.util.List;

/**
 * The second sendNotification adds the agreement id and the full path of the failed batch file.
 * sendEMails works through the outgoing folder and sends at most sendInterval notifications per
 * call. LogException means updating message status in the log failed.
 */
public interface IEMailNotification extends INotificationService {

  /**
   * Sends e-mail notification on a delivery failure.
   *
   * @param messageInfo
   *          Information of this message
   * @param responder
   *          the alias name of the Messenger
   * @param failureType
   *          the type of failure
   * @param eMailAddresses
   *          list of EMail addresses to notify
   * @param nMaxMessageSize
   *          the maximum size of the message content that should be included in
   *          notification of normal e-mail notification
   * @throws LogException
   *           occurs when updating status of messages in the log fails
   */
  public void sendNotification(MessageInfo messageInfo, String responder,
      boolean failureType, List<SubjectElement> eMailAddresses,
      int nMaxMessageSize)
      throws LogException;

  /**
   * Sends e-mail notification on a delivery failure.
   *
   * @param messageInfo
   *          Information of this message
   * @param responder
   *          the alias name of the Messenger
   * @param failureType
   *          the type of failure
   * @param eMailAddresses
   *          list of EMail addresses to notify
   * @param nMaxMessageSize
   *          the maximum size of the message content that should be included in
   *          notification of normal e-mail notification
   * @param cpaId
   *          the name of the cpa belonging to this transfer
   * @param filename
   *          the name of the batchfile where errors occured (submit) it
   *          contains the complete path
   * @throws LogException
   *           occurs when updating status of messages in the log fails
   */
  void sendNotification(MessageInfo messageInfo, String responder,
      boolean failureType, List<SubjectElement> eMailAddresses,
      int nMaxMessageSize, String cpaId, String filename)
      throws LogException;

  /**
   * Send all pending e-mail notifications from outgoing folder.
   *
   * @param sendInterval
   *          max # of eMail notifications to send
   */
  void sendEMails(int sendInterval);
}
