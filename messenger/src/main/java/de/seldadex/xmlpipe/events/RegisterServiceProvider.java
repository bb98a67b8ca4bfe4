package de.seldadex.xmlpipe.events;

import de.seldadex.xmlpipe.messenger.IServiceProvider;

import org.springframework.context.ApplicationEvent;

/**
 * Event to signal that an IServiceProvider can be registered
 */
public class RegisterServiceProvider extends ApplicationEvent
{

  private static final long serialVersionUID = -4253977731049446139L;

  /**
   * The constructor is private, so instances can only be created within this class.
   */
  private RegisterServiceProvider(final IServiceProvider source)
  {
    super(source);
  }
}
