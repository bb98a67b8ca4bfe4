/*
 * Spring application event with no payload beyond its source, typed as an ActivationEvent for
 * listeners.
 */
package de.seldadex.xmlpipe.events.activation;

import org.springframework.context.ApplicationEvent;

public class LicenseDeletedEvent extends ApplicationEvent implements ActivationEvent {
    private static final long serialVersionUID = 5481705900914269983L;

    public LicenseDeletedEvent(Object source) {
        super(source);
    }
}
