/*
 * Writes an audit entry for each interactive login success and clears the user's failed-attempt
 * count, undoing the counting done by the bad-credentials listener.
 */
package de.seldadex.xmlpipe.security.acegi;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.event.InteractiveAuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

public class SuccessfulLoginEventListener
    implements ApplicationListener<InteractiveAuthenticationSuccessEvent> {

  private static final Log _audit = LogFactory.getFactory().getInstance("Audit.Login");

  public void onApplicationEvent(InteractiveAuthenticationSuccessEvent event) {

    // Assumes a CallalorUser principal and non-null web details; unlike the failure listener, there
    // is no "unknown" fallback for the address.
    CallalorUser principal = (CallalorUser)event.getAuthentication().getPrincipal();
    // Resetting here means a user who fails fewer times than the configured maximum and then logs
    // in starts counting from zero again.
    principal.resetFailedAttemptCount();

    Authentication auth = event.getAuthentication();
    WebAuthenticationDetails details = (WebAuthenticationDetails) auth.getDetails();
    String remoteAddress = details.getRemoteAddress();

    _audit.info("User {" + principal.getUsername() + "} successfully logged in. (IP " + remoteAddress + ")");

  }
}
