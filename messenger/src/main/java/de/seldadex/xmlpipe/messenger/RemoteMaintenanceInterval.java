/*
 * Immutable pair of long start and end times with value equality, hashing and a readable string
 * form; nothing checks that start precedes end.
 */
package de.seldadex.xmlpipe.messenger;

import java.util.Objects;

public class RemoteMaintenanceInterval
{
    private final long _startTime;
    private final long _endTime;

    public RemoteMaintenanceInterval( final long startTime, final long endTime )
    {
        _startTime = startTime;
        _endTime = endTime;
    }

    public long getStartTime()
    {
        return _startTime;
    }

    public long getEndTime()
    {
        return _endTime;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o){
            return true;
        }
        // The pattern match returns false for null and binds the cast for the field comparison.
        if(!(o instanceof RemoteMaintenanceInterval that)){
            return false;
        }
        // Objects.equals boxes both longs and compares their values, so this matches ==; hashCode
        // uses the same two fields, keeping equal intervals' hashes equal.
        return Objects.equals(_startTime, that._startTime) && Objects.equals(_endTime, that._endTime);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(_startTime, _endTime);
    }

    @Override
    public String toString()
    {
        return "RemoteMaintenanceInterval{" +
                "startTime=" + _startTime +
                ", endTime=" + _endTime +
                '}';
    }
}
