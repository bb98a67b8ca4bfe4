package de.seldadex.xmlpipe.config.messenger;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for LogLevel.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * <simpleType name="LogLevel">
 *   <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     <enumeration value="OFF"/>
 *     <enumeration value="FATAL"/>
 *     <enumeration value="ERROR"/>
 *     <enumeration value="WARN"/>
 *     <enumeration value="INFO"/>
 *     <enumeration value="DEBUG"/>
 *     <enumeration value="TRACE"/>
 *   </restriction>
 * </simpleType>
 * </pre>
 * 
 */
@XmlType(name = "LogLevel")
@XmlEnum
public enum LogLevel
{

  /**
   * The constant names are written verbatim as XML text. fromValue is case-sensitive, so "info" is
   * rejected with IllegalArgumentException.
   */
  OFF,
  FATAL,
  ERROR,
  WARN,
  INFO,
  DEBUG,
  TRACE;

  public String value()
  {
    return name();
  }

  public static LogLevel fromValue(String v)
  {
    return valueOf(v);
  }

}
