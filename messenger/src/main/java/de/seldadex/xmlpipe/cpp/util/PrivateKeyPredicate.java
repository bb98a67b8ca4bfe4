package de.seldadex.xmlpipe.cpp.util;

import de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKey;

import org.apache.commons.collections.Predicate;
import org.apache.commons.lang3.StringUtils;

/**
 * A predicat to select a private key with an alias
 */
public class PrivateKeyPredicate implements Predicate
{
  /**
   * the alias to find a private key for
   */
  private final String alias;

  public PrivateKeyPredicate(String alias)
  {
    this.alias = alias;
  }

  /**
   * Non-PrivateKey objects and keys with a blank alias are never selected.
   */
  @Override
  public boolean evaluate(Object object)
  {
    if (!(object instanceof PrivateKey)) return false;

    PrivateKey privateKey     = (PrivateKey) object;
    String     passwordAlias = privateKey.getAlias();
    if (StringUtils.isBlank(passwordAlias)) return false;

    // Aliases differing only in case count as the same key.
    return (alias.equalsIgnoreCase(privateKey.getAlias()));
  }
}
