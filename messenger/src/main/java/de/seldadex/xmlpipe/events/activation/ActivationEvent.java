package de.seldadex.xmlpipe.events.activation;

/**
 * Parent interface for events that handle Activations.
 */
public interface ActivationEvent {

}
