package de.seldadex.xmlpipe.security.acegi;

import de.callalor.xmlpipe.rest.RequestUtils;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerUser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsChecker;

/**
 * Implementation of {@link UserDetailsChecker} to perform the checks directly
 * after the user is authenticated.
 * <p>
 * Throws a {@link UserCredentialsExpiredException} if the credentials have
 * expired.
 *
 */
public class PostAuthenticationChecks implements UserDetailsChecker {
    private static final Logger AUDIT = LogManager.getLogger("Audit." + PostAuthenticationChecks.class.getName());

    @Override
    public void check(UserDetails user) {
        // Runs after the password was verified, so only users who knew the password learn that it
        // has expired.
        if (!user.isCredentialsNonExpired()) {
            // The cast requires MessengerUser details, which loadUserByUsername returns.
            AUDIT.info("{'{}', '{}' -> '{}'} Login failed: Password is expired (expiration time: '{}').",
                    user.getUsername(), RequestUtils.getRemoteAddress(), RequestUtils.getLocalAddress(), ((MessengerUser) user).getExpiration());
            // The exception carries the user details for whoever handles it.
            throw new UserCredentialsExpiredException("User credentials have expired", user);
        }
    }
}
