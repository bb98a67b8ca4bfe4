package de.seldadex.xmlpipe.config;

import jakarta.xml.bind.ValidationEvent;
import jakarta.xml.bind.ValidationEventHandler;

/**
 * Capsules the validation event.
 */
public class XpValidationEventHandler implements ValidationEventHandler
{
  /**
   * Number of the error line in xp file.
   */
  private int _line;
  
  /**
   * Number of the error column in xp file.
   */
  private int _column;
  
  /**
   * The error message.
   */
  private String _message;
  
  /**
   * Class constructor
   */
  public XpValidationEventHandler()
  {
    // nothing to do
  }
  
  
  /**
   * Handle the Validation event.
   *
   * @param event ValidationEvent
   *
   * @return boolean
   *
   * @throws IllegalArgumentException
   */
  public boolean handleEvent(final ValidationEvent event)
    throws IllegalArgumentException
  {
    // Each event overwrites line, column and message, so only the latest event is kept. A null
    // event leaves the previous values. Before any event the getters return 0, 0 and null.
    if (event != null)
    {
      this._line = event.getLocator().getLineNumber();
      this._column = event.getLocator().getColumnNumber();
      this._message = event.getMessage();
    }
    
    // Returning false tells JAXB to stop the current operation at the first validation event.
    return false;
  }
  
  
  /**
   * Get the error column.
   *
   * @return int
   */
  public int getColumn()
  {
    return this._column;
  }
  
  
  /**
   * Get the error line.
   *
   * @return int
   */
  public int getLine()
  {
    return this._line;
  }
  
  
  /**
   * Get the error message.
   *
   * @return String
   */
  public String getMessage()
  {
    return this._message;
  }
}
