package de.seldadex.xmlpipe.events;

import org.springframework.context.ApplicationEvent;

/**
 * Notification that the listener has a connection to the pipe
 */
public class ListenerConnected extends ApplicationEvent
{

  private static final long serialVersionUID = 1019248315745759067L;

  /**
   * Carries no data beyond its source; receivers react to the event type.
   */
  public ListenerConnected(Object source)
  {
    super(source);
  }
}
