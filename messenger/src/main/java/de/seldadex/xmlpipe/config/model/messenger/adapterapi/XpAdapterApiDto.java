/*
 * Holds the adapter API connection settings: an on/off flag, an address, a port and a timeout. The
 * flag is a primitive boolean and starts as false, while the other three fields start as null
 * until they are set. Setters return this for chaining, and equals and hashCode cover all four
 * fields.
 */
package de.seldadex.xmlpipe.config.model.messenger.adapterapi;

import java.util.Objects;

public class XpAdapterApiDto {

    /**
     * A primitive boolean cannot be null, so a fresh instance reads as disabled.
     */
    private boolean adapterApiEnabled;
    private String adapterApiAddress;
    /**
     * Port and timeout are boxed Integers, so null can mean "not configured", and callers that
     * unbox them must check for null first.
     */
    private Integer adapterApiPort;
    private Integer adapterApiTimeout;


    public boolean isAdapterApiEnabled() {
        return adapterApiEnabled;
    }

    public XpAdapterApiDto setAdapterApiEnabled(boolean adapterApiEnabled) {
        this.adapterApiEnabled = adapterApiEnabled;
        return this;
    }

    public String getAdapterApiAddress() {
        return adapterApiAddress;
    }

    public XpAdapterApiDto setAdapterApiAddress(String adapterApiAddress) {
        this.adapterApiAddress = adapterApiAddress;
        return this;
    }

    public Integer getAdapterApiPort() {
        return adapterApiPort;
    }

    public XpAdapterApiDto setAdapterApiPort(Integer adapterApiPort) {
        this.adapterApiPort = adapterApiPort;
        return this;
    }

    public Integer getAdapterApiTimeout() {
        return adapterApiTimeout;
    }

    public XpAdapterApiDto setAdapterApiTimeout(Integer adapterApiTimeout) {
        this.adapterApiTimeout = adapterApiTimeout;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XpAdapterApiDto that)) return false;
        // The flag is compared with ==; the three nullable fields use Objects.equals, which treats
        // two nulls as equal.
        return adapterApiEnabled == that.adapterApiEnabled && Objects.equals(adapterApiAddress, that.adapterApiAddress) && Objects.equals(adapterApiPort, that.adapterApiPort) && Objects.equals(adapterApiTimeout, that.adapterApiTimeout);
    }

    @Override
    public int hashCode() {
        return Objects.hash(adapterApiEnabled, adapterApiAddress, adapterApiPort, adapterApiTimeout);
    }

    @Override
    public String toString() {
        // Prints the fields under short labels (address, port, enabled, timeout) and in a
        // different order from their declaration.
        return "XpAdapterApiDto{" +
                "address='" + adapterApiAddress + '\'' +
                ", port=" + adapterApiPort +
                ", enabled=" + adapterApiEnabled +
                ", timeout='" + adapterApiTimeout + '}';
    }
}
