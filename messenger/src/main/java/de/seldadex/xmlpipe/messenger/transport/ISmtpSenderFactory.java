package de.seldadex.xmlpipe.messenger.transport;

/**
 * <p>
 * The SmtpSenderFactory allows to create instances of the SmtpSender transport provider. 
 * External modules can get add pre and post processing to duplicate smtp messages for backup, logging etc.
 * 
 * The module and classname can be configured in the messenger.properties:
 * <ul>
 * <li>messenger.manager.smtpSenderFactory.module: manager</li>
 * <li>messenger.manager.smtpSenderFactory.manager: de.seldadex.xmlpipe.messenger.transport.SmtpSenderFactory</li>
 * </ul>
 * </p>
 */
public interface ISmtpSenderFactory {
  
  /**
   * Returns a SmtpSender instance for message exchange based on messenger.smtp.default.* parameters
   * @return SmtpSender instance for message exchange
   * @throws TransportException
   */
  public SmtpSender getSmtpSender() throws TransportException;

  /**
   * Returns a SmtpSender instance for message exchange based on messenger.smtp.&lt;partnerId&gt;.* parameters
   * @return SmtpSender instance for message exchange
   * @throws TransportException
   */
  public SmtpSender getSmtpSender(String partnerId) throws TransportException;
  
  /**
   * Returns a SmtpSender instance for message exchange with the given credentials & configuration
   * 
   * @param smtpHost
   * @param smtpUser
   * @param smtpPassword
   * @param fromAccount
   * @param toAccount
   * @return SmtpSender instance for message exchange
   * @throws TransportException
   */
  public SmtpSender getSmtpSender(String smtpHost, String smtpUser, String smtpPassword, String fromAccount, String toAccount) throws TransportException;
}
