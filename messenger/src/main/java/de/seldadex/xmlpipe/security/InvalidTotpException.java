package de.seldadex.xmlpipe.security;

import org.springframework.security.authentication.BadCredentialsException;

/**
 * Thrown, wenn der Nutzer ein ungültiges TOTP angegeben hat.
 *
 */
public class InvalidTotpException extends BadCredentialsException {
  private static final long serialVersionUID = 1828031105979493418L;

  /**
   * As a BadCredentialsException, it is treated as an ordinary authentication failure.
   */
  public InvalidTotpException(String msg, Throwable cause) {
    super(msg, cause);
  }

  public InvalidTotpException(String msg) {
    super(msg);
  }
}
