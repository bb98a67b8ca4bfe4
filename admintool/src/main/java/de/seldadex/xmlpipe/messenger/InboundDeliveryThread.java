/*
 * Delivers a single queued inbound message to one backend adapter through an IAdapterAccess
 * obtained from the factory. The queue first calls isDeliveryRequired, which either drops a
 * message the adapter cannot take (queue entry deleted, status updated, files archived) and
 * returns false, or marks the message in transit, raises the adapter's thread count and returns
 * true. run then repeats delivery attempts, retrying access failures up to a configured count, and
 * sends each outcome to a handler that finishes, rejects or requeues the message. The adapter's
 * thread count and the static _count are lowered again when delivery ends.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.common.file.FileUtils;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.message.BackEndMessageException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.signals.XpSignal;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessException;
import de.seldadex.xmlpipe.messenger.adapter.AdapterCustomException;
import de.seldadex.xmlpipe.messenger.adapter.AdapterRejectedMessageException;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccess;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.IInboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import jakarta.xml.bind.JAXBException;

/**
 * This thread delivers one message to a backend system that resides behind the
 * XpMessenger. Access to the backend system is provided by an implementation
 * of {link IAdapterAccess}.
 */
public class InboundDeliveryThread implements Runnable
{
    /** property read from the messenger properties */
    private final static String PROPERTY_ADAPTER_CONNECT_RETRIES = "adapter.connect.retries";

    /** default value (if the property is not set) */
    private static final String DEFAULT_ADAPTER_CONNECT_RETRIES = "0";

    /** property read from the messenger properties */
    private final static String PROPERTY_ADAPTER_CONNECT_INTERVAL = "adapter.connect.interval";

    /** default value (if the property is not set) */
    private static final String DEFAULT_ADAPTER_CONNECT_INTERVAL = "1";

    public static final String BEAN_NAME = "inboundDeliveryThread";

    private static Log _log = new Log("Messenger.InboundDeliveryThread");

    /**
     * Number of instances currently inside startMessageDelivery, counted across all threads; it is
     * raised inside the try and lowered in the finally so the two always pair, and getCount reads
     * it.
     */
    private static AtomicInteger _count = new AtomicInteger();


    private final AdapterInfo _destinationAdapter;
    private final XpMessage _message;
    private final IInboundMessageQueueCallback _callback;
    private final IAdapterAccessFactory _adapterAccessFactory;
    private final IArchiver _archiver;
    private final IMessageDAO _messageDAO;
    private final IMessengerLog _messengerLog;
    private final IInboundQueueingDAO _inboundQueueingDAO;
    private final IMessengerConfig _messengerConfig;
    private final IFolders _folders;
    private final IReferenceDateTask referenceDateTask;
    private final IMessengerProperties _messengerProperties;

    /**
     * Counts access failures that were retried with a sleep; because one instance serves one
     * message, the limit applies per delivery and not per adapter.
     */
    private int _numberOfConnectTries;


    public InboundDeliveryThread(AdapterInfo destinationAdapter, XpMessage message, IInboundMessageQueueCallback callback,
            IAdapterAccessFactory adapterAccessFactory, IArchiver archiver, IMessageDAO messageDAO, IMessengerLog messengerLog,
            IInboundQueueingDAO inboundQueueingDAO, IMessengerConfig messengerConfig, IFolders folders,
            IReferenceDateTask referenceDateTask, IMessengerProperties messengerProperties)
    {
        _destinationAdapter = destinationAdapter;
        _message = message;
        _callback = callback;
        _adapterAccessFactory = adapterAccessFactory;
        _archiver = archiver;
        _messageDAO = messageDAO;
        _messengerLog = messengerLog;
        _inboundQueueingDAO = inboundQueueingDAO;
        _messengerConfig = messengerConfig;
        _folders = folders;
        this.referenceDateTask = referenceDateTask;
        _messengerProperties = messengerProperties;
        _numberOfConnectTries = 0;
    }

    /**
     * @return the maximum number of connect retries a adapter could be instantiated with
     */
    private int getAdapterConnectRetries()
    {
        String value = _messengerProperties.getProperty(PROPERTY_ADAPTER_CONNECT_RETRIES, DEFAULT_ADAPTER_CONNECT_RETRIES);
        // Read again on every access failure, so a property change applies to deliveries already
        // running; a non-numeric value throws NumberFormatException. The default of 0 means the
        // first access failure is rethrown with no retry.
        return Integer.parseInt(value);
    }

