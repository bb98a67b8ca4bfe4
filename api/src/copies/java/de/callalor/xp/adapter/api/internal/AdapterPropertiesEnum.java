package de.callalor.xp.adapter.api.internal;

public enum AdapterPropertiesEnum {

    /**
     * Generic information
     */
    API_VERSION("api.adapter-api-version"),
    ADAPTER_ID("api.adapter-id"),
    ADAPTER_VERSION("api.adapter-version"),
    ADAPTER_TYPE("api.adapter-type"),
    MESSAGE_TYPE("api.message-type"),
    CONTENT_LENGTH("api.content-length"),

    /**
     * Status Update Information
     */
    STATUS("api.status"),
    STATUS_TEXT("api.status-text"),

    /**
     * Adapter Status Update Information
     */
    RESULT("api.result"),
    RESULT_DETAIL_TEXT("api.detail-text"),

    /**
     * Inbound Information
     */
    IS_FINAL("api.is-final"),

    /**
     * Messenger Information
     */
    MESSENGER_NAME("api.messenger-name"),
    MESSENGER_VERSION("api.messenger-version"),

    /**
     * Transfer Id
     */
    TRANSFER_ID("api.transfer-id"),

    /**
     * Adapter processing timeout
     */
    ADAPTER_PROCESSING_TIMEOUT("api.adapter-processing-timeout"),

    /**
     * Adapter supports messenger status update request
     */
    ADAPTER_SUPPORTS_STATUS_UPDATE("api.adapter-supports-status-update"),

    /**
     * Adapter supports messenger error notification
     */
    ADAPTER_SUPPORTS_ERROR_NOTIFICATION("api.adapter-supports-error-notification");

    private String key;

    AdapterPropertiesEnum(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
