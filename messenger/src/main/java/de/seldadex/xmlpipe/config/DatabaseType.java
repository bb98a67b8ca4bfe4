package de.seldadex.xmlpipe.config;

/**
 * show database type.
 *
 */
public enum DatabaseType {
    ORACLE("Oracle"),
    MYSQL("MySQL"),
    POSTGRESQL("PostgreSQL"),
    MSSQL("Microsoft SQL Server"),
    HSQL("HSQL Database Engine");

    private final String databaseName;

    /**
     * Constructor with meaningful database name.
     */
    DatabaseType(final String databaseName) {
        this.databaseName = databaseName;
    }
    
    /**
     * Create DatabaseType by given product name.
     *
     * @param databaseProductName product name from jdbc meta data
     * @return DatbaseType for product name
     */
    public static DatabaseType create(final String databaseProductName) {
        // Matching is exact and case-sensitive against the JDBC product name. "PostgreSQL"
        // matches, while "postgresql" or null falls through and throws.
        for (DatabaseType db : DatabaseType.values()) {
            if (db.databaseName.equals(databaseProductName)) {
                return db;
            }
        }
        throw new IllegalArgumentException("database type not supported: " + databaseProductName);
    }
}
