/*
 * Hands queued inbound messages to adapters from a single background daemon thread.
 * deliverMessageToAdapter serializes a message, records it through the inbound queueing DAO and
 * signals the scanner. run waits on a lock condition for at most the configured scan interval,
 * then checkForMessagesToBeDelivered pulls rows for each adapter, checks that each row matches its
 * stored message and submits delivery tasks to a pool of up to 20 threads. The _delayQueueScan
 * flag and the condition are shared by the scanner and by every wakeup path (new message, transit
 * reset, adapter change, finished delivery thread), so any of these triggers an immediate rescan.
 * init prepares the DAO, resets in-transit flags and starts the thread; shutdown stops the loop
 * and the pool and then joins the thread.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.InboundDataResult;
import de.seldadex.xmlpipe.messenger.database.tables.IInboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.util.IInboundDeliveryThreadFactory;
import de.seldadex.xmlpipe.util.BlockingHandler;
import de.seldadex.xmlpipe.util.CallalorThreadFactory;
import de.seldadex.xmlpipe.util.logging.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jakarta.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * Delivery queue to adapters.
 * 
 * This queue uses an executor with a SynchronousQueue. This queue blocks until
 * the put signals a read thread on the queue. This way, we can have any number
 * of simultaneous delivery threads, depending on the workload. That way we do
 * not overuse memory while checking the delivery queue for new messages by
 * having a single thread only.
 */
@Component("InboundMessageQueue")
public class InboundMessageQueue extends Thread implements IInboundMessageQueue, IInboundMessageQueueCallback {
	
	private static final String ERROR_ADD_INBOUND_QUEUE = "Could not add message to inbound queue: ";
	
	private static Log _log = new Log("Messenger.InboundMessageQueue");

	/**
	 * Loop condition of run; only shutdown clears it, and shutdown also interrupts the thread so
	 * that a pending wait ends at once.
	 */
	private boolean _keepRunning;
	
	/**
	 * Guards the condition: both the await in run and the signal in wakeupDelivery hold this lock,
	 * as Condition requires.
	 */
	private final Lock _lock;
	private final Condition _messageAddedToQueue;
	
	/**
	 * Flag to determine that we may delay the queue scan after one round.
	 * If a new message is put into the scanning-queue, we will reset the
	 * flag through a call to wakeup. This initiates a new delivery round
	 * immediately.
	 */
	private final AtomicBoolean _delayQueueScan = new AtomicBoolean(false);
	private final IMessengerConfig _messengerConfig;
	private final IReferenceDateTask referenceDateTask;
	private final IMessengerLog _messengerLog;
	private final IAdapterRegistry _adapterRegistry;
	private final IArchiver _archiver;
	private final IMessageDAO _messageDAO;
	private final IInboundQueueingDAO _inboundQueueingDAO;
	private final IMaintenanceManager _maintenanceManager;
	private final IXpMessageSerializer _messageSerializer;
	private final IXpMessageDeserializer _messageDeserializer;
	private final ApplicationContext _applicationContext;
	private final IInboundDeliveryThreadFactory  inboundDeliveryThreadFactory;
	private final ExecutorService _executor;

