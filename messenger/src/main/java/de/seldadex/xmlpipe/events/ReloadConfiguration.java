package de.seldadex.xmlpipe.events;

import org.springframework.context.ApplicationEvent;

/**
 * Event to signal that the configuration file has changed
 */
public class ReloadConfiguration extends ApplicationEvent
{

  private static final long serialVersionUID = 6918179058421037607L;
  private boolean messengerConfigChanged = false;

  /**
   * Leaves messengerConfigChanged false, meaning only the configuration file itself changed.
   */
  public ReloadConfiguration(final Object source)
  {
    super(source);
  }

  /**
   * Pass true when the messenger part of the configuration changed as well.
   */
  public ReloadConfiguration(final Object source, boolean messengerConfigChanged)
  {
    super(source);
    this.messengerConfigChanged = messengerConfigChanged;
  }

  /**
   * Returns true if the messenger configuration has changed
   */
  public boolean isMessengerConfigChanged()
  {
    return messengerConfigChanged;
  }
}
