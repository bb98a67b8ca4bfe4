/*
 * Spring application event that carries nothing but its source; it is typed as an ActivationEvent
 * for listeners.
 */
package de.seldadex.xmlpipe.events.activation;

import org.springframework.context.ApplicationEvent;

public class ActivationDeletedEvent extends ApplicationEvent implements ActivationEvent {
    private static final long serialVersionUID = 5494404565762790478L;

    public ActivationDeletedEvent(Object source) {
        super(source);
    }
}
