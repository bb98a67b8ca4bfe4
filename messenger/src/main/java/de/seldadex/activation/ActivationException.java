package de.seldadex.activation;

/**
 * ActivationExceptions handles errors that occure while manage a license.
 *
 */
public class ActivationException extends Exception
{
  /**
   * Fixed so that serialized instances stay compatible.
   */
  private static final long serialVersionUID = -7004245178877768468L;

  /**
   * Error code. Every {@code ActivationException} will have a number to identified the
   * error.
   */
  protected long            _errorNumber;
  /**
   * The message arguments with some additional information. Maybe {@code null} if no
   * information exists for the specific error.
   */
  protected String[]        _arguments;

  /**
   * Creates a new exception
   * 
   * @param errorNumber
   *        the number of the error
   */
  public ActivationException(long errorNumber)
  {
    // No message and no cause are set, and _arguments stays null.
    _errorNumber = errorNumber;
  }

  /**
   * Creates a new exception
   * 
   * @param errorNumber
   *        the number of the error
   * @param arguments
   *        the msg arguments for the error message
   */
  public ActivationException(long errorNumber, String[] arguments)
  {
    _errorNumber = errorNumber;
    _arguments = arguments;
  }

  /**
   * Creates a new exception
   *
   * @param errorNumber
   *        the number of the error
   * @param message
   *        an additional information with a specific text
   */
  public ActivationException(long errorNumber, String message)
  {
    // Delegates with null arguments.
    this(errorNumber, null, message);
  }

  /**
   * Creates a new exception
   *
   * @param errorNumber
   *        the number of the error
   * @param arguments
   *        the msg arguments for the error message
   * @param message
   *        an additional information with a specific text
   */
  public ActivationException(long errorNumber, String[] arguments, String message)
  {
    super(message);
    _errorNumber = errorNumber;
    _arguments = arguments;
  }

  /**
   * Creates a new exception
   *
   * @param errorNumber
   *        the number of the error
   * @param message
   *        an additional information with a specific text
   * @param cause
   *        the cause of the error
   */
  public ActivationException(long errorNumber, String message, Throwable cause)
  {
    // Delegates with null arguments.
    this(errorNumber, null, message, cause);
  }

  /**
   * Creates a new exception
   *
   * @param errorNumber
   *        the number of the error
   * @param arguments
   *        the msg arguments for the error message
   * @param message
   *        an additional information with a specific text
   * @param cause
   *        the cause of the error
   */
  public ActivationException(long errorNumber, String[] arguments, String message, Throwable cause)
  {
    super(message, cause);
    _errorNumber = errorNumber;
    _arguments   = arguments;
  }

  /**
   * Creates a new exception
   * 
   * @param errorNumber
   *        the number of the error
   * @param cause
   *        the cause of the error
   */
  public ActivationException(long errorNumber, Throwable cause)
  {
    // Throwable sets the message to cause.toString(), or null if cause is null. _arguments stays
    // null.
    super(cause);
    _errorNumber = errorNumber;
  }

  /**
   * Returns the error number of the exception. The error number can used to diagnose the error.
   * @return the error number
   */
  public long getErrorNumber()
  {
    // The numbers come from the callers, e.g. 1000 when an activation cannot be read and 1001 when
    // it cannot be built.
    return _errorNumber;
  }

  /**
   * The message arguments of the exception
   * @return the error message argumentens or {@code null}
   */
  public String[] getArguments()
  {
    return _arguments;
  }
}
