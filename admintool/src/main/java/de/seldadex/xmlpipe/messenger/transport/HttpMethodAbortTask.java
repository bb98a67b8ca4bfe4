/*
 * TimerTask that aborts either a commons-httpclient method or a Jetty request when it fires, and
 * records that it fired, so a caller can tell a timeout abort from other failures.
 */
package de.seldadex.xmlpipe.messenger.transport;

import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

import org.apache.commons.httpclient.HttpMethodBase;
import org.eclipse.jetty.client.api.Request;

public class HttpMethodAbortTask extends TimerTask {
    
    private final HttpMethodBase _httpMethod;
    private final Request _request;
    /**
     * Volatile because run() sets it on the timer thread while didRun() is read on the sending
     * thread.
     */
    private volatile boolean _triggered;

    public HttpMethodAbortTask(HttpMethodBase method) {
        super();
        _httpMethod = method;
        _request = null;
    }
    
    public HttpMethodAbortTask(Request request) {
        super();
        _httpMethod = null;
        _request = request;
    }

    @Override
    public void run() {
        try {
            // Set before aborting, so didRun() reports true even if an abort throws, which the
            // empty catch swallows.
            _triggered = true;
            if(_httpMethod != null) {
                _httpMethod.abort();
            }
            if(_request != null) {
                _request.abort(new TimeoutException());
            }
        } catch (Exception e) { /* no op */
        }
    }
    
    public boolean didRun() {
        return _triggered;
    }
    
}
