/*
 * Rejects a MessengerUser whose account is locked, disabled or expired, each with the matching
 * Spring Security exception. The tests run in that order, so a user who is both locked and
 * disabled gets the LockedException.
 */
package de.seldadex.xmlpipe.security.acegi;

import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerUser;

import org.springframework.security.authentication.AccountExpiredException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsChecker;

public class PreAuthenticationChecks implements UserDetailsChecker {
    @Override
    public void check(final UserDetails user) {
        // Any other UserDetails type fails here with a ClassCastException.
        MessengerUser callalorUserDetails = (MessengerUser) user;
        if (!callalorUserDetails.isAccountNonLocked()) {
            // The message shows the lock date; if none is set it reads "null".
            throw new LockedException("User account is locked until " + callalorUserDetails.getLockedUntil());
        }

        if (!callalorUserDetails.isEnabled()) {
            throw new DisabledException("User is disabled");
        }

        if (!callalorUserDetails.isAccountNonExpired()) {
            throw new AccountExpiredException("User account has expired");
        }
    }
}
