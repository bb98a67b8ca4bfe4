package de.seldadex.xmlpipe.admintool;

import de.seldadex.xmlpipe.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Encapsulation of NotificationEvent which can be used
 * to display them to GUI.<br>
 *
 * 
 */
public class NotificationEvents {

  /** Magic value which indicate a special event of any type. */
  public static final int ALL_ERRORS = -500;
  /** Separator constant */
  public static final int SEPARATOR         = -1;

  /** The NotificationsEvent encapsulated by this instance. */
  private List<String> _eventIDs;
  /**
   * This list runs parallel to _eventIDs: index i in both lists belongs to the same event, so
   * every insert or move must change both.
   */
  private List<String> _eventDescriptions;

  /**
   * Translate the description of all event using the given resources and
   * the keys as event ids.
   *
   * Translate just once!<br>
   * If a value cannot be found the value is not modified and left as it was.
   * @param resourceBundle   to be used to retrieve the translations
   */
  private void translate(ResourceBundle resourceBundle) {
      // The separator id "-1" is looked up too and stays unchanged when the bundle has no entry
      // for it.
      for (int i = 0; i < _eventIDs.size(); i++) {
          String value = null;
          try {
              value = resourceBundle.getString(_eventIDs.get(i));
          } catch (MissingResourceException e) {
              // if the the value cannot be found the value will not be modified
              continue;
          }
          if (value != null) {
              // The bundle text replaces the default description, for example "[101] translated
              // text".
              _eventDescriptions.set(i, "[" + _eventIDs.get(i) + "] " + value);
          }
      }
  }

  
  /**
   * Initialize these NotificationEvents instances with the 
   * 	NotificationEvents in the correct order translated into the given locale.<br>
   *
   * @param locale	the locale to which the instance shall be translated.
   * @param allEvents	List of all possible NotificationEvent s.
   */
  public void init(Locale locale, List<NotificationEvent> allEvents)
  {
      this._eventIDs = new ArrayList<String>(allEvents.size());
      this._eventDescriptions = new ArrayList<String>(allEvents.size());
      
      // setUpOrder fills the lists and translate only rewrites entries that exist, so this order
      // is required.
      setUpOrder(allEvents);

      ResourceBundle resourceBundle = ResourceBundle.getBundle(Util.getLOG_MESSAGES_Path(), locale);

      this.translate(resourceBundle);
  }
  
  /**
   * Get the encapsulated event ids.<br>
   * In the correct order.
   *
   * @return event ids.
   */
  public Collection<String> getEvents() {
      return _eventIDs;
  }

  public Collection<String> getDescriptions() {
	  return _eventDescriptions;
  }
  
  
  /**
   * Set up the internal lists in the correct order.<br>
   *
   * Insert a separator after the preferred events.
   * @param allEvents	List of all possible NotificationEvent s.
   */
  private void setUpOrder(List<NotificationEvent> allEvents) {

    for (int i = 0; i < allEvents.size(); i++) {
    	NotificationEvent event = allEvents.get(i);
      _eventIDs.add(String.valueOf(event.getEventID()));
      _eventDescriptions.add("[" + event.getEventID() + "] " + event.getDescription());
    }

    if (_eventIDs.size() == 0) {
      // if the list is empty make no changes on it
      return;
    }

    // notification event IDs which shall be moved to the top of the list in the given order
    int[] preferred = {101, 102, 501, 515, 532, 533};

    // Each preferred id that is found moves to the slot right after the preferred ids already
    // moved, and ids that are absent are skipped.
    int found = 0;
    for (int i = 0; i < preferred.length; i++ ) {
      int pos = _eventIDs.indexOf(String.valueOf(preferred[i]));
      if (pos > -1) {
        _eventIDs.add(found, _eventIDs.remove(pos));
    	_eventDescriptions.add(found, _eventDescriptions.remove(pos)); 
        found++;
      }
    }

    // insert separator
    _eventIDs.add(found, String.valueOf(SEPARATOR));
    // The separator goes right after the preferred ids that were found. Its id is "-1"
    // (SEPARATOR).
    _eventDescriptions.add(found, "------------------------------");
  }
} // end NotificationEvents
