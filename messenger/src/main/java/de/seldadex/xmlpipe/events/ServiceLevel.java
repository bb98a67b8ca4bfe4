package de.seldadex.xmlpipe.events;

import de.callalor.xmlpipe.websocket.WebsocketClient;
import de.seldadex.xmlpipe.adapter.EventNotifier;
import de.seldadex.xmlpipe.cluster.GlobalTaskManager;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.listener.MailListener;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.DatabaseBean;
import de.seldadex.xmlpipe.messenger.emailnotification.EMailNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service start/shutdown sequence for the messenger.
 * <p>
 * Services with a lower starting level will be started before services with a higher level.
 * Services with a higher shutting level will be shutdown before services with a lower level.
 *
 */
public enum ServiceLevel {
  /**
   * 1st step of the startup procedure<br>
   * 11th (and last) step in the shutdown procedure<br>
   * Database
   */
  LEVEL_1,

  /**
   * 2nd step of the startup procedure<br>
   * 10th  step in the shutdown procedure<br>
   * Messenger
   */
  LEVEL_2,

  /**
   * 3rd step of the startup procedure<br>
   * 9th  step in the shutdown procedure<br>
   * EventNotifier
   */
  LEVEL_3,

  /**
   * 4th step of the startup procedure<br>
   * 8th  step in the shutdown procedure<br>
   * ReferenceDate
   */
  LEVEL_4,

  /**
   * 5th step of the startup procedure<br>
   * 7th  step in the shutdown procedure<br>
   * MailNotification
   */
  LEVEL_5,

  /**
   * 6th step of the startup procedure<br>
   * 6th  step in the shutdown procedure<br>
   * GlobalTaskManager
   */
  LEVEL_6,

  /**
   * 7th step of the startup procedure<br>
   * 5th step in the shutdown procedure<br>
   * Profiles
   */
  LEVEL_7,

  /**
   * 8th step of the startup procedure<br>
   * 4th step in the shutdown procedure<br>
   * Agreements
   */
  LEVEL_8,

  /**
   * 9th step of the startup procedure<br>
   * 3rd step in the shutdown procedure<br>
   * Maintenance Manager
   */
  LEVEL_9,

  /**
   * 10th step of the startup procedure<br>
   * 2nd step in the shutdown procedure<br>
   * Mail Listener<br>
   */
  LEVEL_10,

  /**
   * 11th step of the startup procedure<br>
   * 1st step in the shutdown procedure<br>
   * Websocket Client
   */
  LEVEL_11,

  /**
   * unused
   */
  LEVEL_12;


  /**
   * Keys are exact classes; Class uses identity equality, so a subclass of a listed service gets
   * no level.
   */
  private static final Map<Class<?>, ServiceLevel> LOOKUP_TABLE = new HashMap<Class<?>, ServiceLevel>();

  /**
   * Runs after the enum constants exist. LEVEL_12 deliberately has no entry, so no class maps to
   * it.
   */
  static
  {
    LOOKUP_TABLE.put(DatabaseBean.class, LEVEL_1);
    LOOKUP_TABLE.put(Messenger.class, LEVEL_2);
    LOOKUP_TABLE.put(EventNotifier.class, LEVEL_3);
    LOOKUP_TABLE.put(ReferenceDateTask.class, LEVEL_4);
    LOOKUP_TABLE.put(EMailNotification.class, LEVEL_5);
    LOOKUP_TABLE.put(GlobalTaskManager.class, LEVEL_6);
    LOOKUP_TABLE.put(Profiles.class, LEVEL_7);
    LOOKUP_TABLE.put(Agreements.class, LEVEL_8);
    LOOKUP_TABLE.put(MaintenanceManager.class, LEVEL_9);
    LOOKUP_TABLE.put(MailListener.class, LEVEL_10);
    LOOKUP_TABLE.put(WebsocketClient.class, LEVEL_11);
  }

  /**
   * All service levels for which a start and stop event is send, i.e. all except LEVEL_12
   */
  public static final List<ServiceLevel> SERVICE_LEVELS;

  static {
    // Ascending start order. Per the contract above, shutdown runs from LEVEL_11 down to LEVEL_1.
    final List<ServiceLevel> serviceLevels = new ArrayList<ServiceLevel>();
    serviceLevels.add(LEVEL_1);
    serviceLevels.add(LEVEL_2);
    serviceLevels.add(LEVEL_3);
    serviceLevels.add(LEVEL_4);
    serviceLevels.add(LEVEL_5);
    serviceLevels.add(LEVEL_6);
    serviceLevels.add(LEVEL_7);
    serviceLevels.add(LEVEL_8);
    serviceLevels.add(LEVEL_9);
    serviceLevels.add(LEVEL_10);
    serviceLevels.add(LEVEL_11);
    // Unmodifiable, so add or remove calls throw UnsupportedOperationException instead of changing
    // the sequence.
    SERVICE_LEVELS = Collections.unmodifiableList(serviceLevels);
  }

  /**
   * Returns the level registered for exactly this class. An unregistered class throws
   * IllegalArgumentException; a null class throws NullPointerException while building the message.
   */
  public static ServiceLevel getServiceLevel(final Class<?> clazz)
  {
    ServiceLevel serviceLevel = LOOKUP_TABLE.get(clazz);
    if (serviceLevel == null) {
      throw new IllegalArgumentException("No Service Level found for the class " + clazz.getName());
    }
    return serviceLevel;
  }
}
