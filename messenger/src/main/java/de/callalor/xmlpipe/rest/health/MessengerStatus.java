package de.callalor.xmlpipe.rest.health;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides the status of messenger.
 */
public class MessengerStatus
{
	private Map<String, ComponentStatus<?>> healthChecks = new HashMap<>();
	/**
	 * Starts OK and can only be cleared. Once a failing component is added, no later OK status
	 * sets it back to true.
	 */
	private boolean ok = true;


	public void addComponentStatus( ComponentStatus<?> componentStatus )
	{
		if ( !componentStatus.isOK() )
		{
			ok = false;
		}
		// A status whose name is already present replaces that map entry, but the ok flag still
		// counts the replaced status.
		this.healthChecks.put( componentStatus.getName(), componentStatus );
	}


	public Map<String, ComponentStatus<?>> getHealthChecks()
	{
		return healthChecks;
	}


	/**
	 * Indicates if the messenger status is within normal boundaries, i.e. all single components are OK.
	 *
	 * @return true if the messenger status is OK, false otherwise
	 */
	public boolean isOk()
	{
		return ok;
	}
}
