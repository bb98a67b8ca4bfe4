/*
 * A marker interface with no methods, used as the element type of the subject element list.
 */
package de.seldadex.xmlpipe.config.model.messenger.email.notification.message;

public interface IXpSubjectElement {
}
