/*
 * Typed wrapper marking an Instant as a message's creation time via TimeValue.
 */
package de.callalor.xp.adapter.api.domainvalues;

import java.time.Instant;

public class CreationTime extends TimeValue {

    public CreationTime(final Instant value) {
        super(value);
    }

}
