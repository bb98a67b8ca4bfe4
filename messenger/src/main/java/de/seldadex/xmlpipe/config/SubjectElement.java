package de.seldadex.xmlpipe.config;

/**
 * Represents one element of a subject which consists of multiple elements (types).
 * One subject element of the type SubjectElement.TYPE_TEXT can be used for static text.
 * Elements of the type SubjectElement.TYPE_VARIABLE can be defined by using a variable.
 * Elements of the type SubjectElement.TYPE_XPATH can be extracted by using a XPath expression
 * from the body of a message. Elements can be combined in a collection to complete html email subject
 * e.g. an alert message.
 */
public class SubjectElement
{
  /**
   * Variable subject element type.
   */
  public static final int TYPE_VARIABLE    = 1;
  /**
   * Xpath subject element type.
   */
  public static final int TYPE_XPATH    = 2;
  /**
   * Text subject element type.
   */
  public static final int TYPE_TEXT     = 3;
  /**
   * Variable to represent the messageId of a message.
   */
  public static final String VARIABLE_MESSAGEID = "MessageId";
  /**
   * Variable to represent the conversationId of a message.
   */
  public static final String VARIABLE_CONVERSATIONID = "ConversationId";
  /**
   * Variable to represent the messageTime of a message.
   */
  public static final String VARIABLE_MESSAGETIME = "MessageTime";
  /**
   * Variable to represent the senderId of a message.
   */
  public static final String VARIABLE_SENDERID = "SenderId";
  /**
   * Variable to represent the senderDisplayName of a message.
   */
  public static final String VARIABLE_SENDERDISPLAYNAME = "SenderDisplayName";
  /**
   * Variable to represent the receiverId of a message.
   */
  public static final String VARIABLE_RECEIVERID = "ReceiverId";
  /**
   * Variable to represent the receiverDisplayName of a message.
   */
  public static final String VARIABLE_RECEIVERDISPLAYNAME = "ReceiverDisplayName";
  /**
   * Variable to represent the messageType of a message.
   */
  public static final String VARIABLE_MESSAGETYPE = "MessageType";
  /**
   * Variable to represent the schemaSet of a message.
   */
  public static final String VARIABLE_SCHEMASET = "SchemaSet";
  /**
   * Variable to represent the schemaVersion of a message.
   */
  public static final String VARIABLE_SCHEMAVERSION = "SchemaVersion";
  /**
   * Variable to represent the log id of the message log entry.
   */
  public static final String VARIABLE_LOGID = "LogId";
  
  /**
   * The type which defines the content (variable, xpath or text) of the element.
   */
  private int _type;
  
  /**
   * The variable name.
   */
  private String _variable;
  
  /**
   * The xpath pattern.
   */
  private String _xpath;
  
  /**
   * The static text.
   */
  private String _text;
  
  /**
   * Class constructor
   * 
   * @param type int
   * @param value object
   */
  public SubjectElement(final int type,
                        final String value)
  {
    // The constructor stores the value only in the field that matches the type, and it does not
    // trim it. The setters do trim. An undefined type leaves variable, xpath and text all null.
    this._type = type;
    switch (this._type)
    {
      case TYPE_VARIABLE:
        this._variable = value;
        break;
      case TYPE_XPATH:
        this._xpath = value;
        break;
      case TYPE_TEXT:
        this._text = value;
        break;
      default:
        // undefined type
    }
  }
  
  
  /**
   * Get the type of the subject element.
   *
   * @return int
   */
  public int getType()
  {
    return this._type;
  }
  
  
  /**
   * Set the type of the subject.
   *
   * @param type int
   */
  public void setType(final int type)
  {
    // This changes only the type. Values stored earlier stay where they are, so after a type
    // change the getter for the new type returns null unless its setter is also called.
    this._type = type;
  }
  
  
  /**
   * Get the defined variable name.
   * The value of type has to be TYPE_VARIABLE.
   *
   * @return String
   */
  public String getVariable()
  {
    // Returns null unless the element was built as TYPE_VARIABLE or setVariable was called.
    return this._variable;
  }
  
  
  /**
   * Set the defined variable name.
   * The value of type has to be set to TYPE_VARIABLE.
   *
   * @param variable String
   */
  public void setVariable(final String variable)
  {
    // Surrounding whitespace is removed and null stays null. The same rule applies to setXpath and
    // setText.
    this._variable = variable != null ? variable.trim() : null;
  }
  
  
  /**
   * Get the xpath pattern.
   * The value of type has to be TYPE_XPATH.
   *
   * @return String
   */
  public String getXpath()
  {
    return this._xpath;
  }
  
  
  /**
   * Set the xpath pattern.
   * The value of type has to be set to TYPE_XPATH.
   *
   * @param xpath String
   */
  public void setXpath(final String xpath)
  {
    this._xpath = xpath != null ? xpath.trim() : null;
  }
  
  
  /**
   * Get the static text of the subject element.
   * The value of type has to be TYPE_TEXT.
   *
   * @return String
   */
  public String getText()
  {
    return this._text;
  }
  
  
  /**
   * Set the static text of the subject element.
   * The value of type has to be set to TYPE_TEXT.
   *
   * @param text String
   */
  public void setText(final String text)
  {
    this._text = text != null ? text.trim() : null;
  }
}
