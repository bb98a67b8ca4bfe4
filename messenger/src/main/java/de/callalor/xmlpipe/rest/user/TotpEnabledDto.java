package de.callalor.xmlpipe.rest.user;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

/**
 * Object to return showing if TOTP is enabled
 *
 */
@Validated
public class TotpEnabledDto
{

  /** is TOTP enabled for the user */
  private boolean isTotpEnabled;

  /** is two factor authentication enforced */
  private boolean isTotpEnforced;

  /**
   * Sets if the user has a TOTP secret set up and if TOTP is enforced
   *
   * @param isTotpEnabled is TOTP enabled for the user
   * @param isTotpEnforced is two factor authentication enforced
   */
  public TotpEnabledDto(final boolean isTotpEnabled, final boolean isTotpEnforced)
  {
    this.isTotpEnabled = isTotpEnabled;
    this.isTotpEnforced = isTotpEnforced;
  }

  /** @return is TOTP enabled for the user */
  public boolean isTotpEnabled()
  {
    return isTotpEnabled;
  }

  /**
   * Sets whether the user has TOTP enabled.
   */
  public void setTotpEnabled(final boolean totpEnabled)
  {
    isTotpEnabled = totpEnabled;
  }

  /** @return is two factor authentication enforced */
  public boolean isTotpEnforced()
  {
    return isTotpEnforced;
  }

  /**
   * Sets whether two-factor authentication is enforced.
   */
  public void setTotpEnforced(final boolean totpEnforced)
  {
    isTotpEnforced = totpEnforced;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(final Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }
    final TotpEnabledDto that = (TotpEnabledDto) o;
    // Two instances are equal only when both flags match.
    return isTotpEnabled == that.isTotpEnabled && isTotpEnforced == that.isTotpEnforced;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    // The hash uses the same two flags as equals, so equal instances hash alike.
    return Objects.hash(isTotpEnabled, isTotpEnforced);
  }
}
