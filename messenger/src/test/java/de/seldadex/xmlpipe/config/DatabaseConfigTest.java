/*
 * Runs DatabaseConfig's command-line encrypt mode with stdout captured and takes the encrypted
 * password it prints. That value is given as the DATABASE_PW entry to a DatabaseConfig built from
 * a map with a PasswordCrypt seeded "IpIndependent", and getPassword must return the plaintext.
 * The test passes only if the command line and this constructor encrypt and decrypt with the same
 * key.
 */
package de.seldadex.xmlpipe.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

import de.seldadex.common.security.PasswordCrypt;

class DatabaseConfigTest {

	@Test
	void encryptPrintsWhatTheConfigReadsBack() {
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		final PrintStream stdout = System.out;
		// stdout is restored in finally even if main throws; autoflush makes the printed line
		// reach the buffer.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			DatabaseConfig.main(new String[] {"encrypt", "s3cret Pässwort"});
		} finally {
			System.setOut(stdout);
		}
		// trim drops the line separator that println adds.
		final String line = printed.toString(StandardCharsets.UTF_8).trim();
		assertTrue(line.startsWith("encrypted pw: "), line);
		// What follows the prefix is the form an operator would put into DATABASE_PASSWORD.
		final String encrypted = line.substring("encrypted pw: ".length());
		assertNotEquals("s3cret Pässwort", encrypted);

		// read back the way the messenger's databaseConfig bean does, with DATABASE_PASSWORD set to it
		final DatabaseConfig config = new DatabaseConfig(new PasswordCrypt("IpIndependent"), Map.of(
		    DatabaseConfig.ENV_DATABASE_URL, "jdbc:postgresql://localhost/messenger",
		    DatabaseConfig.ENV_DATABASE_USER, "messenger",
		    DatabaseConfig.ENV_DATABASE_PW, encrypted));
		// Decryption returns the plaintext only if main encrypted with the same seed as the
		// PasswordCrypt given here.
		assertEquals("s3cret Pässwort", config.getPassword());
	}
}
