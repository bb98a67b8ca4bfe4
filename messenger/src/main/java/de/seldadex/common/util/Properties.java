/*
 * Loads name.properties and then name-custom.properties through the class loader and answers
 * lookups from the custom set, which uses the standard set as its defaults, so missing custom keys
 * fall back to standard values. Any failure while loading is swallowed, leaving the affected field
 * null; when neither file loads, getters return null or the given default.
 */
package de.seldadex.common.util;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

/**
 * Loads a Properties like java.util.Properties from the specified properties file and optional custom properties file.
 * If the custom properties file exists the custom properties are used, falling back to the standard properties for
 * keys not defined there.
 */
public class Properties {
	private final static String CUSTOM_EXTENSTION = "-custom";
	private final static String PROPERTIES_FILE_EXTENSION = ".properties";

	private java.util.Properties _properties;
	private java.util.Properties _customProperties;
	private URL _propertiesFileURL;
	private URL _customPropertiesFileURL;

	public Properties(String name) {
		{
			// Stays null when the resource is missing; the catch around close then swallows the
			// resulting exception.
			InputStream in = null;

			try {
				// Example: name "mail" looks up "mail.properties" on the classpath.
				_propertiesFileURL = getClass().getClassLoader().getResource(name + PROPERTIES_FILE_EXTENSION);

				if (_propertiesFileURL != null) {
					in = getClass().getClassLoader().getResourceAsStream(name + PROPERTIES_FILE_EXTENSION);
					_properties = new java.util.Properties();
					_properties.load(in);
				}
			} catch (Exception ex) {
				// do nothing
			} finally {
				try {
					in.close();
				} catch (Exception ex) {
					// do nothing
				}
			}
		}

		{
			InputStream in = null;

			try {
				_customPropertiesFileURL = getClass().getClassLoader().getResource(name + CUSTOM_EXTENSTION + PROPERTIES_FILE_EXTENSION);

				if (_customPropertiesFileURL != null) {
					in = getClass().getClassLoader().getResourceAsStream(name + CUSTOM_EXTENSTION + PROPERTIES_FILE_EXTENSION);
					// Passing the standard set as defaults gives the fallback; if the standard
					// file was not found, this is null and custom values stand alone.
					_customProperties = new java.util.Properties(_properties);
					_customProperties.load(in);
				}
			} catch (Exception ex) {
				// do nothing
			} finally {
				try {
					in.close();
				} catch (Exception ex) {
					// do nothing
				}
			}
		}
	}

	public URL getPropertiesFileURL() {
		return _propertiesFileURL;
	}

	public URL getCustomPropertiesFileURL() {
		return _customPropertiesFileURL;
	}

	public String getProperty(String key) {
		// The custom set is asked first because its defaults already include the standard values.
		if (_customProperties != null)
			return _customProperties.getProperty(key);
		else if (_properties != null)
			return _properties.getProperty(key);

		return null;
	}

	public String getProperty(String key, String defaultValue) {
		if (_customProperties != null)
			return _customProperties.getProperty(key, defaultValue);
		else if (_properties != null)
			return _properties.getProperty(key, defaultValue);

		return defaultValue;
	}
	
	public Enumeration<?> propertyNames() {
		// propertyNames of the custom set also lists keys from its defaults, so both files' names
		// are returned.
		if (_customProperties != null)
			return _customProperties.propertyNames();
		else if (_properties != null)
			return _properties.propertyNames();
		
		return null;
	}
}
