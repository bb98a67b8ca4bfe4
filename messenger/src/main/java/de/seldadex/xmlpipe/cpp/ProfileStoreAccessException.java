/*
 * Reports profile store access errors by passing an error number, message, optional arguments and
 * optional cause unchanged to ProfileException.
 */
package de.seldadex.xmlpipe.cpp;

/**
 * Exception class to show a problem with authentication/authorization in the profile
 */
public class ProfileStoreAccessException extends ProfileException
{
  private static final long serialVersionUID = -9223165327876779911L;

  public ProfileStoreAccessException()
  {
    // With no arguments, error number 1000 and a generic message are used.
    super(1000, "An unspecified ProfileStoreAccessException occurred!");
  }

  public ProfileStoreAccessException(final int errorNumber, final String message)
  {
    super(errorNumber, message);
  }

  public ProfileStoreAccessException(final int errorNumber, final String[] arguments, final String message)
  {
    super(errorNumber, arguments, message);
  }

  /**
   * Package-private, so only code in this package can attach a cause.
   */
  ProfileStoreAccessException(final int errorNumber, final String message, final Throwable cause)
  {
    super(errorNumber, message, cause);
  }
}
