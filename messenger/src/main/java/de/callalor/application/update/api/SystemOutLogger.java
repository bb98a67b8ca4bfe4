/*
 * Writes tab-separated log lines to standard output, each starting with the simple name of the
 * class given at construction and then a level tag of INFO, ERROR or WARN.
 */
package de.callalor.application.update.api;

public class SystemOutLogger {

    private final String prefix;

    public SystemOutLogger(final Class<?> clazz) {
        prefix = clazz.getSimpleName();
    }

    public void logInfo(String infoText) {
        System.out.println(prefix + "\t" + "INFO" + "\t" + infoText);
    }

    public void logError(String errorText) {
        System.out.println(prefix + "\t" + "ERROR" + "\t" + errorText);
    }

    public void logWarn(String warnText) {
        System.out.println(prefix + "\t" + "WARN" + "\t" + warnText);
    }
}
