/*
 * Command-line and embedded helper that runs Liquibase commands against the Messenger database,
 * chosen by the first program argument. main gathers the connection settings from environment
 * variables or the launcher's wrapper.conf and builds a standalone instance, whose choice of
 * standalone or embedded decides whether output goes to stdout or to the log. Every command is
 * built by connected(), which adds URL, user and password to a fresh CommandScope before the
 * caller adds its own arguments and executes it. updateDB adds checks first: an empty database is
 * marked as already holding the changesets the baseline covers, and an existing one is checked for
 * changesets unknown to the changelog.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.common.security.PasswordCrypt;
import de.seldadex.xmlpipe.config.MessengerConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import liquibase.UpdateSummaryOutputEnum;
import liquibase.command.CommandScope;
import liquibase.command.core.ChangelogSyncCommandStep;
import liquibase.command.core.ExecuteSqlCommandStep;
import liquibase.command.core.ListLocksCommandStep;
import liquibase.command.core.ReleaseLocksCommandStep;
import liquibase.command.core.SnapshotCommandStep;
import liquibase.command.core.StatusCommandStep;
import liquibase.command.core.UnexpectedChangesetsCommandStep;
import liquibase.command.core.UpdateCommandStep;
import liquibase.command.core.UpdateSqlCommandStep;
import liquibase.command.core.helpers.DatabaseChangelogCommandStep;
import liquibase.command.core.helpers.DbUrlConnectionArgumentsCommandStep;
import liquibase.command.core.helpers.ShowSummaryArgument;
import liquibase.exception.CommandExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Utility zum Ausführen von Liquibase-Aktionen gegen die Messenger-DB.
 *
 * - param (u. a.):
 * .- update: Führt die strukturellen Änderungen auf die DB durch.
 * .- status: gibt aus, welche Changesets, die noch nicht ausgeführt wurden.
 * .- updateScript: gibt das SQL-Script aus, welches ausgeführt werden würde.
 * - payload (optional): muss sein:
 * .- #instanceAlias# für deleteActivation
 * .- #empty# für alle andere Parameters
 */
public class DBUpdateTools {

    private static final Logger _log = LogManager.getLogger("liquibase.DBUpdateTools");
    private static final String PARAM_UPDATE = "update";
    private static final String PARAM_SCRIPT = "updateScript";
    private static final String PARAM_SNAPSHOT = "snapshot";
    private static final String PARAM_STATUS = "status";
    private static final String PARAM_LIST_LOCKS = "listLocks";
    private static final String PARAM_RELEASE_LOCKS = "releaseLocks";
    private static final String PARAM_LIST_ACTIVATIONS = "listActivations";
    private static final String PARAM_DELETE_ACTIVATION = "deleteActivation";
    private static final String PARAM_REST_ADMIN_ACCOUNT = "resetAdminAccount";
    /**
     * Classpath-relative changelog passed to every changelog-based command; status, updateSql, the
     * sync and the update all read the same file.
     */
    private static final String MESSENGER_CHANGELOG = "db/changelog.xml";
    /**
     * Label filter expression for changelog-sync on a fresh database, so only changesets labelled
     * pre-baseline are recorded as applied.
     */
    private static final String PRE_BASELINE_LABELS = "@pre-baseline";
    /**
     * Negated label filter ("!" in a Liquibase label expression) used by status and updateSql so
     * changesets labelled baseline are left out of what they report.
     */
    private static final String WITHOUT_BASELINE_LABELS = "!@baseline";
    /**
     * Presence of this table means the schema already exists, so updateDB never treats the
     * database as fresh.
     */
    private static final String CORE_TABLE = "MESSAGE";
    private static final String CHANGELOG_TABLE = "DATABASECHANGELOG";
    /**
     * Prefix match in main, so any HSQL server URL on localhost is refused whatever port or
     * database name follows.
     */
    private static final String HSQL_URL = "jdbc:hsqldb:hsql://localhost";
    /**
     * wrapper.conf keys are these prefixes plus the variable name, e.g. "set.DATABASE_URL" and
     * then "set.default.DATABASE_URL".
     */
    private static final String WRAPPER_CONF_SET_PREFIX = "set.";
    private static final String WRAPPER_CONF_SET_DEFAULT_PREFIX = "set.default.";
    /**
     * True only when started through main; selects stdout over warn-level logging in
     * createUpdateSQL and logDBSnapshot.
     */
    private final boolean isStandalone;
    private final String url;
    private final String user;
    private final String password;

