package de.seldadex.xmlpipe.config;

/**
 * Database with a defined major version and optional minor version
 * and the urlSample String on how to connect to the specific database.
 * The minor version is optional because usually just the major version
 * is used to identify a specific db.
 */
public enum SupportedDatabase
{
  /**
   * valueOf returns the first constant in declaration order that matches. MSSQL 15.0 therefore
   * always resolves to MSSQL_SERVER_2019 and never to AZURE_SQL_1, and 16.0 resolves to
   * MSSQL_SERVER_2022. Reordering these constants changes the result.
   */
  MSSQL_SERVER_2019(DatabaseType.MSSQL,      15, 0,    Constants.JDBC_URL_MSSQL),
  MSSQL_SERVER_2022(DatabaseType.MSSQL,      16, 0,    Constants.JDBC_URL_MSSQL),
  AZURE_SQL_1(DatabaseType.MSSQL,            15, 0,    Constants.JDBC_URL_MSSQL),
  AZURE_SQL_2(DatabaseType.MSSQL,            16, 0,    Constants.JDBC_URL_MSSQL),
  /**
   * A null minor version matches any minor version. For example, Oracle 19.3 resolves to
   * ORACLE_19C.
   */
  ORACLE_19C(DatabaseType.ORACLE,            19, null, Constants.JDBC_URL_ORACLE),
  ORACLE_21C(DatabaseType.ORACLE,            21, null, Constants.JDBC_URL_ORACLE),
  ORACLE_23AI(DatabaseType.ORACLE,           23, null, Constants.JDBC_URL_ORACLE),
  /**
   * Both MySQL entries have major version 8, so only the minor version tells them apart. A MySQL
   * 8.1 database matches neither and is rejected.
   */
  MYSQL_80(DatabaseType.MYSQL,               8, 0,     Constants.JDBC_URL_MYSQL),
  MYSQL_84(DatabaseType.MYSQL,               8, 4,     Constants.JDBC_URL_MYSQL),
  POSTGRES_14(DatabaseType.POSTGRESQL,       14, null, Constants.JDBC_URL_POSTGRES),
  POSTGRES_15(DatabaseType.POSTGRESQL,       15, null, Constants.JDBC_URL_POSTGRES),
  POSTGRES_16(DatabaseType.POSTGRESQL,       16, null, Constants.JDBC_URL_POSTGRES),
  POSTGRES_17(DatabaseType.POSTGRESQL,       17, null, Constants.JDBC_URL_POSTGRES);

  private final DatabaseType databaseType;
  private final Integer majorVersion;
  private final Integer minorVersion;
  private final String urlSample;

  /**
   * Constructor with database type major version, minor version (optional)
   * and the jdbc url sample.
   *
   * @param databaseType the database type
   * @param major the major version
   * @param minor the minor version
   * @param urlSample the jdbc url sample
   */
  SupportedDatabase(final DatabaseType databaseType, final Integer major, final Integer minor, final String urlSample)
  {
    this.databaseType = databaseType;
    this.majorVersion = major;
    this.minorVersion = minor;
    this.urlSample = urlSample;
  }

  /**
   * Return the SupportedDatabase for the necessary database information.
   * If the minor version is null it is not validated and just the other elements had to match.
   * If the minor version is not null both the databaseMajorVersion and the databaseMinorVersion
   * have to match the versions of this database definition.
   *
   * @param databaseType the database type
   * @param databaseMajorVersion the major version of the database
   * @param databaseMinorVersion the minor version of the database
   *
   * @return SupportedDatabase of the enum for the specific database type and version
   * @throws IllegalArgumentException if the database is not supported
   */
  public static SupportedDatabase valueOf(final DatabaseType databaseType, final int databaseMajorVersion, final int databaseMinorVersion)
  {
    for (SupportedDatabase db : SupportedDatabase.values())
    {
      // The int arguments are boxed for equals(). Every constant must have a non-null major
      // version.
      if (db.databaseType.equals(databaseType) && db.majorVersion.equals(databaseMajorVersion))
      {
        if (db.minorVersion == null || db.minorVersion.equals(databaseMinorVersion))
        {
          return db;
        }
      }
    }

    // An unsupported combination throws instead of returning null.
    throw new IllegalArgumentException("database not supported");
  }
  
  /**
   * Return an enum specific jdbc URL sample.
   * @return a jdbc sample matching the database
   */
  public String getUrlSample()
  {
    return this.urlSample;
  }

  /**
   * Constants of the jdbc sample.
   */
  private static class Constants
  {
    /**
     * The parts in angle brackets are placeholders to be replaced with real connection values.
     */
    public static final String JDBC_URL_POSTGRES     = "jdbc:postgresql://<hostname>/<databasename>?ssl=true";
    
    public static final String JDBC_URL_MSSQL        = "jdbc:sqlserver://<hostname>:<port>;databaseName=<db>;encrypt=true;trustServerCertificate=true;sendStringParametersAsUnicode=false";

    public static final String JDBC_URL_ORACLE       = "jdbc:oracle:thin:@tcps://<hostname>:<port>/<service>";

    public static final String JDBC_URL_MYSQL        = "jdbc:mysql://<hostname>:<port>/<database>?useSSL=true";
  }
}
