/*
 * Result codes sent back to the peer when acknowledging a status update.
 */
package de.callalor.xp.adapter.api.internal;

public enum  StatusUpdateResponseEnum {
    SUCCESS, REJECTED
}
