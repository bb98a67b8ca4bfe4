/*
 * Result codes for error-notification replies: accepted or rejected.
 */
package de.callalor.xp.adapter.api.internal;

public enum ErrorNotificationResponseEnum {
    SUCCESS,
    REJECTED
    ;
}