    public static void main(final String[] args) throws Exception {
        // With no arguments the command is "---", which matches no case and falls to the help
        // text; param stays null unless a second argument is given.
        String command = args.length >= 1 ? args[0] : "---";
        String param = args.length >= 2 ? args[1] : null;
        final ConnectionParams connectionParams = getConnectionParams();
        // Checked before any instance exists, because connected() would otherwise hand Liquibase a
        // null or empty URL.
        if (Objects.isNull(connectionParams.url) || connectionParams.url.isEmpty()) {
            System.err.println("JDBC Database URL not found.");
            System.exit(1);
        }
        if (connectionParams.url.startsWith(HSQL_URL)) {
            System.err.println("Embedded HSQL Database (" + connectionParams.url + ") " +
                "is not supported by DBUpdateTools, because the database is started by CALLALOR X/P Messenger only.");
            System.exit(1);
        }
        // Construction only stores the values; no connection is opened until a command runs.
        final DBUpdateTools dbUpdateTools = new DBUpdateTools(true, connectionParams.url,
            connectionParams.user, connectionParams.password);
        switch (command) {
            case PARAM_STATUS -> dbUpdateTools.status();
            case PARAM_UPDATE -> dbUpdateTools.updateDB();
            case PARAM_SCRIPT -> dbUpdateTools.createUpdateSQL();
            case PARAM_SNAPSHOT -> dbUpdateTools.logDBSnapshot();
            case PARAM_LIST_LOCKS -> dbUpdateTools.listLocks();
            case PARAM_RELEASE_LOCKS -> dbUpdateTools.releaseLocks();
            case PARAM_LIST_ACTIVATIONS -> dbUpdateTools.listActivations();
            case PARAM_DELETE_ACTIVATION -> dbUpdateTools.deleteActivation(param);
            case PARAM_REST_ADMIN_ACCOUNT -> dbUpdateTools.resetAdminAccount();
            default -> printHelpAndExit();
        }
    }

    /**
     * Exits with status 1 in every case, including when reached from deleteActivation for a blank
     * alias, so the caller never continues afterwards.
     */
    private static void printHelpAndExit() {
        System.out.println("DBUpdateTools for CALLALOR X/P Messenger DB. Supported arguments are:");
        System.out.println(" - " + PARAM_STATUS + ": List of undeployed changesets, " +
            "which will be deployed during update process.");
        System.out.println(" - " + PARAM_UPDATE + ": Runs the structural updates of Messenger DB.");
        System.out.println(" - " + PARAM_SCRIPT + ": Generates a native SQL Script, containing " +
            "all required structural updates for current Messenger DB.");
        System.out.println(" - " + PARAM_SNAPSHOT + ": Dumps a snapshot of current Messenger DB structure.");
        System.out.println(" - " + PARAM_LIST_LOCKS + ": List currently locked database objects. " +
            "This may happen, if a update process failed.");
        System.out.println(" - " + PARAM_RELEASE_LOCKS + ": Releases all locked database objects, " +
            "to rerun failed update process.");
        System.out.println(" - " + PARAM_LIST_ACTIVATIONS + ": Lists all activation records from Messenger DB");
        System.out.println(" - " + PARAM_DELETE_ACTIVATION + " #instanceAlias#: " +
            "removes the given activation record from Messenger DB");
        System.out.println(" - " + PARAM_REST_ADMIN_ACCOUNT + ": Resets the 'xpadmin' account to factory settings");
        System.exit(1);
    }

