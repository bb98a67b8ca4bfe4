package de.seldadex.xmlpipe.security.bsi;

/// Errors during smart meter PKI certificate requests.
public class SmartMeterPkiException extends Exception {

  /// Creates a new exception with a failure cause.
  ///
  /// @param message the failure cause
  public SmartMeterPkiException(final String message) {
    super(message);
  }

  /// Creates a new exception with a failure cause and an inner exception pointing to the root cause.
  ///
  /// @param message the failure cause
  /// @param cause   the root cause
  public SmartMeterPkiException(final String message, final Throwable cause) {
    // Keeps the underlying transport, SOAP, JAXB or I/O failure reachable through getCause().
    super(message, cause);
  }
}
