/*
 * Holds the services an outbound send task needs and builds a new QueueMessageSendingOutboundTask
 * for each queued message and callback. Every task built by one factory receives the same service
 * instances it holds.
 */
package de.callalor.xmlpipe.queue;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.IArchiver;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.messenger.transport.TransportProviderFactory;

public class QueueMessageSendingOutboundTaskFactory {

  /**
   * These references are passed unchanged to every task created by this factory.
   */
  private final IArchiver archiver;
  private final IPackagingManager packagingManager;
  private final MessageDAO messageDAO;
  private final MessengerLog messengerLog;
  private final MessengerConfig messengerConfig;
  private final TransportProviderFactory transportProviderFactory;
  private final ReferenceDateTask referenceDateTask;
  private final IFolders folders;
  private final IdGenerator idGenerator;
  private final ReceiveFromListener receiveFromListener;
  private final OutboundQueue outboundQueue;
  private final MetricsService metricsService;

  /**
   * Its parameter order differs from the task constructor's, so the mapping in createTask must be
   * kept in step when either constructor changes.
   */
  public QueueMessageSendingOutboundTaskFactory(IArchiver archiver,
                                                IPackagingManager packagingManager,
                                                MessageDAO messageDAO,
                                                MessengerLog messengerLog,
                                                MessengerConfig messengerConfig,
                                                TransportProviderFactory transportProviderFactory,
                                                ReferenceDateTask referenceDateTask,
                                                IFolders folders,
                                                IdGenerator idGenerator,
                                                ReceiveFromListener receiveFromListener,
                                                OutboundQueue outboundQueue,
                                                MetricsService metricsService) {
    this.archiver = archiver;
    this.packagingManager = packagingManager;
    this.messageDAO = messageDAO;
    this.messengerLog = messengerLog;
    this.messengerConfig = messengerConfig;
    this.transportProviderFactory = transportProviderFactory;
    this.referenceDateTask = referenceDateTask;
    this.folders = folders;
    this.idGenerator = idGenerator;
    this.receiveFromListener = receiveFromListener;
    this.outboundQueue = outboundQueue;
    this.metricsService = metricsService;
  }

  /**
   * Each call returns a new task, and only the message and the callback differ between tasks. The
   * arguments follow the task constructor's order: metricsService comes first, and the queue is
   * passed just before the message.
   */
  public QueueMessageSendingOutboundTask createTask(OutboundQueueMessage queueMessage, Runnable callback) {
    return new QueueMessageSendingOutboundTask(metricsService,
                                               messengerLog,
                                               transportProviderFactory,
                                               folders,
                                               referenceDateTask,
                                               messengerConfig,
                                               packagingManager,
                                               messageDAO,
                                               archiver,
                                               idGenerator,
                                               receiveFromListener,
                                               outboundQueue,
                                               queueMessage,
                                               callback);
  }
}
