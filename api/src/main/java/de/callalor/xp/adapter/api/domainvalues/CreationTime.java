/*
 * Instant-based creation time; the constructor passes the value straight to TimeValue.
 */
package de.callalor.xp.adapter.api.domainvalues;

import java.time.Instant;

public class CreationTime extends TimeValue {

    public CreationTime(final Instant value) {
        super(value);
    }

}
