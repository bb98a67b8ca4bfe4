package de.callalor.xmlpipe.rest.user;

import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

/**
 * Object to create a new TOTP secret
 *
 */
@Validated
public class TotpSecretDto
{

  /** TOTP Secret */
  @NotNull
  private String totpSecret;

  /**
   * Sets the secret
   *
   * @param totpSecret TOTP secret to set
   */
  public TotpSecretDto(final String totpSecret)
  {
    // @NotNull is enforced only when the DTO is validated. This constructor accepts null.
    this.totpSecret = totpSecret;
  }

  /** @return TOTP secret to set */
  public String getTotpSecret()
  {
    return totpSecret;
  }

  /**
   * Replaces the secret. Like the constructor, it does not check for null.
   */
  public void setTotpSecret(final String totpSecret)
  {
    this.totpSecret = totpSecret;
  }
}
