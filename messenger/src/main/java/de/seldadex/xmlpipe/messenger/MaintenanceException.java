package de.seldadex.xmlpipe.messenger;

import java.util.Date;

/**
 * Thrown when the messenger rejects inbound messages during a maintenance window. Carries the end
 * of that window (null when it is not known).
 */
public class MaintenanceException extends Exception {

    private static final long serialVersionUID = -2466473413325232387L;

    private final Date _endTime;

    /**
     * @param endTime end of the maintenance window, may be null
     * @param msg     the exception message
     */
    public MaintenanceException(final Date endTime, final String msg) {
        super(msg);
        _endTime = endTime;
    }

    /**
     * @return the end of the maintenance window or null
     */
    public Date getEndTime() {
        return _endTime;
    }
}
