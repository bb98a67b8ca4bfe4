/*
 * Maps a database product name and major/minor version, as a JDBC connection's metadata might
 * report them, to one supported entry, each carrying a sample JDBC URL. The three-argument valueOf
 * scans the constants in declaration order and returns the first match. Unmatched input raises
 * IllegalArgumentException.
 */
package de.seldadex.xmlpipe.config;

/** list of supported database versions */
public enum SupportedDatabases {

  MSSQL_SERVER_2019(
      Constants.MICROSOFT_SQL_SERVER,
      15,
      0,
      Constants.JDBC_URL_MSSQL),
  MSSQL_SERVER_2022(
      Constants.MICROSOFT_SQL_SERVER,
      16,
      0,
      Constants.JDBC_URL_MSSQL),
  AZURE_SQL_1(
      Constants.MICROSOFT_SQL_SERVER,
      15,
      0,
      Constants.JDBC_URL_MSSQL),
  AZURE_SQL_2(
      Constants.MICROSOFT_SQL_SERVER,
      16,
      0,
      Constants.JDBC_URL_MSSQL),
  /**
   * A null minor version makes this entry match every minor release of its major version, e.g.
   * Oracle 19.3.
   */
  ORACLE_19C(
      Constants.ORACLE,
      19,
      null,
      Constants.JDBC_URL_ORACLE),
  ORACLE_21C(
      Constants.ORACLE,
      21,
      null,
      Constants.JDBC_URL_ORACLE),
  ORACLE_23AI(
      Constants.ORACLE,
      23,
      null,
      Constants.JDBC_URL_ORACLE),
  /**
   * MySQL entries pin the minor version too: 8.0 and 8.4 match, but 8.2 matches no entry and is
   * rejected.
   */
  MYSQL_80(
      Constants.MY_SQL,
      8,
      0,
      Constants.JDBC_URL_MYSQL),
  MYSQL_84(
      Constants.MY_SQL,
      8,
      4,
      Constants.JDBC_URL_MYSQL),
  MYSQL_90(
      Constants.MY_SQL,
      9,
      0,
      Constants.JDBC_URL_MYSQL),
  POSTGRES_13(
      Constants.POSTGRE_SQL,
      13,
      null,
      Constants.JDBC_URL_POSTGRES),
  POSTGRES_14(
      Constants.POSTGRE_SQL,
      14,
      null,
      Constants.JDBC_URL_POSTGRES),
  POSTGRES_15(
      Constants.POSTGRE_SQL,
      15,
      null,
      Constants.JDBC_URL_POSTGRES),
  POSTGRES_16(
      Constants.POSTGRE_SQL,
      16,
      null,
      Constants.JDBC_URL_POSTGRES);

  private String databaseName;
  private Integer majorVersion;
  private Integer minorVersion;
  /**
   * Template with angle-bracket placeholders to be filled in, not a connectable URL.
   */
  private String urlSample;

  SupportedDatabases(String name, Integer major, Integer minor, String urlSample) {
    this.databaseName = name;
    this.majorVersion = major;
    this.minorVersion = minor;
    this.urlSample = urlSample;
  }

  /**
   * Declaration order settles ties: "Microsoft SQL Server" 15.0 returns MSSQL_SERVER_2019, which
   * precedes AZURE_SQL_1 with identical values.
   */
  public static SupportedDatabases valueOf(
      String databaseProductName, int databaseMajorVersion, int databaseMinorVersion) {
    for (SupportedDatabases db : SupportedDatabases.values()) {
      // Exact, case-sensitive name comparison; a null product name never matches and ends in the
      // exception.
      if (db.databaseName.equals(databaseProductName)) {
        if (db.majorVersion.intValue() == databaseMajorVersion) {
          if (db.minorVersion == null || db.minorVersion.intValue() == databaseMinorVersion) {
            return db;
          }
        }
      }
    }
    throw new IllegalArgumentException("database not supported");
  }

  public String getUrlSample() {
    return urlSample;
  }

  /**
   * Kept in a nested class because enum constant arguments cannot refer to the enum's own static
   * fields, which are initialized after the constants.
   */
  private static class Constants {
    public static final String MICROSOFT_SQL_SERVER = "Microsoft SQL Server";
    public static final String ORACLE = "Oracle";
    public static final String MY_SQL = "MySQL";
    public static final String POSTGRE_SQL = "PostgreSQL";
    public static final String JDBC_URL_POSTGRES =
        "jdbc:postgresql://<hostname>/<databasename>?ssl=true";
    public static final String JDBC_URL_MSSQL =
        "jdbc:sqlserver://<hostname>:<port>;databaseName=<db>;encrypt=true;trustServerCertificate=true;sendStringParametersAsUnicode=false";
    public static final String JDBC_URL_ORACLE =
        "jdbc:oracle:thin:@tcps://<hostname>:<port>/<service>";
    public static final String JDBC_URL_MYSQL =
        "jdbc:mysql://<hostname>:<port>/<database>?useSSL=true";
  }
}
