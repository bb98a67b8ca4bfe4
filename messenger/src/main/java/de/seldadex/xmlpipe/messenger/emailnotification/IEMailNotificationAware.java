package de.seldadex.xmlpipe.messenger.emailnotification;

/**
 * Interface to receive IEMailNotification Component
 */
public interface IEMailNotificationAware {
  /**
   * Injection point for the component that sends failure notification e-mails.
   */
  void setEMailNotification(IEMailNotification emailNotifierInstance);
}
