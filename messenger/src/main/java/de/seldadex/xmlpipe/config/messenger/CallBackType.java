package de.seldadex.xmlpipe.config.messenger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CallBackType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType name="CallBackType">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="PublicServerName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         <element name="InternalPort" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         <element name="PrivatePort" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CallBackType", propOrder = {
                                             "publicServerName",
                                             "internalPort",
                                             "privatePort"
})
public class CallBackType
{

  // Required in the schema, but without schema validation a missing PublicServerName reads as
  // null.
  @XmlElement(name = "PublicServerName", required = true)
  protected String publicServerName;
  // Both ports are primitive ints, so a missing InternalPort or PrivatePort reads as 0, the same
  // as an explicit 0. No range check is made, so values outside 0 to 65535 pass through.
  @XmlElement(name = "InternalPort")
  protected int internalPort;
  @XmlElement(name = "PrivatePort")
  protected int privatePort;

  /**
   * Gets the value of the publicServerName property.
   * 
   * @return possible object is
   *         {@link String }
   * 
   */
  public String getPublicServerName()
  {
    return publicServerName;
  }

  /**
   * Sets the value of the publicServerName property.
   * 
   * @param value
   *          allowed object is
   *          {@link String }
   * 
   */
  public void setPublicServerName(String value)
  {
    publicServerName = value;
  }

  /**
   * Gets the value of the internalPort property.
   * 
   */
  public int getInternalPort()
  {
    return internalPort;
  }

  /**
   * Sets the value of the internalPort property.
   * 
   */
  public void setInternalPort(int value)
  {
    internalPort = value;
  }

  /**
   * Gets the value of the privatePort property.
   * 
   */
  public int getPrivatePort()
  {
    return privatePort;
  }

  /**
   * Sets the value of the privatePort property.
   * 
   */
  public void setPrivatePort(int value)
  {
    privatePort = value;
  }

}
