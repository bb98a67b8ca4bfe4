package de.seldadex.xmlpipe.config.messenger;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for MailServerType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * <simpleType name="MailServerType">
 *   <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     <enumeration value="imap"/>
 *     <enumeration value="imaps"/>
 *     <enumeration value="pop3"/>
 *     <enumeration value="pop3s"/>
 *   </restriction>
 * </simpleType>
 * </pre>
 * 
 */
@XmlType(name = "MailServerType")
@XmlEnum
public enum MailServerType
{

  @XmlEnumValue("imap")
  IMAP("imap"),
  @XmlEnumValue("imaps")
  IMAPS("imaps"),
  @XmlEnumValue("pop3")
  POP_3("pop3"),
  @XmlEnumValue("pop3s")
  POP_3_S("pop3s");
  private final String value;

  MailServerType(String v)
  {
    value = v;
  }

  public String value()
  {
    return value;
  }

  public static MailServerType fromValue(String v)
  {
    // Exact, case-sensitive match on the XML string, so "IMAP" or null matches nothing and ends in
    // IllegalArgumentException.
    for (MailServerType c : MailServerType.values())
    {
      if (c.value.equals(v))
      {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
