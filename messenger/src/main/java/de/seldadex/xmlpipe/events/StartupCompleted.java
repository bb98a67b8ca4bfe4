package de.seldadex.xmlpipe.events;

import de.seldadex.xmlpipe.messenger.IServiceProvider;

import org.springframework.context.ApplicationEvent;

/**
 * Event send by IServiceProvider that signals that it has finished the startup procedure
 */
public class StartupCompleted extends ApplicationEvent
{

  private static final long serialVersionUID = -864146492826945771L;

  /**
   * Only an IServiceProvider can be the source, marking which provider finished starting up.
   */
  public StartupCompleted(final IServiceProvider source)
  {
    super(source);
  }
}
