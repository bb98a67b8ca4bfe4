package de.seldadex.xmlpipe.config.messenger;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ArchiveSetting.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * <simpleType name="ArchiveSetting">
 *   <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     <enumeration value="INCLUDED"/>
 *     <enumeration value="EXCLUDED"/>
 *   </restriction>
 * </simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ArchiveSetting")
@XmlEnum
public enum ArchiveSetting
{

  /**
   * The constant names are the XML values, so renaming one breaks existing configuration text.
   */
  INCLUDED,
  EXCLUDED;

  public String value()
  {
    return name();
  }

  /**
   * Case-sensitive: "included" or any other unknown text throws IllegalArgumentException, and null
   * throws NullPointerException.
   */
  public static ArchiveSetting fromValue(String v)
  {
    return valueOf(v);
  }

}
