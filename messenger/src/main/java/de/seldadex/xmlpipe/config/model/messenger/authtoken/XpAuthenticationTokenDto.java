/*
 * A mutable settings bean with two flags and a long, whose setters return the same instance so
 * calls can be chained. It defines no equals or hashCode, so two instances are equal only when
 * they are the same object.
 */
package de.seldadex.xmlpipe.config.model.messenger.authtoken;

public class XpAuthenticationTokenDto {

    private boolean randomSecretAtRestart;

    private boolean ignoreIpAddress;

    /**
     * This is a primitive, so a value that is never set reads as 0.
     */
    private long expiration;

    public XpAuthenticationTokenDto() {
    }

    public boolean isRandomSecretAtRestart() {
        return randomSecretAtRestart;
    }

    public XpAuthenticationTokenDto setRandomSecretAtRestart(boolean randomSecretAtRestart) {
        this.randomSecretAtRestart = randomSecretAtRestart;
        return this;
    }

    public boolean isIgnoreIpAddress() {
        return ignoreIpAddress;
    }

    public XpAuthenticationTokenDto setIgnoreIpAddress(boolean ignoreIpAddress) {
        this.ignoreIpAddress = ignoreIpAddress;
        return this;
    }

    public long getExpiration() {
        return expiration;
    }

    public XpAuthenticationTokenDto setExpiration(long expiration) {
        this.expiration = expiration;
        return this;
    }
}
