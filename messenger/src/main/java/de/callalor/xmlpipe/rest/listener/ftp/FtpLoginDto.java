/*
 * Ties one set of credentials to one partner id for access to the FTP listener. Validation
 * cascades into AuthenticationDto through @Valid, and the partner id must be non-blank and pass
 * @PartnerExistenceConstraint. Both fields take part in equals and hashCode, which
 * FtpDataConnectionDto relies on when it compares its login lists.
 */
package de.callalor.xmlpipe.rest.listener.ftp;

import de.callalor.xmlpipe.rest.cpp.validation.PartnerExistenceConstraint;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

/**
 * FTP logins allows your partners to connect to your FTP Listener. Every login is linked to one partner profile.
 */
@Validated
@Schema(description = "FTP logins allows your partners to connect to your FTP Listener. Every login is linked to one partner profile.")
public class FtpLoginDto {

    @NotNull
    @Valid
    @Schema(description = "The authentication information for the access to the FTP listener.)")
    private AuthenticationDto authentication;

    @NotBlank
    @PartnerExistenceConstraint
    @Schema(description = "The id of the partner linked to this FTP login.")
    @TrimmedField
    private String partnerId;

    public AuthenticationDto getAuthentication() {
        return authentication;
    }

    public FtpLoginDto setAuthentication(AuthenticationDto authentication) {
        this.authentication = authentication;
        return this;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public FtpLoginDto setPartnerId(String partnerId) {
        this.partnerId = partnerId;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof, so a subclass instance with equal fields also compares equal.
        if (o instanceof FtpLoginDto that) {
            return Objects.equals(authentication, that.authentication) && Objects.equals(partnerId, that.partnerId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(authentication, partnerId);
    }

    @Override
    public String toString() {
        return "FtpLoginDto{" +
                "authentication=" + authentication +
                ", partnerId='" + partnerId + '\'' +
                '}';
    }
}
