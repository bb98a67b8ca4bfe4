package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.messenger.IMaintenanceManager;

/**
 * Allows the dependecy injection of the MaintenanceManager
 */
public interface IMaintenanceManagerAware {
	/**
	 * Dependency injection method for MaintenanceManager.
	 */
	void setMaintenanceManager(IMaintenanceManager mgr);
}
