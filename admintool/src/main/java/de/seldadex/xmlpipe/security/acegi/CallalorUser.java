/*
 * Spring Security user record that adds a locale, a password expiration, a history of old
 * passwords, a failed-login counter and a timed lock to the standard User. The constructor fixes
 * the parent's credentials-non-expired flag to true, so isCredentialsNonExpired decides from the
 * PasswordExpiration object and falls back to the parent only when none is set. isAccountNonLocked
 * reads the lockedUntil date and clears it once that date has passed, so a lock lifts itself on
 * the first check after it runs out.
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

public class CallalorUser extends User implements ICallalorUserDetails {

  private static final long              serialVersionUID = -1417998612346449469L;
  private Locale                         _locale;
  private PasswordExpiration             _passwordExpiration;
  private List<OldUserPassword>          _oldPasswords;
  /**
   * Atomic so that increments from concurrent requests are not lost; resetFailedAttemptCount sets
   * it back to zero.
   */
  private AtomicInteger                  _failedAttempts  = new AtomicInteger(0);
  /**
   * Null means not locked; a date in the past is cleared lazily by isAccountNonLocked.
   */
  private Date                           _lockedUntil;

  public CallalorUser(String username, String password, boolean enabled, boolean accountNonExpired, boolean accountNonLocked,
          Collection<? extends GrantedAuthority> authorities) {

    // credentialsNonExpired is always passed as true; password expiration
    // is handled internally, see isCredentialsNonExpired()
    super(username, password, enabled, accountNonExpired, true, accountNonLocked,
            authorities);
  }

  @Override
  public Locale getLocale() {
    return _locale;
  }

  @Override
  public void setLocale(Locale locale) {
    this._locale = locale;
  }

  @Override
  public PasswordExpiration getPasswordExpiration() {
    return _passwordExpiration;
  }

  @Override
  public void setPasswordExpiration(PasswordExpiration passwordExpiration) {
    this._passwordExpiration = passwordExpiration;
  }

  @Override
  public void addOldUserPassword(OldUserPassword oldPassword) {
    getOldUserPasswords().add(oldPassword);
  }

  @Override
  public List<OldUserPassword> getOldUserPasswords() {
    // Created on first access, so this never returns null, even after setOldUserPasswords(null);
    // the returned list is the live field, which addOldUserPassword appends to.
    if (_oldPasswords == null) {
      _oldPasswords = new ArrayList<OldUserPassword>();
    }
    return _oldPasswords;
  }

  @Override
  public void setOldUserPasswords(List<OldUserPassword> oldUserPasswords) {
    this._oldPasswords = oldUserPasswords;
  }

  @Override
  public boolean isCredentialsNonExpired() {

    if (_passwordExpiration == null) {
      return super.isCredentialsNonExpired();
    }

    return isNotExpired();
  }

  private boolean isNotExpired() {
    boolean result = true;
    // A disabled expiration always counts as not expired, whatever its date.
    if (_passwordExpiration.isEnabled()) {
      Date expirationDate = _passwordExpiration.getExpirationDate();
      Date now = new Date();
      // An expiration date equal to now still counts as valid; a date one second in the past gives
      // false.
      result = expirationDate.compareTo(now) >= 0;
    }

    return result;
  }

  @Override
  public synchronized void setLockedUntil(Date date) {
    this._lockedUntil = date;
  }

  @Override
  public Date getLockedUntil() {
    return _lockedUntil;
  }

  @Override
  public synchronized boolean isAccountNonLocked() {
    if (_lockedUntil != null) {
      Date now = new Date();
      // The lock holds while now is strictly before the date; at or after it the field is reset to
      // null as a side effect, which is why this method shares the monitor with setLockedUntil.
      if (now.before(_lockedUntil)) {
        return false;
      }
      _lockedUntil = null;
    }

    return true;
  }

  @Override
  public void increaseFailedAttemptCount() {
    _failedAttempts.incrementAndGet();
  }

  @Override
  public int getFailedAttemptCount() {
    return _failedAttempts.get();
  }

  @Override
  public void resetFailedAttemptCount() {
    _failedAttempts.set(0);
  }
}
