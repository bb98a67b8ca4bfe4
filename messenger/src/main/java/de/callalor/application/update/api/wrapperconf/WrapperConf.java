/*
 * Holds a wrapper configuration in a commons-configuration PropertiesConfiguration, read from a
 * file or a stream, with string get and set by key, and writes it back to a file. Both
 * constructors go through readWrapperConfFile, which loads all properties and then fixes the
 * layout's line separator to "\n", so writeTo emits Unix line endings on any OS. The public
 * constants name the keys, including the exit-code restart mapping and the app and addon version
 * fields. No charset is given when reading or writing, so the platform default charset applies
 * both ways.
 */
package de.callalor.application.update.api.wrapperconf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;

public class WrapperConf {

    private static final String LINE_SEPARATOR = "\n"; //$NON-NLS-1$

    public static final String DEFAULT_API_VERSION = "1.0"; //$NON-NLS-1$

    public static final int DEFAULT_CODE = 0;
    public static final int RESTART_CODE = 100;
    /**
     * Expands to "wrapper.on_exit.100", the property keyed by RESTART_CODE.
     */
    private static final String PROPERTY_RESTART_CODE = "wrapper.on_exit." + RESTART_CODE; //$NON-NLS-1$
    private static final String PROPERTY_RESTART_RELOAD_CONFIGURATION = "wrapper.restart.reload_configuration"; //$NON-NLS-1$

    public static final String PROPERTY_JVM_EXECUTABLE = "wrapper.java.command"; //$NON-NLS-1$

    public static final String PROPERTY_OS_TYPE = "callalor.os.type"; //$NON-NLS-1$
    public static final String PROPERTY_NEW_JAVA_PATH = "callalor.new.java.path"; //$NON-NLS-1$
    public static final String PROPERTY_PATCH_JAVA_MIN_VERSION = "callalor.patch.java.min_version"; //$NON-NLS-1$
    public static final String PROPERTY_APP_MIN_VERSION = "callalor.app.min_version"; //$NON-NLS-1$
    public static final String PROPERTY_APP_AFTER_PATCH_VERSION = "callalor.app.after_patch_version"; //$NON-NLS-1$
    public static final String PROPERTY_APP_JAVA_MIN_VERSION = "callalor.app.java.min_version"; //$NON-NLS-1$
    public static final String PROPERTY_APP_JAVA_AFTER_PATCH_VERSION = "callalor.app.java.after_patch_version"; //$NON-NLS-1$
    public static final String PROPERTY_APP_ID = "callalor.app.id"; //$NON-NLS-1$
    public static final String PROPERTY_ADDON_ID = "callalor.addon.id"; //$NON-NLS-1$
    public static final String PROPERTY_ADDON_AFTER_PATCH_VERSION = "callalor.addon.after_patch_version"; //$NON-NLS-1$
    public static final String PROPERTY_ADDON_API_VERSION = "callalor.addon.api_version"; //$NON-NLS-1$
    public static final String PROPERTY_ADDON_CONFIG_VERSION = "callalor.addon.config_version"; //$NON-NLS-1$

    public static final String DEFAULT_WRAPPER_CONF_FOLDER = "launcher/conf/"; //$NON-NLS-1$
    public static final String WRAPPER_CONF_FILENAME = "wrapper.conf"; //$NON-NLS-1$
    public static final String WRAPPER_CONF_BACKUP_FILENAME = "wrapper.conf_app"; //$NON-NLS-1$

    /**
     * Its layout keeps the comments and key order from the input, so writeTo reproduces the file
     * with only the changed values differing.
     */
    private final PropertiesConfiguration propertiesConfiguration = new PropertiesConfiguration();

    public WrapperConf(final File wrapperConfFile) throws FileNotFoundException, IOException, ConfigurationException {
        // The file stream is closed here, and also by readWrapperConfFile when it closes its
        // reader.
        try (FileInputStream inputStream = new FileInputStream(wrapperConfFile)) {
            this.readWrapperConfFile(inputStream);
        }
    }

    /**
     * This constructor closes the caller's stream, because closing the wrapping InputStreamReader
     * in readWrapperConfFile closes the underlying stream too.
     */
    public WrapperConf(final InputStream inputStream) throws IOException, ConfigurationException {
        this.readWrapperConfFile(inputStream);
    }

    private void readWrapperConfFile(final InputStream inputStream) throws IOException, ConfigurationException {
        // No charset is given, so the input is decoded with the platform default charset.
        try (InputStreamReader reader = new InputStreamReader(inputStream)) {
            this.propertiesConfiguration.read(reader);
        }
        // Ensure line separator is LINE_SEPARATOR regardless of OS
        this.propertiesConfiguration.getLayout().setLineSeparator(WrapperConf.LINE_SEPARATOR);
    }

    public void writeTo(final File wrapperConfFile) throws IOException, ConfigurationException {
        // FileWriter truncates any existing file and encodes with the platform default charset.
        try (FileWriter fileWriter = new FileWriter(wrapperConfFile)) {
            this.propertiesConfiguration.write(fileWriter);
        }
    }

    public String getProperty(final String key) {
        // Returns null when the key is absent; for a key that appears more than once, getString
        // returns the first value.
        return this.propertiesConfiguration.getString(key);
    }

    public void setProperty(final String key, final String value) {
        // Replaces any existing values for the key; the change stays in memory until writeTo is
        // called.
        this.propertiesConfiguration.setProperty(key, value);
    }
}
