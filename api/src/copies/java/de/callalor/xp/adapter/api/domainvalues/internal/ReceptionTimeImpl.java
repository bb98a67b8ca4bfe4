/*
 * Wraps an Instant as a ReceptionTime by handing it unchanged to TimeValue, adding no state or
 * behaviour.
 */
package de.callalor.xp.adapter.api.domainvalues.internal;

import de.callalor.xp.adapter.api.domainvalues.ReceptionTime;
import de.callalor.xp.adapter.api.domainvalues.TimeValue;

import java.time.Instant;

public class ReceptionTimeImpl extends TimeValue implements ReceptionTime
{
    public ReceptionTimeImpl(final Instant value)
    {
        super(value);
    }
}
