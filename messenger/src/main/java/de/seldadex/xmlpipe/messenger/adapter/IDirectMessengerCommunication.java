/*
 * Adds no members to IMessengerCommunication, so it serves only as a separate type.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.seldadex.xmlpipe.adapter.IMessengerCommunication;

public interface IDirectMessengerCommunication extends IMessengerCommunication {
	
}
