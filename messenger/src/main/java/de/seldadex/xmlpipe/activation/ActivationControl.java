/*
 * Keeps the product's activation current. updateActivationState checks the installed activation
 * and hands downloadAndInstallNewActivation to a single-thread executor when the activation is
 * invalid, close to expiry, past its reactivation date, or a refresh is forced. That download
 * posts a Base64 request to the activation server and imports the reply. Checks are started by
 * maintenance changes, Spring application events and the daily Quartz job, which finds this object
 * in the scheduler context under BEAN_NAME. A lock lets only one check run at a time, and the
 * checkForLicenseUpdates flag lets a refresh start only once until it is turned back on.
 */
package de.seldadex.xmlpipe.activation;

import de.seldadex.activation.Activation;
import de.seldadex.activation.ActivationException;
import de.seldadex.activation.ActivationRequest;
import de.seldadex.activation.IActivationManager;
import de.seldadex.activation.IProductStateChecker;
import de.seldadex.activation.IRequestExtensionBuilder;
import de.seldadex.activation.License;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.SystemEvent;
import de.seldadex.xmlpipe.events.activation.ActivationInstalledEvent;
import de.seldadex.xmlpipe.events.activation.LicenseInstalledEvent;
import de.seldadex.xmlpipe.events.activation.ValidateActivationEvent;
import de.seldadex.xmlpipe.events.activation.ValidateLicenseEvent;
import de.seldadex.xmlpipe.messenger.IMaintenanceChangeListener;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.emailnotification.SystemEventNotifier;
import de.seldadex.xmlpipe.messenger.transport.TransportException;
import de.seldadex.xmlpipe.messenger.transport.XpHttpClientManager;
import de.callalor.xp.adapter.api.internal.CallalorThreadFactory;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.PrivateKey;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * contains the logic for downloading, importing and verifying an activation.
 * <br>
 * The automatic downloading of an activation is triggered in the following cases:<br>
 * <ul>
 * <li>the product state check fails and a full version license is installed
 * <li>the activation expires within 14 days
 * <li>reactivation date is reached
 * <li>a validation of the activation is requested, optionally forcing a new activation
 * </ul>
 * The activation state is updated on maintenance changes and on license and activation events.
 */
public class ActivationControl implements IMaintenanceChangeListener, ApplicationListener<ApplicationEvent> {

	// spring bean name
	static String BEAN_NAME = "activationControl";

	private final Logger log = LogManager.getLogger("Messenger." + this.getClass());

	/**
	 * Set false only by a failed state check or an unreadable license; a failed download leaves it
	 * as it was.
	 */
	private boolean _isActive;
	private final IActivationManager _activationManager;
	private final XpHttpClientManager xpHttpClientManager;
	private final MaintenanceManager _maintenanceManager;
	/**
	 * Has one worker thread, so submitted downloads run one after another and never overlap.
	 */
	private final ExecutorService _executor;
	/**
	 * Taken with tryLock, so a check that finds another check running returns at once instead of
	 * waiting.
	 */
	private final Lock _activationLock;
	private final MessengerActivation activationProvider;
	private final IRequestExtensionBuilder requestExtensionBuilder;
	private final IProductStateChecker productStateChecker;
	private final IMessengerProperties messengerProperties;
	/**
	 * Gate for starting a refresh: it starts true, is cleared once a refresh has been considered,
	 * and is set again by enableCheckForLicenseUpdates. This stops repeated maintenance changes
	 * from starting download after download.
	 */
	private final AtomicBoolean checkForLicenseUpdates = new AtomicBoolean(true);
	private final SystemEventNotifier systemEventNotifier;
	private final ReferenceDateTask referenceDateTask;

	/**
	 * property for overwriting the default URI of the activation server
	 */
	private static final String PROPERTY_ACTIVATION_HTTP = "callalor.messenger.activation.http";

	/**
	 * default URI of activation server
	 */
	private static final String DEFAULT_ACTIVATION_HTTP = "https://activation-server.example/webactivation/HttpListener";

