package de.seldadex.common.log;

import de.seldadex.common.util.Properties;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogConfigurationException;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.TTCCLayout;

/**
 * This CallalorLogFactory and the supplied CallalorLog can be used with the
 * commons-logging library from the Apache Foundation. The log levels are
 * read from the callalor-log properties resource.
 */

public class CallalorLogFactory extends LogFactory {
    private final static String OFF = "OFF";
    private final static String EMAIL = "email";
    private final static String CONSOLE = "console";
    private final static String FILE = "file";
    private final static String LOG_PROPERTIES_RESOURCE = "callalor-log";
    private final static String FILE_DEFAULT_LEVEL = "pontonlog.file.default.level";
    private final static String FILE_LOGCLASS = "pontonlog.file.logclass";
    private final static String CONSOLE_DEFAULT_LEVEL = "pontonlog.console.default.level";
    private final static String EMAIL_DEFAULT_LEVEL = "pontonlog.email.default.level";
    private final static String EMAIL_LOGCLASS = "pontonlog.email.logclass";
    private final static String PACKAGE_CONSOLE_PREFIX = "pontonlog.console.package.";
    private final static String PACKAGE_FILE_PREFIX = "pontonlog.file.package.";
    private final static String PACKAGE_EMAIL_PREFIX = "pontonlog.email.package.";

    private static String _defaultFileLevel;
    private static String _defaultConsoleLevel;
    private static String _defaultEmailLevel;
    private static Properties _properties;
    protected Hashtable<String, Object> _attributes;
    protected static Hashtable<String, Hashtable<String, Logger>> _instances;
    protected Constructor _logConstructor;
    protected Class[] _logConstructorSignature;
    protected Method _logMethod;
    protected Class[] _logMethodSignature;
    private static HashMap<String, String> _packageLoggerConfig;

    /**
     * Default constructor. On first use it loads the callalor-log properties
     * resource, which should contain the definitions for the log output like this
     * <pre>
     * pontonlog.console.default.level=DEBUG
     * pontonlog.file.default.level=DEBUG
     * pontonlog.email.default.level=OFF
     * # package definitions - these will override in respect to their namespace the general levels
     * # for each appender
     * pontonlog.console.package.de.seldadex.common.*=WARN
     * pontonlog.file.package.de.seldadex.common.*=WARN
     * pontonlog.email.package.de.seldadex.common.*=ERROR
     * </pre>
     */
    public CallalorLogFactory() {
        // The properties and package levels are static and loaded only by the first instance;
        // later instances reuse them, so a changed callalor-log resource is not reread.
        if (_properties == null) {
            _properties = new Properties(LOG_PROPERTIES_RESOURCE);
            _defaultFileLevel = _properties.getProperty(FILE_DEFAULT_LEVEL);
            _defaultConsoleLevel = _properties.getProperty(CONSOLE_DEFAULT_LEVEL);
            _defaultEmailLevel = _properties.getProperty(EMAIL_DEFAULT_LEVEL);
            _packageLoggerConfig = new HashMap<String, String>();

            Enumeration keyEnum = _properties.propertyNames();
            while (keyEnum.hasMoreElements()) {
                String key = (String) keyEnum.nextElement();

                // Keys are stored with their prefix, so lookups in getPackageAppenderConfig must
                // rebuild the full key from prefix and package.
                if (key.startsWith(PACKAGE_CONSOLE_PREFIX)) {
                    _packageLoggerConfig.put(key, _properties.getProperty(key));
                }
                else if (key.startsWith(PACKAGE_FILE_PREFIX)) {
                    _packageLoggerConfig.put(key, _properties.getProperty(key));
                }
                else if (key.startsWith(PACKAGE_EMAIL_PREFIX)) {
                    _packageLoggerConfig.put(key, _properties.getProperty(key));
                }
            }
        }
        if (_instances == null) {
            _instances = new Hashtable<String, Hashtable<String, Logger>>();
        }
        _attributes = new Hashtable<String, Object>();
        _logConstructor = null;
        _logConstructorSignature = new Class[]{String.class};
        _logMethod = null;
        _logMethodSignature = new Class[]{LogFactory.class};
    }

