/*
 * Enumerates operating-system and architecture targets, with ALL as the catch-all value.
 */
package de.callalor.application.update.api.wrapperconf;

public enum OsType {
    WINDOWS_x86,
    WINDOWS_x64,
    LINUX_x86,
    LINUX_x64,
    MAC_OS,
    ALL;
}
