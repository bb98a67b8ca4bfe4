package de.seldadex.xmlpipe.events;

import org.springframework.context.ApplicationEvent;

/**
 * Event to Shutdown the IServiceProvider, that is registered for a specific Service Level
 */
public class ShutdownService extends ApplicationEvent
{

  private static final long serialVersionUID = -5021166346973314719L;
  private final ServiceLevel _serviceLevel;

  /**
   * The target level is held apart from the source, which only identifies the sender.
   */
  public ShutdownService(final Object source, final ServiceLevel serviceLevel)
  {
    super(source);
    _serviceLevel = serviceLevel;
  }

  public ServiceLevel getServiceLevel()
  {
    return _serviceLevel;
  }
}
