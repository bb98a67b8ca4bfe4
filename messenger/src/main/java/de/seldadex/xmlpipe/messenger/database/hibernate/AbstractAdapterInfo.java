/*
 * Holds one adapter's settings as a serializable bean: an AdapterInfoId key plus address, thread
 * limit, processing timeout and a features string, each with a plain getter and setter. The
 * PROPERTY_ constants hold the property names and dotted paths that match these fields, so callers
 * can refer to them by constant instead of by literal.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;

public abstract class AbstractAdapterInfo implements Serializable {

    // Fields

    private static final long serialVersionUID = 5052088705496789308L;
    public static final String PROPERTY_ID = "id";
    /**
     * This and PROPERTY_ID_ADAPTER_ID hold the same path, "id.adapterId", which starts at the id
     * field, so either constant selects the same property; the two messenger-id constants below
     * are likewise identical.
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

    // Constructors

    /** default constructor */
    public AbstractAdapterInfo() {
    }

    /** minimal constructor */
    public AbstractAdapterInfo(AdapterInfoId id) {
        // Only the key is set here; address, maximumThreads, processingTimeout and features stay
        // null until their setters are called.
        this.id = id;
    }

    /** full constructor */
    public AbstractAdapterInfo(AdapterInfoId id, String address, Integer maximumThreads,
            Integer processingTimeout, String features) {
        // The wrapper-typed values are stored as given, so any of them may be null.
        this.id = id;
        this.address = address;
        this.maximumThreads = maximumThreads;
        this.processingTimeout = processingTimeout;
        this.features = features;
    }

    // Property accessors

    public AdapterInfoId getId() {
        return this.id;
    }

    public void setId(AdapterInfoId id) {
        this.id = id;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getMaximumThreads() {
        return this.maximumThreads;
    }

    public void setMaximumThreads(Integer maximumThreads) {
        this.maximumThreads = maximumThreads;
    }

    public Integer getProcessingTimeout() {
        return this.processingTimeout;
    }

    public void setProcessingTimeout(Integer processingTimeout) {
        this.processingTimeout = processingTimeout;
    }

    public String getFeatures() {
        return this.features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

}