	public ActivationControl(final IActivationManager activationManager, final XpHttpClientManager xpHttpClientManager,
						final MaintenanceManager maintenanceManager, final MessengerActivation activationProvider,
						final IRequestExtensionBuilder requestExtensionBuilder,
						final IProductStateChecker productStateChecker, final IMessengerProperties messengerProperties,
						final SystemEventNotifier systemEventNotifier, final ReferenceDateTask referenceDateTask) {
		_activationManager = activationManager;
		this.xpHttpClientManager = xpHttpClientManager;
		this._maintenanceManager = maintenanceManager;
		this.activationProvider = activationProvider;
		this.requestExtensionBuilder = requestExtensionBuilder;
		this.productStateChecker = productStateChecker;
		this.messengerProperties = messengerProperties;
		this.systemEventNotifier = systemEventNotifier;
		this.referenceDateTask = referenceDateTask;

		_maintenanceManager.addMaintenanceChangeListener(this);
		_activationLock = new ReentrantLock();
		_executor =
				Executors.newSingleThreadExecutor(new CallalorThreadFactory("ActivationControl_ExecutorService"));
	}

	public void stop() {
		_executor.shutdownNow();
	}

	/**
	 * returns the URI used to connect to the activation server.
	 *
	 * @return the URI specified in the messenger properties (@see
	 * PROPERTY_ACTIVATION_HTTP) or the default URI for the activation server.
	 */
	public String getActivationServerURI() {
		return messengerProperties.getProperty(PROPERTY_ACTIVATION_HTTP, DEFAULT_ACTIVATION_HTTP);
	}

