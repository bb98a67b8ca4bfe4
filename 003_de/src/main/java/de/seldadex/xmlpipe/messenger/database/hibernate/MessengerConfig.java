package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;
import java.time.OffsetDateTime;

/**
 * Plain serializable holder with chained setters. data is kept as the array that was given, not a
 * copy, and the getter returns that same array.
 */
public class MessengerConfig implements Serializable {

	private static final long serialVersionUID = -2761466497492685129L;
	
	private String	type;
	private String	username;
	private byte[]	data;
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
