/*
 * Holds one adapter's settings, keyed by an AdapterInfoId that pairs an adapter id with a
 * messenger id. The settings are an address, a thread limit, a processing timeout and a features
 * string, and the accessors only read or assign them. The PROPERTY_ constants name the properties
 * as strings, and the key's parts are reached through the "id." prefix as paths into the embedded
 * AdapterInfoId.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;

@SuppressWarnings("serial")
public abstract class AbstractAdapterInfo implements Serializable {

	/** Java serial version ID */
	private static final long serialVersionUID = 5052088705496789308L;

	// property field names
	public static final String PROPERTY_ID = "id";
	/**
	 * This constant and PROPERTY_ID_ADAPTER_ID hold the same path "id.adapterId", and the two
	 * messenger constants also share "id.messengerId", so either name selects the same field.
	 */
	public static final String PROPERTY_ADAPTER_ID = "id.adapterId";
	public static final String PROPERTY_MESSENGER_ID = "id.messengerId";
	public static final String PROPERTY_ID_ADAPTER_ID = "id.adapterId";
	public static final String PROPERTY_ID_MESSENGER_ID = "id.messengerId";
	public static final String PROPERTY_ADDRESS = "address";
	public static final String PROPERTY_MAXIMUM_THREADS = "maximumThreads";
	public static final String PROPERTY_FEATURES = "features";

	private AdapterInfoId id;
	private String address;
	private Integer maximumThreads;
	private Integer processingTimeout;
	private String features;

	/**
	 * Leaves every field null, the id included.
	 */
	public AbstractAdapterInfo() {
	}

	public AbstractAdapterInfo(final AdapterInfoId id) {
		this.id = id;
	}
	
	/**
	 * The given AdapterInfoId is stored by reference, so later setter calls on that key object
	 * show through getId here as well.
	 */
	public AbstractAdapterInfo(final AdapterInfoId id, final String address,
			final Integer maximumThreads, final Integer processingTimeout, final String features) {
		this.id = id;
		this.address = address;
		this.maximumThreads = maximumThreads;
		this.processingTimeout = processingTimeout;
		this.features = features;
	}

	public AdapterInfoId getId() {
		return this.id;
	}

	public void setId(final AdapterInfoId id) {
		this.id = id;
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(final String address) {
		this.address = address;
	}

	public Integer getMaximumThreads() {
		return this.maximumThreads;
	}

	public void setMaximumThreads(final Integer maximumThreads) {
		this.maximumThreads = maximumThreads;
	}

	public Integer getProcessingTimeout() {
		return processingTimeout;
	}

	public void setProcessingTimeout(Integer processingTimeout) {
		this.processingTimeout = processingTimeout;
	}

	public String getFeatures() {
		return this.features;
	}

	public void setFeatures(final String features) {
		this.features = features;
	}

}
