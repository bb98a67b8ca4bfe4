/*
 * A CredentialsExpiredException that also carries the rejected UserDetails, so a handler catching
 * it can tell which account's credentials expired.
 */
package de.seldadex.xmlpipe.security.acegi;

import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.core.userdetails.UserDetails;

public class UserCredentialsExpiredException extends CredentialsExpiredException {
    private static final long serialVersionUID = 468934606050465429L;
    private final UserDetails user;

    public UserCredentialsExpiredException(String msg, UserDetails user) {
        super(msg);
        this.user = user;
    }

    public UserDetails getUser() {
        return user;
    }
}
