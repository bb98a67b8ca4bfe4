package de.seldadex.xmlpipe.config.messagemonitor;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for Column complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType name="Column">
 *   <simpleContent>
 *     <extension base="{}ColumnValue">
 *       <attribute name="DefaultSortOrder" type="{}SortOrder" />
 *     </extension>
 *   </simpleContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Column", propOrder = {
                                       "value"
})
public class Column
{

  // @XmlValue makes the enum the element's text content, written as the constant name, e.g.
  // MESSAGE_ID. It is the only entry in propOrder because attributes are not ordered.
  @XmlValue
  protected ColumnValue value;
  // Optional attribute. It is null when absent, and a null value is omitted on output.
  @XmlAttribute(name = "DefaultSortOrder")
  protected SortOrder defaultSortOrder;

  /**
   * Gets the value of the value property.
   * 
   * @return possible object is
   *         {@link ColumnValue }
   * 
   */
  public ColumnValue getValue()
  {
    return value;
  }

  /**
   * Sets the value of the value property.
   * 
   * @param value
   *          allowed object is
   *          {@link ColumnValue }
   * 
   */
  public void setValue(ColumnValue value)
  {
    this.value = value;
  }

  /**
   * Gets the value of the defaultSortOrder property.
   * 
   * @return possible object is
   *         {@link SortOrder }
   * 
   */
  public SortOrder getDefaultSortOrder()
  {
    return defaultSortOrder;
  }

  /**
   * Sets the value of the defaultSortOrder property.
   * 
   * @param value
   *          allowed object is
   *          {@link SortOrder }
   * 
   */
  public void setDefaultSortOrder(SortOrder value)
  {
    defaultSortOrder = value;
  }

}
