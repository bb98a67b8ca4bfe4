/*
 * Builds the database connection settings from an environment-style map, resolves the password
 * through MessengerConfig.getRealPassword, and checks the result in the constructor so that an
 * instance only exists with valid values. The constructor reads every value first, with defaults
 * for the pool sizes and timeout, then validateParameters rejects missing credentials or
 * out-of-range numbers and validateJdbcURL logs warnings about driver-specific encoding
 * parameters. A standalone main prints an encrypted form of a password.
 */
package de.seldadex.xmlpipe.config;

import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.common.security.PasswordCrypt;

import java.security.Security;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class DatabaseConfig {

	public static final String ENV_DATABASE_URL = "DATABASE_URL";
	public static final String ENV_DATABASE_USER = "DATABASE_USER";
	public static final String ENV_DATABASE_PW = "DATABASE_PASSWORD";
	public static final String ENV_DATABASE_MIN_CON = "DATABASE_CONNECTIONS_MIN";
	public static final String ENV_DATABASE_MAX_CON = "DATABASE_CONNECTIONS_MAX";
	public static final String ENV_DATABASE_TIMEOUT = "DATABASE_CONNECTION_TIMEOUT";
	public static final String ENV_DATABASE_LOG_SQL = "DATABASE_LOGGING_SQL";
	/**
	 * Defaults are strings because they pass through getProperty before being parsed like real
	 * environment values.
	 */
	public static final String DEFAULT_MIN_CONNECTIONS = "2";
	public static final String DEFAULT_MAX_CONNECTIONS = "100";

	public static final int MIN_CONNECTIONS = 1;
	public static final int MAX_CONNECTIONS = 500;

	public static final String DEFAULT_CONNECTION_TIMEOUT = "300";

	private static final Logger _log = LogManager.getLogger("Messenger." + DatabaseConfig.class.getName());
	private final String url;
	private final String username;
	private final String password;
	private final int minConnections;
	private final int maxConnections;
	private final long connectionTimeout;

	public DatabaseConfig(final IPasswordCrypt passwordCrypt, final Map<String, String> systemEnv) {
		url = getProperty(systemEnv, ENV_DATABASE_URL, "");
		username = getProperty(systemEnv, ENV_DATABASE_USER, "");
		password = getPassword(passwordCrypt, systemEnv);
		// A non-numeric value throws NumberFormatException here, before validateParameters can
		// report a missing URL, user or password.
		minConnections = Integer.parseInt(getProperty(systemEnv, ENV_DATABASE_MIN_CON, DEFAULT_MIN_CONNECTIONS));
		maxConnections = Integer.parseInt(getProperty(systemEnv, ENV_DATABASE_MAX_CON, DEFAULT_MAX_CONNECTIONS));
		connectionTimeout = Long.parseLong(getProperty(systemEnv, ENV_DATABASE_TIMEOUT, DEFAULT_CONNECTION_TIMEOUT));
		validateParameters(systemEnv);
	}

	private void validateParameters(Map<String, String> systemEnv) {
		// Reads the raw map rather than the fields, so the empty-string defaults from getProperty
		// cannot satisfy the required checks.
		String jdbcURL = systemEnv.get(ENV_DATABASE_URL);
		String usr = systemEnv.get(ENV_DATABASE_USER);
		String pw = systemEnv.get(ENV_DATABASE_PW);

		if (StringUtils.isBlank(jdbcURL)) {
			throw new IllegalArgumentException(ENV_DATABASE_URL + " is required");
		}
		if (StringUtils.isBlank(usr)) {
			throw new IllegalArgumentException(ENV_DATABASE_USER + " is required");
		}
		if (StringUtils.isBlank(pw)) {
			throw new IllegalArgumentException(ENV_DATABASE_PW + " is required");
		}
		validateJdbcURL(jdbcURL);

		// Example: min=2 and max=1 passes this check but fails the next one, because max must be
		// at least min and at most 500.
		if (minConnections < MIN_CONNECTIONS || minConnections > MAX_CONNECTIONS) {
			throw new IllegalArgumentException(
					ENV_DATABASE_MIN_CON + " must be between " + MIN_CONNECTIONS + " and " + MAX_CONNECTIONS);
		}
		if (maxConnections < minConnections || maxConnections > MAX_CONNECTIONS) {
			throw new IllegalArgumentException(
					ENV_DATABASE_MAX_CON + " must be between " + minConnections + " and " + MAX_CONNECTIONS);
		}

		// The default of 300 lies inside this range; a value of 59 or 3601 is rejected.
		if (connectionTimeout < 60 || connectionTimeout > 3600) {
			throw new IllegalArgumentException(
					ENV_DATABASE_TIMEOUT + " must be between " + 60 + " and " + 3600);
		}
	}

	/**
	 * Only the first matching driver substring is checked, so a URL containing both ":mysql:" and
	 * ":oracle:" gets only the MySQL checks; other drivers get no checks at all.
	 */
	private void validateJdbcURL(String jdbcUrl) {
		if (StringUtils.isBlank(jdbcUrl)) {
			return;
		}
		if (jdbcUrl.contains(":sqlserver:")) {
			if (jdbcUrl.contains("useUnicode=false")) {
				_log.warn("JDBC-URL should contain 'useUnicode=true' parameter to support unicode characters");
			}
			if (jdbcUrl.contains("sendStringParametersAsUnicode=false")) {
				_log.warn(
						"JDBC-URL should not contain 'sendStringParametersAsUnicode=false' parameter to support unicode characters");
			}
			checkCharacterEncoding(jdbcUrl);
		}

		else if (jdbcUrl.contains(":mysql:")) {
			if (jdbcUrl.contains("useUnicode=false")) {
				_log.warn("JDBC-URL should not contain 'useUnicode=false' parameter to support unicode characters");
			}
			checkCharacterEncoding(jdbcUrl);
		}

		else if (jdbcUrl.contains(":oracle:")) {
			checkCharacterEncoding(jdbcUrl);
			// The value runs up to the next '&' or ';'; a value ending in "AL32UTF8" passes
			// without a warning.
			Pattern pattern = Pattern.compile("NLS_LANG=([^&;]+)");
			Matcher matcher = pattern.matcher(jdbcUrl);
			if (matcher.find() && !matcher.group(1).endsWith("AL32UTF8")) {
				_log.warn(
						"JDBC-URL should not set 'NLS_LANG={}'. Remove parameter or use unicode compatible value '*.AL32UTF8",
						matcher.group(1));
			}
		}

		else if (jdbcUrl.contains(":postgresql:")) {
			checkCharacterEncoding(jdbcUrl);
			// Example: "client_encoding=UTF8" and "client_encoding=UTF-8" pass, while
			// "client_encoding=LATIN1" logs a warning.
			Pattern pattern = Pattern.compile("client_encoding=([^&;]+)");
			Matcher matcher = pattern.matcher(jdbcUrl);
			// Only values ending in "UTF8" or "UTF-8" pass this check.
			if (matcher.find() && !matcher.group(1).endsWith("UTF8") && !matcher.group(1).endsWith("UTF-8")) {
				_log.warn(
						"JDBC-URL should not set 'client_encoding={}'. Remove parameter or use 'UTF-8' instead to support unicode characters",
						matcher.group(1));
			}
		}

	}

	/**
	 * Only the first characterEncoding parameter is examined, and a URL without one produces no
	 * warning.
	 */
	private void checkCharacterEncoding(String jdbcUrl) {
		Pattern pattern = Pattern.compile("characterEncoding=([^&;]+)");
		Matcher matcher = pattern.matcher(jdbcUrl);
		String characterEncoding = matcher.find() ? matcher.group(1) : null;
		// The comparison is exact and case-sensitive, so "utf-8" or "UTF8" still log a warning.
		if (Objects.nonNull(characterEncoding) && !"UTF-8".equals(characterEncoding)) {
			_log.warn(
					"JDBC-URL should not set 'characterEncoding={}'. Remove parameter or use 'UTF-8' instead to support unicode characters",
					characterEncoding);
		}
	}

	/**
	 * Main-Methode nur um ein Kennwort zu verschlüsseln.
	 */
	public static void main(String[] args) {
		// Expects exactly two arguments with "encrypt" first; anything else exits with status 1.
		if ((args.length != 2) || !"encrypt".equals(args[0])) {
			System.err.println("Usage: encrypt <password>");
			System.exit(1);
		}
		try {
			// The BouncyCastle provider is registered before encrypting; a failure is printed to
			// stderr, and main then returns without calling System.exit.
			Security.addProvider(new BouncyCastleProvider());
			System.out.println("encrypted pw: " + MessengerConfig.getEncryptedPassword(new PasswordCrypt("IpIndependent"),
			    args[1]));
		} catch (Exception e) {
			System.err.println("Can't encrypt password: " + e);
		}
	}

	private String getProperty(final Map<String, String> systemEnvironment, final String envProperty,
	    final String defaultValue) {
		String value = systemEnvironment.get(envProperty);
		// Whitespace-only values count as absent and fall back to the default, but a value that is
		// used is returned untrimmed.
		if (Objects.nonNull(value) && !(value.trim().isEmpty())) {
			// The password value is masked in debug output, whether it comes from the map or the
			// default.
			_log.debug("Found environment variable {}: {}", envProperty,
			    ENV_DATABASE_PW.equals(envProperty) ? "***" : value);
			return value;
		}
		value = defaultValue;
		_log.debug("Use default value for {}: {}", envProperty, (ENV_DATABASE_PW.equals(envProperty)) ? "***"
		    : value);
		return value;
	}

	private String getPassword(final IPasswordCrypt passwordCrypt, final Map<String, String> systemEnv) {
		String configValue = getProperty(systemEnv, ENV_DATABASE_PW, "");
		String pw = MessengerConfig.getRealPassword(passwordCrypt, configValue);
		// The warning is logged when getRealPassword returns the configured text unchanged.
		if (configValue.equals(pw)) {
			_log.warn(
			    "Database password is not encrypted. See documentation for how to encrypt it (script /sql/encryptPW).");
		}
		return pw;
	}

	public long getConnectionTimeout() {
		return connectionTimeout;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	public int getMinConnections() {
		return minConnections;
	}

	public String getPassword() {
		return password;
	}

	public String getUrl() {
		return url;
	}

	public String getUsername() {
		return username;
	}

}
