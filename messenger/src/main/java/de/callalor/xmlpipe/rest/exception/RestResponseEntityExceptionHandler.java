/*
 * Maps exceptions thrown by REST controllers to HTTP responses whose body is an ExceptionDto built
 * by the shared factory. Spring picks the handler whose declared exception type is closest to the
 * thrown one in the hierarchy, so the RuntimeException and Exception handlers only take what no
 * more specific handler covers. Validation errors have their constraint violations copied into the
 * DTO. Account and authorization problems go to the audit logger. The access-denied handlers ask
 * the user details service whether two-factor authentication is enforced and, if so, report that
 * in place of the plain denial.
 */
package de.callalor.xmlpipe.rest.exception;

import com.fasterxml.jackson.databind.exc.InvalidFormatException;

import de.callalor.xmlpipe.rest.authentication.PasswordReuseException;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerUser;
import de.seldadex.xmlpipe.security.acegi.Enforced2faException;
import de.seldadex.xmlpipe.security.acegi.CallalorUserDetailsServiceImpl;
import de.seldadex.xmlpipe.security.acegi.UserCredentialsExpiredException;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.ValidationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AccountStatusException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authorization.AuthorizationDeniedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@ControllerAdvice
public class RestResponseEntityExceptionHandler {

    /**
     * Audit events use their own logger name prefix, apart from the general messenger log below.
     */
    private static final Logger AUDIT = LogManager.getLogger("Audit." + RestResponseEntityExceptionHandler.class.getName());

    private final Logger LOG = LogManager.getLogger("Messenger." + RestResponseEntityExceptionHandler.class.getName());
    private final ExceptionDtoFactory exceptionDtoFactory;
    private final CallalorUserDetailsServiceImpl callalorUserDetailsService;

    public RestResponseEntityExceptionHandler(final ExceptionDtoFactory exceptionDtoFactory, final CallalorUserDetailsServiceImpl callalorUserDetailsService) {
        this.exceptionDtoFactory = exceptionDtoFactory;
        this.callalorUserDetailsService = callalorUserDetailsService;
    }

    /**
     * Malformed arguments, unparseable JSON values and generic validation failures give 400; only
     * toString is logged, with no stack trace.
     */
    @ExceptionHandler({ IllegalArgumentException.class, InvalidFormatException.class, ValidationException.class })
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleBadRequest(final Exception e) {
        LOG.error("Invalid request: {}", e.toString());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    /**
     * LockedException is a subtype of AccountStatusException, so this more specific handler takes
     * it, and locked accounts get no audit entry, unlike the account handler below.
     */
    @ExceptionHandler({ LockedException.class })
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleAccountLockedExceptions(final Exception e) {
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler({ UserCredentialsExpiredException.class })
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleUserCredentialsExpiredExceptions(final Exception e) {
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    /**
     * Besides password reuse, this covers every account status exception without its own handler,
     * such as disabled or expired accounts, and audits each one. Because AccountStatusException
     * extends AuthenticationException, these give 400 rather than the authentication handler's
     * 401.
     */
    @ExceptionHandler({ PasswordReuseException.class, AccountStatusException.class })
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleAccountExceptions(final Exception e) {
        AUDIT.info("account error: {}", e.toString());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(ResourceNotFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResponseEntity<ExceptionDto> handleNotFoundRequest(final Exception e) {
        LOG.error("Resource not found: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }

    @ExceptionHandler(ConstraintViolationException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    ResponseEntity<ExceptionDto> onConstraintValidationException(final ConstraintViolationException e) {
        LOG.error("Constraint violation detected. Error: {}", e.getMessage());
        final ExceptionDto error = exceptionDtoFactory.create(e);
        e.getConstraintViolations().forEach(error::addViolation);
        return ResponseEntity.badRequest().body(error);
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    ResponseEntity<ExceptionDto> onMethodArgumentNotValidException(final MethodArgumentNotValidException e) {
        LOG.error("Method arguments are not valid. Error: {}", e.getMessage());
        final ExceptionDto error = exceptionDtoFactory.create(e);
        // Each validation error is unwrapped to its underlying ConstraintViolation, so the DTO
        // gets the same kind of violation entries as the handler above.
        e.getAllErrors()
                .stream()
                .map(fieldError -> fieldError.unwrap(ConstraintViolation.class))
                .forEach(error::addViolation);
        return ResponseEntity.badRequest().body(error);
    }

    /**
     * Catch-all for unchecked exceptions without a closer handler; logs the full stack trace and
     * returns 500.
     */
    @ExceptionHandler(RuntimeException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseEntity<ExceptionDto> handleInternalServerError(final RuntimeException e) {
        LOG.error("Unexpected runtime error:", e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.INTERNAL_SERVER_ERROR);
    }

    /**
     * Last fallback for checked exceptions, with the same 500 response and stack trace logging.
     */
    @ExceptionHandler(Exception.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseEntity<ExceptionDto> handleInternalServerError(final Exception e) {
        LOG.error("Unexpected error: ", e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.INTERNAL_SERVER_ERROR);
    }

    /**
     * Reads the principal from the current security context and casts it to MessengerUser, so it
     * expects an authenticated messenger user. If that user has no TOTP set up and two-factor
     * authentication is enforced, the body carries an Enforced2faException instead, so the client
     * learns that reason rather than the generic denial. In every other case the original
     * exception is used. Status is 403 either way.
     */
    @ExceptionHandler(AuthorizationDeniedException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public ResponseEntity<ExceptionDto> handleAccessDeniedException(final AuthorizationDeniedException e) {
        final MessengerUser user = (MessengerUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        AUDIT.info("User {} is not authorized to call REST endpoint: {}", user.getUsername(), e.getAuthorizationResult());
        if (!user.getTotpEnabled() && callalorUserDetailsService.isTwoFactorsEnforced()) {
            return new ResponseEntity<>(exceptionDtoFactory.create(new Enforced2faException("2fa is enforced")), HttpStatus.FORBIDDEN);
        } else {
            return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.FORBIDDEN);
        }
    }

    /**
     * AuthorizationDeniedException is a subtype of AccessDeniedException and goes to the handler
     * above, so this one takes the other access denials with the same two-factor check; its audit
     * entry logs the message instead of an authorization result.
     */
    @ExceptionHandler(AccessDeniedException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public ResponseEntity<ExceptionDto> handleAccessDeniedException(final AccessDeniedException e) {
        final MessengerUser user = (MessengerUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        AUDIT.info("User {} is not authorized to call REST endpoint: {}", user.getUsername(), e.getMessage());
        if (!user.getTotpEnabled() && callalorUserDetailsService.isTwoFactorsEnforced()) {
            return new ResponseEntity<>(exceptionDtoFactory.create(new Enforced2faException("2fa is enforced")), HttpStatus.FORBIDDEN);
        } else {
            return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.FORBIDDEN);
        }
    }

    /**
     * Any authentication failure not taken by a closer handler gives 401 and an audit entry;
     * account status exceptions go to the account handler instead.
     */
    @ExceptionHandler(AuthenticationException.class)
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    public ResponseEntity<ExceptionDto> handleAuthenticationException(final AuthenticationException e) {
        AUDIT.info("authorization is required to call REST endpoint: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.UNAUTHORIZED);
    }
}
