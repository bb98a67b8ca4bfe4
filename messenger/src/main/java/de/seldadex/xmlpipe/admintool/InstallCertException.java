/*
 * Exception that passes an error number, optional argument strings and a message unchanged to
 * LocalizedException, adding no state beyond its serialization id.
 */
package de.seldadex.xmlpipe.admintool;

import de.seldadex.xmlpipe.LocalizedException;

public class InstallCertException extends LocalizedException {

  private static final long serialVersionUID = -6049444723811475959L;

  public InstallCertException(final int errorNumber, final String[] arguments, final String message) {
    super(errorNumber, arguments, message);
  }

  public InstallCertException(final int errorNumber, final String message) {
    super(errorNumber, message);
  }

}
