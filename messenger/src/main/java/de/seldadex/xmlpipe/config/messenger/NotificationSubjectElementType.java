package de.seldadex.xmlpipe.config.messenger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for NotificationSubjectElementType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NotificationSubjectElementType", propOrder = {
                                                               "variable",
                                                               "xPath",
                                                               "text"
})
public class NotificationSubjectElementType
{

  // All three elements are optional, and each field is null when its element is absent. Nothing
  // here requires exactly one of them to be set.
  @XmlElement(name = "Variable")
  protected String variable;
  // The field is xPath but the element is XPath and the getter is getXPath. propOrder must use the
  // field name.
  @XmlElement(name = "XPath")
  protected String xPath;
  // Text is kept exactly as read, including any surrounding whitespace.
  @XmlElement(name = "Text")
  protected String text;

  /**
   * Gets the value of the variable property.
   * 
   * @return possible object is
   *         {@link String }
   * 
   */
  public String getVariable()
  {
    return variable;
  }

  /**
   * Sets the value of the variable property.
   * 
   * @param value
   *          allowed object is
   *          {@link String }
   * 
   */
  public void setVariable(String value)
  {
    variable = value;
  }

  /**
   * Gets the value of the xPath property.
   * 
   * @return possible object is
   *         {@link String }
   * 
   */
  public String getXPath()
  {
    return xPath;
  }

  /**
   * Sets the value of the xPath property.
   * 
   * @param value
   *          allowed object is
   *          {@link String }
   * 
   */
  public void setXPath(String value)
  {
    xPath = value;
  }

  /**
   * Gets the value of the text property.
   * 
   * @return possible object is
   *         {@link String }
   * 
   */
  public String getText()
  {
    return text;
  }

  /**
   * Sets the value of the text property.
   * 
   * @param value
   *          allowed object is
   *          {@link String }
   * 
   */
  public void setText(String value)
  {
    text = value;
  }

}
