/*
 * Runs sync reply tasks on a thread pool that restart creates after construction. A later restart
 * builds a new pool only once the old one is shut down.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.callalor.xp.adapter.api.internal.CallalorThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

public class SyncReplyThreadGenerator implements ISyncReplyThreadGenerator {

	private ExecutorService executors;
	private final IMessengerProperties messengerProperties;

	public SyncReplyThreadGenerator(IMessengerProperties messengerProperties) {
		this.messengerProperties = messengerProperties;
	}

	@Override
	public void addSyncReplyTask(Runnable task) {
		// executors stays null until restart has run, so a task added before then causes a
		// NullPointerException.
		executors.execute(task);
	}

	@Override
	@PreDestroy
	public void shutdown() {
		executors.shutdown();
	}

	@Override
	@PostConstruct
	public void restart() {
		if (executors == null || executors.isShutdown()) {
			// With an unbounded LinkedBlockingQueue, tasks wait in the queue once the core threads
			// are busy, so the pool never grows past its core size.
			executors = new ThreadPoolExecutor(
					messengerProperties.getOutboundQueueExecutorCorePoolSize(),
					messengerProperties.getOutboundQueueExecutorMaxPoolSize(),
					600L,
					TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(),
					new CallalorThreadFactory("SyncReply"));
		}
	}

}
