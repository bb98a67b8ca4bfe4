/*
 * Maps one row of the MESSENGER_ACTIVATION table to a plain JPA entity keyed by the instance
 * alias. Each row carries the instance id, the username, three binary blobs for activation,
 * product key and product certificate, three timestamps and an IP address. Each setter returns the
 * same object, so a row can be built in one chained expression before it is persisted.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.OffsetDateTime;

@Entity
@Table(name = "MESSENGER_ACTIVATION")
public class MessengerActivation implements Serializable {

	private static final long serialVersionUID = 6139607876184636044L;

	/**
	 * Primary key with no generator, so the alias must be set before persisting; saving a second
	 * object with an equal alias addresses the same row.
	 */
	@Id
	@Column(name = "INSTANCE_ALIAS")
	private String	instanceAlias;

	@Column(name = "INSTANCE_ID")
	private String	instanceId;

	@Column(name = "USERNAME")
	private String	username;

	/**
	 * Binary values are kept by reference in both getter and setter, so changing the array after
	 * setActivation also changes what the entity later writes; the same holds for productKey and
	 * productCertificate.
	 */
	@Column(name = "ACTIVATION")
	private byte[]	activation;

	@Column(name = "PRODUCT_KEY")
	private byte[]	productKey;

	@Column(name = "PRODUCT_CERT")
	private byte[]	productCertificate;

	@Column(name = "TIMESTAMP")
	private OffsetDateTime timestamp;

	@Column(name = "LAST_STARTUP")
	private OffsetDateTime	lastStartup;

	@Column(name = "LAST_HEART_BEAT")
	private OffsetDateTime	lastHeartBeat;

	@Column(name = "IP_ADDRESS")
	private String			ipAddress;

	/**
	 * Mapped read-only: JPA reads MESSENGER_ID on load but leaves it out of every INSERT and
	 * UPDATE it issues for this entity.
	 */
	@Column(name = "MESSENGER_ID", insertable = false, updatable = false)
	private Integer messengerId;

	public String getUsername() {
		return username;
	}

	public MessengerActivation setUsername(String username) {
		this.username = username;
		return this;
	}

	public OffsetDateTime getTimestamp() {
		return timestamp;
	}

	public MessengerActivation setTimestamp(OffsetDateTime timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	public String getInstanceAlias() {
		return instanceAlias;
	}

	public MessengerActivation setInstanceAlias(String instanceAlias) {
		this.instanceAlias = instanceAlias;
		return this;
	}

	public byte[] getActivation() {
		return activation;
	}

	public MessengerActivation setActivation(byte[] activation) {
		this.activation = activation;
		return this;
	}

	public byte[] getProductKey() {
		return productKey;
	}

	public MessengerActivation setProductKey(byte[] productKey) {
		this.productKey = productKey;
		return this;
	}

	public byte[] getProductCertificate() {
		return productCertificate;
	}

	public MessengerActivation setProductCertificate(byte[] productCertificate) {
		this.productCertificate = productCertificate;
		return this;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public MessengerActivation setInstanceId(String instanceId) {
		this.instanceId = instanceId;
		return this;
	}

	public OffsetDateTime getLastStartup() {
		return lastStartup;
	}

	public MessengerActivation setLastStartup(OffsetDateTime lastStartup) {
		this.lastStartup = lastStartup;
		return this;
	}

	public OffsetDateTime getLastHeartBeat() {
		return lastHeartBeat;
	}

	public MessengerActivation setLastHeartBeat(OffsetDateTime lastHeartBeat) {
		this.lastHeartBeat = lastHeartBeat;
		return this;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public MessengerActivation setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
		return this;
	}

	public Integer getMessengerId() {
		return messengerId;
	}

	/**
	 * Changes only the in-memory value; because the column is neither insertable nor updatable,
	 * the new value is not written back.
	 */
	public MessengerActivation setMessengerId(final Integer messengerId) {
		this.messengerId = messengerId;
		return this;
	}
	
}
