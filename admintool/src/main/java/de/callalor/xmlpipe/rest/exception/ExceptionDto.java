/*
 * Sends an error to REST clients as two strings, the throwable's class name and its message, both
 * filled by ExceptionDtoFactory.create.
 */
package de.callalor.xmlpipe.rest.exception;

public class ExceptionDto {

    private String exception;

    /**
     * Null when the throwable had no message.
     */
    private String errorMessage;


    public String getException() {
        return exception;
    }

    public ExceptionDto setException(String exception) {
        this.exception = exception;
        return this;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ExceptionDto setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

}
