/*
 * Each public event method wraps its arguments in a small Runnable and submits it to a one-thread
 * executor, then returns. When the task runs, it asks the AdapterRegistry for the matching
 * listener array (agreement, partner or partner certificate), gets an IAdapterAccess for each
 * entry from the AdapterAccessFactory and calls the matching method on it. All tasks share the
 * registry, the factory and the executor, and each task's fields are fixed when it is created.
 * init has to run after construction to subscribe to Profiles and Agreements, and shutdown ends
 * delivery for good.
 */
package de.seldadex.xmlpipe.adapter;

import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessException;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccess;
import de.callalor.xp.adapter.api.internal.CallalorThreadFactory;

import jakarta.annotation.PostConstruct;

import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Receives partner, agreement and certificate events and forwards each one to the registered
 * adapters on a single background thread, so the caller never waits for adapters.
 */
public class EventNotifier implements IEventNotifier {
	
	/**
	 * Each event task follows the same pattern. A failure for one adapter is logged and the
	 * remaining adapters are still notified.
	 */
	private class AgreementAddedEvent implements Runnable {
		/**
		 * Set once in the constructor and read later on the worker thread. Values are passed on to
		 * adapters as given, null included.
		 */
		private String _localPartnerId;
		private String _remotePartnerId;
		private AgreementAddedEvent(final String localPartnerId, final String remotePartnerId) {
			_localPartnerId = localPartnerId;
			_remotePartnerId = remotePartnerId;
		}
		public void run() {
			// Listeners are read when the task runs, not when it is submitted. An adapter
			// registered while the event is queued still receives it.
			AdapterInfo[] listeners = _registry.getAgreementEventListeners();
			// With an empty listener array the task does nothing. Each adapter gets one attempt,
			// in array order.
			for (int i = 0; i < listeners.length; i++) {
				AdapterInfo adapter = listeners[i];
				IAdapterAccess access = _adapterAccessFactory.getAdapterAccess(adapter);
				try {
					access.agreementAdded(_localPartnerId, _remotePartnerId);
				} catch (AdapterAccessException e) {
					// The event is not retried for this adapter. It is only logged.
					handleException(adapter, e);
				} catch (Exception e) {
					// Any other exception is logged only by its toString, with no stack trace, and
					// the loop goes on to the next adapter.
					_log.warn("could not send eventnotification to adapter "+adapter.getId()+" : " + e);
				}
			}
		}
	}
	
	/**
	 * Works like AgreementAddedEvent, but calls agreementDeleted on each agreement listener.
	 */
	private class AgreementDeletedEvent implements Runnable {
		private String _localPartnerId;
		private String _remotePartnerId;
		private AgreementDeletedEvent(final String localPartnerId, final String remotePartnerId) {
			_localPartnerId = localPartnerId;
			_remotePartnerId = remotePartnerId;
		}
		public void run() {
			AdapterInfo[] listeners = _registry.getAgreementEventListeners();
			for (int i = 0; i < listeners.length; i++) {
				AdapterInfo adapter = listeners[i];
				IAdapterAccess access = _adapterAccessFactory.getAdapterAccess(adapter);
				try {
					access.agreementDeleted(_localPartnerId, _remotePartnerId);
				} catch (AdapterAccessException e) {
					handleException(adapter, e);
				} catch (Exception e) {
					_log.warn("could not send eventnotification to adapter "+adapter.getId()+" : " + e);
				}
			}
		}
	}
	
	/**
	 * Works like AgreementAddedEvent, but calls agreementModified on each agreement listener.
	 */
	private class AgreementModifiedEvent implements Runnable {
		private String _localPartnerId;
		private String _remotePartnerId;
		private AgreementModifiedEvent(final String localPartnerId, final String remotePartnerId) {
			_localPartnerId = localPartnerId;
			_remotePartnerId = remotePartnerId;
		}
		public void run() {
			AdapterInfo[] listeners = _registry.getAgreementEventListeners();
			for (int i = 0; i < listeners.length; i++) {
				AdapterInfo adapter = listeners[i];
				IAdapterAccess access = _adapterAccessFactory.getAdapterAccess(adapter);
				try {
					access.agreementModified(_localPartnerId, _remotePartnerId);
				} catch (AdapterAccessException e) {
					handleException(adapter, e);
				} catch (Exception e) {
					_log.warn("could not send eventnotification to adapter "+adapter.getId()+" : " + e);
				}
			}
		}
	}
	
	/**
	 * Partner tasks read the partner listener list, which is separate from the agreement list. An
	 * adapter gets partner events only if the registry lists it there.
	 */
	private class PartnerAddedEvent implements Runnable {
		private String _partnerId;
		private String _displayName;
		/**
		 * Forwarded unchanged. This class does not check it against any profile.
		 */
		private boolean _isLocalPartner;
		private PartnerAddedEvent(final String partnerId, final String displayName, final boolean isLocalPartner) {
			_partnerId = partnerId;
			_displayName = displayName;
			_isLocalPartner = isLocalPartner;
		}
		public void run() {
			AdapterInfo[] listeners = _registry.getPartnerEventListeners();
			for (int i = 0; i < listeners.length; i++) {
				AdapterInfo adapter = listeners[i];
				IAdapterAccess access = _adapterAccessFactory.getAdapterAccess(adapter);
				try {
					access.partnerAdded(_partnerId, _displayName, _isLocalPartner);
				} catch (AdapterAccessException e) {
					handleException(adapter, e);
				} catch (Exception e) {
					_log.warn("could not send eventnotification to adapter "+adapter.getId()+" : " + e);
				}
			}
		}
	}
	
