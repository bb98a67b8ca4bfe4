/*
 * Spring event reporting a failed startup, holding the source, an error text and the Throwable
 * behind it.
 */
package de.seldadex.xmlpipe.events;

import org.springframework.context.ApplicationEvent;

/**
 * Event signals that the startup failed
 *
 */
public class StartupFailed extends ApplicationEvent {

  private static final long serialVersionUID = 4305961911873285132L;
  private final String _error;
  private final Throwable _cause;

  public StartupFailed(final Object source, final Throwable cause) {
    // Passes an empty string as the error text instead of null.
    this(source, "", cause);
  }

  public StartupFailed(final Object source, final String error, final Throwable cause) {
    super(source);
    _error = error;
    _cause = cause;
  }

  /**
   * Returns the cause given to the constructor, which may be null.
   */
  public Throwable getCause() {
    return _cause;
  }

  public String getError() {
    return _error;
  }

}
