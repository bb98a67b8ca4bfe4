/*
 * Runs the database update tool as a separate process against a PostgreSQL schema created fresh
 * for each test, then checks the tool's work by querying that same schema over a direct JDBC
 * connection. createSchema opens the connection and creates the schema before each test. run hands
 * the child process a URL whose currentSchema points at that schema. dropSchema removes the schema
 * and everything in it afterwards. When TEST_PG_URL is unset, setup does nothing, connection stays
 * null and run skips the test through an assumption; only the HSQL refusal test calls ToolProcess
 * itself and so runs regardless.
 */
package de.seldadex.xmlpipe.messenger.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.seldadex.xmlpipe.ToolProcess;

/**
 * Runs the DBUpdateTools commands as a separate program configured by DATABASE_* variables. The
 * PostgreSQL tests need TEST_PG_URL (e.g. jdbc:postgresql://127.0.0.1:5433/messenger),
 * TEST_PG_USER and TEST_PG_PASSWORD; each test works in a schema of its own.
 */
class DBUpdateToolsTest {

	/**
	 * Read once when the class loads; null or blank turns off every test that goes through run.
	 */
	private static final String PG_URL = System.getenv("TEST_PG_URL");

	@TempDir
	Path workDir;

	private String schema;
	private Connection connection;

	@BeforeEach
	void createSchema() throws Exception {
		// Returning here leaves connection null, which is what both dropSchema and the assumption
		// in run test for.
		if (PG_URL == null || PG_URL.isBlank()) {
			return;
		}
		// nanoTime gives each test its own name, e.g. dbupdate_123456789. The name is concatenated
		// unquoted into the CREATE and DROP statements, so it must stay a plain identifier.
		schema = "dbupdate_" + System.nanoTime();
		connection = DriverManager.getConnection(PG_URL, System.getenv("TEST_PG_USER"), System.getenv("TEST_PG_PASSWORD"));
		try (Statement statement = connection.createStatement()) {
			statement.execute("CREATE SCHEMA " + schema);
		}
		// Lets the unqualified table names in count and in the direct updates resolve to the
		// tables the tool created in this schema.
		connection.setSchema(schema);
	}

	@AfterEach
	void dropSchema() throws Exception {
		if (connection != null) {
			try (Statement statement = connection.createStatement()) {
				// CASCADE is needed because the tool has filled the schema with tables; a plain
				// DROP SCHEMA would fail on a non-empty schema.
				statement.execute("DROP SCHEMA " + schema + " CASCADE");
			}
			connection.close();
		}
	}

	private ToolProcess run(final String... args) throws Exception {
		// An assumption, not an assertion: without a database the test is reported as skipped
		// instead of failed.
		assumeTrue(connection != null, "TEST_PG_URL not set");
		return ToolProcess.run(workDir, Map.of(
		    "DATABASE_URL", PG_URL + (PG_URL.contains("?") ? "&" : "?") + "currentSchema=" + schema,
		    "DATABASE_USER", System.getenv("TEST_PG_USER"),
		    "DATABASE_PASSWORD", System.getenv("TEST_PG_PASSWORD")), DBUpdateTools.class, args);
	}

	private ToolProcess runOk(final String... args) throws Exception {
		final ToolProcess result = run(args);
		// The child's stderr is the failure message, so a failing command shows its own error
		// output.
		assertEquals(0, result.exitCode(), result.err());
		return result;
	}

