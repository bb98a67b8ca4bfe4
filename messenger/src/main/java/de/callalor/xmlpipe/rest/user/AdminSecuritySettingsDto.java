package de.callalor.xmlpipe.rest.user;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;

import org.springframework.validation.annotation.Validated;

/**
 * Object to provide and receive the administration security settings
 *
 */
@Validated
public class AdminSecuritySettingsDto
{
  /** validity period of a user password */
  @Min(0)
  @Max(365)
  private int userPasswordValidity;

  /** duration for which a user is locked out */
  @Min(1)
  @Max(500000)
  private int userAccountLockDuration;

  /** allowed failed login attempts */
  @Min(1)
  @Max(100)
  private int userMaxFailedLoginAttempts;

  /** two factor authentication is enforced for all users */
  private boolean isTwoFactorsEnforced;

  /**
   * @return validity period of a user password */
  public int getUserPasswordValidity()
  {
    return userPasswordValidity;
  }

  /**
   * @param userPasswordValidity validity period of a user password
   * @return this object
   */
  public AdminSecuritySettingsDto setUserPasswordValidity(final int userPasswordValidity)
  {
    // The 0..365 bounds are checked only when this DTO is validated, as in the PUT endpoint. This
    // setter accepts any int, so values copied from the config are not range-checked.
    this.userPasswordValidity = userPasswordValidity;
    // Returns this so the setters can be chained, as in getAdminSecuritySettings.
    return this;
  }

  /** @return duration for which a user is locked out */
  public int getUserAccountLockDuration()
  {
    return userAccountLockDuration;
  }

  /**
   * @param userAccountLockDuration duration for which a user is locked out
   * @return this object
   */
  public AdminSecuritySettingsDto setUserAccountLockDuration(final int userAccountLockDuration)
  {
    // The bounds here are 1..500000. No unit is fixed by this class.
    this.userAccountLockDuration = userAccountLockDuration;
    return this;
  }

  /** @return allowed failed login attempts */
  public int getUserMaxFailedLoginAttempts()
  {
    return userMaxFailedLoginAttempts;
  }

  /**
   * @param userMaxFailedLoginAttempts allowed failed login attempts
   * @return this object
   */
  public AdminSecuritySettingsDto setUserMaxFailedLoginAttempts(final int userMaxFailedLoginAttempts)
  {
    // The bounds here are 1..100, so at least one failed attempt is always allowed.
    this.userMaxFailedLoginAttempts = userMaxFailedLoginAttempts;
    return this;
  }

  /** @return two factor authentication is enforced for all users */
  public boolean isTwoFactorsEnforced()
  {
    return isTwoFactorsEnforced;
  }

  /**
   * Sets a flag to enforce two-factor authentication for all users
   *
   * @param twoFactorsEnforced A flag to enforce two-factor authentication for all users
   * @return this object
   */
  public AdminSecuritySettingsDto setTwoFactorsEnforced(final boolean twoFactorsEnforced)
  {
    // Setting this to false does not lift enforcement. The controller only applies this value
    // while enforcement is still off.
    isTwoFactorsEnforced = twoFactorsEnforced;
    return this;
  }
}
