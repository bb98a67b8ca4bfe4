package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.xmlpipe.config.MessengerConfig;

/**
 * Factory to create and initialize instances of {@link SmtpSender}.
 * 
 */
public class SmtpSenderFactory {

  private final MessengerConfig _messengerConfig;

  /**
   * Instantiates a new Smtp sender factory.
   *
   * @param messengerConfig the messenger config containing basic settings
   */
  public SmtpSenderFactory(MessengerConfig messengerConfig) {
    this._messengerConfig = messengerConfig;
  }

  /**
   * Creates and initializes an {@link SmtpSender}. Uses the defaults from the MessengerConfig for getting the settings.
   * 
   * @return A valid and initialized SmtpSender instance.
   */
  public SmtpSender getSmtpSender()
    throws TransportException {
    SmtpSender smtpSender = new SmtpSender();
    configureSmtpSender(smtpSender);
    smtpSender.initialize();
    return smtpSender;
  }

  /**
   * Creates and initializes an {@link SmtpSender}. Uses the defaults from the MessengerConfig for getting the settings. In addition, the supplied sender is used explicitly.
   * 
   * @param from The new sender to use for the {@link SmtpSender} instance.
   * @return A valid and initialized SmtpSender instance.
   */
  public SmtpSender getSmtpSender(final String from)
    throws TransportException {
    SmtpSender smtpSender = new SmtpSender(from);
    configureSmtpSender(smtpSender);
    smtpSender.initialize();
    return smtpSender;
  }

  /**
   * Creates and initializes an {@link SmtpSender}. The given parameters are used to configure this instance; any that are {@code null} fall back to the defaults as specified in the {@link MessengerConfig}.
   * 
   * @param from The sender to use for the {@link SmtpSender} instance.
   * @param smtpServer The destination host to use for the {@link SmtpSender} instance.
   * @param protocol The protocol type to use for the {@link SmtpSender} instance.
   * @param user The user to authenticate with on the smtp host.
   * @param password The password to authenticate with for the smtp user.
   * @return A valid and initialized SmtpSender instance.
   */
  public SmtpSender getSmtpSender(final String from,
                                  final String smtpServer,
                                  final String protocol,
                                  final String user,
                                  final String password)
    throws TransportException {
    SmtpSender smtpSender = new SmtpSender(from, smtpServer, protocol, user, password);
    configureSmtpSender(smtpSender);
    smtpSender.initialize();
    return smtpSender;
  }

  /**
   * Performs the required configuration operations on the newly created Smtp sender.
   *
   * @param smtpSender an {@link SmtpSender} instance
   */
  private void configureSmtpSender(final SmtpSender smtpSender) {
    smtpSender.setMessengerConfig(this._messengerConfig);
  }
}
