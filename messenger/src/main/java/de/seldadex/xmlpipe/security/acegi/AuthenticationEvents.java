/*
 * Reacts to Spring Security authentication events for messenger users. A success clears the user's
 * failed-attempt count, saves the user and writes an audit line. A failure looks the user up by
 * name, counts wrong passwords, locks the account for a configured number of minutes once the
 * configured maximum is reached, and audits each outcome. Every counted failure also feeds one
 * shared brute-force window, guarded by a lock, which raises a BRUTE_FORCE_LOGIN_ATTACK system
 * event after 100 failures within 30 seconds. The remote address comes from the current request,
 * or from the event's web details when the request gives none.
 */
package de.seldadex.xmlpipe.security.acegi;

import de.callalor.xmlpipe.rest.RequestUtils;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.SystemEvent;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerUser;
import de.seldadex.xmlpipe.messenger.emailnotification.SystemEventNotifier;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.event.EventListener;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.event.AbstractAuthenticationEvent;
import org.springframework.security.authentication.event.AbstractAuthenticationFailureEvent;
import org.springframework.security.authentication.event.AuthenticationFailureBadCredentialsEvent;
import org.springframework.security.authentication.event.AuthenticationFailureCredentialsExpiredEvent;
import org.springframework.security.authentication.event.AuthenticationFailureLockedEvent;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.stereotype.Component;

/**
 * Application listener for {@link AuthenticationSuccessEvent} and {@link AbstractAuthenticationFailureEvent}
 */
@Component
public class AuthenticationEvents {

    /**
     * Logger used for this event
     */
    private static final Logger AUDIT = LogManager.getLogger("Audit." + AuthenticationEvents.class.getName());
    
    /**
     * Number of failures counted in one window that triggers the notification. The failure that
     * opens a window already counts as 1, so 99 more inside the window reach it.
     */
    private static final int THRESHOLD = 100;
    
    /**
     * Window length in milliseconds (30 s), measured from the start time of the current model.
     */
    private static final int THRESHOLD_TIME = 30 * 1000;

    private final CallalorUserDetailsServiceImpl userDetailsService;

    private final IServerConfigBean serverConfig;
    
    private final SystemEventNotifier systemEventNotifier;
    
    private final ReferenceDateTask referenceDateTask;
    
    /**
     * Guards both replacing and counting the shared model, because failure events can be handled
     * on several request threads at once.
     */
    private final ReentrantLock lock = new ReentrantLock();
    
    /**
     * Null until the first counted failure. It is replaced by a fresh model when the window has
     * run out or after a notification.
     */
    private BruteForceLoginAttackModel bruteForceLoginAttackModel;
    
    /**
     * Ctor
     * 
     * @param userDetailsService
     */
    public AuthenticationEvents(final CallalorUserDetailsServiceImpl userDetailsService, final IServerConfigBean serverConfig,
                                final SystemEventNotifier systemEventNotifier, ReferenceDateTask referenceDateTask) {
        this.userDetailsService = userDetailsService;
        this.serverConfig = serverConfig;
        this.systemEventNotifier = systemEventNotifier;
        this.referenceDateTask = referenceDateTask;
    }
    
    /**
     * {@link AuthenticationSuccessEvent}
     * 
     * @param success
     */
    @EventListener
    public void onSuccess(final AuthenticationSuccessEvent success) {
        Authentication authentication = success.getAuthentication();
        
        // The cast expects the authenticated principal to be a MessengerUser; any other principal
        // type throws ClassCastException here.
        MessengerUser principal = (MessengerUser) authentication.getPrincipal();
        // The count is cleared and saved before auditing, so the next wrong password starts again
        // from zero instead of the earlier total.
        principal.resetFailedAttemptCount();
        
        userDetailsService.save(principal);
        
        AUDIT.info("{'{}', '{}' -> '{}'} user successfully logged in.", principal.getUsername(), getRemoteAddress(success), RequestUtils.getLocalAddress());
    }
    