    /**
     * @return the time between connect retries in ms an adapter could be instantiated with
     */
    private int getAdapterConnectInterval()
    {
        String value = _messengerProperties.getProperty(PROPERTY_ADAPTER_CONNECT_INTERVAL, DEFAULT_ADAPTER_CONNECT_INTERVAL);
        // The property is given in seconds: the default "1" yields 1000 ms, and "5" yields 5000
        // ms.
        return Integer.parseInt(value) * 1000; // times 1000 to convert in ms
    }

    /**
     * Checks is if the adapter should get the message or not
     * @return true if the adapter agrees to receive this message
     * @throws DbException 
     */
    public boolean isDeliveryRequired() throws DbException
    {
        if (_log.isDebugEnabled())
        {
            _log.debug(_message, "checking if adapter wants this message");
        }

        // Used only for markInboundInTransit below; the drop branches read the id straight from
        // the message.
        long messageDataID = _message.getDatabaseId();

        // check if the message is an error notification and if the adapter is able to receive it
        if (_message instanceof XpSignal && ((XpSignal)_message).isErrorNotification()
                && !_destinationAdapter.supportsErrorNotifications())
        {
            if (_log.isDebugEnabled())
            {
                _log.debug(_message, "adapter cannot handle Error Notification so we delete it from the queue");
            }
            // The message is dropped with the same status update as a successful delivery, but
            // unlike the two branches below, no log2db entry is written.
            _inboundQueueingDAO.deleteFromInboundQueue(_message.getDatabaseId());
            _messageDAO.updateMessageStatus(_message.getDatabaseId(), _message.getMessageId(), 1, 3);
            archiveAndLog();
        }
        else
        // check if the message is a status response and if the adapter is able to receive it
        if (_message.isStatusResponse() && !_destinationAdapter.supportsStatusResponses())
        {
            if (_log.isDebugEnabled())
            {
                _log.debug(_message, "adapter cannot handle Status Responses so we delete it from the queue");
            }
            _inboundQueueingDAO.deleteFromInboundQueue(_message.getDatabaseId());
            _messengerLog.log2db(98, _message.getDatabaseId(), null);
            _messageDAO.updateMessageStatus(_message.getDatabaseId(), _message.getMessageId(), 1, 3);
            archiveAndLog();
        }
        else
        // check if the message is an acknowledgement and if the adapter is able to receive it
        if (!_message.isAck() || (_message.isAck() && _destinationAdapter.supportsAcknowledgements()))
        {
            // remove all attachment from the message if the adapter does not support them
            if (!_destinationAdapter.supportsAttachments())
            {
                if (_log.isDebugEnabled())
                {
                    _log.debug(_message, "Adapter does not support attachments - removing all attachments from the message.");
                }

                // Attachments are stripped from the in-memory message before it reaches the
                // adapter, so they are gone for every later step of this delivery.
                _message.removeAllAttachments();
            }

            if (_log.isDebugEnabled())
            {
                _log.debug(_message, "constructing backend message");
            }

            // Example: a reference time of 1,000,000 ms gives nextTry = 1,000,000 + 900,000 =
            // 1,900,000 ms, and this is recorded as the message is marked in transit.
            long nextTry = referenceDateTask.getReferenceCurrentTimeMillis() + 15 * 60 * 1000; // now+15m
            _inboundQueueingDAO.markInboundInTransit(messageDataID, nextTry);

            // The matching decrement happens only in run, either in the adapter-down shortcut or
            // in the finally of startMessageDelivery, so run must follow a true result or the
            // count stays raised.
            _destinationAdapter.increaseCurrentThreads();
            return true;
        }
        else
        {
            if (_log.isDebugEnabled())
            {
                _log.debug(_message, "adapter cannot handle Acks so we delete it from the queue");
            }

            _inboundQueueingDAO.deleteFromInboundQueue(_message.getDatabaseId());
            _messengerLog.log2db(89, _message.getDatabaseId(), null);
            _messageDAO.updateMessageStatus(_message.getDatabaseId(), _message.getMessageId(), 1, 3);
            archiveAndLog();
        }

        // All three drop branches reach this line; the caller must not run the instance then,
        // since run lowers a thread count that was never raised.
        return false;
    }

    public void run()
    {
        // A message skipped here stays in the queue marked in transit with the next-try time set
        // in isDeliveryRequired.
        if (_destinationAdapter.isDown())// skip right to decreasing thread count if adapter is down
        {
            _destinationAdapter.decreaseCurrentThreads();
            return;
        }

        startMessageDelivery();
    }

