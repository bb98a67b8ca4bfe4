/*
 * Extends Spring's UserDetails with mutable per-user state: locale, password history, password
 * expiration, and the failed-attempt count and lock date that the login event listeners update.
 */
package de.seldadex.xmlpipe.security.acegi;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.springframework.security.core.userdetails.UserDetails;

public interface ICallalorUserDetails extends UserDetails {
  public Locale getLocale();
  
  public void setLocale(Locale locale);
  
  public List<OldUserPassword> getOldUserPasswords();
  
  public void addOldUserPassword(OldUserPassword oldPassword);
  
  public PasswordExpiration getPasswordExpiration();
  
  public void setPasswordExpiration(PasswordExpiration passwordExpiration);
  
  public void setOldUserPasswords(List<OldUserPassword> passwords);
  
  public void setLockedUntil(Date date);
  
  public Date getLockedUntil();
  
  /**
   * Called by the bad-credentials listener on each wrong password for a known user.
   */
  public void increaseFailedAttemptCount();
  
  public void resetFailedAttemptCount();
  
  public int getFailedAttemptCount();
}
