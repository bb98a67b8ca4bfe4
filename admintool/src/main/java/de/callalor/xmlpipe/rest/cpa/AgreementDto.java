/*
 * Carries an agreement between a local and a remote partner in REST requests and responses. The
 * constraints on the fields are checked when the object arrives as an @Valid request body. The
 * setters return this so that calls can be chained.
 */
package de.callalor.xmlpipe.rest.cpa;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "An Agreement defines the communication between two partners.")
public class AgreementDto {

    @NotBlank
    @Schema(description = "The local id of the local partner")
    private String localPartnerLocalId;

    @NotBlank
    @Schema(description = "The local id of the remote partner")
    private String remotePartnerLocalId;

    @NotNull
    @Schema(description = "Determines if this Agreement is enabled (true) or not (false)")
    private Boolean enabled;

    /**
     * Has no constraint. The controller's update and lookup methods set it from the path, and any
     * value sent in a body is replaced.
     */
    @Schema(description = "The id of the Agreement")
    private String agreementId;

    public AgreementDto() { }

    public String getLocalPartnerLocalId() {
        return localPartnerLocalId;
    }

    public AgreementDto setLocalPartnerLocalId(String localPartnerLocalId) {
        this.localPartnerLocalId = localPartnerLocalId;
        return this;
    }

    public String getRemotePartnerLocalId() {
        return remotePartnerLocalId;
    }

    public AgreementDto setRemotePartnerLocalId(String remotePartnerLocalId) {
        this.remotePartnerLocalId = remotePartnerLocalId;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AgreementDto setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getAgreementId() {
        return agreementId;
    }

    public AgreementDto setAgreementId(String agreementId) {
        this.agreementId = agreementId;
        return this;
    }
}
