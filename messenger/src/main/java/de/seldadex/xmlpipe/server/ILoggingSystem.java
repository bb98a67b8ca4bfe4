/*
 * Contract for reading the log folder and reapplying configured log levels.
 */
package de.seldadex.xmlpipe.server;

import java.io.File;

public interface ILoggingSystem {
	String LOG_FOLDER = "LOG_FOLDER";
	File getLogFolder();
	void updateLogConfig();
}
