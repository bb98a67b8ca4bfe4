package de.callalor.xmlpipe.queue;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QueueMessageConsumer implements Runnable {

	@SuppressWarnings("java:S115")
	private final Logger log = LogManager.getLogger("Messenger." + this.getClass().getSimpleName());

	private final MultipleQueue multipleQueue;
	private final ThreadPoolExecutor executorService;
	private final QueueMessageSendingTaskFactory queueMessageSendingTaskFactory;
	private final AtomicBoolean isRunning = new AtomicBoolean(true);
	private final AtomicBoolean isWaiting = new AtomicBoolean(false);
	private final Supplier<Boolean> maintenanceChecker;
	private final Supplier<Boolean> databaseIsAvailableChecker;
	private final Supplier<Long> scanInterval;
	private final ReentrantLock lock = new ReentrantLock();
	private final Condition condition = lock.newCondition();
	private final int maxThreads;
	private final Map<Long, Future<Void>> runningThreads = new ConcurrentHashMap<>();

	public QueueMessageConsumer(
			final MultipleQueue multipleQueue,
			final ThreadPoolExecutor executorService,
			final int maxThreads,
			final QueueMessageSendingTaskFactory queueMessageSendingTaskFactory,
			final Supplier<Long> scanInterval,
			final Supplier<Boolean> maintenanceChecker,
			final Supplier<Boolean> databaseIsAvailableChecker) {

		this.multipleQueue = multipleQueue;
		this.maintenanceChecker = maintenanceChecker;
		this.databaseIsAvailableChecker = databaseIsAvailableChecker;
		this.scanInterval = scanInterval;

		this.multipleQueue.setListener(this);
		this.queueMessageSendingTaskFactory = queueMessageSendingTaskFactory;
		this.executorService = executorService;
		this.maxThreads = maxThreads;
	}

	private boolean sendMessage() {

		log.trace("Trying to get a next message for delivery.");
		// Returns true only when a task was handed to the executor, so run() immediately tries the
		// next message; no capacity or an empty queue returns false and ends that burst.
		if (hasCapacity()) {
			Optional<IQueueMessage> nextMessage = multipleQueue.getNextMessage();
			if (nextMessage.isPresent()) {
				if (log.isDebugEnabled()) {
					log.debug("[{}] Scheduling delivery task.", nextMessage.get().getUniqueId());
				}
				// The worker blocks on this latch until beforeTask has put its Future into
				// runningThreads. Without it a fast task could run afterTask's remove before the
				// put, leaving a stale entry that counts against maxThreads.
				final CountDownLatch countDownLatch = new CountDownLatch(1);
				try {
					final FutureTask<Void> task = new FutureTask<>(() -> {
						// Wait for the insert into the running threads
						countDownLatch.await();
						// Execute the actually task for sending the message
						return queueMessageSendingTaskFactory.createTask(nextMessage.get()).call();
					});
					executorService.execute(() -> {
						try {
							task.run();
						}
						finally {
							// Clean up after running-thread-execution, also when cancelled before it started
							afterTask(nextMessage.get());
						}
					});

					beforeTask(nextMessage.get(), task);

					countDownLatch.countDown();

					return true;

				}
				catch (Throwable e) {
					log.error("Error occurs while starting a delivery task.", e);
					throw e;
				}
			}
			else {
				log.trace("No message available for delivery.");
			}
		}

		return false;
	}

	/**
	 * Inserts a running task into the running threads map.
	 *
	 * @param queueMessage QueueMessage to be send to the receiving adapter
	 * @param task Future which handles the sending task
	 */
	private void beforeTask(final IQueueMessage queueMessage, final Future<Void> task) {
		queueMessage.setNextTry();
		queueMessage.deliveryStarted();
		runningThreads.put(queueMessage.getUniqueId(), task);
	}

	/**
	 * Removes a finished or stopped send-task from the running threads map
	 *
	 * @param queueMessage QueueMessage after sending or interupting the message
	 */
	private void afterTask(final IQueueMessage queueMessage) {
		runningThreads.remove(queueMessage.getUniqueId());
		queueMessage.deliveryFinished();
		wakeUp();
	}

	/**
	 * Determines whether another sending thread can run immediately or if the MessageTransmitterThread must wait.
	 *
	 * @return <true> if a send thread can be started
	 */
	private boolean hasCapacity() {
		log.trace("{}: ActiveThreadCount: {}, MaximumPoolSize: {}", executorService.toString(), getActiveThreadCount(), maxThreads);
		// If the number of active threads currently lower than the maximal number of threads - we have capacity
		return getActiveThreadCount() < maxThreads;
	}

	/**
	 * Gets the number of running threads
	 *
	 * @return Number of currently running threads
	 */
	public int getActiveThreadCount() {
		return runningThreads.size();
	}

	/**
	 * Signals the consumer thread to stop waiting for a new message in queue.
	 */
	public void wakeUp() {
		lock.lock();
		try {
			condition.signalAll();
		}
		finally {
			lock.unlock();
		}
	}

	public boolean isWaiting() {
		return isWaiting.get();
	}

	@Override
	public void run() {
		while (isRunning.get()) {
			// Clear the interrupted flag before waiting again
			Thread.interrupted();
			try {
				waitAMoment();
				isWaiting.set(false);
				// get and send new message in queue
				while (isRunning.get() && !maintenanceChecker.get() && databaseIsAvailableChecker.get() &&
						sendMessage()) {
					// Loop do endlessly send message as long as the function returns 'true'
				}
			}
			catch (Exception e) {
				log.error("unexpected exception occurred", e);
			}
		}
	}

	private void waitAMoment() {

		// Read on every cycle, so a changed interval applies to the next wait.
		long time = scanInterval.get();
		lock.lock();

		try {
			isWaiting.set(true);
			// Sleep for scanIntervall or until a message wakes us
			condition.await(time, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		finally {
			lock.unlock();
		}
	}

	public void shutdown() {
		// Stop the loop and wake it before shutting the executor, so the consumer leaves its wait
		// promptly. Running deliveries get up to five minutes to finish.
		isRunning.set(false);
		wakeUp();
		executorService.shutdown();
		try {
			executorService.awaitTermination(5, TimeUnit.MINUTES);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public boolean interruptDelivery(final long messageDataId) {
		// try to get a task (only in memory queue)
		Future<Void> task = runningThreads.get(messageDataId);
		if (task != null) {
			log.info("[{}] Try to interrupt message delivery.", messageDataId);
			task.cancel(true);
			return true;
		}
		return false;
	}
}
