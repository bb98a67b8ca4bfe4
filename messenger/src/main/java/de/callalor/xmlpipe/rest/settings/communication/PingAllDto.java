/*
 * Holds whether periodic ping-all is enabled and its interval in minutes, as a chainable bean
 * compared by both values.
 */
package de.callalor.xmlpipe.rest.settings.communication;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = """
        Holds the information about ping all behaviour for the communication configuration of the messenger.""")
public class PingAllDto {

	/**
	 * Primitive boolean, so an omitted value defaults to false and no NotNull check applies.
	 */
	@Schema(description = """
        Set to true to enable this feature, set to false to disable it.""")
	private boolean pingAll;

	/**
	 * Required even when pingAll is false, because the constraints do not depend on the flag; zero
	 * or negative values are rejected by Min(1).
	 */
	@NotNull
	@Min(1)
	@Schema(description = """
        The interval in minutes at which a ping all is done.""")
	private Integer pingAllInterval;

	public boolean isPingAll() {
		return pingAll;
	}

	public PingAllDto setPingAll(final boolean pingAll) {
		this.pingAll = pingAll;
		return this;
	}

	public Integer getPingAllInterval() {
		return pingAllInterval;
	}

	public PingAllDto setPingAllInterval(final Integer pingAllInterval) {
		this.pingAllInterval = pingAllInterval;
		return this;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof PingAllDto that) {
			// The flag is compared with == because it is primitive; the boxed interval goes
			// through Objects.equals, so two null intervals count as equal.
			return pingAll == that.pingAll
					&& Objects.equals(pingAllInterval, that.pingAllInterval);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(pingAll, pingAllInterval);
	}

	@Override
	public String toString() {
		return "PingAllDto{" +
				"pingAll=" + pingAll +
				", pingAllInterval=" + pingAllInterval +
				'}';
	}
}
