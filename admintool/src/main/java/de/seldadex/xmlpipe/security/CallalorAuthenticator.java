/*
 * Supplies the JVM's networking layer with credentials registered per protocol. init() installs
 * this object as the process-wide default Authenticator. Lookups lower-case the protocol, so they
 * ignore case, and they share one map guarded by its own lock.
 */
package de.seldadex.xmlpipe.security;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

/**
 * Authenticator that supplies the credentials registered per protocol.
 */
public class CallalorAuthenticator extends Authenticator implements IAuthenticator {

  private final Map<String, PasswordAuthentication> _passAuthentications;

  public CallalorAuthenticator() {
    _passAuthentications = new HashMap<String, PasswordAuthentication>();
  }

  @PostConstruct
  public void init() {
    Authenticator.setDefault(this);
  }

  @Override
  public void addPasswordAuthentication(String protocol, String user, char[] pass) {
    synchronized (_passAuthentications) {
      // Adding the same protocol again, in any case, replaces the earlier credentials.
      _passAuthentications.put(protocol.toLowerCase(), new PasswordAuthentication(user, pass));
    }
  }

  @Override
  protected PasswordAuthentication getPasswordAuthentication() {
    String protocol = getRequestingProtocol().toLowerCase();
    synchronized (_passAuthentications) {
      // Yields null for an unregistered protocol, so no credentials are offered.
      return _passAuthentications.get(protocol);
    }
  }
}
// class CallalorAuthenticator
