package de.seldadex.xmlpipe.events.activation;

import org.springframework.context.ApplicationEvent;

/**
 * Event for triggering a license validation process.
 */
public class ValidateLicenseEvent extends ApplicationEvent {
    private static final long serialVersionUID = 5695293174491432560L;

    /**
     * Carries no payload; the event type alone triggers license validation.
     */
    public ValidateLicenseEvent(Object source) {
        super(source);
    }
}
