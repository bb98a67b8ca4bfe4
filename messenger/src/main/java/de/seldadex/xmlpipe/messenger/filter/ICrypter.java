/*
 * Marker subtype of IFilterPlugin; EncryptionFilter picks its plugins by option value.
 */
package de.seldadex.xmlpipe.messenger.filter;

public interface ICrypter extends IFilterPlugin {
}
