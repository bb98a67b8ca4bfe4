/*
 * Lists the two sort directions a Column's DefaultSortOrder attribute can hold, read and written
 * by constant name.
 */
package de.seldadex.xmlpipe.config.messagemonitor;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "SortOrder")
@XmlEnum
public enum SortOrder
{

  ASC,
  DESC;

  public String value()
  {
    return name();
  }

  /**
   * Exact, case-sensitive match: "asc" throws IllegalArgumentException, and null throws
   * NullPointerException.
   */
  public static SortOrder fromValue(String v)
  {
    return valueOf(v);
  }

}
