package de.seldadex.xmlpipe.events;

import de.seldadex.xmlpipe.messenger.IServiceProvider;

import org.springframework.context.ApplicationEvent;

/**
 * Event send by IServiceProvider that signals that it has finished the shutdown procedure
 */
public class ShutdownCompleted extends ApplicationEvent
{

  private static final long serialVersionUID = -501928378376340083L;

  /**
   * Only an IServiceProvider can be the source, marking which provider finished shutting down.
   */
  public ShutdownCompleted(final IServiceProvider source)
  {
    super(source);
  }
}