    /**
     * {@link AbstractAuthenticationFailureEvent}
     * 
     * @param failures
     */
    @EventListener
    public void onFailure(final AbstractAuthenticationFailureEvent failures) {
        Authentication authentication = failures.getAuthentication();
        
        // A null principal becomes a null name. A blank or null name skips the lookup, and because
        // every case below also needs a name, such a failure is neither audited nor counted toward
        // the brute-force window.
        String principal = Objects.isNull(authentication.getPrincipal()) ? null : authentication.getPrincipal().toString();
        MessengerUser user = null;
        if (StringUtils.isNotBlank(principal)) {
            try {
                // Any exception from the lookup is treated as an unknown user and is audited and
                // counted here. The user stays null, so no case below counts the same failure a
                // second time.
                user = this.userDetailsService.loadUserByUsername(principal);
            } catch (Exception ex) {
                AUDIT.info("{'{}', '{}' -> '{}'} Login failed: Unknown user tried to log in.", principal, getRemoteAddress(failures), RequestUtils.getLocalAddress());
                checkForBruteForceLoginAttack();
            }
        }
        
        // Only bad-credentials, locked and expired-credentials failures are handled; any other
        // failure type falls into the empty default and leaves no audit line.
        switch (failures) {
            case AuthenticationFailureBadCredentialsEvent badCredentials -> {
                if (StringUtils.isNotBlank(principal) && user != null) {
                    // The raised count is saved before the limit check, so it is kept even when no
                    // lock follows. Example: with a maximum of 3 and 2 stored failures, this
                    // attempt makes 3, which meets the limit and locks the account.
                    user.increaseFailedAttemptCount();
                    this.userDetailsService.save(user);

                    if (user.getFailedLoginAttempts() >= serverConfig.getMaxFailedLoginAttempts()) {
                        // lock user until specified time (defined in server_config)
                        user.setLockedUntil(referenceDateTask.getReferenceOffsetDateTime().plusMinutes(serverConfig.getUserAccountLockDuration()));
                        // A second save is needed for the lock end set just above, which is
                        // reference time plus the configured duration in minutes; the first save
                        // stored only the count.
                        this.userDetailsService.save(user);

                        AUDIT.info("{'{}', '{}' -> '{}'} Login failed: Password was incorrect (attempts: {}). User is locked until '{}'", user.getUsername(), getRemoteAddress(failures), RequestUtils.getLocalAddress(), user.getFailedLoginAttempts(), user.getLockedUntil());
                        checkForBruteForceLoginAttack();
                    }
                    else {
                        AUDIT.info("{'{}', '{}' -> '{}'} Login failed: Password was incorrect (attempts: {}).", user.getUsername(), getRemoteAddress(failures), RequestUtils.getLocalAddress(), user.getFailedLoginAttempts());
                        checkForBruteForceLoginAttack();
                    }
                }
            }
            // A still-locked account is only audited and counted; its failed-attempt count is not
            // raised again.
            case AuthenticationFailureLockedEvent locked -> {
                if (StringUtils.isNotBlank(principal) && user != null) {
                    AUDIT.info("{'{}', '{}' -> '{}'} Login failed: User is locked until '{}'", user.getUsername(), getRemoteAddress(failures), RequestUtils.getLocalAddress(), user.getLockedUntil());
                    checkForBruteForceLoginAttack();
                }
            }
            // An expired password is audited with its stored expiration and counted, but the
            // failed-attempt count stays unchanged.
            case AuthenticationFailureCredentialsExpiredEvent expired -> {
                if (StringUtils.isNotBlank(principal) && user != null) {
                    AUDIT.info("{'{}', '{}' -> '{}'} Login failed: Password is expired (expiration time: '{}').", user.getUsername(), getRemoteAddress(failures), RequestUtils.getLocalAddress(), user.getExpiration());
                    checkForBruteForceLoginAttack();
                }
            }
            default -> {
            }
        }
    }
    
    /**
     * @param authenticationEvent
     * @return remote address from {@link RequestUtils#getRemoteAddress} or, if unknown there, from the event
     */
    private String getRemoteAddress(final AbstractAuthenticationEvent authenticationEvent) {
        // RequestUtils reports the literal "[unknown]" when the current request gives no address;
        // only in that case is the event consulted.
        String remoteAddress = RequestUtils.getRemoteAddress();
        if (!"[unknown]".equals(remoteAddress))
            return remoteAddress;
        
        // The fallback reads the address from WebAuthenticationDetails on a username/password
        // token that is the event source. Any other source leaves "[unknown]" to be returned.
        Object source = authenticationEvent.getSource();
        if (source instanceof UsernamePasswordAuthenticationToken upat) {
            Object details = upat.getDetails();
            if (details instanceof WebAuthenticationDetails wad) {
                return wad.getRemoteAddress();
            }
        }
        
        return remoteAddress;
    }

    /**
     * Counts one failure event. The first call creates a model with counter 1, and calls inside
     * the window raise it to 2, 3 and so on. The call that reaches 100 notifies and starts a new
     * model at 1, so a continuing attack notifies again after 99 further failures. A call after
     * the window has run out opens a new model, counting itself as 1.
     */
    private void checkForBruteForceLoginAttack() {
        lock.lock();
        
        try {
            if (bruteForceLoginAttackModel == null || isThresholdTimeExceeded()) {
                bruteForceLoginAttackModel = new BruteForceLoginAttackModel();
            }
            else {
                bruteForceLoginAttackModel.increaseCounter();
                if (bruteForceLoginAttackModel.getCounter() >= THRESHOLD) {
                    sendNotification();
                    bruteForceLoginAttackModel = new BruteForceLoginAttackModel();
                }
            }   
        } finally {
            lock.unlock();
        }
    }

    private boolean isThresholdTimeExceeded() {
        // The reference date serves as the current time and the test is strictly after. With a
        // window start at 0 ms, a reference time of 30 000 ms still belongs to the window, while
        // 30 001 ms ends it.
        return referenceDateTask.getReferenceDate().after(new Date(bruteForceLoginAttackModel.getStartTime().getTime() + THRESHOLD_TIME));
    }

    private void sendNotification() {
        // The event is written to the audit log before the notifier receives
        // BRUTE_FORCE_LOGIN_ATTACK with its fixed message.
        AUDIT.info("Sending email notification for BRUTE_FORCE_LOGIN_ATTACK.");
        systemEventNotifier.sendNotification(SystemEvent.BRUTE_FORCE_LOGIN_ATTACK, "The messenger has detected potential brute force login attack.\nFor details please see the audit log file.");
    }
}
