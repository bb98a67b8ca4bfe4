/*
 * Result of one test send: a readable message, a message key for clients, and a failed flag. The
 * flag is left out of the JSON and is read only by the controller to choose the HTTP status.
 */
package de.callalor.xmlpipe.rest.settings.email;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

public class EmailTestResultDto {

    @TrimmedField
    private String message;

    /**
     * Left null when the failure text is taken straight from an exception message.
     */
    @TrimmedField
    private String messageId;

    @JsonIgnore
    private boolean failed;

    public String getMessage() {
        return message;
    }

    public EmailTestResultDto setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isFailed() {
        return failed;
    }

    public EmailTestResultDto setFailed(boolean failed) {
        this.failed = failed;
        return this;
    }

    public String getMessageId() {
        return messageId;
    }

    public EmailTestResultDto setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }
}
