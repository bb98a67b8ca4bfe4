package de.seldadex.xmlpipe.config.httpadapter;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <pre>
 * <complexType>
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element ref="{}Username"/>
 *         <element ref="{}Password"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
                                 "username",
                                 "password"
})
@XmlRootElement(name = "UserInformation")
public class UserPassword
{

  @XmlElement(name = "Username", required = true)
  protected String username;
  @XmlElement(name = "Password", required = true)
  protected String password;

  /**
   * Gets the value of the username property.
   */
  public String getUsername()
  {
    return username;
  }

  /**
   * Sets the value of the username property.
   */
  public void setUsername(String value)
  {
    username = value;
  }

  /**
   * Gets the value of the password property.
   */
  public String getPassword()
  {
    return password;
  }

  /**
   * Sets the value of the password property.
   */
  public void setPassword(String value)
  {
    password = value;
  }

}
