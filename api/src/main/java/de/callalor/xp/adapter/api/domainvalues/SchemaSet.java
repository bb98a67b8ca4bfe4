/*
 * String-based schema set; the constructor passes the value straight to StringValue.
 */
package de.callalor.xp.adapter.api.domainvalues;

public class SchemaSet extends StringValue {
    @SuppressWarnings("WeakerAccess")
    public SchemaSet(String value) {
        super(value);
    }
}
