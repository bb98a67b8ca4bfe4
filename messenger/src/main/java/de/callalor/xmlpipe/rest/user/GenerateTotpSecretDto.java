package de.callalor.xmlpipe.rest.user;

import jakarta.validation.constraints.NotBlank;

import org.springframework.validation.annotation.Validated;

/**
 * Carries the current password, which confirms the TOTP change.
 */
@Validated
public class GenerateTotpSecretDto
{
  @NotBlank
  private String password;

  public String getPassword()
  {
    return password;
  }

  public void setPassword(final String password)
  {
    this.password = password;
  }
}
