/*
 * Marker subtype of IFilterPlugin; DecryptionFilter matches these plugins against the /Encryption
 * option.
 */
package de.seldadex.xmlpipe.messenger.filter;

public interface IDecrypter extends IFilterPlugin {
}
