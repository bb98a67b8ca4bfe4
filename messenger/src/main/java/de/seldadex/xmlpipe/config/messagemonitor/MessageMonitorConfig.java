package de.seldadex.xmlpipe.config.messagemonitor;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType>
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element ref="{}Display"/>
 *         <element ref="{}LogLevel"/>
 *         <element ref="{}XSLCaching"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
                                 "display",
                                 "logLevel",
                                 "xslCaching"
})
@XmlRootElement(name = "MessageMonitorConfig")
public class MessageMonitorConfig
{

  // Required in the schema but not enforced on read, so getDisplay returns null when the Display
  // element is missing.
  @XmlElement(name = "Display", required = true)
  protected Display display;
  // @XmlSchemaType marks the enum as xs:string in a generated schema. The element text must match
  // a LogLevel constant name.
  @XmlElement(name = "LogLevel", required = true)
  @XmlSchemaType(name = "string")
  protected LogLevel logLevel;
  // Primitive boolean, so a missing XSLCaching element reads as false.
  @XmlElement(name = "XSLCaching")
  protected boolean xslCaching;

  /**
   * Gets the value of the display property.
   * 
   * @return possible object is
   *         {@link MessageMonitorConfig.Display }
   * 
   */
  public MessageMonitorConfig.Display getDisplay()
  {
    return display;
  }

  /**
   * Sets the value of the display property.
   * 
   * @param value
   *          allowed object is
   *          {@link MessageMonitorConfig.Display }
   * 
   */
  public void setDisplay(MessageMonitorConfig.Display value)
  {
    display = value;
  }

  /**
   * Gets the value of the logLevel property.
   * 
   * @return possible object is
   *         {@link LogLevel }
   * 
   */
  public LogLevel getLogLevel()
  {
    return logLevel;
  }

  /**
   * Sets the value of the logLevel property.
   * 
   * @param value
   *          allowed object is
   *          {@link LogLevel }
   * 
   */
  public void setLogLevel(LogLevel value)
  {
    logLevel = value;
  }

  /**
   * Gets the value of the xslCaching property.
   * 
   */
  public boolean isXSLCaching()
  {
    return xslCaching;
  }

  /**
   * Sets the value of the xslCaching property.
   * 
   */
  public void setXSLCaching(boolean value)
  {
    xslCaching = value;
  }

  /**
   * <p>
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * <complexType>
   *   <complexContent>
   *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       <sequence>
   *         <element ref="{}LinesPerPage"/>
   *         <element ref="{}MaxLines" default="2000"/>
   *         <element ref="{}Columns"/>
   *       </sequence>
   *     </restriction>
   *   </complexContent>
   * </complexType>
   * </pre>
   * 
   * 
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
                                   "linesPerPage",
                                   "maxLines",
                                   "columns"
  })
  public static class Display
  {

    // Primitive int, so a missing LinesPerPage reads as 0. Nothing here rejects 0 or negative
    // values.
    @XmlElement(name = "LinesPerPage")
    protected int linesPerPage;
    // JAXB applies the default of 2000 only when MaxLines is present but empty. When the element
    // is missing entirely, the field stays null.
    @XmlElement(name = "MaxLines", defaultValue = "2000")
    protected Integer maxLines;
    @XmlElement(name = "Columns", required = true)
    protected Columns columns;

    /**
     * Gets the value of the linesPerPage property.
     * 
     */
    public int getLinesPerPage()
    {
      return linesPerPage;
    }

    /**
     * Sets the value of the linesPerPage property.
     * 
     */
    public void setLinesPerPage(int value)
    {
      linesPerPage = value;
    }

    /**
     * Gets the value of the maxLines property.
     * 
     * @return possible object is
     *         {@link Integer }
     * 
     */
    public Integer getMaxLines()
    {
      // Returns null when MaxLines was absent, because the 2000 default is not substituted here.
      // Check before unboxing to int.
      return maxLines;
    }

    /**
     * Sets the value of the maxLines property.
     * 
     * @param value
     *          allowed object is
     *          {@link Integer }
     * 
     */
    public void setMaxLines(Integer value)
    {
      maxLines = value;
    }

    /**
     * Gets the value of the columns property.
     * 
     * @return possible object is
     *         {@link MessageMonitorConfig.Display.Columns }
     * 
     */
    public MessageMonitorConfig.Display.Columns getColumns()
    {
      return columns;
    }

    /**
     * Sets the value of the columns property.
     * 
     * @param value
     *          allowed object is
     *          {@link MessageMonitorConfig.Display.Columns }
     * 
     */
    public void setColumns(MessageMonitorConfig.Display.Columns value)
    {
      columns = value;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * <complexType>
     *   <complexContent>
     *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       <sequence>
     *         <element ref="{}Column" maxOccurs="unbounded"/>
     *       </sequence>
     *     </restriction>
     *   </complexContent>
     * </complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
                                     "column"
    })
    public static class Columns
    {

      // The schema allows one or more Column elements. JAXB fills this list in document order
      // through the field, so no setter is needed.
      @XmlElement(name = "Column", required = true)
      protected List<Column> column;

      /**
       * Gets the value of the column property.
       * 
       * <p>
       * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the column property.
       * 
       * <p>
       * For example, to add a new item, do as follows:
       * 
       * <pre>
       * getColumn().add(newItem);
       * </pre>
       * 
       * 
       * <p>
       * Objects of the following type(s) are allowed in the list {@link Column }
       * 
       * 
       */
      public List<Column> getColumn()
      {
        // Created lazily so the getter never returns null. A fresh object and an empty Columns
        // element both give an empty, mutable list.
        if (column == null)
        {
          column = new ArrayList<Column>();
        }
        // This is the live list, not a copy. Changes made by the caller are written out on the
        // next marshal.
        return column;
      }

    }

  }

}
