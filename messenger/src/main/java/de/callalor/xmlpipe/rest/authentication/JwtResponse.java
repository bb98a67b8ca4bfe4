/*
 * Immutable holder for a JWT string, a username and a two-factor setup flag, set once by the
 * constructor and read only through getters.
 */
package de.callalor.xmlpipe.rest.authentication;

import java.io.Serializable;

public class JwtResponse implements Serializable {

  private static final long serialVersionUID = -8091879091924046844L;
  private final String jwttoken;
  private final String username;
  private final boolean setupTwoFactor;

  public JwtResponse(String jwttoken, String username, boolean setupTwoFactors) {
    this.jwttoken = jwttoken;
    this.username = username;
    this.setupTwoFactor = setupTwoFactors;
  }

  /**
   * Returns the jwttoken field under the getter name getToken, not getJwttoken.
   */
  public String getToken() {
    return this.jwttoken;
  }

  public String getUsername() {
    return this.username;
  }

  public boolean isSetupTwoFactor() {
    return setupTwoFactor;
  }
}