    private void startMessageDelivery()
    {
        if (_log.isDebugEnabled())
        {
            _log.debug(_message, "starting delivery thread to " + _destinationAdapter.getId());
        }

        try
        {
            _count.incrementAndGet();
            boolean successfulDelivery = false;

            // Ends only on success or an exception; tryToDeliverMessageToAdapter returns false
            // only after sleeping on a retried access failure.
            while (!successfulDelivery)
            {
                successfulDelivery = tryToDeliverMessageToAdapter();
            }
        }
        catch (AdapterRejectedMessageException e)
        {
            handleAdapterRejectedMessage(e);
        }
        catch (AdapterCustomException e)
        {
            handleAdapterCustomError(e);
        }
        catch (AdapterAccessException e)
        {
            handleAdapterAccessProblem(e);
        }
        catch (Throwable e)
        {
            // Catches everything the explicit handlers do not, including DbException,
            // BackEndMessageException and runtime errors; all of these requeue the message.
            handleUnexpectedAdapterError(e);
        }
        finally
        {
            // Runs on every path, undoing the increment made in isDeliveryRequired and the one on
            // _count.
            _destinationAdapter.decreaseCurrentThreads();
            _count.decrementAndGet();
        }
    }

    private boolean tryToDeliverMessageToAdapter() throws BackEndMessageException, AdapterRejectedMessageException,
            AdapterCustomException, DbException, AdapterAccessException
    {
        boolean successfulDelivery = false;

        try
        {
            // Logged on each attempt, so a retried access failure leaves one such entry per
            // attempt.
            _messengerLog.log2db(67, _message.getDatabaseId(), _destinationAdapter.getId());// Try to deliver to adapter
            IAdapterAccess access = _adapterAccessFactory.getAdapterAccess(_destinationAdapter);

            // Only AdapterAccessException is caught in this method; rejection and custom errors go
            // straight to the handlers in startMessageDelivery.
            MessageResult resultDetail = access.sendInboundDocument(_message, _folders.getWorkInboundFolder());

            _log.info(_message, "Successfully delivered message to adapter " + _destinationAdapter.getId() + ": "
                    + resultDetail.getDescription());

            _messengerLog.log2db(82, _message.getDatabaseId(), resultDetail.getDescription());// Delivered to adapter

            // A DbException thrown from here onward happens after the adapter already accepted the
            // message and still reaches the Throwable handler, which requeues it.
            _messageDAO.updateMessageStatus(_message.getDatabaseId(), _message.getMessageId(), 1, 3);

            _inboundQueueingDAO.deleteFromInboundQueue(_message.getDatabaseId());

            if (_message.isAck())// additional ack specific status codes
            {
                // For acks the same delivery codes are also written against the referenced
                // original message, so its log shows the ack reached the adapter.
                _messengerLog.log2db(59, _message.getReferenceDatabaseId(), _destinationAdapter.getId());
                _messengerLog.log2db(82, _message.getReferenceDatabaseId(), resultDetail.getDescription());
            }

            // The queue callback that follows is invoked only here and in
            // handleAdapterRejectedMessage; paths that requeue do not call it.
            archiveAndLog();

            /**
             * inform the queue that the delivery thread has finished
             */
            _callback.deliveryThreadFinished();
            successfulDelivery = true;

        }
        catch (AdapterAccessException e)
        {
            // Example with retries "2": the first two failures sleep and retry (tries 0 to 1, then
            // 1 to 2), and the third sees 2 >= 2 and rethrows, giving at most three attempts. A
            // down adapter stops retries at once.
            if (_destinationAdapter.isDown() || _numberOfConnectTries >= getAdapterConnectRetries())
            {
                throw e;
            }
            else
            {
                _log.warn(_message, "Could not access adapter '" + _destinationAdapter.getId() + "'. Will try again in "
                        + getAdapterConnectInterval() / 1000 + " seconds.");
                _numberOfConnectTries++;
                try
                {
                    // Interval re-read here, so it may differ from the value shown in the warning
                    // above only if the property changed in between.
                    Thread.sleep(getAdapterConnectInterval());
                }
                catch (InterruptedException e1)
                {
                    // an interrupt ends the retries with the original access error
                    throw e;
                }
            }
        }
        return successfulDelivery;
    }

