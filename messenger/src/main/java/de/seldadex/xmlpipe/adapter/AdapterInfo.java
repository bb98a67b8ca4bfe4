/*
 * Holds what the messenger knows about one adapter: its id, address, capability flags, thread
 * limit, processing timeout, service ids and a down flag. There are two ways to register one. The
 * first gives an id, URL and timeout and leaves every capability off until a setter turns it on.
 * The second wraps an in-process ISpecificAdapter, copies its capabilities from the instance and
 * derives event and handler flags from the interfaces it implements. Both have the address decide
 * whether direct communication or WebSocket is used.
 */
package de.seldadex.xmlpipe.adapter;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class AdapterInfo {
	public static final String INTERNAL = "INTERNAL";

	private String _id;
	private String _address;
	/**
	 * Default for adapters registered by URL. The instance constructor replaces it with the
	 * instance's own value.
	 */
	private int _maximumThreads = 1;
	/**
	 * An atomic counter of threads currently working for this adapter, so concurrent increments
	 * and decrements are not lost. It starts at 0.
	 */
	private final AtomicInteger _currentThreads = new AtomicInteger(0);
	private boolean _supportsAcknowledgements;
	private boolean _supportsAttachments;
	private boolean _acceptsPartnerChangeEvents;
	private boolean acceptsPartnerCertificateChangeEvents;
	private boolean _acceptsAgreementChangeEvents;
	private boolean _supportsStatusResponses;
	private boolean _supportsErrorNotifications;
	private boolean _supportsArchive;
	private boolean supportsMessages;
	private boolean _supportsInboundMessagePolling;
	private int _processingTimeout;
	private ISpecificAdapter _instance;
	private boolean _isDown = false;
	private final HashSet<String> _services = new HashSet<>();

	/**
	 * Leaves _instance null, so getAdapterInstance and getAdapterImplementationClass return null
	 * and isUsingDirectCommunication is false. All capability flags start false and the thread
	 * limit stays 1.
	 */
	public AdapterInfo(final String id, final String url, final int processingTimeout) {
		this.setId(id);
		this.setAddress(url);
		this.setProcessingTimeout(processingTimeout);
	}

	/**
	 * The listener and handler flags are only ever set to true here, by interface checks, so flags
	 * for interfaces the instance lacks stay false. The processing timeout stays 0 and archive and
	 * inbound polling support stay false until their setters are called.
	 */
	public AdapterInfo(final ISpecificAdapter instance) {
		_instance = instance;
		_id = instance.getID();
		_maximumThreads = instance.getNumberOfParallelThreads();
		_supportsAcknowledgements = instance.supportsAcknowledgements();
		_supportsAttachments = instance.supportsAttachments();
		_address = INTERNAL;
		if (instance instanceof IPartnerEventListener) {
			_acceptsPartnerChangeEvents = true;
		}
		if (instance instanceof IPartnerCertificateEventListener) {
			acceptsPartnerCertificateChangeEvents = true;
		}
		if (instance instanceof IAgreementEventListener) {
			_acceptsAgreementChangeEvents = true;
		}
		if (instance instanceof IMessageStatusHandler) {
			_supportsStatusResponses = true;
		}
		if (instance instanceof IErrorNotificationHandler) {
			_supportsErrorNotifications = true;
		}
	}

	public ISpecificAdapter getAdapterInstance() {
		return _instance;
	}

	public Class<?> getAdapterImplementationClass() {
		return _instance == null ? null : _instance.getClass();
	}

	/**
	 * Checks whether the Messenger should send messages using direct communication,
	 * i.e. the adapter is an in-process instance that is not a WebSocket adapter.
	 */
	public boolean isUsingDirectCommunication() {
		return _instance != null && !isWebSocketAdapter();
	}

	public String getAddress() {
		return _address;
	}

	public int getMaximumThreads() {
		return _maximumThreads;
	}

	public int getCurrentThreads() {
		return _currentThreads.get();
	}

	public String getId() {
		return _id;
	}

	public boolean supportsAcknowledgements() {
		return _supportsAcknowledgements;
	}

	public void setAddress(final String address) {
		this._address = address;
	}

	public void setMaximumThreads(final int newMaxThreads) {
		this._maximumThreads = newMaxThreads;
	}

	public void setId(final String id) {
		this._id = id;
	}

	public void setSupportsAcknowledgements(final boolean supportsAcknowledgements) {
		this._supportsAcknowledgements = supportsAcknowledgements;
	}

	public boolean acceptsPartnerChangeEvents() {
		return _acceptsPartnerChangeEvents;
	}

	public void setAcceptsPartnerChangeEvents(final boolean acceptsPartnerChangeEvents) {
		this._acceptsPartnerChangeEvents = acceptsPartnerChangeEvents;
	}

	public void setAcceptsPartnerCertificateChangeEvents(boolean acceptsPartnerCertificateChangeEvents) {
		this.acceptsPartnerCertificateChangeEvents = acceptsPartnerCertificateChangeEvents;
	}

	public boolean acceptsPartnerCertificateChangeEvents() {
		return acceptsPartnerCertificateChangeEvents;
	}

	public boolean acceptsAgreementChangeEvents() {
		return _acceptsAgreementChangeEvents;
	}

	public void setAcceptsAgreementChangeEvents(final boolean acceptsAgreementChangeEvents) {
		this._acceptsAgreementChangeEvents = acceptsAgreementChangeEvents;
	}

	public void setSupportsArchive(boolean supportsArchive) {
		this._supportsArchive = supportsArchive;
	}

	public boolean supportsArchive() {
		return _supportsArchive;
	}

	public boolean canHandleAnotherThread() {
		// Reads the counter once. For example, a limit of 2 with 2 running threads returns false,
		// and with 1 running it returns true.
		return _currentThreads.get() < this.getMaximumThreads();
	}

	public int decreaseCurrentThreads() {
		// Returns the count after the change, so a caller can see whether it has reached 0.
		return _currentThreads.decrementAndGet();
	}

	public int increaseCurrentThreads() {
		return _currentThreads.incrementAndGet();
	}

	public boolean supportsAttachments() {
		return _supportsAttachments;
	}

	public void setSupportsAttachments(final boolean supportsAttachments) {
		this._supportsAttachments = supportsAttachments;
	}

	public boolean supportsStatusResponses() {
		return _supportsStatusResponses;
	}

	public void setSupportsStatusResponses(final boolean supportsStatusResponses) {
		_supportsStatusResponses = supportsStatusResponses;
	}

	public boolean supportsInboundMessagePolling() {
		return _supportsInboundMessagePolling;
	}

	public void setSupportsInboundMessagePolling(final boolean supportsInboundMessagePolling) {
		this._supportsInboundMessagePolling = supportsInboundMessagePolling;
	}

	public boolean supportsErrorNotifications() {
		return _supportsErrorNotifications;
	}

	public void setSupportsErrorNotification(final boolean supportsErrorNotifications) {
		this._supportsErrorNotifications = supportsErrorNotifications;
	}

	public void setProcessingTimeout(final int processingTimeout) {
		_processingTimeout = processingTimeout;
	}

	public int getProcessingTimeout() {
		return _processingTimeout;
	}

	/**
	 * Held in a HashSet, so adding an id twice keeps one entry and removing an absent id does
	 * nothing.
	 */
	public void addService(final String serviceId) {
		_services.add(serviceId);
	}

	public void removeService(final String serviceId) {
		_services.remove(serviceId);
	}

	public Set<String> getServices() {
		// Returns the live set itself, so changes made by callers change this adapter's services.
		return _services;
	}

	public boolean isDown() {
		return _isDown;
	}

	/**
	 * This class only stores the flag, and isDown is the only place here that reads it.
	 */
	public void setIsDown(final boolean isDown) {
		this._isDown = isDown;
	}

	public boolean isWebSocketAdapter() {
		return _address.startsWith("wss://");
	}
}
