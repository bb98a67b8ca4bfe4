/*
 * Wraps an adapter API version string as the AdapterApiVersion domain value, with storage and
 * behaviour inherited from StringValue.
 */
package de.callalor.xp.adapter.api.domainvalues.internal;

import de.callalor.xp.adapter.api.domainvalues.AdapterApiVersion;
import de.callalor.xp.adapter.api.domainvalues.StringValue;

public class AdapterApiVersionImpl extends StringValue implements AdapterApiVersion {

    public AdapterApiVersionImpl(String adapterApiVersion) {
        super(adapterApiVersion);
    }
}
