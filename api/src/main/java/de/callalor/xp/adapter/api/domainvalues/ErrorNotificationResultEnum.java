/*
 * Two result codes, one for a configuration error and one for a content error.
 */
package de.callalor.xp.adapter.api.domainvalues;

public enum ErrorNotificationResultEnum {

    CONFIG_ERROR,

    CONTENT_ERROR,
}
