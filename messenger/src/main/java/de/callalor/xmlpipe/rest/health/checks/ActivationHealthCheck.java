package de.callalor.xmlpipe.rest.health.checks;

import de.callalor.xmlpipe.rest.health.ComponentStatus;
import de.callalor.xmlpipe.rest.health.IHealthCheck;
import de.seldadex.xmlpipe.activation.ActivationControl;

import org.springframework.stereotype.Component;

/**
 * A {@link IHealthCheck} to check the current state of the system activation.
 */
@Component
public class ActivationHealthCheck implements IHealthCheck
{
	private final ActivationControl activationControl;


	/**
	 * Create ActivationHealthCheck.
	 *
	 * @param activationControl The injected {@link ActivationControl}.
	 */
	public ActivationHealthCheck( ActivationControl activationControl )
	{
		this.activationControl = activationControl;
	}


	@Override
	public ComponentStatus<String> healthCheck()
	{
		// State is updated before it is read, so each health request performs an activation update
		// rather than reporting the last known state.
		this.activationControl.updateActivationState();

		boolean active = this.activationControl.isActive();
		// "activation" is the map key in the messenger summary; the content text only mirrors the
		// flag.
		return new ComponentStatus<>( "activation", active, active ? "Activation Valid" : "Activation Invalid" );
	}
}
