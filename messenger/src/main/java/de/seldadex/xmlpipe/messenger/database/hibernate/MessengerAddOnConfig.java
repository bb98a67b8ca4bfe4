/*
 * Maps one row of the MESSENGER_ADD_ON_CONFIG table: a file name as key, its content as raw bytes
 * and a required timestamp. The setters return this instance, so the three values can be set in
 * one chain.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;

import java.io.Serializable;
import java.time.OffsetDateTime;

@Entity(name = "MESSENGER_ADD_ON_CONFIG")
public class MessengerAddOnConfig implements Serializable {

	private static final long serialVersionUID = -6439599214844010608L;

	/**
	 * The key has no generator, so the caller must set the file name before persisting, and one
	 * file name can exist only once.
	 */
	@Id
	@Column(name="FILENAME", nullable = false)
	private String filename;

	@Column(name="DATA")
	private byte[] data;

	@Column(name="TIMESTAMP", nullable = false)
	private OffsetDateTime timestamp;

	public String getFilename() {
		return filename;
	}

	public MessengerAddOnConfig setFilename(String filename) {
		this.filename = filename;
		return this;
	}

	public byte[] getData() {
		return data;
	}

	public MessengerAddOnConfig setData(byte[] data) {
		this.data = data;
		return this;
	}

	public OffsetDateTime getTimestamp() {
		return timestamp;
	}

	public MessengerAddOnConfig setTimestamp(OffsetDateTime timestamp) {
		this.timestamp = timestamp;
		return this;
	}
}
