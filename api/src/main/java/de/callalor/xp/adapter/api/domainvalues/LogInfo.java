/*
 * String-based log info; the constructor passes the value straight to StringValue.
 */
package de.callalor.xp.adapter.api.domainvalues;

public class LogInfo extends StringValue {

    @SuppressWarnings("WeakerAccess")
    public LogInfo(String value) {
        super(value);
    }

}
