/*
 * Maps a row of MESSENGER_LICENSE, keyed by a caller-assigned integer id, holding the license as
 * raw bytes, a serial number, a user name and a timestamp. Setters return the instance for
 * chaining.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.OffsetDateTime;

/**
 * Lets Jackson read JSON that carries extra properties into this class without failing on the
 * fields it does not map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name = "MESSENGER_LICENSE")
public class MessengerLicense implements Serializable {
	private static final long serialVersionUID = 1898788659405839645L;

	/**
	 * No generator is declared, so the id must be assigned before persisting; if it is never set,
	 * it stays 0.
	 */
	@Id
	@Column(name = "ID")
	private int id;

	@Column(name = "USERNAME")
	private String username;

	@Column(name = "LICENSE")
	private byte[] license;

	@Column(name = "SERIAL_NUMBER")
	private String serialNumber;

	@Column(name = "TIMESTAMP")
	private OffsetDateTime timestamp;



	public int getId() {
		return id;
	}

	public MessengerLicense setId(int id) {
		this.id = id;
		return this;
	}

	public String getUsername() {
		return username;
	}
	public MessengerLicense setUsername(String username) {
		this.username = username;
		return this;
	}

	public OffsetDateTime getTimestamp() {
		return timestamp;
	}

	public MessengerLicense setTimestamp(OffsetDateTime timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	public byte[] getLicense() {
		return license;
	}

	public MessengerLicense setLicense(byte[] license) {
		this.license = license;
		return this;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public MessengerLicense setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
		return this;
	}
}
