/*
 * Creates a named database sequence for Liquibase only when it does not exist yet, starting it one
 * past the largest value already in a given table column. Liquibase fills the three names through
 * the setters, and validate rejects blank ones. execute then looks the name up with a catalog
 * query for the dialect, reads MAX+1 from the column, and runs the create statements for that
 * dialect. It stores a message that getConfirmationMessage returns afterwards. MySQL has no
 * sequences, so there the sequence is a one-column table.
 */
package de.seldadex.xmlpipe.messenger.database.update;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import liquibase.change.custom.CustomTaskChange;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.CustomChangeException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;

import org.apache.commons.lang3.StringUtils;

public class CreateSequenceIfNotExists implements CustomTaskChange {

    private static final String DB_POSTGRESQL = "postgresql";
    private static final String DB_ORACLE = "oracle";
    private static final String DB_HSQLDB = "hsqldb";
    private static final String DB_MSSQL = "mssql";
    private static final String DB_MYSQL = "mysql";

    private String sequenceName;
    private String tableName;
    private String columnName;
    private String confirmationMessage;

    public CreateSequenceIfNotExists() {
    }

    @Override
    public void execute(Database database) throws CustomChangeException {
        try {
            // execute runs its own SQL on the raw JDBC connection, so any other kind of connection
            // fails before anything is queried.
            if (!(database.getConnection() instanceof JdbcConnection)) {
                throw new CustomChangeException("Expected JDBC connection");
            }
            JdbcConnection jdbcConn = (JdbcConnection) database.getConnection();
            Connection sqlConnection = jdbcConn.getUnderlyingConnection();

            // Check if sequence exists
            boolean sequenceExists = false;

            // Names are compared in upper case to match the upper-casing done by the setters. For
            // MySQL the check looks for a table of that name in the current schema.
            String queryCheck = switch (database.getShortName()) {
                case DB_POSTGRESQL -> "SELECT 1 FROM information_schema.sequences WHERE UPPER(sequence_name) = ?";
                case DB_ORACLE -> "SELECT 1 FROM all_sequences WHERE UPPER(sequence_name) = ?";
                case DB_MSSQL -> "SELECT 1 FROM sys.sequences WHERE UPPER(name) = ?";
                case DB_HSQLDB -> "SELECT 1 FROM INFORMATION_SCHEMA.SEQUENCES WHERE UPPER(SEQUENCE_NAME) = ?";
                case DB_MYSQL -> "SELECT 1 FROM INFORMATION_SCHEMA.tables WHERE TABLE_SCHEMA = DATABASE() AND UPPER(TABLE_NAME) = ?";
                // An unknown short name throws here, before any query runs.
                default -> throw new CustomChangeException("Unsupported database: " + database.getShortName());
            };

            try (PreparedStatement checkStmt = sqlConnection.prepareStatement(queryCheck)) {
                checkStmt.setString(1, sequenceName);

                try (ResultSet rs = checkStmt.executeQuery()) {
                    // Any returned row counts as the sequence existing.
                    sequenceExists = rs.next();
                }
            }

            if (!sequenceExists) {
                // Find out max Value from TableColumn
                long startWith = 1; // default value
                // Example: if the column's largest value is 41, the query yields 42. On an empty
                // table COALESCE turns the null MAX into 0, giving 1.
                String maxSql = "SELECT COALESCE(MAX(" + columnName + "), 0) + 1 FROM " + tableName;

                try (Statement stmt = sqlConnection.createStatement();
                     ResultSet rsMax = stmt.executeQuery(maxSql)) {

                    // startWith keeps its default of 1 if the query returns no row.
                    if (rsMax.next()) {
                        startWith = rsMax.getLong(1);
                    }
                }

                // Create-Sequence SQL by Database specific
                String[] createSqlStatements = switch (database.getShortName()) {
                    case DB_POSTGRESQL -> new String[]{
                            "CREATE SEQUENCE " + sequenceName + " START WITH " + startWith
                    };
                    case DB_ORACLE -> new String[]{
                            "CREATE SEQUENCE " + sequenceName + " START WITH " + startWith
                    };
                    case DB_HSQLDB -> new String[]{
                            "CREATE SEQUENCE " + sequenceName + " START WITH " + startWith
                    };
                    case DB_MSSQL -> new String[]{
                            "CREATE SEQUENCE " + sequenceName + " START WITH " + startWith + " INCREMENT BY 1"
                    };
                    // Emulated sequence: a table holding next_val, seeded with the start value.
                    case DB_MYSQL -> new String[]{
                            "CREATE TABLE " + sequenceName + " ( next_val BIGINT NOT NULL)",
                            "INSERT INTO " + sequenceName + " VALUES (" + startWith + ")"
                    };
                    default -> throw new CustomChangeException("Unsupported database: " + database.getShortName());
                };

                // The statements run in array order, so the MySQL table exists before its insert.
                try (Statement stmt = sqlConnection.createStatement()) {
                    for (String createStatement : createSqlStatements) {
                        stmt.execute(createStatement);
                    }
                }

                // This text is what getConfirmationMessage reports after the run.
                confirmationMessage = "Sequence '" + sequenceName + "' created with StartValue " + startWith;
            } else {
                confirmationMessage = "Sequence '" + sequenceName + "' already exists";
            }
        } catch (Exception e) {
            // Any failure, including the unsupported-database exception, is rethrown with the
            // sequence name and the original cause.
            throw new CustomChangeException("Error creating sequence '" + sequenceName + "': " + e.getMessage(), e);
        }
    }

    @Override
    public String getConfirmationMessage() {
        // Stays null until execute has completed.
        return confirmationMessage;
    }

    @Override
    public void setUp() {
    }

    @Override
    public void setFileOpener(ResourceAccessor resourceAccessor) {
    }

    @Override
    public ValidationErrors validate(Database database) {
        // Collects every missing parameter rather than stopping at the first one; blank means
        // null, empty or whitespace only.
        ValidationErrors errors = new ValidationErrors();
        if (StringUtils.isBlank(sequenceName)) {
            errors.addError("sequenceName is required");
        }
        if (StringUtils.isBlank(tableName)) {
            errors.addError("tableName is required");
        }
        if (StringUtils.isBlank(columnName)) {
            errors.addError("columnName is required");
        }
        return errors;
    }

    public void setSequenceName(String sequenceName) {
        // Stored in upper case so the existence check and the created name agree.
        this.sequenceName = sequenceName.toUpperCase();
    }

    public void setTableName(String tableName) {
        this.tableName = tableName.toUpperCase();
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName.toUpperCase();
    }

}
