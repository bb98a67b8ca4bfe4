package de.seldadex.xmlpipe.config.messenger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for MailServer complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType name="MailServer">
 *   <simpleContent>
 *     <extension base="<http://www.w3.org/2001/XMLSchema>string">
 *       <attribute name="protocol" type="{}MailServerType" />
 *       <attribute name="inboxFolder" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     </extension>
 *   </simpleContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MailServer", propOrder = {
                                           "value"
})
public class MailServer
{

  // The element's text content. Protocol and inbox folder are carried as attributes beside it.
  @XmlValue
  protected String value;
  // Optional attribute. It is null when absent, and this class supplies no fallback protocol.
  @XmlAttribute(name = "protocol")
  protected MailServerType protocol;
  @XmlAttribute(name = "inboxFolder")
  protected String inboxFolder;

  /**
   * Gets the value of the value property.
   * 
   * @return possible object is
   *         {@link String }
   * 
   */
  public String getValue()
  {
    return value;
  }

  /**
   * Sets the value of the value property.
   * 
   * @param value
   *          allowed object is
   *          {@link String }
   * 
   */
  public void setValue(String value)
  {
    this.value = value;
  }

  /**
   * Gets the value of the protocol property.
   * 
   * @return possible object is
   *         {@link MailServerType }
   * 
   */
  public MailServerType getProtocol()
  {
    return protocol;
  }

  /**
   * Sets the value of the protocol property.
   * 
   * @param value
   *          allowed object is
   *          {@link MailServerType }
   * 
   */
  public void setProtocol(MailServerType value)
  {
    protocol = value;
  }

  /**
   * Gets the value of the inboxFolder property.
   * 
   * @return possible object is
   *         {@link String }
   * 
   */
  public String getInboxFolder()
  {
    // A missing inboxFolder attribute reads as INBOX. The field itself stays null, so
    // setInboxFolder(null) restores that default, and the attribute is omitted on output.
    if (inboxFolder == null)
    {
      return "INBOX";
    }
    else
    {
      return inboxFolder;
    }
  }

  /**
   * Sets the value of the inboxFolder property.
   * 
   * @param value
   *          allowed object is
   *          {@link String }
   * 
   */
  public void setInboxFolder(String value)
  {
    inboxFolder = value;
  }

}