    /**
     * Each value comes from readEnvProperty; only the password is passed through
     * MessengerConfig.getRealPassword with a PasswordCrypt before use.
     */
    private static ConnectionParams getConnectionParams() throws Exception {
        // Resolved against the working directory (a directory next to launcher). Without the file
        // only the environment variables count.
        final File wrapperConfFile = new File("../launcher/conf", "wrapper.conf");
        final Properties wrapperConfProps = new Properties();
        // A missing file leaves the Properties empty, so the wrapper.conf lookups return null and
        // only environment variables can supply values.
        if (wrapperConfFile.isFile()) {
            try (final BufferedInputStream inputStream =
                     new BufferedInputStream(Files.newInputStream(wrapperConfFile.toPath()))) {
                wrapperConfProps.load(inputStream);
            }
        }

        String url = readEnvProperty(wrapperConfProps, "DATABASE_URL");
        String usr = readEnvProperty(wrapperConfProps, "DATABASE_USER");
        String pw = readEnvProperty(wrapperConfProps, "DATABASE_PASSWORD");
        // Registered before the PasswordCrypt is built and the password is resolved, so the
        // BouncyCastle provider is present during that step.
        Security.addProvider(new BouncyCastleProvider());
        IPasswordCrypt passwordCrypt = new PasswordCrypt("IpIndependent");
        pw = MessengerConfig.getRealPassword(passwordCrypt, pw);

        return new ConnectionParams(url, usr, pw);
    }

    /**
     * Lookup order is environment variable, then "set." key, then "set.default." key; blank or
     * whitespace-only values count as missing. Example: DATABASE_USER unset, "set.DATABASE_USER"
     * blank and "set.default.DATABASE_USER=msg" gives "msg". Returns null when all three are
     * missing.
     */
    private static String readEnvProperty(final Properties wrapperConfProps, final String envProperty) {
        String envPropValue = System.getenv(envProperty);
        if (Objects.isNull(envPropValue) || envPropValue.trim().isEmpty()) {
            envPropValue = wrapperConfProps.getProperty(WRAPPER_CONF_SET_PREFIX + envProperty);
            if (Objects.isNull(envPropValue) || envPropValue.trim().isEmpty()) {
                envPropValue = wrapperConfProps.getProperty(WRAPPER_CONF_SET_DEFAULT_PREFIX + envProperty);
            }
        }
        return envPropValue;
    }

