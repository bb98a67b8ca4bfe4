package de.seldadex.xmlpipe.cpp.util;

import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKeyPassword;

import org.apache.commons.collections.Predicate;

/**
 * A predicat to select a private key password for a list of private key passwords
 */
public class PrivateKeyPasswordPredicate implements Predicate
{
  /**
   * The alias to find a private key password for
   */
  private final String alias;

  public PrivateKeyPasswordPredicate(String alias)
  {
    this.alias = alias;
  }

  /**
   * Matches case-sensitively, unlike PrivateKeyPredicate, which ignores case.
   */
  @Override
  public boolean evaluate(Object object)
  {
    if (!(object instanceof PrivateKeyPassword)) return false;

    PrivateKeyPassword pk = (PrivateKeyPassword) object;
    String             pkAlias = pk.getAlias();
    // Reference equality accepts the same instance and also both aliases being null.
    if (this.alias == pkAlias)
      return true;

    // A blank stored alias never matches unless it is the very same reference checked above.
    if (StringUtils.isNotBlank(pkAlias))
    {
      return pkAlias.equals(this.alias);
    }

    return false;
  }
}