	public InboundMessageQueue(
			IMessengerConfig messengerConfig,
			IAdapterRegistry adapterRegistry,
			ApplicationContext xpContext,
			IReferenceDateTask referenceDateTask,
			IMessengerLog messengerLog,
			IArchiver archiver,
			IMessageDAO messageDAO,
			IInboundQueueingDAO inboundQueueingDAO,
			IMaintenanceManager maintenanceManager,
			IXpMessageSerializer messageSerializer,
			IXpMessageDeserializer xpMessageDeserializer,
			IInboundDeliveryThreadFactory inboundDeliveryThreadFactory) {
		
		super("InboundMessageQueue");
		this._archiver = archiver;
		this._messageDAO = messageDAO;
		this._inboundQueueingDAO = inboundQueueingDAO;
		this._maintenanceManager = maintenanceManager;
		this._messageSerializer = messageSerializer;
		this._messageDeserializer = xpMessageDeserializer;
		this._messengerConfig = messengerConfig;
		this._adapterRegistry = adapterRegistry;
		this._applicationContext = xpContext;
		this.referenceDateTask = referenceDateTask;
		this._messengerLog = messengerLog;
		this.inboundDeliveryThreadFactory = inboundDeliveryThreadFactory;
		// As a daemon thread the scanner does not keep the JVM alive on its own.
		setDaemon(true);
		setPriority(Thread.MAX_PRIORITY);
		if (_log.isDebugEnabled()) _log.debug(null,"MessageQueue init started");
		this._keepRunning = true;
		this._lock = new ReentrantLock();
		this._messageAddedToQueue = _lock.newCondition();

		// Core size 0, at most 20 threads, and idle threads end after 600 s. The fair
		// SynchronousQueue stores no tasks, so each submit either hands the task to an idle thread
		// or starts a new one; once 20 are busy, the pool passes the task to its rejection
		// handler, BlockingHandler.
		this._executor = new ThreadPoolExecutor(0, 20, 600L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(true), new CallalorThreadFactory("InboundQueue"), new BlockingHandler());

		// We simply want to create a log message containing our time settings.
		// The actual processing though happens every time the run() method is
		// about to loop around.
		try {
			long scanTime = _messengerConfig.getInboundQueueScanTime();
			// -1 means no value is set and falls back to 1000 ms. The log uses integer division,
			// so 1500 ms is reported as 1 second.
			if (scanTime == -1) scanTime = 1000;
			if (_log.isDebugEnabled()) _log.debug(null,"Queue will be scanned every "
					+ scanTime / 1000 + " seconds.");
		} catch (JAXBException je) {
			_log.warn(null,
					"Could not access messenger configuration. Queue will be scanned every second.");
		}

	}

	public void deliverMessageToAdapter(String adapterId, XpMessage message) throws InboundQueueException {
		if (_inboundQueueingDAO == null) { throw new InboundQueueException("Could not initialize Database access"); }

		try {

			if (_log.isDebugEnabled()) _log.debug(message,"preparing message for addition to Delivery Queue");
			// When serialization reports false, nothing is written to the queue table and the
			// caller gets an exception.
			if (!_messageSerializer.serialize(true, message)) { throw new InboundQueueException(
					"Could not add message to inbound queue:  Serialization not possible."); }

			// Add the message to the instance specific queue.
			if (_log.isDebugEnabled()) _log.debug(message,"adding message " + message.getMessageId()
					+ " to Delivery Queue for Adapter: " + adapterId);
			// Stays -1 when the message has no time to live; otherwise it holds the expiry as
			// epoch milliseconds.
			long ttl = -1L;
			if (message.getTimeToLive() != null) ttl = message.getTimeToLive().getTime();
			
			// The queue time comes from referenceDateTask, not from the system clock, so it
			// matches the reference time used elsewhere.
			_inboundQueueingDAO.addToInboundQueue(adapterId,
					message.getDatabaseId(),
					message.getMessageId(),
					message.getConversationDatabaseId(),
					message.getInternalSequenceNumber(),
					message.getMessageTimestamp().getTime(),
					referenceDateTask.getReferenceCurrentTimeMillis(),
					ttl);
			// The signal is sent only after the row is written, so the scan it triggers can find
			// the new entry.
			wakeupDelivery();
		} 
		catch (DbException e) { throw new InboundQueueException(ERROR_ADD_INBOUND_QUEUE+e); }
	}
	
	/**
	 * Clears the delay flag before signalling. If the scanner is busy scanning rather than
	 * waiting, its next loop then skips the wait; if it is waiting, the signal wakes it.
	 */
	private void wakeupDelivery() {

		try {
			_lock.lock();
			_log.trace(null, "wakeup delivery");
			_delayQueueScan.set(false);
			_messageAddedToQueue.signal();
		} finally {
			_lock.unlock();
		}

	}

