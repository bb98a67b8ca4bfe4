/*
 * Pairs a stored password value with its timestamp. Ordering is by ascending timestamp, so sorting
 * puts the oldest entry first.
 */
package de.seldadex.xmlpipe.security.acegi;

import java.util.Date;

public class OldUserPassword implements Comparable<OldUserPassword>
{

    private String _value;
    private Date   _timestamp;
    
    public OldUserPassword(String password, Date timestamp) {
        this._value = password;
        this._timestamp = timestamp;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(final String value) {
        this._value = value;
    }

    public Date getTimestamp() {
        return _timestamp;
    }

    public void setTimestamp(final Date timestamp) {
        this._timestamp = timestamp;
    }

    @Override
    public int compareTo(final OldUserPassword o) {
        // A null timestamp on either side throws NullPointerException. Since equals is not
        // overridden, two distinct entries with the same timestamp compare as 0 but are not equal.
        return this._timestamp.compareTo(o.getTimestamp());
    }
}
