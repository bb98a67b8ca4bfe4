package de.seldadex.xmlpipe.config.messenger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for DownloadIntervalType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType name="DownloadIntervalType">
 *   <simpleContent>
 *     <extension base="<http://www.w3.org/2001/XMLSchema>int">
 *       <attribute name="Enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       <attribute name="automaticAgreementUpdate" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     </extension>
 *   </simpleContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DownloadIntervalType", propOrder = {
                                                     "value"
})
public class DownloadIntervalType
{

  // The number is the element's own text, parsed as xs:int. For example, text 300 gives value 300.
  @XmlValue
  protected int value;
  // Enabled has no default: isEnabled returns null when the attribute is absent, and unboxing that
  // to boolean throws NullPointerException. automaticAgreementUpdate, by contrast, maps null to
  // false in its getter.
  @XmlAttribute(name = "Enabled")
  protected Boolean enabled;
  @XmlAttribute(name = "automaticAgreementUpdate")
  protected Boolean automaticAgreementUpdate;

  /**
   * Gets the value of the value property.
   * 
   */
  public int getValue()
  {
    return value;
  }

  /**
   * Sets the value of the value property.
   * 
   */
  public void setValue(int value)
  {
    this.value = value;
  }

  /**
   * Gets the value of the enabled property.
   * 
   * @return possible object is
   *         {@link Boolean }
   * 
   */
  public Boolean isEnabled()
  {
    return enabled;
  }

  /**
   * Sets the value of the enabled property.
   * 
   * @param value
   *          allowed object is
   *          {@link Boolean }
   * 
   */
  public void setEnabled(Boolean value)
  {
    enabled = value;
  }

  /**
   * Gets the value of the automaticAgreementUpdate property.
   * 
   */
  public boolean isAutomaticAgreementUpdate()
  {
    // A missing attribute reads as false. Because the field stays null, the attribute is still
    // omitted when marshalling.
    if (automaticAgreementUpdate == null)
    {
      return false;
    }
    else
    {
      return automaticAgreementUpdate;
    }
  }

  /**
   * Sets the value of the automaticAgreementUpdate property.
   * 
   * @param value
   *          allowed object is
   *          {@link Boolean }
   * 
   */
  public void setAutomaticAgreementUpdate(Boolean value)
  {
    automaticAgreementUpdate = value;
  }

}
