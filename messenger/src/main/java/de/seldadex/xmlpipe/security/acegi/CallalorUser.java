/*
 * Extends Spring Security's User with per-user login state: locale, password expiration, a history
 * of old passwords, a failed-attempt counter, a lock-until date, TOTP settings and a list of role
 * names. The constructor fixes the parent's credentials flag to true, so the overridden
 * isCredentialsNonExpired decides expiry by consulting the PasswordExpiration when one is set. The
 * failed-attempt counter is an AtomicInteger, so increments, resets and reads from concurrent
 * callers do not lose updates.
 */
package de.seldadex.xmlpipe.security.acegi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

public class CallalorUser extends User {
    private static final long serialVersionUID = -1417998612346449469L;

    private Locale _locale;
    private PasswordExpiration _passwordExpiration;
    private List<OldUserPassword> _oldPasswords;
    private AtomicInteger _failedAttempts;
    private List<String> roles;
    private Date _lockedUntil;
    private String totpSecret;
    private boolean totpEnabled;

    public CallalorUser(final String username, final String password, final boolean enabled, final boolean accountNonExpired,
            final boolean accountNonLocked, final Collection<? extends GrantedAuthority> authorities, String totpSecret, boolean totpEnabled, final List<String> roles) {
        // The fifth argument is the parent's credentialsNonExpired flag; passing true means the
        // parent never reports expired credentials, so only the override below can.
        super(username, password, enabled, accountNonExpired, true, accountNonLocked, authorities);
        this.roles = roles;
        this.totpSecret = totpSecret;
        this.totpEnabled = totpEnabled;
        // Each new user starts with zero failed attempts.
        _failedAttempts = new AtomicInteger(0);
    }

    public Locale getLocale() {
        return _locale;
    }

    public void setLocale(final Locale locale) {
        this._locale = locale;
    }

    public PasswordExpiration getPasswordExpiration() {
        return _passwordExpiration;
    }

    public void setPasswordExpiration(PasswordExpiration passwordExpiration) {
        this._passwordExpiration = passwordExpiration;
    }

    public void addOldUserPassword(OldUserPassword oldPassword) {
        getOldUserPasswords().add(oldPassword);
    }

    public List<OldUserPassword> getOldUserPasswords() {
        // Created lazily so addOldUserPassword works even if setOldUserPasswords was never called;
        // after setOldUserPasswords(null) the next access starts a fresh empty list.
        if (_oldPasswords == null) {
            _oldPasswords = new ArrayList<>();
        }
        return _oldPasswords;
    }

    public void setOldUserPasswords(List<OldUserPassword> oldUserPasswords) {
        this._oldPasswords = oldUserPasswords;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        // Without an expiration record this falls back to the parent flag, which the constructor
        // set to true, so the credentials count as valid.
        if (_passwordExpiration == null) {
            return super.isCredentialsNonExpired();
        }

        return isNotExpired();
    }

    private boolean isNotExpired() {
        boolean result = true;

        if (_passwordExpiration.isEnabled()) {
            Date expirationDate = _passwordExpiration.getExpirationDate();
            Date now = new Date();

            // The comparison is strictly greater than now, so a date equal to the current
            // millisecond already counts as expired; if expiration is disabled, result stays true.
            result = expirationDate.compareTo(now) > 0;
        }

        return result;
    }

    public void setLockedUntil(final Date date) {
        _lockedUntil = date;
    }

    public Date getLockedUntil() {
        return _lockedUntil;
    }

    /**
     * Increase the count of failed login attempts by one.
     */
    public void increaseFailedAttemptCount() {
        _failedAttempts.incrementAndGet();
    }

    public int getFailedAttemptCount() {
        return _failedAttempts.get();
    }

    public void resetFailedAttemptCount() {
        _failedAttempts.set(0);
    }

    /**
     * Overwrites the count outright, for example to restore a persisted value.
     */
    public void setFailedAttemptCount(int failedAttemptCount) {
        _failedAttempts.set(failedAttemptCount);
    }

    public String getTotpSecret() {
        return totpSecret;
    }

    public void setTotpSecret(String totpSecret) {
        this.totpSecret = totpSecret;
    }

    public boolean isTotpEnabled() {
        return totpEnabled;
    }

    public void setTotpEnabled(boolean totpEnabled) {
        this.totpEnabled = totpEnabled;
    }

    public List<String> getRoles() {
        return roles;
    }

    public CallalorUser setRoles(List<String> roles) {
        this.roles = roles;
        return this;
    }
}