	/**
	 * The display name and local flag are sent on deletion as well.
	 */
	private class PartnerDeletedEvent implements Runnable {
		private String _partnerId;
		private String _displayName;
		private boolean _isLocalPartner;
		private PartnerDeletedEvent(final String partnerId, final String displayName, final boolean isLocalPartner) {
			_partnerId = partnerId;
			_displayName = displayName;
			_isLocalPartner = isLocalPartner;
		}
		public void run() {
			AdapterInfo[] listeners = _registry.getPartnerEventListeners();
			for (int i = 0; i < listeners.length; i++) {
				AdapterInfo adapter = listeners[i];
				IAdapterAccess access = _adapterAccessFactory.getAdapterAccess(adapter);
				try {
					access.partnerDeleted(_partnerId, _displayName, _isLocalPartner);
				} catch (AdapterAccessException e) {
					handleException(adapter, e);
				} catch (Exception e) {
					_log.warn("could not send eventnotification to adapter "+adapter.getId()+" : " + e);
				}
			}
		}
	}
	
	/**
	 * Carries both the current id and the previous one. They are passed on in the order partnerId,
	 * oldPartnerId, displayName, isLocalPartner.
	 */
	private class PartnerModifiedEvent implements Runnable {
		private String _partnerId;
		private String _oldPartnerId;
		private String _displayName;
		private boolean _isLocalPartner;
		private PartnerModifiedEvent(final String partnerId, final String oldPartnerId, final String displayName, final boolean isLocalPartner) {
			_partnerId = partnerId;
			_oldPartnerId = oldPartnerId;
			_displayName = displayName;
			_isLocalPartner = isLocalPartner;
		}
		public void run() {
			AdapterInfo[] listeners = _registry.getPartnerEventListeners();
			for (int i = 0; i < listeners.length; i++) {
				AdapterInfo adapter = listeners[i];
				IAdapterAccess access = _adapterAccessFactory.getAdapterAccess(adapter);
				try {
					access.partnerModifed(_partnerId, _oldPartnerId, _displayName, _isLocalPartner);
				} catch (AdapterAccessException e) {
					handleException(adapter, e);
				} catch (Exception e) {
					_log.warn("could not send eventnotification to adapter "+adapter.getId()+" : " + e);
				}
			}
		}
	}

    /**
     * The certificate is passed to each adapter as is. The partnerId and the local flag come from
     * the caller.
     */
    private class PartnerCertificateAddedEvent implements Runnable {
        private final String partnerId;
        private final X509Certificate certificate;
        private final boolean isLocalPartner;

        public PartnerCertificateAddedEvent(String partnerId, X509Certificate certificate, boolean isLocalPartner) {
            this.partnerId = partnerId;
            this.certificate = certificate;
            this.isLocalPartner = isLocalPartner;
        }

        @Override
        public void run() {
            // Certificate tasks use a third listener list, separate from the partner and agreement
            // lists.
            final AdapterInfo[] listeners = _registry.getPartnerCertificateEventListeners();
            for (int i = 0; i < listeners.length; i++) {
                AdapterInfo adapter = listeners[i];
                IAdapterAccess access = _adapterAccessFactory.getAdapterAccess(adapter);
                try {
                    access.partnerCertificateAdded(partnerId, certificate, isLocalPartner);
                } catch (AdapterAccessException e) {
                    handleException(adapter, e);
                } catch (Exception e) {
                    _log.warn("could not send eventnotification to adapter " + adapter.getId() + " : " + e);
                }
            }
        }
    }

    /**
     * Works like PartnerCertificateAddedEvent, but calls partnerCertificateDeleted on each
     * certificate listener.
     */
    private class PartnerCertificateDeletedEvent implements Runnable {
        private final String partnerId;
        private final X509Certificate certificate;
        private final boolean isLocalPartner;

        public PartnerCertificateDeletedEvent(String partnerId, X509Certificate certificate, boolean isLocalPartner) {
            this.partnerId = partnerId;
            this.certificate = certificate;
            this.isLocalPartner = isLocalPartner;
        }

        @Override
        public void run() {
            AdapterInfo[] listeners = _registry.getPartnerCertificateEventListeners();
            for (int i = 0; i < listeners.length; i++) {
                AdapterInfo adapter = listeners[i];
                IAdapterAccess access = _adapterAccessFactory.getAdapterAccess(adapter);
                try {
                    access.partnerCertificateDeleted(partnerId, certificate, isLocalPartner);
                } catch (AdapterAccessException e) {
                    handleException(adapter, e);
                } catch (Exception e) {
                    _log.warn("could not send eventnotification to adapter " + adapter.getId() + " : " + e);
                }
            }
        }
    }

