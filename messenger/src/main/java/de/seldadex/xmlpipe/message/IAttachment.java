package de.seldadex.xmlpipe.message;

/**
 * An attachment of a message, as seen by adapters. Adapter class loaders share this type with the
 * messenger.
 */
public interface IAttachment {
}
