package de.callalor.xmlpipe.rest.health.checks;

import de.callalor.xmlpipe.rest.health.ComponentStatus;
import de.callalor.xmlpipe.rest.health.IHealthCheck;

import org.springframework.stereotype.Component;

/**
 * A simple {@link IHealthCheck} implementation to check if messenger is running.
 */
@Component
public class SimpleHealthCheck implements IHealthCheck
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ComponentStatus<String> healthCheck()
	{
		// Always OK, so this entry only shows that the endpoint answered at all.
		return new ComponentStatus<>( "simpleHealthCheck", true, "UP" );
	}
}
