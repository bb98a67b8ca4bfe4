package de.seldadex.common.log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.logging.log4j.Logger;

/**
 * PrintStream which writes into a Log
 */
public class LogPrintStream extends PrintStream
{


    private Logger _log;


    /**
     * Constructor
     * 
     * @param log
     *            the log to write to
     */
    public LogPrintStream(final Logger log)
    {
        // Only the two println overloads below reach the log; anything else written to this stream
        // stays in this in-memory buffer.
        super(new ByteArrayOutputStream());
        _log = log;
    }

    /**
     * See {@link PrintStream#println(Object)}
     * 
     * @param x
     *            see above
     */
    @Override
    public void println(final Object x)
    {
        // Line breaks become '|' so each call yields exactly one log line at debug level. A null
        // argument throws NullPointerException.
        _log.debug(x.toString().replace('\n', '|').replace('\r', '|'));
    }

    /**
     * See {@link PrintStream#println(String)}
     * 
     * @param x
     *            see above
     */
    @Override
    public void println(final String x)
    {
        // Same flattening as println(Object), so multi-line text is logged as one entry.
        _log.debug(x.replace('\n', '|').replace('\r', '|'));
    }

}
