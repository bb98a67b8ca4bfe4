/*
 * Wraps an Instant as the ReceptionTime domain value, with storage and behaviour inherited from
 * TimeValue.
 */
package de.callalor.xp.adapter.api.domainvalues.internal;

import de.callalor.xp.adapter.api.domainvalues.ReceptionTime;
import de.callalor.xp.adapter.api.domainvalues.TimeValue;

import java.time.Instant;

public class ReceptionTimeImpl extends TimeValue implements ReceptionTime {

    public ReceptionTimeImpl(Instant value) {
        super(value);
    }
}