	public void init() throws DbException {
		_inboundQueueingDAO.init();
		_inboundQueueingDAO.getInboundMessages(); //fill Queue
		resetQueueTransitFlags();

		// Thread.start may be called only once, so a repeated init while the thread is running
		// does not start it again.
		if (!isAlive()) start();
	}

	public int resetQueueTransitFlags() throws DbException {
		if (_inboundQueueingDAO == null) throw new DbException(13001,
				"Could not initialize Database access");
		int retVal = _inboundQueueingDAO.resetAllInboundInTransit();
		if (_log.isDebugEnabled()) _log.debug(null,"There are " + retVal + " Messages in the Inbound-Queue");
		return retVal;
	}

	public void shutdown() {
		this._keepRunning = false;

		if (_log.isDebugEnabled()) _log.debug(null,"InboundMessageQueue shutting down");
		interrupt();
		// The queue holds no tasks, so shutdown only stops new submissions while running
		// deliveries finish.
		this._executor.shutdown();
		try {
			join();
		} catch (InterruptedException e) {
			// Restores the interrupt status for the caller after join was interrupted.
			Thread.currentThread().interrupt();
		}
		if (_log.isInfoEnabled()) _log.info(null,"InboundMessageQueue is down");
	}

	/**
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		while (this._keepRunning) {
			try {
				long timeInterval = getTimeInterval();

				try {
					_lock.lock();
					// On the first pass the flag is false, so the scan runs at once. With an
					// interval of 1000 ms and a message added 200 ms into the wait, the signal
					// ends the wait and the scan runs at about 200 ms.
					if (_delayQueueScan.get()) {
						_log.trace(null, "waiting for max " + timeInterval + "ms");
						// Returns true when signalled and false on timeout. A scan follows in both
						// cases, so a spurious wakeup costs only an extra scan.
						boolean wakeup = _messageAddedToQueue.await(timeInterval, TimeUnit.MILLISECONDS);
						_log.trace(null,"wait finished, wakeup:" + wakeup + " delayQueueScan:"+_delayQueueScan);
					}
					// Set while the lock is still held: a wakeup that arrives during the following
					// scan clears it again, so that message is not left waiting for the next
					// timeout.
					_delayQueueScan.set(true);
				} finally {
					_lock.unlock();
				}
				// In maintenance with adapters turned off, the loop keeps timing but fetches
				// nothing.
				if (!_maintenanceManager.isTurnOffToAdapters()) {
					checkForMessagesToBeDelivered();
				}
			} catch (InterruptedException e) {
				// Re-sets the interrupt status; the loop ends once shutdown has cleared
				// _keepRunning.
				Thread.currentThread().interrupt();
			} catch (Throwable e) {
				_log.error(null,"Unexpected error in Inbound queue", e);
			}
		}
	}
	
	/**
	 * Read again on every loop, so a changed scan time takes effect without a restart.
	 */
	private long getTimeInterval(){
		long timeInterval = 1000; //Default 1sec
		
		try{
			timeInterval = _messengerConfig.getInboundQueueScanTime();
			if (-1 == timeInterval) {
				timeInterval = 1000; //Default 1sec
			}
		} catch (JAXBException je){
			_log.warn(null, "messenger config is broken, using inbound scan time of 1000ms");
		}
		return timeInterval;
	}

