package de.seldadex.xmlpipe.admintool;

/**
 * Class to store a Message instance which contains an error message.<br>
 * It is merely used to differ Messages with notification values from
 * Errors with Errors NOT from saving notifications.<br>
 * See also LocalizedSuccessfulMessage.
 *
 * 
 */
public class LocalizedErrorMessage extends LocalizedMessage {

  /**
   * Call base class with the given parameters.
   * @param key   security message key
   * @param arguments   arguments that fill in variables in message
   */
  public LocalizedErrorMessage(String key, String[] arguments) {
      // No resources are passed and none can be set later, so getMessage(Locale) always throws on
      // this class.
      super(key, arguments);
  }
  
} // end LocalizedErrorMessage
