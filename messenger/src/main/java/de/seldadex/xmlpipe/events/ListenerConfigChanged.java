package de.seldadex.xmlpipe.events;

import java.util.Objects;

import org.springframework.context.ApplicationEvent;

/**
 * Notification that the listener configuration has changed
 */
public class ListenerConfigChanged extends ApplicationEvent
{

  private static final long serialVersionUID = -5064744451796229459L;

  /**
   * The user name is the event source; getUserName returns it through toString().
   */
  public ListenerConfigChanged(final String userName)
  {
    super(userName);
  }

  /**
   * Get the user name of the configuration owner
   *
   * @return the user name or null if there is none
   */
  public String getUserName()
  {
    return Objects.isNull(getSource()) ? null : getSource().toString();
  }
}
