package de.seldadex.xmlpipe.config;

/**
 * Interface to implement for IoC annotated objects which need a reference to the
 * messenger configuration.
 */
public interface IMessengerConfigAware
{
  /**
   * Sets the messenger configuration.
   *
   * @param messengerConfig
   *          Messenger configuration.
   */
  void setMessengerConfig(MessengerConfig messengerConfig);
}