    private void handleUnexpectedAdapterError(Throwable e)
    {
        requeueMessage();
        _messengerLog.log2db(514, _message.getDatabaseId(), _destinationAdapter.getId() + " / " + e.getMessage());
        _log.fatal(_message, "Problem while transmitting to adapter:" + e.toString());
        _log.error(_message, "unexpected error", e);
    }

    private void handleAdapterCustomError(AdapterCustomException e)
    {
        // The message is requeued rather than deleted, so it is tried again after the retry delay.
        requeueMessage();
        _log.error(_message, "Adapter: " + _destinationAdapter.getId() + " custom error: " + e.getResult().getDescription());
        _messengerLog.log2db(514, _message.getDatabaseId(), e.getResult().getDescription()); // Custom adapter error
    }

    private void handleAdapterAccessProblem(AdapterAccessException e)
    {
        requeueMessage();
        _messengerLog.log2db(514, _message.getDatabaseId(), "communication with Adapter " + _destinationAdapter.getId() + " failed");
        // Error number 12005 flags the shared AdapterInfo as down once; afterwards run skips this
        // adapter and the retry check rethrows at once, also for other threads using the same
        // AdapterInfo.
        if (e.getErrorNumber() == 12005 && !_destinationAdapter.isDown())
        {
            _log.warn(_message, "Adapter: " + _destinationAdapter.getId() + " is down, it will be ignored. " + e.getMessage());
            _destinationAdapter.setIsDown(true);
        }
        else
        {
            _log.warn(_message, "Adapter: " + _destinationAdapter.getId() + " had a communication problem. message will be sent again: "
                    + e.getMessage());
        }
    }

    private void handleAdapterRejectedMessage(AdapterRejectedMessageException e)
    {
        _log.error(
                _message,
                "Adapter " + _destinationAdapter.getId() + " rejected message: " + _message.getMessageId() + " reason:"
                        + e.getMessageResult().getDescription());

        // Rejection is final: the message is not requeued, gets status 1,4 instead of the 1,3 used
        // for delivered or dropped messages, and its files are moved with the flag true instead of
        // the false used in archiveAndLog.
        _inboundQueueingDAO.deleteFromInboundQueue(_message.getDatabaseId());

        _messageDAO.updateMessageStatus(_message.getDatabaseId(), _message.getMessageId(), 1, 4);
        _archiver.moveMessageFiles(_message.getDatabaseId(), true);

        _messengerLog.log2db(530, _message.getDatabaseId(), e.getMessageResult().getDescription()); // Adapter rejected the message

        /**
         * inform the queue that the delivery thread has finished
         */
        _callback.deliveryThreadFinished();
    }

    /**
     * Move the files to the archive folder
     * and update the message log
     */
    private void archiveAndLog()
    {
        // Signals are not archived; their work folder named after the database id is deleted, e.g.
        // id 42 gives <work inbound folder>/42.
        if (_message instanceof XpSignal)
        {
            File messageFolder = new File(_folders.getWorkInboundFolder(), String.valueOf(_message.getDatabaseId()));
            // The exists check keeps a folder that was never created from producing an error log.
            if (messageFolder.exists() && !FileUtils.deleteDirectory(messageFolder))
            {
                _log.error(_message, "Could not delete the work folder " + messageFolder);
            }
        }
        else
        {
            // Other messages are moved by the archiver and logged: acks get an entry linking to
            // the referenced message by id, everything else a plain entry.
            _archiver.moveMessageFiles(_message.getDatabaseId(), false);

            if (_message.isAck())
            {
                // create an href for navigation by Id from db if an ack is received
                _messengerLog.log2dbWithHref(103,
                        _message.getDatabaseId(), "Message Id: " + _message.getReferenceId(), _message.getReferenceId(),
                        _message.getReferenceDatabaseId(), false);
            }
            else
            // no ack
            {
                _messengerLog.log2db(101, _message.getDatabaseId(), null);

            }
        }
    }

    /**
     * re-queues the message an adjusts the next execution attempt
     */
    private void requeueMessage()
    {
        // Kept if reading the configured delay throws JAXBException, so requeueing never fails for
        // that reason.
        long retryDelay = 60000;

        try
        {
            retryDelay = _messengerConfig.getInboundQueueRetryDelay();
        }
        catch (JAXBException e)
        {
            // keep the default retry delay
        }

        _inboundQueueingDAO.requeueMessage(_message.getDatabaseId(), retryDelay);
    }

    /**
     * A snapshot of how many deliveries are running in all instances; it can change right after it
     * is read.
     */
    public static int getCount()
    {
        return _count.get();
    }

}
