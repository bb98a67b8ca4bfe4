/*
 * Maps exceptions thrown by any controller to an ExceptionDto response. IllegalArgumentException,
 * Jackson format errors and validation failures give 400; every other exception gives 500. Spring
 * chooses the handler whose declared type is closest to the thrown one, so the Exception handler
 * only catches what the first handler does not. A controller's own @ExceptionHandler methods, such
 * as those in RegistryPartnerController, take precedence over this class for that controller's
 * requests.
 */
package de.callalor.xmlpipe.rest.exception;

import com.fasterxml.jackson.databind.exc.InvalidFormatException;

import javax.validation.ValidationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;

@ControllerAdvice
public class RestResponseEntityExceptionHandler {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final ExceptionDtoFactory exceptionDtoFactory;

    public RestResponseEntityExceptionHandler(ExceptionDtoFactory exceptionDtoFactory) {
        this.exceptionDtoFactory = exceptionDtoFactory;
    }

    @ExceptionHandler(value = {IllegalArgumentException.class, InvalidFormatException.class,
            MethodArgumentNotValidException.class, ValidationException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleBadRequest(Exception e) {
        // Client errors are logged only at debug level, with stack trace.
        log.debug(e.getMessage(), e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(value = {Exception.class})
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseEntity<ExceptionDto> handleInternalServerError(Exception e) {
        // Server errors log the message at error level; the stack trace appears only at debug
        // level.
        log.error(e.getMessage());
        log.debug(e.getMessage(), e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.INTERNAL_SERVER_ERROR);
    }

}
