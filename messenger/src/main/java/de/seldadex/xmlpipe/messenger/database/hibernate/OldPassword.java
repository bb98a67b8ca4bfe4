/*
 * Maps one row of OLD_PASSWORD, holding a single earlier password value under a composite key of
 * numeric id and username, with chaining setters.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name = "OLD_PASSWORD")
public class OldPassword implements Serializable {

	private static final long serialVersionUID = -985620285544001583L;

	/**
	 * The embedded key's two columns together identify a row, so one username can own several
	 * entries.
	 */
	@EmbeddedId
	private OldPasswordId	id;

	@Column(name = "PASSWORD")
	private String			password;

	public OldPasswordId getId() {
		return id;
	}

	public OldPassword setId(OldPasswordId id) {
		this.id = id;
		return this;
	}

	public String getPassword() {
		return password;
	}

	public OldPassword setPassword(String password) {
		this.password = password;
		return this;
	}

}
