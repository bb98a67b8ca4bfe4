package de.seldadex.xmlpipe.config.messenger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for NtpServer complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType name="NtpServer">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="Hostname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         <element name="Port" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NtpServer", propOrder = {
                                          "hostname",
                                          "port"
})
public class NtpServer
{

  // Required in the schema, yet read as null if Hostname is missing and no schema is applied.
  @XmlElement(name = "Hostname", required = true)
  protected String hostname;
  // Optional (minOccurs 0) and boxed, so null means the Port element was absent. Unboxing
  // getPort() without a null check throws NullPointerException.
  @XmlElement(name = "Port")
  protected Integer port;

  /**
   * Gets the value of the hostname property.
   * 
   * @return possible object is
   *         {@link String }
   * 
   */
  public String getHostname()
  {
    return hostname;
  }

  /**
   * Sets the value of the hostname property.
   * 
   * @param value
   *          allowed object is
   *          {@link String }
   * 
   */
  public void setHostname(String value)
  {
    hostname = value;
  }

  /**
   * Gets the value of the port property.
   * 
   * @return possible object is
   *         {@link Integer }
   * 
   */
  public Integer getPort()
  {
    return port;
  }

  /**
   * Sets the value of the port property.
   * 
   * @param value
   *          allowed object is
   *          {@link Integer }
   * 
   */
  public void setPort(Integer value)
  {
    port = value;
  }

}
