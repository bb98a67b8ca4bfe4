/*
 * Marker subtype of IFilterPlugin for compression plugins; it declares no methods of its own.
 */
package de.seldadex.xmlpipe.messenger.filter;

public interface ICompressor extends IFilterPlugin {
}
