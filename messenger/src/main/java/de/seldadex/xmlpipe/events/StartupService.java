package de.seldadex.xmlpipe.events;

import org.springframework.context.ApplicationEvent;

/**
 * Event to Start the IServiceProvider, that is registered for a specific Service Level
 */
public class StartupService extends ApplicationEvent
{

  private static final long serialVersionUID = -8973863756004882700L;
  private final ServiceLevel _serviceLevel;

  /**
   * The target level is held apart from the source, which only identifies the sender.
   */
  public StartupService(final Object source, final ServiceLevel serviceLevel)
  {
    super(source);
    _serviceLevel = serviceLevel;
  }

  public ServiceLevel getServiceLevel()
  {
    return _serviceLevel;
  }
}
