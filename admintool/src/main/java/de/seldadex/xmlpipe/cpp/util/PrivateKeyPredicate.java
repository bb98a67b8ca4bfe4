package de.seldadex.xmlpipe.cpp.util;

import de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKey;

import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;

/**
 * Helper to implement {@link Predicate}. If a {@link PrivateKey} contains a predefined
 * {@link PrivateKey#getAlias()} then {@link Predicate#evaluate(Object)} returns true if
 * {@link Predicate} was constructed with the same alias
 *
 */
public class PrivateKeyPredicate implements Predicate {

  private final String alias;

  public PrivateKeyPredicate(String alias) {
    super();
    this.alias = alias;
  }

  /**
   * Objects other than PrivateKey never match.
   */
  public boolean evaluate(Object object) {
    if (!(object instanceof PrivateKey)) {
      return false;
    }
    PrivateKey pk = (PrivateKey) object;
    String passwordAlias = pk.getAlias();
    // we don't want to update the wrong PrivateKey entry so matching fails in case
    // the private key has no alias or the alias is empty
    if (StringUtils.isBlank(passwordAlias)) {
      return false;
    }
    // Compared ignoring case; blank entry aliases were rejected above, so they never match any
    // alias.
    return alias.equalsIgnoreCase(pk.getAlias());
  }
}