    /**
     * @param name attribute name
     */
    public Object getAttribute(String name) {
        return (_attributes.get(name));
    }

    public String[] getAttributeNames() {
        Vector<String> names = new Vector<String>();
        Enumeration<String> keys = _attributes.keys();
        while (keys.hasMoreElements()) {
            names.addElement(keys.nextElement());
        }
        String[] results = new String[names.size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = (String) names.elementAt(i);
        }
        return (results);
    }

    /**
     * Construct (if necessary) and return a <code>Log</code> instance, using
     * the fully qualified name of the Class as the category name.
     *
     * @param clazz The class for which a log name will be generated
     * @throws LogConfigurationException if a suitable <code>Log</code>
     *                                   instance cannot be returned
     */
    public Log getInstance(Class clazz) throws LogConfigurationException {
        return (getInstance(clazz.getName()));
    }

    public static Properties getProperties() {
        return _properties;
    }

    /**
     * A system property of the same name takes precedence over the resource. A missing resource
     * entry yields null. _properties is only set once a factory has been constructed.
     */
    public static String getResource(String resourceName) {
        String result = System.getProperty(resourceName);
        if (result == null) {
            try {
                result = _properties.getProperty(resourceName);
            }
            catch (MissingResourceException e) {
            }
        }
        return result;
    }

    /**
     * Construct (if necessary) and return a <code>Log</code> instance, using
     * the method <code>getInstanceSynchronized()</code>.
     *
     * @param name Log category name
     * @throws LogConfigurationException if a suitable <code>Log</code>
     *                                   instance cannot be returned
     */
    public Log getInstance(
            String name) throws LogConfigurationException {
        return getInstanceSynchronized(name);
    }

    /**
     * Construct (if necessary) and return a <code>Log</code> instance.
     * Category names can be constructed in the following way
     * logname/subcomponent(/file=DEBUG/console=WARN/email=ERROR)
     * Following choices may be made for the levels
     * OFF
     * FATAL
     * ERROR
     * WARN
     * INFO
     * DEBUG
     * ALL
     * If no level specification is given for a logname the default levels
     * from the callalor-log properties resource are used.
     * A name without '/' but containing '.' is treated as a package name and
     * configured from the matching package definitions; if none exist, all
     * appenders are switched off.
     * Example:
     * app	=	default top level logger
     * app/chess	=	default logger with component chess
     * app/chess/file=DEBUG	=	logger for DEBUG level entries and
     * up in the file named app.log
     * app/chess/file=FATAL/console=ERROR	=	sets the console and file
     * levels to the appropriate levels
     *
     * @param name Log category name
     * @throws LogConfigurationException if a suitable <code>Log</code>
     *                                   instance cannot be returned
     */
    public synchronized Log getInstanceSynchronized(String name)
            throws LogConfigurationException {
        // An empty name, or one made only of '/', has no token, so nextToken throws
        // NoSuchElementException.
        StringTokenizer st = new StringTokenizer(name, "/");
        String logName = st.nextToken();
        String logComponent = "noComponent";
        if (st.hasMoreTokens()) {
            logComponent = st.nextToken();
        }
        else if ( name.indexOf('.') > 0) {
            String newLogName = "";
            String[] pkgAppenderCfg = getPackageAppenderConfig(name);
            // no config found and no config inheriting from parent configs
            // so we add config defining everything off
            if (pkgAppenderCfg[1] == null) {
                // For example "com.x" becomes "com.x/com.x/file=OFF/console=OFF/email=OFF", giving
                // log name and component "com.x" with every appender off.
                newLogName = name+"/"+name+"/file="+OFF+"/console="+OFF+"/email="+OFF;
            }
            else {
                // add appenders from the explicit config and the name as component name
                newLogName = pkgAppenderCfg[1]+"/"+name+pkgAppenderCfg[0];
            }
            st = new StringTokenizer(newLogName, "/");
            logName = st.nextToken();
            logComponent = st.nextToken();
        }
        // Levels in the name count only when a log name is first seen. Later calls with other
        // levels reuse the cached loggers unchanged.
        Hashtable<String, Logger> logs = _instances.get(logName);
        if (logs == null) {
            String fileLevel = _defaultFileLevel;
            String consoleLevel = _defaultConsoleLevel;
            String emailLevel = _defaultEmailLevel;
            // Unknown appender types are skipped. A token without '=', such as "file", makes the
            // second nextToken throw NoSuchElementException.
            while (st.hasMoreTokens()) {
                String temp = st.nextToken();
                StringTokenizer st2 = new StringTokenizer(temp, "=");
                String logType = st2.nextToken();
                if (logType.equals(FILE)) {
                    fileLevel = st2.nextToken();
                }
                else if (logType.equals(CONSOLE)) {
                    consoleLevel = st2.nextToken();
                }
                else if (logType.equals(EMAIL)) {
                    emailLevel = st2.nextToken();
                }
            }
            // A default level is null when its property is missing; createLogger then leaves that
            // appender out.
            logs = createLogger(logName, consoleLevel, fileLevel, emailLevel);
            _instances.put(logName, logs);
        }
        // Each call returns a new CallalorLog, while the logger table per log name is shared.
        Log instance = new CallalorLog(logs, logComponent);
        return (instance);
    }

