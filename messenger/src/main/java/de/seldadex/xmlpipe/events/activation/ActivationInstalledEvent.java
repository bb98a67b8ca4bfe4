/*
 * Spring application event that holds the activation given at construction next to its source. It
 * is typed as an ActivationEvent, and getNewActivation returns that same reference unchanged.
 */
package de.seldadex.xmlpipe.events.activation;

import de.seldadex.activation.Activation;

import org.springframework.context.ApplicationEvent;

public class ActivationInstalledEvent extends ApplicationEvent implements ActivationEvent {
    private static final long serialVersionUID = 5695237020249891381L;
    private final Activation newActivation;

    public ActivationInstalledEvent(Object source, Activation activation) {
        super(source);
        newActivation = activation;
    }

    /**
     * @return The new activation.
     */
    public Activation getNewActivation() {
        return newActivation;
    }
}
