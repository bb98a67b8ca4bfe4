/*
 * Concrete adapter-info type whose state, keyed by the composite AdapterInfoId of adapter and
 * messenger, lives in AbstractAdapterInfo; every constructor forwards its arguments unchanged to
 * that superclass.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;

/**
 * Information about messenger adapters and addresses
 *
 * Note: composite primary key
 */
public class AdapterInfo extends AbstractAdapterInfo implements Serializable {

	private static final long serialVersionUID = 3107637385930085973L;

    public AdapterInfo() {
    }

    public AdapterInfo(final AdapterInfoId id, final String address, final Integer maximumThreads, final Integer processingTimeout, final String features) {
        super(id, address, maximumThreads, processingTimeout, features);
    }

    public AdapterInfo(final AdapterInfoId id) {
        super(id);
    }
}
