package de.seldadex.xmlpipe.server;

import org.eclipse.jetty.server.handler.ErrorHandler;

/**
 * Error page of the messenger's Jetty servers and web contexts: status and reason only, without
 * stack traces, servlet names or the Jetty version.
 */
public class CallalorErrorPageHandler extends ErrorHandler {

    public CallalorErrorPageHandler() {
        setShowStacks(false);
        setShowMessageInTitle(false);
    }
}