	/**
	 * Static, so every EventNotifier instance logs to the same named logger.
	 */
	private static Logger _log = LogManager.getLogger("Messenger.EventNotifier");
	private final AdapterAccessFactory _adapterAccessFactory;
	private final AdapterRegistry _registry;
	/**
	 * _profiles and _agreements are used only in init, to subscribe this notifier as a listener.
	 */
	private final Profiles _profiles;
	private final Agreements _agreements;
    /**
     * One worker and an unbounded queue deliver events strictly in submission order, one at a
     * time, and submit never rejects. A slow adapter delays every later event. The keep-alive has
     * no effect because core and maximum size are equal and core timeout is not enabled.
     */
    private final ExecutorService _scheduler = new ThreadPoolExecutor(1, 1,
    		600L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new CallalorThreadFactory("EventNotify"));
    
	@Override
	public void agreementAdded(final String localPartnerId, final String remotePartnerId) {
        // The Future that submit returns is discarded, so the caller learns nothing about
        // delivery. After shutdown, submit throws RejectedExecutionException in the caller's
        // thread instead of queueing.
        _scheduler.submit(new AgreementAddedEvent(localPartnerId, remotePartnerId));
	}

	@Override
	public void agreementDeleted(final String localPartnerId, final String remotePartnerId) {
        _scheduler.submit(new AgreementDeletedEvent(localPartnerId, remotePartnerId));
	}

	@Override
	public void agreementModified(final String localPartnerId, final String remotePartnerId) {
        _scheduler.submit(new AgreementModifiedEvent(localPartnerId, remotePartnerId));
	}

	@Override
	public void partnerAdded(final String partnerId, final String displayName, final boolean isLocalPartner) {
        // Arguments keep their order into the task, so partnerId and displayName must not be
        // swapped by callers.
        _scheduler.submit(new PartnerAddedEvent(partnerId,displayName,isLocalPartner));
	}

	@Override
	public void partnerDeleted(final String partnerId, final String displayName, final boolean isLocalPartner) {
        _scheduler.submit(new PartnerDeletedEvent(partnerId,displayName,isLocalPartner));
	}

	@Override
	public void partnerModified(final String partnerId, final String oldPartnerId, final String displayName, final boolean isLocalPartner) {
        // The new id comes first and the old id second. The task forwards them in that same order.
        _scheduler.submit(new PartnerModifiedEvent(partnerId,oldPartnerId,displayName,isLocalPartner));
	}



    @Override
    public void partnerCertificateAdded(String partnerId, Object certificate, boolean isLocalPartner) {
        // An object that is not an X509Certificate throws ClassCastException here, in the caller's
        // thread, before anything is queued. A null passes the cast.
        _scheduler.submit(new PartnerCertificateAddedEvent(partnerId, (X509Certificate) certificate, isLocalPartner));
    }

    @Override
    public void partnerCertificateDeleted(String partnerId, Object certificate, boolean isLocalPartner) {
        // The same cast rule as in partnerCertificateAdded applies: a non-X509Certificate fails in
        // the caller's thread, and a null passes.
        _scheduler.submit(new PartnerCertificateDeletedEvent(partnerId, (X509Certificate) certificate, isLocalPartner));
    }

    /**
     * Only stores the dependencies. Nothing calls this notifier until init has subscribed it.
     */
    public EventNotifier(final AdapterAccessFactory adapterAccessFactory, final AdapterRegistry registry, final Profiles profiles, final Agreements agreements) {
		_adapterAccessFactory = adapterAccessFactory;
		_registry = registry;
        _profiles = profiles;
        _agreements = agreements;
	}
	
	/**
	 * Registration waits until construction and injection are complete, so no event can reach a
	 * half-built notifier.
	 */
	@PostConstruct
	public void init() {
		// Passing this makes Profiles call the partner methods above, which only queue tasks.
		// Partner events are subscribed before agreement events.
		_profiles.addPartnerEventListener(this);
		_agreements.addAgreementEventListener(this);
	}
	
	/**
	 * Only logs. The error number picks the wording, and nothing is retried or reported back.
	 */
	private void handleException(final AdapterInfo adapter, final AdapterAccessException e) {
		// 12005: adapter is down or unreachable
		if (e.getErrorNumber() == 12005) {
			// The adapter id and the exception message are the only details logged. The event is
			// not kept for later.
			_log.warn("Adapter: "+adapter.getId()+" is down or has a communication problem. " + e.getMessage());
		}
		else {
			// Every other error number falls through to this general message.
			_log.warn("Adapter: "+adapter.getId()+" had a communication problem. Event Notification not delivered: " + e.getMessage());
		}
	}
	
	/**
	 * The executor is final and cannot be restarted, so a notifier that has been shut down stays
	 * unusable. Any later event call is rejected.
	 */
	public void shutdown() {
        // Queued events are dropped without delivery, and the running task is interrupted.
        _scheduler.shutdownNow();
    }
}
