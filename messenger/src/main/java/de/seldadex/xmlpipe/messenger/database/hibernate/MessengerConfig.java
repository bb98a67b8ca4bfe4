/*
 * Maps one row of MESSENGER_CONFIG, keyed by a config type string, with a username, a raw byte
 * payload and a change time. Each setter returns the same instance, so a row can be filled in one
 * chained expression before it is stored.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.OffsetDateTime;

/**
 * Plain serializable holder with chained setters. data is kept as the array that was given, not a
 * copy, and the getter returns that same array.
 */
@Entity
@Table(name = "MESSENGER_CONFIG")
public class MessengerConfig implements Serializable {

	private static final long serialVersionUID = -2761466497492685129L;
	
	/**
	 * The type is the primary key with no generator, so there is one row per config type and it
	 * must be set before persisting.
	 */
	@Id
	@Column(name = "CONFIG_TYPE", length = 128, nullable = false)
	private String	type;
	@Column(name = "USERNAME", length = 255)
	private String	username;
	@Column(name = "DATA")
	private byte[]	data;
	/**
	 * Nothing here fills the change time automatically; it stays null unless setTimestamp is
	 * called.
	 */
	@Column(name = "CHANGE_TIMESTAMP")
	private OffsetDateTime timestamp;

	public String getType() {
		return type;
	}

	public MessengerConfig setType(String type) {
		this.type = type;
		return this;
	}

	public String getUsername() {
		return username;
	}

	public MessengerConfig setUsername(String username) {
		this.username = username;
		return this;
	}

	public byte[] getData() {
		return data;
	}

	public MessengerConfig setData(byte[] data) {
		this.data = data;
		return this;
	}

	public OffsetDateTime getTimestamp() {
		return timestamp;
	}

	public MessengerConfig setTimestamp(final OffsetDateTime timestamp) {
		this.timestamp = timestamp;
		return this;
	}

}
