package de.seldadex.xmlpipe.messenger;

/**
 * This interface shall be provided by services which are interested in changes to the {@link MaintenanceManager}.
 */
public interface IMaintenanceChangeListener {
    /**
     * This method is called in case of a change in maintenance settings.
     * @param manager Instance of the {@link MaintenanceManager} which sent the change event.
     */
    void onMaintenanceChange(MaintenanceManager manager);
}
