package de.seldadex.xmlpipe.admintool;

import java.util.Locale;

/**
 * Interface for any implementations to get <code>NotificationEvents</code> for
 * a specific locale.<br>
 *
 * 
 */
public interface INotificationEventsFactory {

  /**
   * Get an instance of NotificationEvents for the given locale.<br>
   *
   * @param locale   a locale for which to get an instance.
   * @return  NotificationEvents instance containing all
   * either configured or at lest defined notification events in
   * the correct order for presenting them to GUI and translated
   * to the given locale.
   */
  public NotificationEvents getNotificationEvents(Locale locale);
} // end INotificationEventsFactory