	private void checkForMessagesToBeDelivered() {
		try {
			// A failure here is only logged, and the adapter scan still runs.
			_inboundQueueingDAO.checkForAsyncReply();
		} catch (DbException e1) {
			_log.fatal(null,"Database Problem: " + e1.toString());
		}
		
		AdapterInfo[] adapters = _adapterRegistry.getAllAdapters();

		for (AdapterInfo adapter: adapters) {
			try {
				// Keeps fetching for this adapter until it is down, can take no more threads, or
				// the DAO returns no row.
				while (!adapter.isDown() && adapter.canHandleAnotherThread()) {

					InboundDataResult inDataResult = _inboundQueueingDAO.getInboundMessageForAdapter(adapter.getId());

					if (inDataResult == null) {
						break;
					}
					XpMessage xpMessage = null;
					long messageDataID = inDataResult.getMessageDataID();
					String messageId = inDataResult.getMessageId();
					try {
						// A blank id, a null deserialization result, an id mismatch (compared
						// without case) or a database id mismatch all throw into the catch below.
						Assert.isTrue(StringUtils.isNotBlank(messageId), "Message Id was null. For DB messageDataID "+messageDataID);
						xpMessage = _messageDeserializer.deserialize(true, messageDataID);
						if (xpMessage == null) {
							throw new IllegalArgumentException("deserialized X/P Message was null. For DB messageDataID "+messageDataID);
						}
						Assert.isTrue(messageId.equalsIgnoreCase(xpMessage.getMessageId()), "messageId does not match");
						Assert.isTrue(messageDataID == xpMessage.getDatabaseId(), "databaseId does not match");

						if (_log.isDebugEnabled()) _log.debug(messageDataID,"Sending MessageId: " + messageId);
						
						InboundDeliveryThread inbound = createInboundDeliveryThread(adapter, xpMessage);
						// Only tasks that report delivery as required are submitted; the others
						// are dropped here without further action.
						if (inbound.isDeliveryRequired()) {
							_executor.submit(inbound);
						}

					} catch (Exception e) {
	
						// Any failure drops the row from the queue, so later scans no longer
						// return it. It also writes log code 514 and updates the message status. A
						// DbException raised during this cleanup reaches the outer catch.
						_log.fatal(xpMessage,"XpMessage could not be reconstructed: " + e.toString()  );
		
						// remove message from inbound-queue
						_inboundQueueingDAO.deleteFromInboundQueue(messageDataID);
		
						_messengerLog.log2db(514, messageDataID, "Required file cannot be accessed " + e.getMessage());
						this._messageDAO.updateMessageStatus(messageDataID, messageId, 1, 4);
						this._archiver.moveMessageFiles(messageDataID, true);
					}
				}
			} catch (DbException e1) {
				// Ends the loop for this adapter only; the remaining adapters are still scanned.
				_log.fatal(null,"Database Problem: " + e1.toString());
			}
		}

	}
	
	private InboundDeliveryThread createInboundDeliveryThread(AdapterInfo adapterInfo, XpMessage xpMessage){
		// Passes this queue, which implements IInboundMessageQueueCallback, to the factory.
		return inboundDeliveryThreadFactory.createInboundDeliveryThread(adapterInfo, xpMessage, this);
	}

	public void resetQueueTransitFlagsForAdapter(String adapterName) throws DbException {
		if (_inboundQueueingDAO == null) throw new DbException(13001,
				"Could not initialize Database access");
		// Returns rows for this adapter to the queue, then wakes the scanner so they are picked up
		// without waiting for the timeout.
		int count = _inboundQueueingDAO.resetInboundInTransitForAdapter(adapterName);
		if (_log.isInfoEnabled()) _log.info(null,count + " Messages in Queue for adapter " + adapterName);
		//wakeup thread to run against the queue
		wakeupDelivery();
	}

	public int getThreadCount() {
		// Reads a static counter on InboundDeliveryThread, so the value covers every delivery
		// thread, not just the ones this queue started.
		return InboundDeliveryThread.getCount();
	}

	public int getTotalMessageCount() {
		try {
			return _inboundQueueingDAO.getTotalMessageCount();
		} catch (Exception e) {
			// -1 stands for an unknown count when the DAO call fails.
			return -1;
		}

	}

	public void deliveryThreadFinished() {
		//wakeup if Thread finished
		wakeupDelivery();
	}

	public boolean changeAdapterId(long messageDataId, String messageId, String adapterId) {
		try {
			boolean result =  _inboundQueueingDAO.changeAdapterId(messageDataId, messageId, adapterId);
			// The scanner is woken even when the DAO reports false.
			wakeupDelivery();
			return result;
		} catch (DbException e) {
			_log.error(null, "could not change Adapter for message " + messageId + ". error:"+e.getMessage());
			return false;
		}
	}

}
