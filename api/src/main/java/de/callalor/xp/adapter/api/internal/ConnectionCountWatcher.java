/*
 * Tracks the last reported outbound, inbound and archive connection counts of one messenger
 * instance, and notifies the status handler only when that triple changes. Each publish method
 * replaces one count and passes the other two stored values through. All three publish methods are
 * synchronized on the instance, so the comparison and the resulting notification see a consistent
 * triple.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.ConnectionStatusChangeHandler;
import de.callalor.xp.adapter.api.domainvalues.MessengerInstance;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class ConnectionCountWatcher {

	private final MessengerInstance messengerInstance;
	private final ConnectionStatusChangeHandler connectionStatusChangeHandler;

	/**
	 * All counts start at zero, so publishing 0 before anything else produces no notification.
	 */
	private final AtomicInteger lastConnOutCount = new AtomicInteger(0);
	private final AtomicInteger lastConnInCount = new AtomicInteger(0);
	private final AtomicInteger lastConnArchiveCount = new AtomicInteger(0);

	public ConnectionCountWatcher(final MessengerInstance messengerInstance,
			final ConnectionStatusChangeHandler connectionStatusChangeHandler) {
		this.messengerInstance = messengerInstance;
		this.connectionStatusChangeHandler = connectionStatusChangeHandler;
	}

	/**
	 * Without a handler the stored counts are never updated. Callers hold this instance's lock, so
	 * the three counts are read and updated as one unit.
	 */
	private void connectionStatusChanged(final int currentOutCount, final int currentInCount, final int currentArchCount) {
		if (Objects.nonNull(this.connectionStatusChangeHandler)) {
			final int lastOutCount = this.lastConnOutCount.getAndSet(currentOutCount);
			final int lasInCount = this.lastConnInCount.getAndSet(currentInCount);
			final int lastArchCount = this.lastConnArchiveCount.getAndSet(currentArchCount);

			// Example: with (2,1,0) stored, publishTotalInboundConnectionCount(3) passes (2,3,0);
			// inbound differs, so the handler receives 2, 3, 0, and publishing 3 again makes no
			// call.
			if (lastOutCount != currentOutCount || lasInCount != currentInCount || lastArchCount != currentArchCount) {
				this.connectionStatusChangeHandler.connectionCountChanged(this.messengerInstance, currentOutCount, currentInCount, currentArchCount);
			}
		}
	}

	public synchronized void publishTotalOutboundConnectionCount(int totalCount) {
		connectionStatusChanged(totalCount, this.lastConnInCount.get(), this.lastConnArchiveCount.get());
	}

	public synchronized void publishTotalInboundConnectionCount(int totalCount) {
		connectionStatusChanged(this.lastConnOutCount.get(), totalCount, this.lastConnArchiveCount.get());
	}

	public synchronized void publishTotalArchiveConnectionCount(int totalCount) {
		connectionStatusChanged(this.lastConnOutCount.get(), this.lastConnInCount.get(), totalCount);
	}
}
