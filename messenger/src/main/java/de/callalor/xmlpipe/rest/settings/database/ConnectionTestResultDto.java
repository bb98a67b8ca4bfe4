/*
 * Reports the outcome of a database connection test. DatabaseConnectionService fills it either
 * with the isolation-level hint on success or with the exception class name and message on
 * failure.
 */
package de.callalor.xmlpipe.rest.settings.database;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

/**
 * NON_NULL drops errorMessage and exception from the JSON of a successful test, where both stay
 * null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConnectionTestResultDto {

	/**
	 * Excluded from serialization, so it is visible only to Java callers through isFailed.
	 */
	@JsonIgnore
	private boolean failed;

	private boolean changeTransactionIsolationLevel;

	@TrimmedField
	private String errorMessage;

	@TrimmedField
	private String exception;

	public boolean isFailed() {
		return failed;
	}

	public ConnectionTestResultDto setFailed(final boolean failed) {
		this.failed = failed;
		return this;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public ConnectionTestResultDto setErrorMessage(final String errorMessage) {
		this.errorMessage = errorMessage;
		return this;
	}

	public String getException() {
		return exception;
	}

	public ConnectionTestResultDto setException(final String exception) {
		this.exception = exception;
		return this;
	}

	public boolean isChangeTransactionIsolationLevel() {
		return changeTransactionIsolationLevel;
	}

	public ConnectionTestResultDto setChangeTransactionIsolationLevel(
		final boolean changeTransactionIsolationLevel) {
		this.changeTransactionIsolationLevel = changeTransactionIsolationLevel;
		return this;
	}
}
