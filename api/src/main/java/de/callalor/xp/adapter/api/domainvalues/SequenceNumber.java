/*
 * Integer-based sequence number. It takes a boxed Integer, so null can reach IntegerValue.
 */
package de.callalor.xp.adapter.api.domainvalues;

public class SequenceNumber extends IntegerValue {

    @SuppressWarnings("WeakerAccess")
    public SequenceNumber(Integer value) {
        super(value);
    }

}
