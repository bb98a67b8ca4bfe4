package de.seldadex.xmlpipe.config.messagemonitor;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ColumnValue.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * <simpleType name="ColumnValue">
 *   <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     <enumeration value="DB_ID"/>
 *     <enumeration value="RECEPTION_TIME"/>
 *     <enumeration value="CREATION_TIME"/>
 *     <enumeration value="MESSAGE_ID"/>
 *     <enumeration value="CONVERSATION_ID"/>
 *     <enumeration value="MESSAGE_TYPE"/>
 *     <enumeration value="SENDER"/>
 *     <enumeration value="RECEIVER"/>
 *     <enumeration value="DIRECTION"/>
 *     <enumeration value="RESULT"/>
 *     <enumeration value="TESTFLAG"/>
 *     <enumeration value="PROTOCOL"/>
 *     <enumeration value="LOGINFO"/>
 *     <enumeration value="ACK_RECEIVED"/>
 *     <enumeration value="MESSENGER_ID"/>
 *     <enumeration value="PACKAGING_ID"/>
 *   </restriction>
 * </simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ColumnValue")
@XmlEnum
public enum ColumnValue
{

  DB_ID,
  RECEPTION_TIME,
  CREATION_TIME,
  MESSAGE_ID,
  CONVERSATION_ID,
  MESSAGE_TYPE,
  SENDER,
  RECEIVER,
  DIRECTION,
  RESULT,
  TESTFLAG,
  PROTOCOL,
  LOGINFO,
  ACK_RECEIVED,
  MESSENGER_ID,
  PACKAGING_ID;

  public String value()
  {
    return name();
  }

  /**
   * Enum.valueOf is case-sensitive. It throws IllegalArgumentException for an unknown name and
   * NullPointerException for null.
   */
  public static ColumnValue fromValue(String v)
  {
    return valueOf(v);
  }

}
