/*
 * Lists the comparison operators a content restriction can apply to its value.
 */
package de.callalor.xmlpipe.rest.messagemulticastrule;

public enum ContentRestrictionOperator {
    EQUALS,
    NOT_EQUALS,
    GREATER_THAN,
    LESS_THAN,
    CONTAINS,
    NOT_CONTAINS,
    STARTS_WITH,
    ENDS_WITH
}
