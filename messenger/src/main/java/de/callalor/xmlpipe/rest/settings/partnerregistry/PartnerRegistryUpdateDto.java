/*
 * Carries the partner registry update settings exchanged through the REST settings API, with Bean
 * Validation constraints that are checked when the object is validated and Swagger schema text for
 * the API description. Callers build it with chained setters, each of which returns this.
 * Equality, hashing and toString cover all five fields, so two instances are equal only when
 * authentication, all three flags and the interval match.
 */
package de.callalor.xmlpipe.rest.settings.partnerregistry;

import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the partner registry update configuration of the messenger.")
public class PartnerRegistryUpdateDto {

    @NotNull
    @Valid
    @Schema(description = "The authentication information for the partner registry.")
    private AuthenticationDto authentication;

    /**
     * The three flags are primitives, so they cannot be null, read as false unless set, and carry
     * no constraints.
     */
    @Schema(description = "If a partner is automatically updated from the registry server and this option is enabled, all agreements with the partner will be updated automatically.")
    private boolean automaticAgreementUpdates;

    @Schema(description = "If enabeld, the messenger creates unknown partners from partner registry to process incoming and outgoing messages.")
    private boolean automaticPartnerCreation;

    @Schema(description = "If enabled, the messenger deletes all non-existing remote profiles from local space.")
    private boolean automaticPartnerCleanup;

    @NotNull
    @Min(1)
    @Max(24)
    @Schema(description = "The profile download interval time in hours for profile sync.")
    private Integer downloadInterval;

    public AuthenticationDto getAuthentication() {
        return authentication;
    }

    /**
     * Performs no checks itself, because constraints apply only when a validator runs on the whole
     * object; returning this allows chained calls.
     */
    public PartnerRegistryUpdateDto setAuthentication(AuthenticationDto authentication) {
        this.authentication = authentication;
        return this;
    }

    public boolean isAutomaticAgreementUpdates() {
        return automaticAgreementUpdates;
    }

    public PartnerRegistryUpdateDto setAutomaticAgreementUpdates(boolean automaticAgreementUpdates) {
        this.automaticAgreementUpdates = automaticAgreementUpdates;
        return this;
    }

    public boolean isAutomaticPartnerCreation() {
        return automaticPartnerCreation;
    }

    public PartnerRegistryUpdateDto setAutomaticPartnerCreation(boolean automaticPartnerCreation) {
        this.automaticPartnerCreation = automaticPartnerCreation;
        return this;
    }

    public boolean isAutomaticPartnerCleanup() {
        return automaticPartnerCleanup;
    }

    public PartnerRegistryUpdateDto setAutomaticPartnerCleanup(boolean automaticPartnerCleanup) {
        this.automaticPartnerCleanup = automaticPartnerCleanup;
        return this;
    }

    public Integer getDownloadInterval() {
        return downloadInterval;
    }

    public PartnerRegistryUpdateDto setDownloadInterval(Integer downloadInterval) {
        this.downloadInterval = downloadInterval;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PartnerRegistryUpdateDto that)) return false;
        // Primitives are compared with ==, and reference fields with Objects.equals, which also
        // treats two nulls as equal.
        return automaticAgreementUpdates == that.automaticAgreementUpdates && automaticPartnerCreation == that.automaticPartnerCreation && automaticPartnerCleanup == that.automaticPartnerCleanup && Objects.equals(authentication, that.authentication) && Objects.equals(downloadInterval, that.downloadInterval);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal instances get equal hash codes.
        return Objects.hash(authentication, automaticAgreementUpdates, automaticPartnerCreation, automaticPartnerCleanup, downloadInterval);
    }

    @Override
    public String toString() {
        return "PartnerRegistryUpdateDto{" +
                "authentication=" + authentication +
                ", automaticAgreementUpdates=" + automaticAgreementUpdates +
                ", automaticPartnerCreation=" + automaticPartnerCreation +
                ", automaticPartnerCleanup=" + automaticPartnerCleanup +
                ", downloadInterval=" + downloadInterval +
                '}';
    }
}
