/*
 * Sends text written through PrintWriter's println calls to a commons-logging Log at debug level
 * instead of to a stream. With allInOneLine set, println(String) and println(char[]) trim each
 * line and append it to a buffer after a " - " separator, and println(Object) appends its trimmed
 * text with no separator. flush() then writes the whole buffer as one debug message and empties
 * it. Without allInOneLine, each of those lines is logged at once. The other print and println
 * overloads log only a fixed debug message, not their argument.
 */
package de.seldadex.common.log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import org.apache.commons.logging.Log;

public class StackTraceLogWriter extends PrintWriter {
    private Log _log;
    /**
     * Non-null only in one-line mode; every buffering override checks this field to choose between
     * buffering and logging at once.
     */
    private StringBuffer _buffer;

    public StackTraceLogWriter(Log log, boolean allInOneLine) {
        // PrintWriter needs a target stream; the overridden methods send output to the log and
        // write nothing to this one.
        super(new ByteArrayOutputStream());
        this._log = log;
        if (allInOneLine) {
            _buffer = new StringBuffer();
        }
    }

    /**
     * @param s The String to be printed
     */
    public void println(String s) {
        if (_buffer != null) {
            // Example: println(" x ") then println("y") leaves " - x - y" in the buffer, which the
            // next flush logs as one message.
            _buffer.append(" - ");
            _buffer.append(s.trim());
        }
        else {
            _log.debug(s);
        }
    }

    /**
     * @param x The object to be printed
     */
    public void println(Object x) {
        if (_buffer != null) {
            // Unlike the String and char[] versions, no " - " separator is added, so this text
            // joins the previous entry directly.
            _buffer.append(x.toString().trim());
        }
        else {
            _log.debug(x.toString());
        }
    }

    /**
     * @see java.io.PrintWriter#flush()
     */
    public void flush() {
        if (_buffer != null) {
            // In one-line mode nothing reaches the log before this call; clearing the buffer
            // afterwards starts the next message empty. Without a buffer, flush does nothing.
            _log.debug(_buffer.toString());
            _buffer.setLength(0);
        }
    }

    /**
     * @see java.io.PrintWriter#print(boolean)
     */
    public void print(boolean b) {
        // Only the call is recorded; the boolean value itself never reaches the log.
        _log.debug("print boolean called");
    }

    /**
     * @see java.io.PrintWriter#print(char)
     */
    public void print(char c) {
        _log.debug("print char called");
    }

    /**
     * @see java.io.PrintWriter#print(char[])
     */
    public void print(char[] s) {
        _log.debug("print char[] called");
    }

    /**
     * @see java.io.PrintWriter#print(double)
     */
    public void print(double d) {
        _log.debug("print double called");
    }

    /**
     * @see java.io.PrintWriter#print(float)
     */
    public void print(float f) {
        _log.debug("print float called");
    }

    /**
     * @see java.io.PrintWriter#print(int)
     */
    public void print(int i) {
        _log.debug("print float called");
    }

    /**
     * @see java.io.PrintWriter#print(long)
     */
    public void print(long l) {
        _log.debug("print float called");
    }

    /**
     * @see java.io.PrintWriter#print(Object)
     */
    public void print(Object obj) {
        _log.debug("print object called");
    }

    /**
     * @see java.io.PrintWriter#println()
     */
    public void println() {
        _log.debug("println called");
    }

    /**
     * @see java.io.PrintWriter#println(boolean)
     */
    public void println(boolean x) {
        _log.debug("println bool called");
    }

    /**
     * @see java.io.PrintWriter#println(char)
     */
    public void println(char x) {
        _log.debug("println char called");
    }

    /**
     * @see java.io.PrintWriter#println(char[])
     */
    public void println(char[] x) {
        // Buffers or logs the same way as println(String), after turning the array into a String.
        if (_buffer != null) {
            _buffer.append(" - ");
            _buffer.append(new String(x).trim());
        }
        else {
            _log.debug(new String(x));
        }
    }

    /**
     * @see java.io.PrintWriter#println(double)
     */
    public void println(double x) {
        _log.debug("println double called");
    }

    /**
     * @see java.io.PrintWriter#println(float)
     */
    public void println(float x) {
        _log.debug("print float called:" + x);
    }

    /**
     * @see java.io.PrintWriter#println(int)
     */
    public void println(int x) {
        _log.debug("print float called");
    }

    /**
     * @see java.io.PrintWriter#println(long)
     */
    public void println(long x) {
        _log.debug("print float called");
    }

}
