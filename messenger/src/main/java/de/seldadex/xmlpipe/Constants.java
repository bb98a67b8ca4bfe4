package de.seldadex.xmlpipe;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Product name, vendor, version and build data of the running messenger, as the build wrote them
 * into the resource callalor-messenger-version.properties. A value the build did not fill in is
 * reported as "unknown".
 */
public final class Constants {

	private static final String VERSION_RESOURCE = "callalor-messenger-version.properties";
	private static final String UNKNOWN = "unknown";
	private static final Properties VERSION_DATA = load();

	private Constants() {
	}

	private static Properties load() {
		final Properties properties = new Properties();
		try (InputStream in = Constants.class.getClassLoader().getResourceAsStream(VERSION_RESOURCE)) {
			if (in != null) {
				properties.load(in);
			}
		} catch (final IOException e) {
			// reported as unknown values
		}
		return properties;
	}

	private static String value(final String key) {
		final String value = VERSION_DATA.getProperty(key);
		return value == null || value.isBlank() || value.contains("${") ? UNKNOWN : value.trim();
	}

	public static String getXP_NAME() {
		return value("callalor.name");
	}

	public static String getXP_VENDOR() {
		return value("callalor.vendor");
	}

	public static String getXP_VERSION() {
		return value("callalor.version");
	}

	public static String getBuildNumber() {
		return value("callalor.build.number");
	}

	public static String getBuildDate() {
		return value("callalor.build.date");
	}

	/**
	 * @return product token for HTTP headers (Server, User-Agent): the name without characters
	 *         a token may not hold, "/" and the version
	 */
	public static String getHTTP_XP_NAME() {
		return getXP_NAME().replaceAll("[^A-Za-z0-9!#$%&'*+.^_`|~-]", "") + "/" + getXP_VERSION();
	}

	/**
	 * @return the HTTP product token followed by the build number as a comment
	 */
	public static String getHTTP_XP_NAME_WITH_BUILD() {
		return getHTTP_XP_NAME() + " (build " + getBuildNumber() + ")";
	}
}
