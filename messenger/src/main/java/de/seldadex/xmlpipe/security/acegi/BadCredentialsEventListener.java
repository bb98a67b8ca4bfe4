/*
 * Handles Spring Security authentication-failure events by writing audit log entries, counting
 * failed password attempts per user and locking a user once the configured maximum is reached.
 * Failures for an unknown user, a wrong password for a known user, or expired credentials of a
 * known user also feed one shared counter window guarded by a lock. When that counter reaches 100
 * before 30 seconds have passed since the window started, a brute-force notification goes out
 * through the system event notifier and a new window begins. Events with a blank principal are
 * neither logged nor counted.
 */
package de.seldadex.xmlpipe.security.acegi;

import de.seldadex.xmlpipe.config.ServerConfigBean;
import de.seldadex.xmlpipe.config.SystemEvent;
import de.seldadex.xmlpipe.messenger.emailnotification.SystemEventNotifier;

import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.event.AbstractAuthenticationFailureEvent;
import org.springframework.security.authentication.event.AuthenticationFailureBadCredentialsEvent;
import org.springframework.security.authentication.event.AuthenticationFailureCredentialsExpiredEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

public class BadCredentialsEventListener
		implements ApplicationListener<AbstractAuthenticationFailureEvent> {

	private static final Log _audit = LogFactory.getFactory().getInstance("Audit.BadCredentials");

	/**
	 * Counter value at which a notification is sent; the failure that opens a window creates the
	 * model without calling increaseCounter.
	 */
	private static final int THRESHOLD = 100;
	/**
	 * Window length in milliseconds, measured from the model's start time.
	 */
	private static final int THRESHOLD_TIME = 30000;
	
	private final ICallalorUserDetailsService userDetailsService;
	private final ServerConfigBean serverConfig;
	private final SystemEventNotifier systemEventNotifier;
	
	/**
	 * Serializes access to bruteForceLoginAttackModel across threads that report login failures at
	 * the same time.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	
	/**
	 * Null until the first counted failure; replaced when a window expires or after each
	 * notification.
	 */
	private BruteForceLoginAttackModel bruteForceLoginAttackModel;

	public BadCredentialsEventListener(ICallalorUserDetailsService userDetailsService, ServerConfigBean serverConfig, 
	                                   SystemEventNotifier systemEventNotifier) {
		this.userDetailsService = userDetailsService;
		this.serverConfig = serverConfig;
		this.systemEventNotifier = systemEventNotifier;
	}

	private void checkForBruteForceLoginAttack() {
		lock.lock();
		try {
			// Testing for null first keeps isThresholdTimeExceeded from reading a missing start
			// time; a failure arriving 31 s after the window start discards the count, so a slow
			// stream of failures never reaches the threshold.
			if (bruteForceLoginAttackModel == null || isThresholdTimeExceeded()) {
				bruteForceLoginAttackModel = new BruteForceLoginAttackModel();
			} else {
				this.bruteForceLoginAttackModel.increaseCounter();
				if (bruteForceLoginAttackModel.getCounter() >= THRESHOLD) {
					sendNotification();
					// Starting a new window makes the next notification need another full
					// THRESHOLD of failures instead of firing on every further failure.
					this.bruteForceLoginAttackModel = new BruteForceLoginAttackModel();
				}
			}
		} finally {
			// Releasing in finally keeps the lock from staying held if sendNotification throws.
			lock.unlock();
		}
	}

	/**
	 * True only when now is strictly after start + 30,000 ms, so a failure exactly at the boundary
	 * still counts in the current window.
	 */
	private boolean isThresholdTimeExceeded() {
		return new Date().after(new Date(bruteForceLoginAttackModel.getStartTime().getTime() + THRESHOLD_TIME));
	}

	private void sendNotification() {
		_audit.info("Sending email notification for BRUTE_FORCE_LOGIN_ATTACK.");
		this.systemEventNotifier.sendNotification(SystemEvent.BRUTE_FORCE_LOGIN_ATTACK, "The messenger has detected potential " +
				"brute force login attack.\nFor details please see the audit log file.");
	}

	public void onApplicationEvent(AbstractAuthenticationFailureEvent authenticationEvent) {

		Authentication auth;
		WebAuthenticationDetails details;
		String remoteAddress;

		auth = authenticationEvent.getAuthentication();
		// Assumes the details are WebAuthenticationDetails or null; null is logged as address
		// "unknown".
		details = (WebAuthenticationDetails) auth.getDetails();
		if (details != null) {
			remoteAddress = details.getRemoteAddress();
		} else {
			remoteAddress = "unknown";
		}

		String principal = (String) auth.getPrincipal();

		ICallalorUserDetails user = null;

		// For a blank principal no lookup runs and user stays null, so nothing below logs or
		// counts the event.
		if (StringUtils.isNotBlank(principal)) {
			try {
				user = (ICallalorUserDetails) userDetailsService.loadUserByUsername(principal);
			} catch (Exception ex) {
				_audit.info("Unknown user {" + principal + "} tried to log in. (IP " + remoteAddress + ")");
				checkForBruteForceLoginAttack();
			}
		}

		if (authenticationEvent instanceof AuthenticationFailureBadCredentialsEvent) {
			if (StringUtils.isNotBlank(principal)) {
				if (user != null) {
					user.increaseFailedAttemptCount();
					// Example: with a maximum of 5, the fourth wrong password logs "attempts: 4",
					// and the fifth sets lockedUntil to now + duration × 60,000 ms (15 minutes
					// gives 900,000 ms).
					if (user.getFailedAttemptCount() >= this.serverConfig.getMaxFailedLoginAttempts()) {
						user.setLockedUntil(new Date(System.currentTimeMillis()
																					+ (this.serverConfig.getUserAccountLockDuration() * 60 * 1000L)));
						// Called only on the locking path, after the lock date has been set.
						userDetailsService.save();
						_audit.info("Password for user {" + principal + "} was incorrect. User is locked until "
												+ user.getLockedUntil() + ". (IP " + remoteAddress + ")");
						checkForBruteForceLoginAttack();
					} else {
						_audit.info("Password for user {" + principal + "} was incorrect " + "(attempts: "
												+ user.getFailedAttemptCount() + "). (IP " + remoteAddress + ")");
						checkForBruteForceLoginAttack();
					}
				}
			}
		
		} else if (authenticationEvent instanceof AuthenticationFailureCredentialsExpiredEvent) {
			if (StringUtils.isNotBlank(principal)) {
				if (user != null) {
					// Expired credentials are audited and counted for brute-force detection but do
					// not raise the user's failed-attempt count.
					_audit.info("Credential for user {" + principal + "} was expired. (IP " + remoteAddress + ")");
					checkForBruteForceLoginAttack();
				}
			}
		}
	}
}
