package de.seldadex.xmlpipe.server;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public interface ILoggingSystem {

    /**
     * System property set to the canonical log folder path before log4j2 is reconfigured.
     */
    public static final String LOG_FOLDER = "LOG_FOLDER";

    /**
     * 
     * @return the log directory
     */
    public File getLogFolder();

    /**
     * update the log settings from the configuration
     * 
     * @throws IOException
     * @throws FileNotFoundException
     */
    public void updateLogConfig() throws FileNotFoundException, IOException;
}
