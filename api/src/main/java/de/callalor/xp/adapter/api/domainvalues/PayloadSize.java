/*
 * Integer-based payload size. It takes a boxed Integer, so null can reach IntegerValue.
 */
package de.callalor.xp.adapter.api.domainvalues;

public class PayloadSize extends IntegerValue {

    @SuppressWarnings("WeakerAccess")
    public PayloadSize(Integer value) {
        super(value);
    }

}
