package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.LocalizedException;

/**
 * Represents an exception which occurs during logging 
 */
public class LogException extends LocalizedException {

  private static final long serialVersionUID = 4338415246642566614L;


  /**
   * @param errorNumber the error number
   * @param message the error message
   */
  LogException(int errorNumber, String message) {
    // Package-private, so only classes in this package raise LogException.
    super(errorNumber, message);
  }

}
