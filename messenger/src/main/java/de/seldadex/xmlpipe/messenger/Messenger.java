/*
 * Runs the messenger's one-time startup. It reads developer mode, checks the message-id domain and
 * sets or clears an event-log warning, then reads the schema-set validation flag. Only after those
 * steps succeed does it record the start time and ask activation control to update its state. The
 * results go into static fields, so the static getters report the values from the last startup;
 * before startup they report false and a zero start time. getFixedFilename is a separate static
 * helper for turning arbitrary names into safe file names.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Messenger {
	
	private static final String PROPERTY_SCHEMASET_VALIDATION_EFET = "callalor.messenger.schemaset.validation.efet";
	private static final String DEFAULT_SCHEMASET_VALIDATION_EFET = "false";
	
	public static final String DEFAULT_DOMAIN = "callalor.xp";
	public static final String DEFAULT_DOMAIN2 = "myown";
	/**
	 * Matches every character other than ASCII letters, digits, '@', '-', '_' and '.'; for example
	 * "my file:1.xml" becomes "my_file_1.xml".
	 */
	private static final Pattern FILENAME_FIX_PATTERN = Pattern.compile("[^a-z0-9A-Z@\\-_.]");
	public static final String PAYLOAD_FILE_NAME_PREFIX = "payload";
	public static final String ORIGINAL_FILENAME_HEADER = "X-Original-Filename";
	public static final String DEFAULT_PIPELINE_ID = "NONE";
	public static final String DEFAULT_PACKAGING_ID = "EbXml20";
	private static Logger _log = LogManager.getLogger("Messenger.Messenger");
	private static boolean _developerMode = false;
	private static boolean _schemasetValidationEFET = false;

	/**
	 * Stays 0 until start reaches the end of its config steps, so getUptime before then returns
	 * the raw epoch milliseconds.
	 */
	private static long _startTime;

	private final MessengerConfig _messengerConfig;
	private final ActivationControl _activationControl;
	private final EventLog _EventLog;
	private final IMessengerProperties _messengerProperties;

    public Messenger(
            final MessengerConfig messengerConfig,
            ActivationControl activationControl,
            EventLog EventLog,
            IMessengerProperties messengerProperties) {
        _messengerConfig = messengerConfig;
        _activationControl = activationControl;
        _EventLog = EventLog;
        _messengerProperties = messengerProperties;
    }

	/**
	 * start has already written the event-log error, printed the banner and logged the exception
	 * before rethrowing, so startup returns normally whether initialization succeeded or not.
	 */
	public void startup() {
		try {
			start();
		} catch (Exception e) {
		}
	}

	/**
	 * Developer mode is read first, so the merged properties file is written even if a later step
	 * throws; the start time and the activation update are reached only when all three config
	 * steps succeed.
	 */
	private void start() throws Exception {
		try {
			initDevelopmentMode();
			checkForDefaultMsgIdDomain();
			loadSchemataConfig();
			_startTime = System.currentTimeMillis();
			_log.info("Messenger initialization is completed");
			_activationControl.updateActivationState();
		} catch (Exception e) {
			printAndLogError(e);
			_log.error("*********************************************************************");
			_log.error("error in init", e);
			throw e;
		}
	}

	private void checkForDefaultMsgIdDomain() throws JAXBException {
		// With one of the two default domains the warning is written, carrying the domain as a
		// parameter and a link to the server tab; with any other domain the same event key is
		// deleted, so a fixed configuration clears the warning on the next startup. Event-log
		// failures are ignored in both branches so that they cannot abort startup.
		if (!DEFAULT_DOMAIN.equals(_messengerConfig.getMessageIdDomain()) && !DEFAULT_DOMAIN2.equals(_messengerConfig.getMessageIdDomain())) {
			// reset warning
			try {
				_EventLog.deleteEvent("messenger.config_check.msgdomainproblem");
			} catch (Exception e) {
			}
		} else {
			// default message id domain still in use: warn
			try {
				_EventLog.writeWarning("messenger.config_check.msgdomainproblem", "messenger.config_check.component", "messenger.config_check.desciptionKey", "",
						new String[] { _messengerConfig.getMessageIdDomain() }, "/private/communication/serverTab.jsp?tabName=common");
			} catch (Exception e) {
			}
		}
	}

	private void printAndLogError(final Exception se) {
		try {
			// Records the exception message as a startup error event; then a console banner and
			// the log point the operator to the log folder, taken from a system property with a
			// fixed default.
			_EventLog.writeError("messenger.startup.problem", "messenger.startup_error.component", "messenger.startup_error.descriptionKey", "",
					new String[] { se.getMessage() }, null);
		} catch (Exception e) {
		}

		System.out.println("*********************************************************************\n");
		System.out.println("    ERROR while initializing Messenger V" + Constants.getXP_VERSION() + "\n");
		System.out.println("    please check the messenger logfile for further details.\n");
		try {
			_log.error("    it is located at " + System.getProperty("pontonlog.file.logfolder", "$PONTONXP_HOME/log") + "/messenger.log\n");
		} catch (Exception e) {
		}
		_log.error("*********************************************************************");
	}

	private void initDevelopmentMode() {
		// Check if Development Mode is active.
		// If so write the properties file to a temp location
		try {
			// If the properties lookup throws MissingResourceException, the flag keeps its
			// previous value, which is false unless an earlier startup set it.
			_developerMode = _messengerProperties.isDeveloperMode();

			if (_developerMode) {
				_log.info("DevelopmentMode active");
				File mergedPropertiesFile = new File(System.getProperty("java.io.tmpdir"), "callalor-messenger-merged.properties");

				_log.info("Storing merged messenger properties file: " + mergedPropertiesFile.getAbsolutePath());
				try {
					// A write failure is only logged, so a missing temp directory does not stop
					// startup.
					_messengerProperties.storeMergedProperties(mergedPropertiesFile);
					_log.info("Stored merged messenger properties file: " + mergedPropertiesFile.getAbsolutePath());
				} catch (IOException e) {
					_log.error("Could not store merged messenger properties file: " + e);
				}
			}
		} catch (MissingResourceException mre) {
		}
	}
	
	private void loadSchemataConfig() {
		try {
			String schemasetValidationEFET = _messengerProperties.getProperty(PROPERTY_SCHEMASET_VALIDATION_EFET, DEFAULT_SCHEMASET_VALIDATION_EFET);
			// Boolean.parseBoolean is true only for "true" in any letter case; other values such
			// as "yes" or "1" give false, as does the "false" default when the property is unset.
			_schemasetValidationEFET = Boolean.parseBoolean(schemasetValidationEFET);
			
			if(_schemasetValidationEFET) {
				_log.info("Special EFET schemaset validation activated.");
			}
		} catch (MissingResourceException mre) {	}
		
	}

	/**
	 * Static, so callers without a Messenger reference see the value from the last startup.
	 */
	public static boolean isDevelopmentMode() {
		return _developerMode;
	}
	
	public static boolean isEFETSchemaSetValidation() {
		return _schemasetValidationEFET;
	}

	/**
	 * Liefert den belegten Speicher in KiloByte zurück.
	 */
	public static long getUsedMemory() {
		// Example: 512 MiB total and 128 MiB free give (536870912 - 134217728) / 1024 = 393216.
		return (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024;
	}

	public static long getUptime() {
		// Milliseconds since the end of a successful start, measured with the local clock.
		return System.currentTimeMillis() - _startTime;
	}

	public MessengerConfig getMessengerConfig() {
		return _messengerConfig;
	}

	public void shutdown() {
		_log.info("Stopping Messenger");
	}

	public static String getFixedFilename(final String name) {
		// A null name yields null; any other input keeps its length, because each disallowed
		// character is replaced by exactly one underscore.
		if (name != null) {
			Matcher m = FILENAME_FIX_PATTERN.matcher(name);
			return m.replaceAll("_");
		}
		return null;
	}
}
