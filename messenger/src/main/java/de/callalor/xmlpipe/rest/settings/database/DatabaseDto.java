/*
 * Wraps the database cleanup settings of the messenger in a chainable bean, compared and hashed by
 * that single field.
 */
package de.callalor.xmlpipe.rest.settings.database;

import de.callalor.xmlpipe.rest.settings.archive.CleanupDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the database configuration of the messenger.")
public class DatabaseDto {

	@Valid
	@Schema(description = "The cleanup configuration for the database.")
	private CleanupDto databaseCleanup;

	public CleanupDto getDatabaseCleanup() {
		return databaseCleanup;
	}

	public DatabaseDto setDatabaseCleanup(final CleanupDto databaseCleanup) {
		this.databaseCleanup = databaseCleanup;
		return this;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof DatabaseDto that) {
			return Objects.equals(databaseCleanup, that.databaseCleanup);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(databaseCleanup);
	}

	@Override
	public String toString() {
		return "DatabaseDto{" +
				"databaseCleanup=" + databaseCleanup +
				'}';
	}
}
