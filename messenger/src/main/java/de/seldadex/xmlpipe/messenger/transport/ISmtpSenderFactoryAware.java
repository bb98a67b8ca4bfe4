package de.seldadex.xmlpipe.messenger.transport;

/**
 * Implemented by components that receive an ISmtpSenderFactory through setter injection.
 */
public interface ISmtpSenderFactoryAware {
  /**
   * calling this method will configure the receiving object with ISmtpSenderFactory interface
   * 
   * @param smtpSenderFactory the SmtpSenderFactory instance to use for getting SMTP clients
   */
  void setSmtpSenderFactory(ISmtpSenderFactory smtpSenderFactory);
}
