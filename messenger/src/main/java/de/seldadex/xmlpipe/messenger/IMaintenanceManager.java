package de.seldadex.xmlpipe.messenger;

import java.util.Date;

/**
 * Interface for the maintenance manager
 *
 */
public interface IMaintenanceManager {
    
    void restart();
    
    /**
     * Four separate switches: delivery to adapters, delivery to partners, and rejection of inbound
     * and of outbound messages. Each can be asked on its own.
     */
    boolean isTurnOffToAdapters();
    
    boolean isTurnOffToPartners();
    
    boolean isRejectInboundMSGs();
    
    boolean isRejectOutboundMSGs();
    
    Date getEndTime();
    
    /**
     * Takes any object as lock. The same instance is meant to be passed to removeLock.
     */
    void putLock(Object lock);
    
    void removeLock(Object lock);
    
    /**
     * Starts the main maintenance mode.
     */
    void startMainMaintenanceMode();
    
    /**
     * Interrupts the main maintenance mode.
     */
    void stopMainMaintenanceMode();
    
    /**
     * Checks whether the main maintenance mode is actually running.
     * 
     * @return true if the maintenance mode is running otherwise false.
     */
    boolean isStarted();
    
    /**
     * Add a {@link IMaintenanceChangeListener} to the MaintenanceManager to
     * get informed if the maintenance mode has been started or stopped.
     * 
     * @param listener The MaintenanceChangeListener to inform.
     */
    void addMaintenanceChangeListener(IMaintenanceChangeListener listener);
    
    /**
     * Removes a MaintenanceChangeListener.
     * 
     * @param listener The MaintenanceChangeListener to remove.
     */
    void removeMaintenanceChangeListener(IMaintenanceChangeListener listener);
}
