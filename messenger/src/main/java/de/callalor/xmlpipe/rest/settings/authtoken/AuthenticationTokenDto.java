/*
 * Holds the authentication-token settings exchanged with the user interface: whether a random
 * secret is chosen at restart, whether the IP address is ignored, and the expiration. The setters
 * return this, so calls can be chained.
 */
package de.callalor.xmlpipe.rest.settings.authtoken;

import jakarta.validation.constraints.Min;

public class AuthenticationTokenDto {
    private boolean randomSecretAtRestart;
    private boolean ignoreIpAddress;
    /**
     * Must be at least 1 when validated; an instance whose expiration was never set keeps the
     * primitive default of 0 and fails that check.
     */
    @Min(1)
    private long expiration;

    public boolean isRandomSecretAtRestart() {
        return randomSecretAtRestart;
    }

    public AuthenticationTokenDto setRandomSecretAtRestart(boolean randomSecretAtRestart) {
        this.randomSecretAtRestart = randomSecretAtRestart;
        return this;
    }

    public boolean isIgnoreIpAddress() {
        return ignoreIpAddress;
    }

    public AuthenticationTokenDto setIgnoreIpAddress(boolean ignoreIpAddress) {
        this.ignoreIpAddress = ignoreIpAddress;
        return this;
    }

    public long getExpiration() {
        return expiration;
    }

    public AuthenticationTokenDto setExpiration(long expiration) {
        this.expiration = expiration;
        return this;
    }
}
