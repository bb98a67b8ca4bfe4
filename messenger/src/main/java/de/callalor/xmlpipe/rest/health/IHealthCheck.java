package de.callalor.xmlpipe.rest.health;

/**
 * Interface definition for health checks.
 */
public interface IHealthCheck
{
	/**
	 * Returns the current status and health of a component in this component.
	 *
	 * @return the health status.
	 */
	ComponentStatus<?> healthCheck();
}
