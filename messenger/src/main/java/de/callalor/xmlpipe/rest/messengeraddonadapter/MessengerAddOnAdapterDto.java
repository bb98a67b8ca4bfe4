/*
 * Carries an adapter's filename and timestamp to REST clients without its binary content. Its
 * setters return this so that calls can be chained.
 */
package de.callalor.xmlpipe.rest.messengeraddonadapter;

import java.time.OffsetDateTime;

public class MessengerAddOnAdapterDto {

	private String filename;
	private OffsetDateTime timestamp;

	public String getFilename() {
		return filename;
	}

	public MessengerAddOnAdapterDto setFilename(String filename) {
		this.filename = filename;
		return this;
	}

	public OffsetDateTime getTimestamp() {
		return timestamp;
	}

	public MessengerAddOnAdapterDto setTimestamp(OffsetDateTime timestamp) {
		this.timestamp = timestamp;
		return this;
	}
}
