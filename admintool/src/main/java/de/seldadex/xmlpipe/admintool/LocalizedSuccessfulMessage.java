package de.seldadex.xmlpipe.admintool;

import org.apache.struts.util.PropertyMessageResources;

/**
 * Class to store a Message instance for a successful operation.<br>
 * It is merely used to differ Messages with notification values from
 * Errors with Errors NOT from saving notifications.<br>
 *
 *
 */
public class LocalizedSuccessfulMessage extends LocalizedMessage {

  /**
   * Call base class with the given parameters.
   * @param key   payload message key
   * @param arguments   arguments that fill in variables in message
   * @param resources   from which this message is to be provided
   */
  public LocalizedSuccessfulMessage(String key, String[] arguments, PropertyMessageResources resources) {
      // Unlike LocalizedErrorMessage this class gets resources, so getMessage(Locale) can format
      // its text. The type alone marks the message as a success.
      super(key, arguments, resources);
  }
}
