/*
 * Timer task that, when it fires, marks itself as run and aborts the given Jetty request with a
 * TimeoutException; didRun reports whether that happened.
 */
package de.seldadex.xmlpipe.messenger.transport;

import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

import org.eclipse.jetty.client.Request;

public class HttpMethodAbortTask extends TimerTask {
    private final Request _request;

    /**
     * Volatile because the timer thread writes it and another thread reads it through didRun.
     */
    private volatile boolean _triggered;

    public HttpMethodAbortTask(final Request request) {
        _request = request;
    }

    /**
     * @see TimerTask#run()
     */
    @Override
    public void run() {
        try {
            _triggered = true;

            if (_request != null) {
                _request.abort(new TimeoutException());
            }

        } catch (Exception ignored) {
        }
    }

    public boolean didRun() {
        return _triggered;
    }
}
