/*
 * Holds the installation record, keyed by a caller-assigned integer id, with a cluster id, two
 * binary columns, a timestamp and a user name. Each setter returns the same instance, so a row can
 * be built by chaining setters before it is handed to the persistence layer.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.OffsetDateTime;

/**
 * Contains details about the Messenger installation.
 */
@Entity
@Table(name = "MESSENGER_INSTALLATION")
public class MessengerInstallation implements Serializable {
	private static final long serialVersionUID = 4726178950265399231L;

	/**
	 * The id is a primitive int with no generator, so an entity whose id was never set is stored
	 * under key 0.
	 */
	@Id
	@Column(name = "ID")
	private int id;

	@Column(name = "CLUSTER_ID")
	private String clusterId;

	/**
	 * Both binary columns hold the byte arrays by reference, so changing an array after passing it
	 * to a setter changes what is later persisted.
	 */
	@Column(name = "PRODUCT_KEY")
	private byte[] productKey;

	@Column(name = "PRODUCT_CERT")
	private byte[] productCertificate;

	@Column(name = "TIMESTAMP")
	private OffsetDateTime timestamp;

	@Column(name = "USERNAME")
	private String username;



	public int getId() {
		return id;
	}

	public MessengerInstallation setId(int id) {
		this.id = id;
		return this;
	}
	public String getClusterId() {
		return clusterId;
	}
	public MessengerInstallation setClusterId(String clusterId) {
	    this.clusterId = clusterId;
	    return this;
	}

	public byte[] getProductKey() {
		return productKey;
	}

	public MessengerInstallation setProductKey(byte[] productKey) {
		this.productKey = productKey;
		return this;
	}

	public byte[] getProductCertificate() {
		return productCertificate;
	}

	public MessengerInstallation setProductCertificate(byte[] productCertificate) {
		this.productCertificate = productCertificate;
		return this;
	}

	public OffsetDateTime getTimestamp() {
		return timestamp;
	}

	public MessengerInstallation setTimestamp(OffsetDateTime timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	public String getUsername() {
		return username;
	}

	public MessengerInstallation setUsername(String username) {
		this.username = username;
		return this;
	}
}