    /**
     * Release all references to previously created loggers.
     */
    public void release() {
        // This clears the static cache shared by all factory instances, not only this one.
        for (Hashtable<String, Logger> logs : _instances.values()) {
            for (Logger logger : logs.values()) {
                logger.removeAllAppenders();
            }
        }
        _instances.clear();
    }

    /**
     * @param name attribute name
     */
    public void removeAttribute(String name) {
        _attributes.remove(name);
    }

    /**
     * Sets an attribute; a null value removes it.
     *
     * @param name attribute name
     * @param value attribute value
     */
    public void setAttribute(String name, Object value) {
        // Hashtable rejects null values with a NullPointerException, so null is mapped to removal.
        if (value == null) {
            _attributes.remove(name);
        }
        else {
            _attributes.put(name, value);
        }
    }

    private Hashtable<String, Logger> createLogger(String categoryName,
                                                          String console,
                                                          String file,
                                                          String email) {
        Hashtable<String, Logger> logCategories = new Hashtable<String, Logger>();
        // One layout with ISO8601 dates, and without thread or category, is shared by the console
        // and email appenders.
        TTCCLayout layout = new TTCCLayout("ISO8601");
        layout.setThreadPrinting(false);
        layout.setCategoryPrefixing(false);
        if (console != null && !console.equals(OFF)) {
            Logger consoleCategory = Logger.getLogger(categoryName + ".console");
            ConsoleAppender consoleAppender = new ConsoleAppender(layout);
            consoleCategory.addAppender(consoleAppender);

            // An unparseable level falls back to WARN here and for the file appender; for email it
            // falls back to ERROR.
            consoleCategory.setLevel(Level.toLevel(console, Level.WARN));
            logCategories.put(CONSOLE, consoleCategory);
            // Logged at DEBUG, so this start message appears only when the console level is DEBUG
            // or lower.
            consoleCategory.debug("CallalorLogFactory - 10000 - console " +
                    "log started for: " + categoryName);
        }
        if (file != null && !file.equals(OFF)) {
            // A failing file appender is caught, so the remaining appenders still work. The
            // warning is shown only when the console is enabled.
            try {
            	String fileLogClass = _properties.getProperty(FILE_LOGCLASS);
				Logger fileCategory = Logger.getLogger(categoryName + ".file");
				// The file name comes from the log name; "app" writes to "app.log".
				String logFile = categoryName + ".log";
				Appender fileAppender = loadFileAppender(fileLogClass, logFile);
				fileCategory.addAppender(fileAppender);
				fileCategory.setLevel(Level.toLevel(file, Level.WARN));
				logCategories.put(FILE, fileCategory);
			} catch (Exception e) {
				if (console != null && !console.equalsIgnoreCase(OFF)) {
					Logger consoleCategory = logCategories.get(CONSOLE);
					consoleCategory.warn("Could not initialize file appender - Reason: " + e.toString());
				}
			}
        }
        if (email != null && !email.equals(OFF)) {
            try {
            
            String emailLogClass = _properties.getProperty(EMAIL_LOGCLASS);
            Logger emailCategory = Logger.getLogger(categoryName + ".email");
            // A missing email log class property passes null here, which throws and is caught
            // below.
            Class logClass = Class.forName(emailLogClass);
            Appender emailAppender = (Appender) logClass.newInstance();
            emailAppender.setLayout(layout);
            emailCategory.addAppender(emailAppender);

            emailCategory.setLevel(Level.toLevel(email, Level.ERROR));
            logCategories.put(EMAIL, emailCategory);
            }
			catch (Exception e) {
				if (console != null && !console.equalsIgnoreCase(OFF)) {
					Logger consoleCategory = logCategories.get(CONSOLE);
					consoleCategory.warn("Could not initialize email appender - Reason: " + e.toString());
				}
            }
        }
        return (logCategories);
    }

