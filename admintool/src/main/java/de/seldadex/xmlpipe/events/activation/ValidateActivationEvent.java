package de.seldadex.xmlpipe.events.activation;

import org.springframework.context.ApplicationEvent;

/**
 * Event that asks its listeners to validate their activation status.
 */
public class ValidateActivationEvent extends ApplicationEvent {

  /**
   * Needed because the event base class is Serializable.
   */
  private static final long serialVersionUID = 352774479294959890L;

  /**
   * source must not be null; the event base class rejects it.
   */
  public ValidateActivationEvent(Object source) {
    super(source);
  }
}
