/*
 * Carries a config's filename and timestamp for REST responses, leaving out the file bytes. Its
 * setters return this for chaining.
 */
package de.callalor.xmlpipe.rest.messengeraddonconfig;

import java.time.OffsetDateTime;

public class MessengerAddOnConfigDto {

	private String filename;
	private OffsetDateTime timestamp;

	public String getFilename() {
		return filename;
	}

	public MessengerAddOnConfigDto setFilename(String filename) {
		this.filename = filename;
		return this;
	}

	public OffsetDateTime getTimestamp() {
		return timestamp;
	}

	public MessengerAddOnConfigDto setTimestamp(OffsetDateTime timestamp) {
		this.timestamp = timestamp;
		return this;
	}
}
