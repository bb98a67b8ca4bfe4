/*
 * Turns each log call into an e-mail notification sent to one fixed recipient, using a
 * notification service supplied after construction. setEMailNotification must run before log, or
 * log throws NullPointerException on the unset service. Equality and hashing depend on the
 * recipient alone.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.config.SubjectElement;
import de.seldadex.xmlpipe.messenger.emailnotification.IEMailNotification;
import de.seldadex.xmlpipe.messenger.emailnotification.IEMailNotificationAware;

import java.util.List;

public class LogChannelMail extends GenericLogChannel implements LogChannel, IEMailNotificationAware {

  private final String _to;
  private final boolean _withAttachment;

  private final List<SubjectElement> _subjectElements;

  /**
   * Not final because it is injected through setEMailNotification rather than the constructor.
   */
  private IEMailNotification _eMailNotification;
	
  /**
   * @param to the recipient of the notification mails
   * @param withAttachment whether the message is attached to the mail
   * @param subjectElements the elements that make up the mail subject
   */
  public LogChannelMail(String to, boolean withAttachment, List<SubjectElement> subjectElements) {
    super();
    _to = to;
    _withAttachment = withAttachment;
    _subjectElements = subjectElements;
  }

  @Override
  public void log(int messageCode, MessageInfo info, String description) throws LogException {
    // The code is mapped to its text by the inherited getLogMessageText, and the service receives
    // that text alongside the caller's description.
    String logMsg = getLogMessageText(messageCode);
    _eMailNotification.sendNotification(info, _to, _withAttachment, _subjectElements, messageCode, logMsg, description);
  }

  public String getTo() {
    return _to;
  }   
  
  
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof LogChannelMail) {
      // Attachment flag and subject elements are ignored, so channels mailing the same recipient
      // compare equal; a null recipient throws here.
      if ((_to.equals(((LogChannelMail)obj).getTo()))) {
        return true;
      }        
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same recipient as equals, keeping the equals/hashCode contract.
    return _to.hashCode();
  }

  @Override
  public void setEMailNotification(IEMailNotification emailNotification) {
    _eMailNotification = emailNotification;
  }

}
