/*
 * Builds one QueueMessageSendingInboundTask for each InboundQueueMessage. Each task gets the
 * shared collaborators this factory received at construction, plus the message, its adapter id and
 * the adapter connect retry settings. The retry count and interval are read from the messenger
 * properties again on every createTask call and are not cached. Each task therefore gets the
 * values that are current when it is created. The factory keeps no mutable state of its own.
 */
package de.callalor.xmlpipe.queue;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.adapter.InboundDeliveryCallback;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;

public class QueueMessageSendingInboundTaskFactory {

  private final InboundQueue inboundMessageQueue;
  private final MessageDAO messageDAO;
  private final IFolders folders;
  private final ArchiveProcessor archiveProcessor;
  private final MessengerLog messengerLog;
  private final AdapterAccessFactory adapterAccessFactory;
  private final MetricsService metricsService;
  private final IMessengerProperties messengerProperties;
  private final AdapterRegistry adapterRegistry;
  private final MessengerConfig messengerConfig;
  private final ReferenceDateTask referenceDateTask;
  private final MessageWorkDataDAO messageWorkDataDAO;
  private final Profiles profiles;
  /**
   * Property keys and string defaults for the connect retry settings. The defaults go through
   * Integer.parseInt like any configured value, so retries default to 0 and the interval to 1
   * second.
   */
  private static final String PROPERTY_ADAPTER_CONNECT_RETRIES = "adapter.connect.retries";
  private static final String DEFAULT_ADAPTER_CONNECT_RETRIES = "0";
  private static final String PROPERTY_ADAPTER_CONNECT_INTERVAL = "adapter.connect.interval";
  private static final String DEFAULT_ADAPTER_CONNECT_INTERVAL = "1";

  public QueueMessageSendingInboundTaskFactory(
          final InboundQueue inboundMessageQueue,
          final MessageDAO messageDAO,
          final IFolders folders,
          final ArchiveProcessor archiveProcessor,
          final MessengerLog messengerLog,
          final AdapterAccessFactory adapterAccessFactory,
          final MetricsService metricsService,
          final IMessengerProperties messengerProperties,
          final AdapterRegistry adapterRegistry,
          final MessengerConfig messengerConfig,
          final ReferenceDateTask referenceDateTask,
          MessageWorkDataDAO messageWorkDataDAO,
          final Profiles profiles)
  {
    this.inboundMessageQueue = inboundMessageQueue;
    this.messageDAO = messageDAO;
    this.folders = folders;
    this.archiveProcessor = archiveProcessor;
    this.messengerLog = messengerLog;
    this.adapterAccessFactory = adapterAccessFactory;
    this.metricsService = metricsService;
    this.messengerProperties = messengerProperties;
    this.adapterRegistry = adapterRegistry;
    this.messengerConfig = messengerConfig;
    this.referenceDateTask = referenceDateTask;
    this.messageWorkDataDAO = messageWorkDataDAO;
    this.profiles = profiles;
  }

  /**
   * Overload for callers that need no delivery notification; it passes a null callback on to the
   * task.
   */
  public QueueMessageSendingInboundTask createTask(InboundQueueMessage queueMessage)
  {
    return createTask(queueMessage, null);
  }


  public QueueMessageSendingInboundTask createTask(InboundQueueMessage queueMessage,
                                                   final InboundDeliveryCallback deliveryCallback)
  {
    // queueMessage must not be null because its adapter id is read here. The retry values are
    // parsed at this point, so a non-numeric property makes this call throw NumberFormatException
    // before any task is built.
    return new QueueMessageSendingInboundTask(
      inboundMessageQueue,
      messageDAO,
      folders,
      archiveProcessor,
      messengerLog,
      adapterAccessFactory,
      metricsService,
      messengerConfig,
      referenceDateTask,
      queueMessage,
      adapterRegistry,
      queueMessage.getAdapterId(),
      messageWorkDataDAO,
      profiles,
      getAdapterConnectRetries(),
      getAdapterConnectInterval(),
      deliveryCallback
    );
  }

  /**
   * Returns the configured number of adapter connect retries, or 0 when the property is unset.
   */
  private int getAdapterConnectRetries()
  {
    return Integer.parseInt(messengerProperties.getProperty(PROPERTY_ADAPTER_CONNECT_RETRIES, DEFAULT_ADAPTER_CONNECT_RETRIES));
  }

  /**
   * @return milliseconds between adapter connection retries
   */
  private int getAdapterConnectInterval()
  {
    // The property holds seconds and is scaled to milliseconds. The default "1" gives 1000, and a
    // configured "5" gives 5000.
    return Integer.parseInt(messengerProperties.getProperty(PROPERTY_ADAPTER_CONNECT_INTERVAL, DEFAULT_ADAPTER_CONNECT_INTERVAL)) * 1000;
  }
}
