/*
 * Names the property keys of the adapter protocol's messages, each mapped to a dotted key under
 * the api. prefix. toString returns that key rather than the constant name, so code such as
 * getProperty(MESSAGE_TYPE.toString(), ...) reads and writes the wire key.
 */
package de.callalor.xp.adapter.api.internal;

public enum AdapterPropertiesEnum {
    API_VERSION("api.adapter-api-version"),
    ADAPTER_ID("api.adapter-id"),
    ADAPTER_VERSION("api.adapter-version"),
    ADAPTER_TYPE("api.adapter-type"),
    MESSAGE_TYPE("api.message-type"),
    CONTENT_LENGTH("api.content-length"),
    STATUS("api.status"),
    STATUS_TEXT("api.status-text"),
    RESULT("api.result"),
    RESULT_DETAIL_TEXT("api.detail-text"),
    IS_FINAL("api.is-final"),
    MESSENGER_NAME("api.messenger-name"),
    MESSENGER_VERSION("api.messenger-version"),
    TRANSFER_ID("api.transfer-id"),

    ADAPTER_PROCESSING_TIMEOUT("api.adapter-processing-timeout"),
    ADAPTER_SUPPORTS_STATUS_UPDATE("api.adapter-supports-status-update"),
    ADAPTER_SUPPORTS_ERROR_NOTIFICATION("api.adapter-supports-error-notification"),
    ADAPTER_SUPPORTS_INBOUND_MESSAGE("api.adapter-supports-inbound-message"),
    ADAPTER_SUPPORTS_ARCHIVE("api.adapter-supports-archive");

    private String key;

    AdapterPropertiesEnum(String key) {
        this.key = key;
    }

    /**
     * Messages are read and written by this value, so changing a key changes what goes on the
     * wire.
     */
    @Override
    public String toString() {
        return key;
    }
}
