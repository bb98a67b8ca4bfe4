/*
 * Names three kinds of subject element, with no XML names attached.
 */
package de.seldadex.xmlpipe.config.model.messenger.email.notification.message;

public enum XpSubjectElementType {
    VARIABLE, XPATH, TEXT
}
