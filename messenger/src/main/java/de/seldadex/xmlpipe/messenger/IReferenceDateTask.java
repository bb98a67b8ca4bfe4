package de.seldadex.xmlpipe.messenger;

import java.time.LocalDateTime;
import java.util.Date;

/**
 * Defines an interface for the tasks to determine a current reference date and
 * time. Implementations must be thread save insofar as the methods of this
 * interface are all thread save.
 *
 */
public interface IReferenceDateTask extends Runnable {

    /**
     * Starts updating the offset by updating at regular intervals.
     * To stop automatic updates shutdown() must be called.
     * 
     * If the task is already started, the update interval may be adjusted.
     */
    void start();

    /**
     * Retrieves the ntp server address which is used to retrieve the reference
     * date.
     *
     * @return the used NTP server address
     */
    String getUsedNtpServer();

    /**
     * Returns the last retrieved offset in millis.
     * 
     * THIS MIGHT BLOCK THE CALLING THREAD! To avoid blocking the timestamps
     * should be used.
     */
    long getOffset();

    /**
     * Returns the System.currentTimeMillis() + the last retrieved offset from
     * the time server.
     * 
     * THIS MIGHT BLOCK THE CALLING THREAD! To avoid blocking the timestamps
     * should be used.
     */
    long getReferenceCurrentTimeMillis();
    
    /**
     * Returns the Date for the {@link IReferenceDateTask#getReferenceCurrentTimeMillis()}.
     */
    Date getReferenceDate();

    /**
     * Returns the LocalDateTime for the {@link IReferenceDateTask#getReferenceCurrentTimeMillis()}.
     */
    LocalDateTime getReferenceLocalDateTime();

    /**
     * Returns the System.currentTimeMillis() + the last retrieved offset from
     * the time server.
     * 
     * THIS MIGHT BLOCK THE CALLING THREAD! To avoid blocking the timestamps
     * should be used.
     */
    String getReferenceDateString();

    /**
     * Starts updating the offset by updating at regular intervals.
     * To stop automatic updates shutdown() must be called.
     * 
     * If the task is already started the interval may be adjusted.
     */
    void startThread();

    /**
     * Updates the local offset to the timeserver time.
     * @throws InterruptedException if the update is interrupted by shutting down.
     */
    void updateNow() throws InterruptedException;

    /**
     * Adds a listener which is informed about updates of the reference date.
     *
     * @param referenceDateListener The listener to add.
     */
    void addReferenceDateListener(IReferenceDateListener referenceDateListener);

    /**
     * Removes a IReferenceDateListener.
     * 
     * @param referenceDateListener The listener to remove.
     */
    void removeReferenceDateListener(IReferenceDateListener referenceDateListener);

    /**
     * Stops the automatic updates.
     */
    void shutdown();
}
