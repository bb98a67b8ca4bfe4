/*
 * Composite primary key for OldPassword, embedding the ID and USERNAME columns.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import java.io.Serializable;

@Embeddable
public class OldPasswordId implements Serializable {

	private static final long serialVersionUID = -1429020145107339542L;

	/**
	 * Package-private field; as a primitive long, an unset id reads as zero rather than null.
	 */
	@Column(name = "ID")
	long	id;

	@Column(name = "USERNAME")
	String	username;

	public long getId() {
		return id;
	}

	public OldPasswordId setId(long id) {
		this.id = id;
		return this;
	}

	public String getUsername() {
		return username;
	}

	public OldPasswordId setUsername(String username) {
		this.username = username;
		return this;
	}

}
