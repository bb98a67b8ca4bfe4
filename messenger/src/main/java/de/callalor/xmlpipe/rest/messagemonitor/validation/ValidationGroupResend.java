package de.callalor.xmlpipe.rest.messagemonitor.validation;

import jakarta.validation.groups.Default;

/**
 * Validation group to be used as base for create multiple constraint validations for resend messages
 */
public interface ValidationGroupResend extends Default {

}
