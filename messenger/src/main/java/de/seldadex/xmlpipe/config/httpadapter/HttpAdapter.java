package de.seldadex.xmlpipe.config.httpadapter;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for anonymous complex type.
 * 
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType>
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element ref="{}HttpServer"/>
 *         <element ref="{}HttpReceiver"/>
 *         <element ref="{}Messenger"/>
 *         <element ref="{}Folders"/>
 *         <element ref="{}Log"/>
 *       </sequence>
 *       <attribute ref="{}AdapterID use="required""/>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
                                 "httpServer",
                                 "httpReceiver",
                                 "messenger",
                                 "folders",
                                 "log"
})
@XmlRootElement(name = "HttpAdapter")
public class HttpAdapter
{

  // With field access, JAXB reads and writes these fields directly and never calls the setters, so
  // logic added to a setter is skipped during unmarshalling. The propOrder list must name these
  // fields exactly. If a field is renamed and propOrder is not, building the JAXB context fails.
  @XmlElement(name = "HttpServer", required = true)
  protected HttpServer httpServer;
  // required = true only shapes a generated schema. Unless a schema is applied while reading, a
  // missing HttpReceiver element leaves this field null.
  @XmlElement(name = "HttpReceiver", required = true)
  protected HttpReceiver httpReceiver;
  @XmlElement(name = "Messenger", required = true)
  protected Messenger messenger;
  // Folders, Messenger and Log are also only declared required. Each stays null when its element
  // is missing.
  @XmlElement(name = "Folders", required = true)
  protected Folders folders;
  @XmlElement(name = "Log", required = true)
  protected Log log;
  // AdapterID is an attribute, so it is not listed in propOrder, which orders only elements. It is
  // null when the attribute is missing and no schema check is made.
  @XmlAttribute(name = "AdapterID", required = true)
  protected String adapterID;

  /**
   * Gets the value of the httpServer property.
   * 
   * @return possible object is
   *         {@link HttpAdapter.HttpServer }
   * 
   */
  public HttpAdapter.HttpServer getHttpServer()
  {
    // Returns null when the HttpServer element was absent from the input, so callers should check
    // before reading its port.
    return httpServer;
  }

  /**
   * Sets the value of the httpServer property.
   * 
   * @param value
   *          allowed object is
   *          {@link HttpAdapter.HttpServer }
   * 
   */
  public void setHttpServer(HttpAdapter.HttpServer value)
  {
    // Plain assignment with no check. Passing null makes the HttpServer element disappear from
    // marshalled output.
    httpServer = value;
  }

  /**
   * Gets the value of the httpReceiver property.
   * 
   * @return possible object is
   *         {@link HttpAdapter.HttpReceiver }
   * 
   */
  public HttpAdapter.HttpReceiver getHttpReceiver()
  {
    return httpReceiver;
  }

  /**
   * Sets the value of the httpReceiver property.
   * 
   * @param value
   *          allowed object is
   *          {@link HttpAdapter.HttpReceiver }
   * 
   */
  public void setHttpReceiver(HttpAdapter.HttpReceiver value)
  {
    httpReceiver = value;
  }

  /**
   * Gets the value of the messenger property.
   * 
   * @return possible object is
   *         {@link HttpAdapter.Messenger }
   * 
   */
  public HttpAdapter.Messenger getMessenger()
  {
    return messenger;
  }

  /**
   * Sets the value of the messenger property.
   * 
   * @param value
   *          allowed object is
   *          {@link HttpAdapter.Messenger }
   * 
   */
  public void setMessenger(HttpAdapter.Messenger value)
  {
    messenger = value;
  }

  /**
   * Gets the value of the folders property.
   * 
   * @return possible object is
   *         {@link HttpAdapter.Folders }
   * 
   */
  public HttpAdapter.Folders getFolders()
  {
    return folders;
  }

  /**
   * Sets the value of the folders property.
   * 
   * @param value
   *          allowed object is
   *          {@link HttpAdapter.Folders }
   * 
   */
  public void setFolders(HttpAdapter.Folders value)
  {
    folders = value;
  }

  /**
   * Gets the value of the log property.
   * 
   * @return possible object is
   *         {@link HttpAdapter.Log }
   * 
   */
  public HttpAdapter.Log getLog()
  {
    return log;
  }

  /**
   * Sets the value of the log property.
   * 
   * @param value
   *          allowed object is
   *          {@link HttpAdapter.Log }
   * 
   */
  public void setLog(HttpAdapter.Log value)
  {
    log = value;
  }

  /**
   * Gets the value of the adapterID property.
   * 
   * @return possible object is
   *         {@link String }
   * 
   */
  public String getAdapterID()
  {
    // Null when the input had no AdapterID attribute.
    return adapterID;
  }

