/*
 * String-based archive reference; the constructor passes the value straight to StringValue.
 */
package de.callalor.xp.adapter.api.domainvalues;

public class ArchiveReferenceId extends StringValue {

    public ArchiveReferenceId(final String value) {
        super(value);
    }

    @SuppressWarnings("WeakerAccess")
    public static ArchiveReferenceId of(final String value) {
        return new ArchiveReferenceId(value);
    }

}
