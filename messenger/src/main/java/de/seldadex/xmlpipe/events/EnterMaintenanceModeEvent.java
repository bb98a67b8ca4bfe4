/*
 * Spring event that requests maintenance mode and carries the ServiceLevel it targets, which
 * listeners read through getServiceLevel.
 */
package de.seldadex.xmlpipe.events;

import org.springframework.context.ApplicationEvent;

/**
 * Event to signal that the messenger should enter maintenance mode
 *
 */
public class EnterMaintenanceModeEvent extends ApplicationEvent
{

  private static final long serialVersionUID = 543942492778104939L;
  private final ServiceLevel _serviceLevel;

  public EnterMaintenanceModeEvent(Object source, ServiceLevel serviceLevel)
  {
    super(source);
    // Stored unchecked, so it may be null.
    _serviceLevel = serviceLevel;
  }

  public ServiceLevel getServiceLevel()
  {
    return _serviceLevel;
  }
}
