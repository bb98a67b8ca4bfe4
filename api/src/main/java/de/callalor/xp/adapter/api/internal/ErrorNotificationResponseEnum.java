/*
 * Result codes sent back in an error notification response.
 */
package de.callalor.xp.adapter.api.internal;

public enum ErrorNotificationResponseEnum {

    SUCCESS, REJECTED
}
