/*
 * Contract for a named service that turns a GET or POST request into a response.
 */
package de.seldadex.xmlpipe.listener;

import java.io.IOException;

public interface IMessageReceiver {

    String getServiceName();

    MessageResponse receiveGetRequest(final MessageRequest request) throws IOException;

    MessageResponse receivePostRequest(final MessageRequest request) throws IOException;
}