  /**
   * Sets the value of the adapterID property.
   * 
   * @param value
   *          allowed object is
   *          {@link String }
   * 
   */
  public void setAdapterID(String value)
  {
    adapterID = value;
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
   *         <element ref="{}Failed"/>
   *         <element ref="{}Log"/>
   *         <element ref="{}Work"/>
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
                                   "failed",
                                   "log",
                                   "work"
  })
  public static class Folders
  {

    // The folder entries are plain strings taken from the element text. Nothing here checks that
    // they name existing directories.
    @XmlElement(name = "Failed", required = true)
    protected String failed;
    // Here the Log element binds to a String. The top-level Log field of HttpAdapter binds to
    // HttpAdapter.Log instead, so the same element name has two types.
    @XmlElement(name = "Log", required = true)
    protected String log;
    @XmlElement(name = "Work", required = true)
    protected String work;

    /**
     * Gets the value of the failed property.
     * 
     * @return possible object is
     *         {@link String }
     * 
     */
    public String getFailed()
    {
      return failed;
    }

    /**
     * Sets the value of the failed property.
     * 
     * @param value
     *          allowed object is
     *          {@link String }
     * 
     */
    public void setFailed(String value)
    {
      failed = value;
    }

    /**
     * Gets the value of the log property.
     * 
     * @return possible object is
     *         {@link String }
     * 
     */
    public String getLog()
    {
      return log;
    }

    /**
     * Sets the value of the log property.
     * 
     * @param value
     *          allowed object is
     *          {@link String }
     * 
     */
    public void setLog(String value)
    {
      log = value;
    }

    /**
     * Gets the value of the work property.
     * 
     * @return possible object is
     *         {@link String }
     * 
     */
    public String getWork()
    {
      return work;
    }

    /**
     * Sets the value of the work property.
     * 
     * @param value
     *          allowed object is
     *          {@link String }
     * 
     */
    public void setWork(String value)
    {
      work = value;
    }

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
   *         <element ref="{}Address"/>
   *         <element ref="{}Port"/>
   *         <element ref="{}Path"/>
   *         <element ref="{}StripBackEndEnvelope"/>
   *         <element ref="{}UserInformation" minOccurs="0"/>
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
                                   "address",
                                   "port",
                                   "path",
                                   "stripBackEndEnvelope",
                                   "userInformation"
  })
  public static class HttpReceiver
  {

    // Address and Path are declared required, but both are null when their elements are missing
    // and no schema is applied.
    @XmlElement(name = "Address", required = true)
    protected String address;
    // Port is a primitive int, so a missing Port element reads as 0, which cannot be told apart
    // from an explicit 0. No range check is made here.
    @XmlElement(name = "Port")
    protected int port;
    @XmlElement(name = "Path", required = true)
    protected String path;
    // Primitive boolean, so a missing StripBackEndEnvelope element reads as false.
    @XmlElement(name = "StripBackEndEnvelope")
    protected boolean stripBackEndEnvelope;
    // Optional in the schema (minOccurs 0). Null is the normal result when UserInformation is
    // absent, and a null value is omitted when marshalling.
    @XmlElement(name = "UserInformation")
    protected UserPassword userInformation;

    /**
     * Gets the value of the address property.
     * 
     * @return possible object is
     *         {@link String }
     * 
     */
    public String getAddress()
    {
      return address;
    }

    /**
     * Sets the value of the address property.
     * 
     * @param value
     *          allowed object is
     *          {@link String }
     * 
     */
    public void setAddress(String value)
    {
      address = value;
    }

    /**
     * Gets the value of the port property.
     * 
     */
    public int getPort()
    {
      // Returns 0 both for an explicit 0 and for a missing Port element.
      return port;
    }

    /**
     * Sets the value of the port property.
     * 
     */
    public void setPort(int value)
    {
      port = value;
    }

    /**
     * Gets the value of the path property.
     * 
     * @return possible object is
     *         {@link String }
     * 
     */
    public String getPath()
    {
      return path;
    }

    /**
     * Sets the value of the path property.
     * 
     * @param value
     *          allowed object is
     *          {@link String }
     * 
     */
    public void setPath(String value)
    {
      path = value;
    }

    /**
     * Gets the value of the stripBackEndEnvelope property.
     * 
     */
    public boolean isStripBackEndEnvelope()
    {
      return stripBackEndEnvelope;
    }

    /**
     * Sets the value of the stripBackEndEnvelope property.
     * 
     */
    public void setStripBackEndEnvelope(boolean value)
    {
      stripBackEndEnvelope = value;
    }

    /**
     * Gets the value of the userInformation property.
     * 
     * @return possible object is
     *         {@link UserPassword }
     * 
     */
    public UserPassword getUserInformation()
    {
      // May return null, because UserInformation is optional.
      return userInformation;
    }

    /**
     * Sets the value of the userInformation property.
     * 
     * @param value
     *          allowed object is
     *          {@link UserPassword }
     * 
     */
    public void setUserInformation(UserPassword value)
    {
      userInformation = value;
    }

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
   *         <element ref="{}Port"/>
   *         <element ref="{}MaxConnections"/>
   *         <element ref="{}UserInformation" minOccurs="0"/>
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
                                   "port",
                                   "maxConnections",
                                   "userInformation"
  })
  public static class HttpServer
  {

    // Primitive int, so a missing Port reads as 0. Values outside 0 to 65535 are kept unchanged.
    @XmlElement(name = "Port")
    protected int port;
    // Primitive int, so a missing MaxConnections reads as 0. Nothing here rejects 0 or negative
    // values.
    @XmlElement(name = "MaxConnections")
    protected int maxConnections;
    // Optional (minOccurs 0), so it is null when absent.
    @XmlElement(name = "UserInformation")
    protected UserPassword userInformation;

    /**
     * Gets the value of the port property.
     * 
     */
    public int getPort()
    {
      return port;
    }

    /**
     * Sets the value of the port property.
     * 
     */
    public void setPort(int value)
    {
      port = value;
    }

    /**
     * Gets the value of the maxConnections property.
     * 
     */
    public int getMaxConnections()
    {
      return maxConnections;
    }

    /**
     * Sets the value of the maxConnections property.
     * 
     */
    public void setMaxConnections(int value)
    {
      maxConnections = value;
    }

    /**
     * Gets the value of the userInformation property.
     * 
     * @return possible object is
     *         {@link UserPassword }
     * 
     */
    public UserPassword getUserInformation()
    {
      return userInformation;
    }

    /**
     * Sets the value of the userInformation property.
     * 
     * @param value
     *          allowed object is
     *          {@link UserPassword }
     * 
     */
    public void setUserInformation(UserPassword value)
    {
      userInformation = value;
    }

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
   *         <element ref="{}Console"/>
   *         <element ref="{}File"/>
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
                                   "console",
                                   "file"
  })
  public static class Log
  {

    // @XmlSchemaType makes the level appear as xs:string in a generated schema. The element text
    // is matched against the LogLevel constants.
    @XmlElement(name = "Console", required = true)
    @XmlSchemaType(name = "string")
    protected LogLevel console;
    // Declared required like Console, yet null when the File element is missing and no schema
    // check is made.
    @XmlElement(name = "File", required = true)
    @XmlSchemaType(name = "string")
    protected LogLevel file;

    /**
     * Gets the value of the console property.
     * 
     * @return possible object is
     *         {@link LogLevel }
     * 
     */
    public LogLevel getConsole()
    {
      return console;
    }

    /**
     * Sets the value of the console property.
     * 
     * @param value
     *          allowed object is
     *          {@link LogLevel }
     * 
     */
    public void setConsole(LogLevel value)
    {
      console = value;
    }

    /**
     * Gets the value of the file property.
     * 
     * @return possible object is
     *         {@link LogLevel }
     * 
     */
    public LogLevel getFile()
    {
      return file;
    }

    /**
     * Sets the value of the file property.
     * 
     * @param value
     *          allowed object is
     *          {@link LogLevel }
     * 
     */
    public void setFile(LogLevel value)
    {
      file = value;
    }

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
   *         <element ref="{}Address"/>
   *         <element ref="{}Port"/>
   *         <element ref="{}Path"/>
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
                                   "address",
                                   "port",
                                   "path"
  })
  public static class Messenger
  {

    // Address and Path are declared required but are not enforced at read time.
    @XmlElement(name = "Address", required = true)
    protected String address;
    // Primitive int, so a missing Port element reads as 0.
    @XmlElement(name = "Port")
    protected int port;
    @XmlElement(name = "Path", required = true)
    protected String path;

    /**
     * Gets the value of the address property.
     * 
     * @return possible object is
     *         {@link String }
     * 
     */
    public String getAddress()
    {
      return address;
    }

    /**
     * Sets the value of the address property.
     * 
     * @param value
     *          allowed object is
     *          {@link String }
     * 
     */
    public void setAddress(String value)
    {
      address = value;
    }

    /**
     * Gets the value of the port property.
     * 
     */
    public int getPort()
    {
      // Returns 0 both when Port was written as 0 and when it was absent.
      return port;
    }

    /**
     * Sets the value of the port property.
     * 
     */
    public void setPort(int value)
    {
      port = value;
    }

    /**
     * Gets the value of the path property.
     * 
     * @return possible object is
     *         {@link String }
     * 
     */
    public String getPath()
    {
      return path;
    }

    /**
     * Sets the value of the path property.
     * 
     * @param value
     *          allowed object is
     *          {@link String }
     * 
     */
    public void setPath(String value)
    {
      path = value;
    }

  }

}