    public DBUpdateTools(final boolean standalone, final String url,
                         final String user, final String password) throws Exception {
        this.isStandalone = standalone;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Lists all undeployed changes on DB.
     */
    public void status() throws CommandExecutionException {
        // Reports pending changesets using the same label filter as updateSql, so both show the
        // same set.
        connected(StatusCommandStep.COMMAND_NAME)
            .addArgumentValue(UpdateCommandStep.CHANGELOG_FILE_ARG, MESSENGER_CHANGELOG)
            .addArgumentValue(DatabaseChangelogCommandStep.LABEL_FILTER_ARG, WITHOUT_BASELINE_LABELS)
            .execute();
    }

    /**
     * Execute update of DB structure.
     */
    public void updateDB() throws CommandExecutionException {
        // For a fresh database the MSSQL cleanup and the unexpected-changeset check are skipped,
        // since there is no changelog history to inspect.
        if (isFreshDatabase()) {
            _log.info("Empty database detected on {} - provisioning from the baseline instead of " +
                "replaying the full changelog history", url);
            // Must run before the update, so the update then executes only the changesets not
            // covered by the baseline.
            syncPreBaselineChangesets();
        } else {
            // Runs before the unexpected-changeset check and the update, so a removed row is seen
            // as pending and the update runs that changeset again if the changelog still contains
            // it.
            deleteObsoleteMssqlChangelogEntry();
            // Throws if the database holds changesets unknown to the changelog, which stops
            // updateDB before any update is attempted.
            checkUnexpectedChangesets();
        }
        try {
            _log.info("Start update of DB structure on {}", url);
            // Set as a system property right before the update command is built so it applies to
            // that run.
            System.setProperty("liquibase.sql.logLevel", "INFO");
            connected(UpdateCommandStep.COMMAND_NAME)
                .addArgumentValue(UpdateCommandStep.CHANGELOG_FILE_ARG, MESSENGER_CHANGELOG)
                .addArgumentValue(ShowSummaryArgument.SHOW_SUMMARY_OUTPUT, UpdateSummaryOutputEnum.LOG)
                .execute();
        } catch (final CommandExecutionException e) {
            _log.error("Can't update DB structure: " + e.getMessage(), e);
            // Dumps the current structure to help diagnose the failure, then rethrows the original
            // exception.
            logDBSnapshot();
            throw e;
        }
    }

    /**
     * Marks the @pre-baseline changesets as applied without executing them.
     */
    private void syncPreBaselineChangesets() throws CommandExecutionException {
        _log.info("Marking the changesets covered by the baseline as applied");
        // changelog-sync writes DATABASECHANGELOG rows for the filtered changesets without
        // executing their SQL.
        connected(ChangelogSyncCommandStep.COMMAND_NAME)
            .addArgumentValue(DatabaseChangelogCommandStep.CHANGELOG_FILE_ARG, MESSENGER_CHANGELOG)
            .addArgumentValue(DatabaseChangelogCommandStep.LABEL_FILTER_ARG, PRE_BASELINE_LABELS)
            .execute();
    }

    /**
     * Failures are only logged as a warning, so updateDB continues with the check and the update
     * even if this step could not connect.
     */
    private void deleteObsoleteMssqlChangelogEntry() {
        try (Connection conn = DriverManager.getConnection(url, user, password)) {
            final DatabaseMetaData meta = conn.getMetaData();
            final String dbProductName = meta.getDatabaseProductName();

            // Matches the exact product name or any name containing "sql server",
            // case-insensitively; other databases are left untouched.
            if ("Microsoft SQL Server".equalsIgnoreCase(dbProductName) ||
                dbProductName.toLowerCase().contains("sql server")) {
                final String changesetId = "4.6.5-1";
                _log.info("MSSQL database detected, checking for changelog entry " + changesetId);

                // Only the ID column is compared, so any changelog row with this ID is removed
                // whatever file or author it has.
                final String deleteSql = "DELETE FROM " + CHANGELOG_TABLE + " WHERE ID = ?";
                try (PreparedStatement stmt = conn.prepareStatement(deleteSql)) {
                    stmt.setString(1, changesetId);
                    int deleted = stmt.executeUpdate();
                    if (deleted > 0) {
                        _log.info("Deleted {} changelog entry with ID: {}", deleted, changesetId);
                    } else {
                        _log.debug("No changelog entry found with ID: {}", changesetId);
                    }
                }
            }
        } catch (final SQLException e) {
            _log.warn("Could not check database type or delete changelog entry: {}", e.getMessage());
        }
    }

    /**
     * Create SQL-Script to describe updates of DB structure.
     */
    public void createUpdateSQL() throws CommandExecutionException {
        // The script comes from updateSql, so it contains only changesets passing the non-baseline
        // label filter.
        final String script = updateSql();
        if (isStandalone) {
            System.out.println(script);
        } else {
            _log.warn(">>> SQL-Script for DBUpdate:");
            _log.warn(script);
            _log.warn("<<< End-of-SQL-Script");
        }
    }

    /**
     * Liquibase writes the generated SQL into the in-memory stream instead of executing it, and
     * the stream is returned as a String using the platform default charset.
     */
    public String updateSql() throws CommandExecutionException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        connected(UpdateSqlCommandStep.COMMAND_NAME)
            .setOutput(out)
            .addArgumentValue(UpdateCommandStep.CHANGELOG_FILE_ARG, MESSENGER_CHANGELOG)
            .addArgumentValue(DatabaseChangelogCommandStep.LABEL_FILTER_ARG, WITHOUT_BASELINE_LABELS)
            .execute();
        return out.toString();
    }