    /**
     * Returns the appender built from fileLogClass, or from DailyRollingFileAppender when none is
     * configured.
     */
    private synchronized Appender loadFileAppender(String fileLogClass, String logFile)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // The appender is built through its no-arg constructor and receives no file name, so the
        // name is handed over in this system property just before instantiation.
        System.setProperty("pontonlog.file.logfile", logFile);
        if ( fileLogClass == null ) {
            fileLogClass = "de.seldadex.common.log.DailyRollingFileAppender";
        }
        Class logClass = Class.forName(fileLogClass);
        Appender fileAppender = (Appender) logClass.newInstance();
        return fileAppender;
    }

    /**
     * Returns {appender level suffix such as "/console=WARN/file=DEBUG", matched package or null}.
     * For each appender, an exact package key wins over the ".*" key.
     */
    private String[] getPackageAppenderConfig ( String pkg ) {
        String[] cfg = new String[2];
        cfg[0] = "";
        cfg[1] = null;
        if ( _packageLoggerConfig == null) {
            System.out.println("logger config is null ! "+pkg);
            return cfg;
        }
        if ( _packageLoggerConfig.containsKey(PACKAGE_CONSOLE_PREFIX+pkg)) {
            cfg[0] += "/"+CONSOLE+"="+_packageLoggerConfig.get(PACKAGE_CONSOLE_PREFIX+pkg);
            cfg[1] = pkg;
        }
        else if ( _packageLoggerConfig.containsKey(PACKAGE_CONSOLE_PREFIX+pkg+".*")) {
            cfg[0] += "/"+CONSOLE+"="+_packageLoggerConfig.get(PACKAGE_CONSOLE_PREFIX+pkg+".*");
            cfg[1] = pkg;
        }
        if ( _packageLoggerConfig.containsKey(PACKAGE_FILE_PREFIX+pkg)) {
            cfg[0] += "/"+FILE+"="+_packageLoggerConfig.get(PACKAGE_FILE_PREFIX+pkg);
            cfg[1] = pkg;
        }
        else if ( _packageLoggerConfig.containsKey(PACKAGE_FILE_PREFIX+pkg+".*")) {
            cfg[0] += "/"+FILE+"="+_packageLoggerConfig.get(PACKAGE_FILE_PREFIX+pkg+".*");
            cfg[1] = pkg;
        }
        if ( _packageLoggerConfig.containsKey(PACKAGE_EMAIL_PREFIX+pkg)) {
            cfg[0] += "/"+EMAIL+"="+_packageLoggerConfig.get(PACKAGE_EMAIL_PREFIX+pkg);
            cfg[1] = pkg;
        }
        else if ( _packageLoggerConfig.containsKey(PACKAGE_EMAIL_PREFIX+pkg+".*")) {
            cfg[0] += "/"+EMAIL+"="+_packageLoggerConfig.get(PACKAGE_EMAIL_PREFIX+pkg+".*");
            cfg[1] = pkg;
        }
        // nothing configured for this package: inherit from the parent package
        if ((cfg[1] == null) && pkg.indexOf('.') > 0) {
            cfg = getPackageAppenderConfig(pkg.substring(0,pkg.lastIndexOf('.')));
        }

        return cfg;
    }

}