	/**
	 * Runs on the executor thread: build and encode a request, POST it, build an Activation from
	 * the reply with the private key, import it and recheck. The active flag is set only when
	 * every step succeeds. Failures are logged and swallowed, except interruption, which ends the
	 * task with a RuntimeException seen only through the Future.
	 */
	private void downloadAndInstallNewActivation() {
		String activationServerURI = getActivationServerURI();
		try {
			// generate activation request
			ActivationRequest activationRequest = _activationManager
					.generateActivationRequest(requestExtensionBuilder);
			String requestAsASCII = activationRequest.getBase64Encoded();

			// download
		    HttpClient httpClient = HttpClient.newHttpClient();

			URI uri = new URI(activationServerURI);

			log.trace("Activation server URI: {}", uri);

			HttpRequest.Builder builder = HttpRequest.newBuilder(uri);
			HttpRequest request = builder
					.POST(HttpRequest.BodyPublishers.ofString(requestAsASCII))
					.build();
				HttpResponse<String> httpResponse = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
				// Integer division keeps the hundreds digit, so any 2xx passes: 204/100 is 2,
				// while 302/100 is 3 and fails.
				if (httpResponse.statusCode()/100 != 2) {
					String error = httpResponse.body();
					log.error("Could not download activation: {}", error);
					// Thrown so the I/O branch below handles it and sends the unreachable-server
					// notification.
					throw new TransportException(25003, "HTTP(S) transmission failed. Transmission aborted.");
				}


			// import
			PrivateKey key = _activationManager.getProductIdentification().getPrivateKey();
			String activationBase64 = httpResponse.body();
			Activation newActivation = new Activation(activationBase64, key);

			_activationManager.importActivation(productStateChecker, newActivation);

			log.trace("check product state.");
			// Rechecked after import, so an imported but invalid activation throws before the
			// active flag is set.
			_activationManager.checkProductState();
			// successfully installed
			setActive(true);
			log.info("A new activation was successfully installed.");

		} catch (TransportException | IOException e) {
			systemEventNotifier.sendNotification(SystemEvent.ACTIVATION_SERVER_UNREACHABLE,
					String.format("Could not download activation from %s: %s", activationServerURI, e.getMessage()));
			log.error("Problem while contacting activation server: {}. {}", activationServerURI, e.getMessage());
		} catch (URISyntaxException e) {
			log.error("Activation server URI is invalid: {}. {}", activationServerURI, e.getMessage());
		} catch (ActivationException e) {
			log.error("could not import activation. {}", e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}
	}

	/**
	 * checks the current activation and tries to download a new activation if the
	 * activation has almost expired (14 days or less) or is outdated.
	 */
	public void updateActivationState() {
		updateActivationState(false);
	}

	/**
	 * checks the current activation and tries to download a new activation if the
	 * activation has almost expired (14 days or less) or is outdated.
	 *
	 * @param forceActivation - forces to download a new activation regardless of current state
	 */
	public void updateActivationState(boolean forceActivation) {
		// While maintenance is not started or another check holds the lock, the call is dropped,
		// not queued.
		if (_maintenanceManager.isStarted() && _activationLock.tryLock()) {
			log.debug("Updating activation state.");
			try {

				// first check validity
				try {
					log.trace("check product state.");
					_activationManager.checkProductState();
					setActive(true);
				} catch (ActivationException e) {
					log.error("Error occurred while checking the product state: {}", e.getMessage());
					setActive(false);
					// start initial activation
					if(activationProvider.getLicense().isFullVersion()) {
						log.info("Initiating automatic activation.");
						// Only a full-version license starts the first activation, and the return
						// skips the expiry checks so no second download starts. If reading the
						// license throws here, the outer handler marks the messenger inactive.
						startAsyncActivationDownload();
						return;
					}
				}

				long daysLeft = activationProvider.getDaysLeft();
				long reactivationInterval = activationProvider.getReactivationInterval();
				Activation activation = activationProvider.getActivation();
				// The date rules need a certificate and a positive interval; otherwise only the
				// days left and the force flag count.
				if(activation != null && activation.getCertificate() != null && reactivationInterval > 0) {
					log.debug("Reactivation interval is {}",reactivationInterval);
					OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
					Date notBefore = activation.getCertificate().getNotBefore();
					// Both dates are whole months after notBefore in UTC: with an interval of 6, a
					// refresh is due after 6 months and deletion after 12.
					OffsetDateTime endActivationDate = notBefore.toInstant().atOffset(ZoneOffset.UTC).plusMonths(reactivationInterval);
					OffsetDateTime endActivationDeleteDate = endActivationDate.plusMonths(reactivationInterval);
					// Activation is valid for specified number of month and reactivation can start 14 days before end date
					if (checkForLicenseUpdates.get() && activationProvider.getLicense().isFullVersion()) {
						if (forceActivation || daysLeft <= 14 || now.isAfter(endActivationDate)) {
							// need to reactivate
							log.debug("Activation will expire in {}. Trying to refresh activation.", daysLeft);
							startAsyncActivationDownload();
							//remove old activation immediately
							if (now.isAfter(endActivationDeleteDate)) {
								log.warn("Activation delete date is {}. Delete activation.", endActivationDeleteDate);
								// Runs right after the download was handed off and waited on for
								// at most 500 ms.
								_activationManager.deleteActivation();
							}
						}
						// Cleared whether or not a download started, so later unforced calls skip
						// this branch until the flag is re-enabled.
						checkForLicenseUpdates.set(false);
					}
				} else {
					if (checkForLicenseUpdates.get() && activationProvider.getLicense().isFullVersion()) {
						if (daysLeft <= 14 || forceActivation) {
							log.debug("Activation will expire in {}. Trying to refresh activation.", daysLeft);
							startAsyncActivationDownload();
							// Cleared only when a download was started, so this path is evaluated
							// again on every call until one is.
							checkForLicenseUpdates.set(false);
						}
					}
				}

			} catch (ActivationException e) {
				log.error("could not read license. Messenger is not activated: {}", e.getMessage());
				setActive(false);
			} finally {
				// Released in finally so an exception cannot leave the lock held and block every
				// later check.
				_activationLock.unlock();
			}
		}
	}

	/**
	 * Waits at most 500 ms. A faster download finishes before the caller continues, while a slower
	 * one keeps running after the caller returns. Task errors and timeouts are dropped, and the
	 * caller still holds the activation lock while it waits.
	 */
	private void startAsyncActivationDownload() {
		Future<?> future = _executor.submit((Runnable) this::downloadAndInstallNewActivation);
		try {
			future.get(500, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException | TimeoutException e) {
			// ignore
		}
	}

	public void enableCheckForLicenseUpdates() {
		checkForLicenseUpdates.set(true);

	}

	@Override
	public void onMaintenanceChange(final MaintenanceManager maintenanceManager) {
		updateActivationState();
	}

	public boolean isActive() {
		return _isActive;
	}

	private void setActive(final boolean isActive) {
		_isActive = isActive;
	}

	/**
	 * Counts only a readable full-version license; a license that cannot be read means unlicensed.
	 */
	public boolean isLicensed() {
		try {
			License license = activationProvider.getLicense();
			return license.isFullVersion();
		} catch (ActivationException e) {
			return false;
		}
	}

	@Override
	public void onApplicationEvent(final ApplicationEvent event) {
		// Tested separately, not as else-if, so an event matching several types runs several
		// checks.
		if (event instanceof ValidateLicenseEvent || event instanceof ActivationInstalledEvent) {
			updateActivationState();
		}
		if (event instanceof LicenseInstalledEvent) {
			enableCheckForLicenseUpdates();
			updateActivationState();
		}
		// Passes the event's force flag on, so a forced validation downloads even when nothing is
		// due.
		if(event instanceof ValidateActivationEvent) {
			enableCheckForLicenseUpdates();
			updateActivationState(((ValidateActivationEvent) event).isForceActivation());
		}
	}
}
