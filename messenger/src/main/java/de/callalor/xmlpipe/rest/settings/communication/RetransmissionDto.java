/*
 * Holds how many times and how often a message is resent, as a chainable bean with value-based
 * equals and hashCode over both fields.
 */
package de.callalor.xmlpipe.rest.settings.communication;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = """
        Holds the information about the retransmission of messages for the communication configuration of the messenger.""")
public class RetransmissionDto {

	/**
	 * Min(0) allows zero retries, unlike retryInterval, whose lower bound is 1; a null count fails
	 * NotNull.
	 */
	@NotNull
	@Min(0)
	@Schema(description = """
        Number of retries for the retransmission of a message.""")
	private Integer numberOfRetries;

	/**
	 * Measured in seconds per the schema text, whereas PingAllDto counts its interval in minutes,
	 * so keep the units apart when converting.
	 */
	@NotNull
	@Min(1)
	@Schema(description = """
        The interval in seconds at which the message is resent""")
	private Integer retryInterval;

	public Integer getNumberOfRetries() {
		return numberOfRetries;
	}

	public RetransmissionDto setNumberOfRetries(final Integer numberOfRetries) {
		this.numberOfRetries = numberOfRetries;
		return this;
	}

	public Integer getRetryInterval() {
		return retryInterval;
	}

	public RetransmissionDto setRetryInterval(final Integer retryInterval) {
		this.retryInterval = retryInterval;
		return this;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof RetransmissionDto that) {
			// Both fields are boxed, so Objects.equals makes two unset instances equal instead of
			// throwing.
			return Objects.equals(numberOfRetries, that.numberOfRetries)
					&& Objects.equals(retryInterval, that.retryInterval);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(numberOfRetries, retryInterval);
	}

	@Override
	public String toString() {
		return "RetransmissionDto{" +
				"numberOfRetries=" + numberOfRetries +
				", retryInterval=" + retryInterval +
				'}';
	}
}
