package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;

import jakarta.annotation.PostConstruct;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QueueSizeLogger {

	private final InboundQueue inboundQueue;
	private final OutboundQueue outboundQueue;
	private final ArchiveProcessor archiveProcessor;
	private final ScheduledExecutorService scheduledExecutorService;

	private final Logger log = LogManager.getLogger("Messenger." + this.getClass().getSimpleName());

	public QueueSizeLogger(InboundQueue inboundQueue, OutboundQueue outboundQueue, ArchiveProcessor archiveProcessor, ScheduledExecutorService scheduledThreadPoolExecutor) {
		this.inboundQueue = inboundQueue;
		this.outboundQueue = outboundQueue;
		this.archiveProcessor = archiveProcessor;
		this.scheduledExecutorService = scheduledThreadPoolExecutor;
	}

	/**
	 * Logs all three queue sizes at once on startup (delay 0), then once a minute on the injected
	 * executor. A failed run is logged, so it does not stop the later runs.
	 */
	@PostConstruct
	private void postConstruct() {
		scheduledExecutorService.scheduleAtFixedRate(() -> {
			try {
				log.info("Inbound Queue: {} messages, Outbound Queue: {} messages, Archive Queue: {}", inboundQueue.getTotalMessageCount(), outboundQueue.getTotalMessageCount(), archiveProcessor.getQueueSize());
			} catch (RuntimeException e) {
				log.error("Logging queue sizes failed", e);
			}
		}, 0, 1, TimeUnit.MINUTES);
	}
}
