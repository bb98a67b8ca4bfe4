package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.LocalizedException;

/**
 * The database access classes use this exception.
 */
public class DbException extends LocalizedException
{

  /** The serialVersionUID for serialization classes */
  private static final long serialVersionUID = 2622901885433177120L;

  /** {@inheritDoc} */
  public DbException(final int errorNumber, final String message)
  {
    // Every constructor only forwards to LocalizedException, which holds the error number, the
    // arguments and the text.
    super(errorNumber, message);
  }

  /** {@inheritDoc} */
  public DbException(final int errorNumber, final String[] arguments, final String message)
  {
    super(errorNumber, arguments, message);
  }

  /** {@inheritDoc} */
  public DbException(final int errorNumber, final String message, final Throwable cause)
  {
    super(errorNumber, message, cause);
  }

}
