package de.callalor.xmlpipe.rest.user;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import jakarta.validation.constraints.NotBlank;

import org.springframework.validation.annotation.Validated;

/**
 * Carries a code made with the generated secret, which confirms enabling TOTP.
 */
@Validated
public class EnableTotpDto
{
  @NotBlank
  @TrimmedField
  private String totp;

  public String getTotp()
  {
    return totp;
  }

  public void setTotp(final String totp)
  {
    this.totp = totp;
  }
}
