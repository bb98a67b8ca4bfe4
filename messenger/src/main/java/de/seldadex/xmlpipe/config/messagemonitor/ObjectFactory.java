package de.seldadex.xmlpipe.config.messagemonitor;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the de.seldadex.xmlpipe.config.messagemonitor package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{

  /**
   * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.seldadex.xmlpipe.config.messagemonitor
   */
  public ObjectFactory()
  {
  }

  /**
   * Create an instance of {@link MessageMonitorConfig }
   */
  public MessageMonitorConfig createMessageMonitorConfig()
  {
    // A new config has display and logLevel null and xslCaching false.
    return new MessageMonitorConfig();
  }

  /**
   * Create an instance of {@link MessageMonitorConfig.Display }
   */
  public MessageMonitorConfig.Display createMessageMonitorConfigDisplay()
  {
    return new MessageMonitorConfig.Display();
  }

  /**
   * Create an instance of {@link Column }
   */
  public Column createColumn()
  {
    // Column is a named top-level type, so its method has no outer-class prefix, unlike the nested
    // Display and Columns.
    return new Column();
  }

  /**
   * Create an instance of {@link MessageMonitorConfig.Display.Columns }
   */
  public MessageMonitorConfig.Display.Columns createMessageMonitorConfigDisplayColumns()
  {
    return new MessageMonitorConfig.Display.Columns();
  }

}
