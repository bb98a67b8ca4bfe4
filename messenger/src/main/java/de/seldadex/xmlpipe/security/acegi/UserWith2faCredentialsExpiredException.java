/*
 * A CredentialsExpiredException with only a message and no user attached, unlike
 * UserCredentialsExpiredException.
 */
package de.seldadex.xmlpipe.security.acegi;

import org.springframework.security.authentication.CredentialsExpiredException;

public class UserWith2faCredentialsExpiredException extends CredentialsExpiredException {
    private static final long serialVersionUID = 468934606050465429L;

    public UserWith2faCredentialsExpiredException(String msg) {
        super(msg);
    }
}
