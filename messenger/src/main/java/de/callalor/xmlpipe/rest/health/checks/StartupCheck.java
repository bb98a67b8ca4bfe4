package de.callalor.xmlpipe.rest.health.checks;

import de.callalor.xmlpipe.rest.health.ComponentStatus;
import de.callalor.xmlpipe.rest.health.IHealthCheck;
import de.seldadex.xmlpipe.server.Server;

import org.springframework.stereotype.Component;

/**
 * A simple {@link IHealthCheck} implementation to check if messenger is finished booting...
 */
@Component
public class StartupCheck implements IHealthCheck
{
	/**
	 * Content texts of the "startup" entry; public so other code can match on them.
	 */
	public static final String STARTUP_COMPLETED = "startup completed";
	public static final String STARTUP_IN_PROGRESS = "startup in progress";
	private final Server server;


	/**
	 * Create StartupCheck.
	 *
	 * @param server the Server
	 */
	public StartupCheck( Server server )
	{
		this.server = server;
	}


	/**
	 * {@inheritDoc}.
	 *
	 * @return the status for the startup check.
	 */
	@Override
	public ComponentStatus<String> healthCheck()
	{
		// Reports NOT OK until startup completes, so the health endpoint answers 500 for the whole
		// boot phase.
		if ( this.server.isStartupComplete() )
		{
			return new ComponentStatus<>( "startup", true, STARTUP_COMPLETED );
		}

		return new ComponentStatus<>( "startup", false, STARTUP_IN_PROGRESS );
	}
}
