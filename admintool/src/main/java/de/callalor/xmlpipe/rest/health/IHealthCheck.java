/*
 * Contract for one component check; HealthController calls healthCheck on each implementation on
 * every request.
 */
package de.callalor.xmlpipe.rest.health;

public interface IHealthCheck {

    ComponentStatus  healthCheck();

}
