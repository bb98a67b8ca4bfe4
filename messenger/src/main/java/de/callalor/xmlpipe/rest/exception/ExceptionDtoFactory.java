/*
 * Turns any Throwable into an ExceptionDto for error responses; converting a DTO back into a
 * Throwable is not supported.
 */
package de.callalor.xmlpipe.rest.exception;

import de.callalor.xmlpipe.rest.IDtoFactory;

import org.springframework.stereotype.Component;

@Component
public class ExceptionDtoFactory implements IDtoFactory<ExceptionDto, Throwable> {

    @Override
    public ExceptionDto create(Throwable exception) {
        // For example, new IllegalArgumentException("Type 'x' is invalid") gives exception
        // "java.lang.IllegalArgumentException" and errorMessage "Type 'x' is invalid".
        return new ExceptionDto()
                .setErrorMessage(exception.getMessage())
                .setException(exception.getClass().getName());
    }

    @Override
    public Throwable parse(ExceptionDto valueObject) {
        // Every call throws, so callers use only create.
        throw new UnsupportedOperationException();
    }

}
