package de.seldadex.xmlpipe.adapter;

/**
 * Which transport URL of the partner a message goes to: the fixed URL given with the message,
 * the one chosen at sending time, or explicitly the primary or the fallback transport.
 */
public enum TransportURLType {
	FIXED, DYNAMIC, PRIMARY, FALLBACK
}
