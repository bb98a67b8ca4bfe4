package de.seldadex.xmlpipe.security.acegi;

import java.util.Date;

/**
 * Whether password expiration is enabled and the date the password expires.
 */
class PasswordExpiration {
    private final boolean enabled;
    private final Date expirationDate;

    /**
     * Both values are stored as given; the date is kept even when expiration is disabled.
     */
    PasswordExpiration(boolean enabled, Date expirationDate) {
        this.enabled = enabled;
        this.expirationDate = expirationDate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
}
