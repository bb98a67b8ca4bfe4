/*
 * Maps each database dialect to the label that stands for it in XML configuration, and looks a
 * dialect up again from that label.
 */
package de.seldadex.xmlpipe.config.model.messenger.database;

public enum XpDBDialect {

  HSQL("HSQL"),

  MSSQL("SQLServer2012"),

  MYSQL("MySQL55"),

  ORACLE("Oracle12c");

  private final String xmlName;

  XpDBDialect(final String xmlName) {
    this.xmlName = xmlName;
  }

  public String getXmlName() {
    return xmlName;
  }

  public static XpDBDialect valueOfXmlName(final String label) {
    for (final XpDBDialect e : values()) {
      if (e.xmlName.equals(label)) {
        return e;
      }
    }
    // Reached when no label equals the input exactly, including a null input or one that differs
    // only by case, so callers must handle null.
    return null;
  }
}
