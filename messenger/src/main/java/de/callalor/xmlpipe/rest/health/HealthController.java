package de.callalor.xmlpipe.rest.health;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.security.SecurityRequirements;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping( "/health" )
public class HealthController
{
	public static final String DOCUMENTATION_TAG = "Health";
	private final List<IHealthCheck> healthChecks;

	/**
	 * Create Controller.
	 *
	 * @param healthChecks	the injected list of health check implementations
	 */
	public HealthController( List<IHealthCheck> healthChecks )
	{
		this.healthChecks = healthChecks;
	}


	/**
	 * Executes all registered health checks and returns a summary.
	 *
	 * @return	HTTP Code 200 if health check returns OK, HTTP Code 500 if at least one health check returns NOT OK
	 */
	@Operation( summary = "Checks for current messenger Health status",
			description = "Returns the health status of messenger and its components.",
			tags = { DOCUMENTATION_TAG } )
	@SecurityRequirements
	@GetMapping
	public ResponseEntity<MessengerStatus> healthCheck()
	{
		MessengerStatus status = new MessengerStatus();
		// Every registered check runs on each request, in list order. An exception thrown by any
		// check propagates, and no status body is returned.
		healthChecks.forEach( e -> status.addComponentStatus( e.healthCheck() ) );

		// With no registered checks nothing clears the flag, so the result is OK and 200 is
		// returned.
		if ( status.isOk() )
		{
			return ResponseEntity.ok( status );
		}

		// The full status is sent with the 500 as well, so callers can see which component failed.
		return ResponseEntity.status( (HttpStatusCode) HttpStatus.INTERNAL_SERVER_ERROR ).body( status );
	}
}
