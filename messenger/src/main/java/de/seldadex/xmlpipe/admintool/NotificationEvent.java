/*
 * Immutable pair of a numeric event id and a description, fixed in the constructor and read only
 * through the two getters.
 */
package de.seldadex.xmlpipe.admintool;

public class NotificationEvent {

  private final int    _id;
  private final String _description;

  public NotificationEvent(final int id, final String description) {
    _id = id;
    _description = description;
  }

  public int getEventID() {
    return _id;
  }

  public String getDescription() {
    return _description;
  }
}
