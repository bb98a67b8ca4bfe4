package de.seldadex.xmlpipe.cpp.util;

import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKeyPassword;

import org.apache.commons.collections.Predicate;

/**
 * Helper to implement {@link Predicate}. If a {@link PrivateKeyPassword} contains a predefined
 * {@link PrivateKeyPassword#getAlias()} then {@link Predicate#evaluate(Object)} returns true if
 * {@link Predicate} was constructed with the same alias
 *
 */
public class PrivateKeyPasswordPredicate implements Predicate {

  /**
   * May be null; a null alias matches only entries whose alias is also null.
   */
  private final String alias;

  public PrivateKeyPasswordPredicate(String alias) {
    super();
    this.alias = alias;
  }

  public boolean evaluate(Object object) {
    if (!(object instanceof PrivateKeyPassword)) {
      return false;
    }
    PrivateKeyPassword pk = (PrivateKeyPassword) object;
    String pkAlias = pk.getAlias();
    // Reference comparison: true when both aliases are null or the very same instance, so a null
    // alias matches an entry that has no alias.
    if (alias == pkAlias) {
      return true;
    }
    // Blank entry aliases never match by value, and the comparison is case-sensitive.
    if (StringUtils.isNotBlank(pkAlias)) {
      return pkAlias.equals(alias);
    }
    return false;
  }
}
