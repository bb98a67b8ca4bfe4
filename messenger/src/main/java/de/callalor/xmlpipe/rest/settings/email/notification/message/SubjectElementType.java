/*
 * Names the three kinds of subject element: variable, XPath and text.
 */
package de.callalor.xmlpipe.rest.settings.email.notification.message;

public enum SubjectElementType {
    VARIABLE,
    XPATH,
    TEXT
}
