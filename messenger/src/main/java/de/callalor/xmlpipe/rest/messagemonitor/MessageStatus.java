/*
 * Maps each message processing state to a fixed integer code for database storage, and converts
 * stored codes back to states.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import java.io.Serializable;

public enum MessageStatus implements Serializable {
    IN_PROCESS(1),
    IN_TRANSIT(2),
    OK(3),
    FAILED(4),
    ARCHIVED(5),
    RESOLVED(6);
    
    private final int dbValue;

    MessageStatus(int dbValue) {
        this.dbValue = dbValue;
    }

    public int getDbValue() {
        return dbValue;
    }
    
    /**
     * Scans all constants in order, so 4 returns FAILED, while an unmatched code such as 0 or 7
     * throws IllegalArgumentException.
     */
    public static MessageStatus fromDBValue(int dbValue){
        for (MessageStatus constant : MessageStatus.values()) {
            if (constant.dbValue == dbValue) {
                return constant; 
            }
        }
        throw new IllegalArgumentException("Unknown DBValue "+dbValue+" for MessageStatus");
    }
    
}
