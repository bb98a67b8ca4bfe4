/*
 * Spring application event that triggers activation validation and carries a force flag that
 * defaults to false; it does not implement ActivationEvent.
 */
package de.seldadex.xmlpipe.events.activation;

import org.springframework.context.ApplicationEvent;

/**
 * Event for triggering the activation validation.
 */
public class ValidateActivationEvent extends ApplicationEvent {
    private static final long serialVersionUID = 352774479294959890L;

    private boolean forceActivation;

    public ValidateActivationEvent(final Object source) {
        super(source);
    }

    public boolean isForceActivation() {
        return forceActivation;
    }

    /**
     * Returns this so the flag can be set in the expression that creates the event, e.g. new
     * ValidateActivationEvent(src).setForceActivation(true).
     */
    public ValidateActivationEvent setForceActivation(boolean forceActivation) {
        this.forceActivation = forceActivation;
        return this;
    }
}
