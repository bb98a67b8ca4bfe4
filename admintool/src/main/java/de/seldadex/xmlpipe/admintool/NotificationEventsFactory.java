package de.seldadex.xmlpipe.admintool;

import de.seldadex.xmlpipe.messenger.database.tables.ILogMessageDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Class to get a NotificationEvents instances for a specific locale.<br>
 * It keeps track of all NotificationEvents which have been created
 * to avoid creating them twice for the same locale.<br>
 *
 * 
 */
public class NotificationEventsFactory implements INotificationEventsFactory
{
  /** List of NotificationEvents instances for each locale. */
  private final HashMap <Locale,NotificationEvents> _map = new HashMap<Locale,NotificationEvents>();
  private final ILogMessageDAO _logMessageDAO;
  
  /**
   * Instantiates a new NotificationEventsFactory.<br>
   *
   */
  public NotificationEventsFactory(ILogMessageDAO logMessageDAO)
  {
	  _logMessageDAO = logMessageDAO;
  }

  /**
   * Get an instance of <cod>NotificationEvents</code> for the given locale.<br>
   * If the instance for an locale does not exist it will be created and a copy
   * will be kept internally.
   *
   * @param locale   a locale for which to get an instance.
   * @return  NotificationEvents instance containing all
   * either configured or at lest defined notification events in
   * the correct order for presenting them to GUI and translated
   * to the given locale.
   */
  @Override
  public NotificationEvents getNotificationEvents(Locale locale)
  {
      
	  // One instance is cached per locale, so events are read from the DAO only on the first
	  // request for a locale. Later DAO changes do not show up for a cached locale.
	  NotificationEvents result = _map.get(locale);
	  
      if (result == null) {
          // there was no notification event for that locale yet!
          result = new NotificationEvents();
          List<NotificationEvent> allEvents = _logMessageDAO.getAllMessages();
          result.init(locale, allEvents);
         
          // Every caller for this locale gets this same instance and shares the lists it returns.
          _map.put(locale, result);
      }
      
      return result;
  }
} // end NotificationEventsFactory
