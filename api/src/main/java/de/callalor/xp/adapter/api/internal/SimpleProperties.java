/*
 * Holds string properties in a sorted map and turns them into a UTF-8 text of "key = value" lines
 * ending in CRLF, and parses that text back. The enum overloads only pass the key's toString() to
 * the String versions. getProperties and setProperties store a map as numbered pairs of flat keys,
 * prefix.1.key and prefix.1.value, then prefix.2.key and so on.
 */
package de.callalor.xp.adapter.api.internal;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class SimpleProperties {
	
	private static final String CRLF = "\r\n";
	private static final String SEPARATOR = " = ";
	
	/**
	 * Sorted keys make store write the lines in key order, so the same content always gives the
	 * same text.
	 */
	private TreeMap<String, String> properties = new TreeMap<>();

	public void store(OutputStream out, String comments) throws IOException {
		BufferedWriter writer = new BufferedWriter(
				new OutputStreamWriter(out, StandardCharsets.UTF_8));
		// load skips lines starting with "#", so this comment line does not come back as a
		// property.
		if (comments != null) {
			writer.write("# " + comments);
			writer.write(CRLF);
		}
		for (Map.Entry<String, String> x: properties.entrySet()) {
			writer.write(x.getKey() + SEPARATOR + x.getValue());
			writer.write(CRLF);
		}
		writer.flush();
	}
	
	/**
	 * The text of a protocol message as sent in one text frame.
	 */
	public String getWireFormat() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			store(out, null);
		} catch (IOException ie) {
			// A ByteArrayOutputStream does not report write errors, so an IOException is turned
			// into an unchecked exception here.
			throw new IllegalStateException(ie);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	public void load(String toString) {
		try (InputStream inputStream = new ByteArrayInputStream(toString.getBytes(StandardCharsets.UTF_8))) {
			load(inputStream);
		} catch (IOException ie) {
			throw new IllegalArgumentException("invalid data format", ie);
		}
	}
	
	public void load(InputStream in) throws IOException {
		// Clears the map first, so a load replaces the earlier content rather than merging with
		// it.
		properties.clear();
		LineNumberReader reader = new LineNumberReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		// readLine treats "\r\n" as one line end, so the CRLF written by store leaves no trailing
		// "\r" on values.
		while ((line = reader.readLine())!= null) {
			if (line.startsWith("#")) {
				continue;
			}
			// Splits at the first " = " only. Example: "a = b = c" gives key "a" and value "b =
			// c". A key therefore cannot contain " = ", but a value can.
			int index = line.indexOf(SEPARATOR);
			if (index < 0) {
				// Lines without the separator, including empty lines, are ignored.
				continue;
			}
			String key = line.substring(0,index);
			String value = line.substring(index + SEPARATOR.length());
			// For a repeated key, the last line wins.
			properties.put(key, value);
		}
	}
	
	public boolean containsProperty(String key) {
		return properties.containsKey(key);
	}
	
	public boolean containsProperty(AdapterPropertiesEnum key) {
		return containsProperty(key.toString());
	}
	
	public boolean containsProperty(MetaDataPropertiesEnum key) {
		return containsProperty(key.toString());
	}

	public boolean containsProperty(ArchivePropertiesEnum key) {
		return containsProperty(key.toString());
	}
	
	public String getProperty(String key) {
		return properties.get(key);
	}
	
	public String getProperty(AdapterPropertiesEnum key) {
		return getProperty(key.toString());
	}

	public String getProperty(MetaDataPropertiesEnum key) {
		return getProperty(key.toString());
	}

	public String getProperty(ArchivePropertiesEnum key) {
		return getProperty(key.toString());
	}
	
	public String setProperty(String key, String value) {
		return properties.put(key,  value);
	}

	public String setProperty(String key, String value, String defaultValue) {
		// A null value stores defaultValue instead. If that is also null, a null value is stored.
		if (Objects.isNull(value)) {
			return setProperty(key, defaultValue);
		} else {
			return setProperty(key, value);
		}
	}
	
	public String setProperty(AdapterPropertiesEnum key, String value) {
		return setProperty(key.toString(), value);
	}

	public String setProperty(AdapterPropertiesEnum key, String value, String defaultValue) {
		return setProperty(key.toString(), value, defaultValue);
	}
	
	public String setProperty(MetaDataPropertiesEnum key, String value) {
		return setProperty(key.toString(), value);
	}

	public String setProperty(MetaDataPropertiesEnum key, String value, String defaultValue) {
		return setProperty(key.toString(), value, defaultValue);
	}

	public String setProperty(ArchivePropertiesEnum key, String value) {
		return setProperty(key.toString(), value);
	}

	public String getProperty(String key, String defaultValue) {
		// requireNonNullElse throws NullPointerException when both the stored value and the
		// default are null.
		return Objects.requireNonNullElse(getProperty(key), defaultValue);
	}

	public String getProperty(AdapterPropertiesEnum key, String defaultValue) {
		return Objects.requireNonNullElse(getProperty(key), defaultValue);
	}
	
	public Map<String, String> getProperties(MetaDataPropertiesEnum key) {
		Map<String, String> result = new TreeMap<>();
		if (key != null) {
			String keyPrefix = key.toString();
			// Counts up from 1 and stops at the first missing index. Example: with X.1.key and
			// X.3.key present, only entry 1 is read.
			for (int i = 1; ; ++i) {
				String propertyKey = properties.get(keyPrefix + "." + i + ".key");
				// A key without a matching value entry maps to an empty string.
				String propertyValue = Objects.requireNonNullElse(properties.get(keyPrefix + "." + i + ".value"), "");
				if (Objects.isNull(propertyKey)) {
					break;
				}
				result.put(propertyKey, propertyValue);
			};
		}
		return result;
	}
	
	public void setProperties(MetaDataPropertiesEnum key, Map<String, String> entries) {
		if (key != null) {
			String keyPrefix = key.toString();
			// Numbering starts at 1 and follows the iteration order of the given map, matching
			// what getProperties reads.
			int i = 1;
			for (Map.Entry<String, String> entry: entries.entrySet()) {
				properties.put(keyPrefix + "." + i + ".key", entry.getKey());
				properties.put(keyPrefix + "." + i + ".value", entry.getValue());
				i++;
			};
		}
	}
}