	/**
	 * Expects a single-row query whose first column is numeric, such as the COUNT(*) queries used
	 * below.
	 */
	private long count(final String sql) throws Exception {
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Test
	void refusesTheEmbeddedHsqlDatabase() throws Exception {
		// The hsqldb URL never needs a server, because the test only expects exit code 1 and the
		// tool's refusal text on stderr.
		final ToolProcess result = ToolProcess.run(workDir, Map.of("DATABASE_URL", "jdbc:hsqldb:hsql://localhost/xpmsglog",
		    "DATABASE_USER", "SA", "DATABASE_PASSWORD", "x"), DBUpdateTools.class, "status");
		assertEquals(1, result.exitCode());
		assertTrue(result.err().contains("is not supported by DBUpdateTools"), result.err());
	}

	@Test
	void updateCreatesTheSchemaThenStatusScriptAndSnapshotSeeIt() throws Exception {
		// The first update must create the schema; an empty MESSAGE table is the proof.
		runOk("update");
		assertEquals(0, count("SELECT COUNT(*) FROM MESSAGE"));
		// a second update finds no unexpected changesets and nothing to do
		runOk("update");
		assertTrue(runOk("status").out().contains("is up to date"));
		assertTrue(runOk("updateScript").out().contains("Update Database Script"));
		assertTrue(runOk("snapshot").out().toLowerCase().contains("messenger_activation"));
	}

	@Test
	void listsAndReleasesLocks() throws Exception {
		runOk("update");
		try (Statement statement = connection.createStatement()) {
			// Marks the single lock row (ID 1) as held by a node that never released it, which is
			// the state listLocks and releaseLocks exist for.
			statement.executeUpdate("UPDATE DATABASECHANGELOGLOCK SET LOCKED = TRUE, LOCKEDBY = 'crashed-node', "
			    + "LOCKGRANTED = NOW() WHERE ID = 1");
		}
		assertTrue(runOk("listLocks").out().contains("crashed-node"));
		runOk("releaseLocks");
		assertEquals(0, count("SELECT COUNT(*) FROM DATABASECHANGELOGLOCK WHERE LOCKED"));
	}

	@Test
	void listsAndDeletesActivations() throws Exception {
		runOk("update");
		try (PreparedStatement insert = connection.prepareStatement(
		    "INSERT INTO MESSENGER_ACTIVATION (INSTANCE_ALIAS, INSTANCE_ID, IP_ADDRESS) VALUES (?, ?, ?)")) {
			// The second alias contains a single quote, so listing and deleting must carry the
			// quote through to the database without breaking the statement.
			for (String alias : new String[] {"node-1", "node'2"}) {
				insert.setString(1, alias);
				insert.setString(2, "id-" + alias);
				insert.setString(3, "127.0.0.1");
				insert.executeUpdate();
			}
		}
		assertTrue(runOk("listActivations").out().contains("id-node'2"));
		runOk("deleteActivation", "node'2");
		final String listed = runOk("listActivations").out();
		assertTrue(listed.contains("id-node-1"), listed);
		assertFalse(listed.contains("id-node'2"), listed);
		// without an alias the help is shown and nothing is deleted
		assertEquals(1, run("deleteActivation").exitCode());
		// Only node-1 is left: the quoted alias was deleted earlier, and the call without an alias
		// deleted nothing.
		assertEquals(1, count("SELECT COUNT(*) FROM MESSENGER_ACTIVATION"));
	}

	@Test
	void resetAdminAccountRestoresOneAdministrator() throws Exception {
		runOk("update");
		try (Statement statement = connection.createStatement()) {
			// the initial account of the changelog, forgotten and locked
			statement.executeUpdate("UPDATE MESSENGER_USER SET PASSWORD = 'forgotten', DISABLED = TRUE, EXPIRATION = NOW(), "
			    + "LANGUAGE = 'de', LOCKED_UNTIL = NOW() + INTERVAL '1 day' WHERE USERNAME = 'xpadmin'");
		}
		runOk("resetAdminAccount");
		// Checks that the account is enabled again and that the stored password equals the exact
		// value the reset is expected to write.
		assertEquals(1, count("SELECT COUNT(*) FROM MESSENGER_USER WHERE USERNAME = 'xpadmin' AND NOT DISABLED "
		    + "AND PASSWORD = '{SHA-1}b0d2655ef242e11f360b75af3fdc610cfebedec2'"));
		// Exactly one role row: the reset must neither lose the administrator role nor add it
		// twice.
		assertEquals(1, count("SELECT COUNT(*) FROM MESSENGER_USER_ROLE WHERE USERNAME = 'xpadmin'"));
	}
}
