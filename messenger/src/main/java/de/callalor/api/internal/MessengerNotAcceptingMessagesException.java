package de.callalor.api.internal;

import java.io.IOException;

/**
 * Signals that the Messenger is currently unable to accept an outbound message.
 */
public final class MessengerNotAcceptingMessagesException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * Extends IOException, so callers handling IOException also receive this rejection.
     */
    public MessengerNotAcceptingMessagesException(String message) {
        super(message);
    }
}
