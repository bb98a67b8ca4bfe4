package de.seldadex.xmlpipe.events;

import org.springframework.context.ApplicationEvent;

/**
 * Event to signal that the profile with the profile id has changed and needs to be reloaded
 */
public class ReloadProfileEvent extends ApplicationEvent
{

  private static final long serialVersionUID = 1254581448620486151L;
  private final String _profileId;

  /**
   * The profile id is kept apart from the source and is stored unchecked.
   */
  public ReloadProfileEvent(final Object source, final String profileId)
  {
    super(source);
    _profileId = profileId;
  }

  public String getProfileId()
  {
    return _profileId;
  }
}
