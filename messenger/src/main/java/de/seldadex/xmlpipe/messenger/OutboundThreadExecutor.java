/*
 * Runs outbound tasks on a thread pool whose core and maximum sizes come from messenger
 * properties, 4 and 16 unless configured. The container shuts the pool down when it destroys the
 * bean.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.util.BlockingHandler;
import de.callalor.xp.adapter.api.internal.CallalorThreadFactory;
import de.seldadex.xmlpipe.util.logging.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jakarta.annotation.PreDestroy;

public class OutboundThreadExecutor {
	private static Log LOG = new Log("Messenger.OutboundThreadExecutor");

	private final ExecutorService executor;

	public OutboundThreadExecutor(IMessengerProperties messengerProperties) {
		// A non-numeric property value makes parseInt throw NumberFormatException, so construction
		// fails.
		int coreThreadPoolSize = Integer.parseInt(messengerProperties.getProperty("outbound.queue.core_pool_size","4"));
		int maximumThreadPoolSize = Integer.parseInt(messengerProperties.getProperty("outbound.queue.maximum_pool_size","16"));
		LOG.info(null,"Using CorePoolSize = " + coreThreadPoolSize + " and MaximumPoolSize = " + maximumThreadPoolSize + ".");
		// The fair SynchronousQueue holds no tasks, so each submission goes straight to an idle or
		// new thread. Once all maximum threads are busy, the BlockingHandler receives the rejected
		// task. Threads above the core count end after 600 idle seconds.
		this.executor = new ThreadPoolExecutor(
				coreThreadPoolSize,
				maximumThreadPoolSize,
                600L,TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(true),
				new CallalorThreadFactory("OutboundQueue"),
				new BlockingHandler());
	}

	public void execute(Runnable command) {
		executor.execute(command);
	}

	@PreDestroy
	public void shutdown() {
		executor.shutdown();
	}
}
