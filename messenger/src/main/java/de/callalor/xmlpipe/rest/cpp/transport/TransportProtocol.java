package de.callalor.xmlpipe.rest.cpp.transport;

/**
 * URL schemes a partner transport may use (see TransportDto). The constant is the upper-cased
 * scheme, the value the protocol name the transport ids start with.
 */
public enum TransportProtocol {
    HTTP("HTTP"),
    HTTPS("HTTPS"),
    FTP("FTP"),
    FTPS("FTPS"),
    SMIME("SMIME"),
    MAILTO("MAILTO");

    private final String value;

    TransportProtocol(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
