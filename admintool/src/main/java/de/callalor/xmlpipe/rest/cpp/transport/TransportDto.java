/*
 * Carries a partner transport's settings: target URL, retry count and interval, options,
 * certificate, authentication, id and the preferred and fallback flags. Option, Certificate and
 * Authentication are the configuration types themselves, not separate DTOs. The URL constraint is
 * only checked when a Bean Validation validator runs on the object, for example on a request body
 * marked for validation; the chainable setters accept any value.
 */
package de.callalor.xmlpipe.rest.cpp.transport;

import de.seldadex.xmlpipe.config.partnerprofile.Authentication;
import de.seldadex.xmlpipe.config.partnerprofile.Certificate;
import de.seldadex.xmlpipe.config.partnerprofile.Option;

import java.util.List;

import javax.validation.constraints.Pattern;

import org.springframework.validation.annotation.Validated;

@Validated
public class TransportDto {

    @Pattern(regexp = "(http:\\/\\/|https:\\/\\/|ftp:\\/\\/|ftps:\\/\\/|smime:|mailto:).*")
    private String url;

    /**
     * Numeric settings and the two flags are boxed types, so they can be null, which the getters
     * return unchanged.
     */
    private Integer numberOfRetries;

    private Integer retryInterval;

    /**
     * setOption keeps the caller's list reference rather than a copy, so later changes to that
     * list show through this object.
     */
    private List<Option> option;

    private Certificate certificate;

    private Authentication authentication;

    private String id;

    private Boolean preferred;

    private Boolean fallback;


    public String getUrl() {
        return url;
    }

    public TransportDto setUrl(String url) {
        this.url = url;
        return this;
    }

    public Integer getNumberOfRetries() {
        return numberOfRetries;
    }

    public TransportDto setNumberOfRetries(Integer numberOfRetries) {
        this.numberOfRetries = numberOfRetries;
        return this;
    }

    public Integer getRetryInterval() {
        return retryInterval;
    }

    public TransportDto setRetryInterval(Integer retryInterval) {
        this.retryInterval = retryInterval;
        return this;
    }

    public List<Option> getOption() {
        return option;
    }

    public TransportDto setOption(List<Option> option) {
        this.option = option;
        return this;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public TransportDto setCertificate(Certificate certificate) {
        this.certificate = certificate;
        return this;
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    public TransportDto setAuthentication(Authentication authentication) {
        this.authentication = authentication;
        return this;
    }

    public String getId() {
        return id;
    }

    public TransportDto setId(String id) {
        this.id = id;
        return this;
    }

    public Boolean getPreferred() {
        return preferred;
    }

    public TransportDto setPreferred(Boolean preferred) {
        this.preferred = preferred;
        return this;
    }

    public Boolean getFallback() {
        return fallback;
    }

    public TransportDto setFallback(Boolean fallback) {
        this.fallback = fallback;
        return this;
    }

}
