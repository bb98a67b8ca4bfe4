/*
 * A mutable value holder for an HTTP proxy: host, optional port, authentication, a domain string
 * and a list of bypass entries, all set through chained setters. The list is copied on the way in.
 * Equals, hashCode and toString cover all five fields, so two instances compare their lists by
 * content and order.
 */
package de.seldadex.xmlpipe.config.model.messenger.communication;

import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class XpHttpProxyConfigDto {

    private String host;

    private Integer port;

    private XpAuthenticationDto authentication;

    private String ntDomain;

    private List<String> bypassProxyFor;

    public XpHttpProxyConfigDto() {
    }

    public String getHost() {
        return host;
    }

    public XpHttpProxyConfigDto setHost(String host) {
        this.host = host;
        return this;
    }

    public Integer getPort() {
        return port;
    }

    public XpHttpProxyConfigDto setPort(Integer port) {
        this.port = port;
        return this;
    }

    public XpAuthenticationDto getAuthentication() {
        return authentication;
    }

    public XpHttpProxyConfigDto setAuthentication(XpAuthenticationDto authentication) {
        this.authentication = authentication;
        return this;
    }

    public String getNtDomain() {
        return ntDomain;
    }

    public XpHttpProxyConfigDto setNtDomain(String ntDomain) {
        this.ntDomain = ntDomain;
        return this;
    }

    /**
     * This returns the stored list itself, so changes made through it also change this object's
     * equality and hash.
     */
    public List<String> getBypassProxyFor() {
        return bypassProxyFor;
    }

    public XpHttpProxyConfigDto setBypassProxyFor(List<String> bypassProxyFor) {
        // The copy detaches the stored list from the caller's list, so later changes to the
        // argument leave this object and its hash alone. A null argument makes the ArrayList
        // constructor throw NullPointerException.
        this.bypassProxyFor = new ArrayList<>(bypassProxyFor);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XpHttpProxyConfigDto that)) return false;
        return Objects.equals(host, that.host) && Objects.equals(port, that.port) && Objects.equals(authentication, that.authentication) && Objects.equals(ntDomain, that.ntDomain) && Objects.equals(bypassProxyFor, that.bypassProxyFor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port, authentication, ntDomain, bypassProxyFor);
    }

    @Override
    public String toString() {
        return "XpHttpProxyConfigDto{" + "host='" + host + '\'' + ", port=" + port + ", authentication=" + authentication + ", ntDomain='" + ntDomain + '\'' + ", bypassProxyFor=" + bypassProxyFor + '}';
    }
}