    public void logDBSnapshot() throws CommandExecutionException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Text-format snapshot captured in memory so it can go to stdout or to the log depending
        // on isStandalone.
        connected(SnapshotCommandStep.COMMAND_NAME)
            .setOutput(out)
            .addArgumentValue(SnapshotCommandStep.SNAPSHOT_FORMAT_ARG, "TXT").execute();
        if (isStandalone) {
            System.out.println(out);
        } else {
            _log.warn(">>> DB-Snapshot:");
            _log.warn(out.toString());
            _log.warn("<<< End-of-DB-Snapshot");
        }
    }

    private void listLocks() throws CommandExecutionException {
        connected(ListLocksCommandStep.COMMAND_NAME).execute();
    }

    private void releaseLocks() throws CommandExecutionException {
        // Clears the Liquibase changelog lock so an update that failed while holding it can be run
        // again.
        connected(ReleaseLocksCommandStep.COMMAND_NAME).execute();
    }

    private void listActivations() throws CommandExecutionException {
        // Liquibase execute-sql runs the query and prints the result itself; nothing is returned
        // here.
        executeSql("SELECT INSTANCE_ID, IP_ADDRESS, LAST_STARTUP, LAST_HEART_BEAT FROM MESSENGER_ACTIVATION");
    }

    private void deleteActivation(final String param) throws CommandExecutionException {
        // A null or blank alias never reaches the delete, because printHelpAndExit terminates the
        // process.
        if (StringUtils.isBlank(param)) {
            System.err.println("Parameter #instanceAlias# is missing!");
            DBUpdateTools.printHelpAndExit();
        }
        // single quotes are doubled so the alias stays a plain SQL string literal
        executeSql("DELETE FROM MESSENGER_ACTIVATION WHERE INSTANCE_ALIAS = '" + param.replace("'", "''") + "'");
    }

    private void resetAdminAccount() throws CommandExecutionException {
        // Deletes first so the following insert cannot collide with an existing row for the same
        // username.
        executeSql("DELETE FROM MESSENGER_USER WHERE USERNAME = 'xpadmin'");
        // For SQL Server URLs the boolean columns are given as quoted strings; other databases get
        // boolean literals.
        if (url.startsWith("jdbc:sqlserver")) {
            executeSql("INSERT INTO MESSENGER_USER (USERNAME,PASSWORD,EXPIRATION_ENABLED,DISABLED,"
                + "FAILED_LOGIN_ATTEMPTS,TOTP_ENABLED) VALUES ('xpadmin', "
                + "'{SHA-1}b0d2655ef242e11f360b75af3fdc610cfebedec2', 'true', 'false', 0, 'false')");
        } else {
            executeSql("INSERT INTO MESSENGER_USER (USERNAME,PASSWORD,EXPIRATION_ENABLED,DISABLED,"
                + "FAILED_LOGIN_ATTEMPTS,TOTP_ENABLED) VALUES ('xpadmin', "
                + "'{SHA-1}b0d2655ef242e11f360b75af3fdc610cfebedec2', true, false, 0, false)");
        }
        // Role row inserted after the user row, each as a separate execute-sql command.
        executeSql("INSERT INTO MESSENGER_USER_ROLE (USERNAME,USER_ROLE_ID) VALUES "
            + "('xpadmin', 'ROLE_administrator')");
    }

    /**
     * Each call opens its own Liquibase command with its own connection, so the statements in
     * resetAdminAccount are executed as independent commands.
     */
    private void executeSql(final String sql) throws CommandExecutionException {
        connected(ExecuteSqlCommandStep.COMMAND_NAME)
            .addArgumentValue(ExecuteSqlCommandStep.SQL_ARG, sql)
            .execute();
    }

    /**
     * Only the connection arguments are set here; the caller adds command-specific arguments and
     * calls execute.
     */
    private CommandScope connected(final String[] commandName) throws CommandExecutionException {
        return new CommandScope(commandName)
            .addArgumentValue(DbUrlConnectionArgumentsCommandStep.URL_ARG, this.url)
            .addArgumentValue(DbUrlConnectionArgumentsCommandStep.USERNAME_ARG, this.user)
            .addArgumentValue(DbUrlConnectionArgumentsCommandStep.PASSWORD_ARG, this.password);
    }

    /**
     * True when the database hasn't been initialised yet (no core schema and no replayed changelog).
     */
    private boolean isFreshDatabase() throws CommandExecutionException {
        // Opens a plain JDBC connection outside Liquibase; SQLException is wrapped so updateDB
        // sees a CommandExecutionException.
        try (final Connection conn = DriverManager.getConnection(url, user, password)) {
            final Set<String> tables = tableNames(conn);
            // Decision order: core table present means not fresh; else no changelog table means
            // fresh; else fresh only if the changelog table has zero rows. Example:
            // DATABASECHANGELOG exists with 0 rows and no MESSAGE table gives true.
            if (tables.contains(CORE_TABLE)) {
                return false;
            }
            if (!tables.contains(CHANGELOG_TABLE)) {
                return true;
            }
            return countAppliedChangesets(conn) == 0L;
        } catch (final SQLException e) {
            throw new CommandExecutionException(
                "Could not determine whether the database is empty: " + e.getMessage(), e);
        }
    }

    /**
     * Lists base tables in the connection's current catalog and schema only, with names
     * upper-cased so a table reported in lower case still matches the upper-case constants.
     */
    private Set<String> tableNames(final Connection conn) throws SQLException {
        final Set<String> tables = new HashSet<>();
        final DatabaseMetaData metaData = conn.getMetaData();
        try (final ResultSet rs = metaData.getTables(conn.getCatalog(), conn.getSchema(), "%", new String[]{"TABLE"})) {
            while (rs.next()) {
                tables.add(rs.getString("TABLE_NAME").toUpperCase());
            }
        }
        return tables;
    }

    private long countAppliedChangesets(final Connection conn) throws SQLException {
        try (final Statement stmt = conn.createStatement();
             final ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM " + CHANGELOG_TABLE)) {
            // COUNT(*) yields one row; 0 is returned if none comes back.
            return rs.next() ? rs.getLong(1) : 0L;
        }
    }

    /**
     * Führt eine Änderungsprüfung aus und wirft einen Fehler, wenn die DB unerwartete Changesets enthält.
     */
    private void checkUnexpectedChangesets() throws CommandExecutionException {
        try {
            _log.info("Checking for unexpected changesets in DB structure on {}", url);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The command's text report is captured to be checked for a phrase rather than relying
            // on the command failing.
            connected(UnexpectedChangesetsCommandStep.COMMAND_NAME)
                .setOutput(out)
                .addArgumentValue(UpdateCommandStep.CHANGELOG_FILE_ARG, MESSENGER_CHANGELOG)
                .execute();
            final String result = out.toString().trim();
            // Any output lacking this exact phrase, including differently worded output, is
            // treated as unexpected changes and aborts with the report text in the message.
            if (!result.contains("contains no unexpected changes")) {
                throw new CommandExecutionException("The Messenger has to be updated. DB structure has changed: "
                    + result);
            }
        } catch (CommandExecutionException e) {
            _log.error("Error checking for unexpected changesets: {}", e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Immutable holder for the values resolved by getConnectionParams; any of them may be null.
     */
    public record ConnectionParams(String url, String user, String password) {

    }
}
