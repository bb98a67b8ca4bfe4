/*
 * Aborts an HTTP method when a timer fires, and didRun then tells the caller whether that abort
 * was triggered.
 */
package de.seldadex.xmlpipe.adapter;

import org.apache.commons.httpclient.HttpMethodBase;

import java.util.TimerTask;

public class HttpMethodAbortTask extends TimerTask {

    private final HttpMethodBase _httpMethod;
    /**
     * Volatile because run sets it on the timer thread while didRun reads it from another thread.
     */
    private volatile boolean _triggered;

    public HttpMethodAbortTask(HttpMethodBase method) {
        _httpMethod = method;
    }

    public void run() {
        try {
            // Set before abort so didRun reports true even if abort throws.
            _triggered = true;
            // Any exception from abort is swallowed, so it never reaches the Timer thread.
            _httpMethod.abort();
        } catch (Exception e) {
        }
    }

    public boolean didRun() {
        return _triggered;
    }
}
