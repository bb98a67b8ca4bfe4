/*
 * Supplies the IAdapterAccess for an adapter described by its AdapterInfo.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.seldadex.xmlpipe.adapter.AdapterInfo;

public interface IAdapterAccessFactory {

	IAdapterAccess getAdapterAccess(AdapterInfo adapterInfo);

}
