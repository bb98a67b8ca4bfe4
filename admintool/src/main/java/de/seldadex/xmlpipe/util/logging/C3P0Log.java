/*
 * Adapts c3p0's MLog logging to Commons Logging: each logger name gets a "JDBC." prefix, and the
 * resulting log is wrapped in a C3P0Logger.
 */
package de.seldadex.xmlpipe.util.logging;

import com.mchange.v2.log.MLog;
import com.mchange.v2.log.MLogger;

import org.apache.commons.logging.LogFactory;

public class C3P0Log extends MLog {

    public MLogger getMLogger(String name) {
        org.apache.commons.logging.Log log = LogFactory.getFactory().getInstance("JDBC." + name);
        return new C3P0Logger(log);
    }

    public MLogger getMLogger(Class cl) {
        // Uses the simple class name, so a class named Pool logs under "JDBC.Pool".
        return getMLogger(cl.getSimpleName());
    }

    public MLogger getMLogger() {
        return getMLogger("C3P0");
    }
}
