/*
 * Carries a partner's settings between the REST API and the factories that build it from stored
 * partners, with Bean Validation rules that vary by ValidationGroup. Constraints without groups
 * belong to the Default group, while id must be null on Create and non-blank on Read and Update.
 * The id and remote fields are marked @Immutable. Every setter returns this, so instances are
 * built by chaining calls, as the factories do.
 */
package de.callalor.xmlpipe.rest.cpp;

import de.callalor.xmlpipe.rest.cpp.identification.PartyIdDto;
import de.callalor.xmlpipe.rest.settings.maintenance.MaintenancePeriodDto;
import de.callalor.xmlpipe.rest.cpp.transport.TransportDto;
import de.callalor.xmlpipe.rest.cpp.validation.MessageTypeConstraint;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.Immutable;
import de.callalor.xmlpipe.rest.validation.NullOrFalse;
import de.callalor.xmlpipe.rest.validation.ValidationGroup;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Null;
import jakarta.validation.constraints.Size;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.validator.constraints.UniqueElements;
import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Describes a Partner, i.e. a participant with whom messages are to be exchanged (sent and/or received).",
        name = "Partner")
public class PartnerDto {
    /**
     * A create request must send no id, and the Read and Update groups require a non-blank one.
     * The Default group caps it at 100 characters.
     */
    @Schema(description = "The id of the partner")
    @Null(groups = ValidationGroup.Create.class)
    @NotBlank.List({
            @NotBlank(groups = ValidationGroup.Read.class),
            @NotBlank(groups = ValidationGroup.Update.class)
    })
    @Size(max = 100)
    @Immutable
    @TrimmedField
    private String id;

    @NotNull
    @Schema(description = "Determines if this partner is a remote partner (true) or a local partner (false)")
    @Immutable
    private Boolean remote;

    /**
     * On Create only null or false is accepted. The factories derive this flag from a remote file
     * or a registry path.
     */
    @NullOrFalse(groups = ValidationGroup.Create.class)
    @Schema(description = "Determines if this partner was imported from a partner registry")
    private Boolean imported;

    @NotBlank
    @Size(max = 100)
    @Schema(description = "The display name of the partner")
    @TrimmedField
    private String displayName;

    @NotBlank
    @Size(max = 100)
    @Schema(description = "The backend id of the partner")
    @TrimmedField
    private String backendId;

    @NotBlank
    @Size(max = 100)
    @Schema(description = "The default packager of the partner")
    @TrimmedField
    private String defaultPackager;

    @NotNull
    @Schema(description = "Determines if this partner is disabled (true) or not (false)")
    private Boolean disabled;

    @Size(max = 100)
    @Schema(description = "The name of the contact person of the partner")
    @TrimmedField
    private String name;

    @Size(max = 100)
    @Schema(description = "The email address of the contact person of the partner")
    @TrimmedField
    private String email;

    @Size(max = 100)
    @Schema(description = "The phone number of the contact person of the partner")
    @TrimmedField
    private String phone;

    @NotNull
    @Schema(description = "Automatic partner registry update, this value has no effect on Local partners and will always be false")
    private Boolean automaticPartnerUpdate;

    @NotNull
    @Schema(description = "Automatic agreement update when partner is updated from registry, this value has no effect on Local partners and will always be false")
    private Boolean automaticAgreementsUpdate;

    @NotEmpty
    @UniqueElements
    private List<@Valid PartyIdDto> partyIds;

    @NotEmpty
    private List<@Valid TransportDto> transports;

    /**
     * At least one delivery at a time; null is rejected rather than defaulted.
     */
    @NotNull
    @Min(1)
    @Schema(description = "This defines the maximum number of parallel message transmissions to the receiver.")
    private Integer numberOfParallelDeliveries;

    /**
     * Must list at least one message type id; PartnerDtoFactory fills it with schema ids.
     */
    @NotEmpty
    @MessageTypeConstraint
    private List<String> messageTypeIds;

    /**
     * Primitive, so an absent value reads as false instead of failing validation.
     */
    @Schema(description = "Allow certificate update from received messages.")
    private boolean allowCertificateUpdate;

    private List<@Valid MaintenancePeriodDto> maintenancePeriods = new ArrayList<>();

    public String getId() {
        return id;
    }

    public PartnerDto setId(final String id) {
        this.id = id;
        return this;
    }

    public String getBackendId() {
        return backendId;
    }

    public PartnerDto setBackendId(final String backendId) {
        this.backendId = backendId;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public PartnerDto setDisplayName(final String displayName) {
        this.displayName = displayName;
        return this;
    }

    /**
     * Unboxes the field, so calling this before remote is set throws NullPointerException.
     */
    public boolean isRemote() {
        return remote;
    }

    public PartnerDto setRemote(final boolean remote) {
        this.remote = remote;
        return this;
    }

    /**
     * Unboxes like isRemote, so disabled must be set first.
     */
    public boolean isDisabled() {
        return disabled;
    }

    public PartnerDto setDisabled(final boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    public boolean isImported() {
        return imported;
    }

    public PartnerDto setImported(final boolean imported) {
        this.imported = imported;
        return this;
    }

    public String getName() {
        return name;
    }

    public PartnerDto setName(final String name) {
        this.name = name;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public PartnerDto setEmail(final String email) {
        this.email = email;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public PartnerDto setPhone(final String phone) {
        this.phone = phone;
        return this;
    }

    /**
     * Returns the boxed value, so null passes through, unlike the is-getters above.
     */
    public Boolean getAutomaticPartnerUpdate() {
        return automaticPartnerUpdate;
    }

    public PartnerDto setAutomaticPartnerUpdate(final Boolean automaticPartnerUpdate) {
        this.automaticPartnerUpdate = automaticPartnerUpdate;
        return this;
    }

    public Boolean getAutomaticAgreementsUpdate() {
        return automaticAgreementsUpdate;
    }

    public PartnerDto setAutomaticAgreementsUpdate(final Boolean automaticAgreementsUpdate) {
        this.automaticAgreementsUpdate = automaticAgreementsUpdate;
        return this;
    }

    public String getDefaultPackager() {
        return defaultPackager;
    }

    public PartnerDto setDefaultPackager(final String defaultPackager) {
        this.defaultPackager = defaultPackager;
        return this;
    }

    /**
     * Returns the list held by this DTO, so changes made through it change the DTO.
     */
    public List<PartyIdDto> getPartyIds() {
        return partyIds;
    }

    public PartnerDto setPartyIds(final List<PartyIdDto> partyIds) {
        this.partyIds = partyIds;
        return this;
    }

    public List<TransportDto> getTransports() {
        return transports;
    }

    public PartnerDto setTransports(final List<TransportDto> transports) {
        this.transports = transports;
        return this;
    }

    public Integer getNumberOfParallelDeliveries() {
        return numberOfParallelDeliveries;
    }

    public PartnerDto setNumberOfParallelDeliveries(final Integer numberOfParallelDeliveries) {
        this.numberOfParallelDeliveries = numberOfParallelDeliveries;
        return this;
    }

    public List<String> getMessageTypeIds() {
        return messageTypeIds;
    }

    public PartnerDto setMessageTypeIds(final List<String> messageTypeIds) {
        this.messageTypeIds = messageTypeIds;
        return this;
    }

    public List<MaintenancePeriodDto> getMaintenancePeriods() {
        return maintenancePeriods;
    }

    /**
     * Accepts null, which replaces the empty default list.
     */
    public PartnerDto setMaintenancePeriods(List<MaintenancePeriodDto> maintenancePeriods) {
        this.maintenancePeriods = maintenancePeriods;
        return this;
    }

    public boolean isAllowCertificateUpdate() {
        return allowCertificateUpdate;
    }

    public PartnerDto setAllowCertificateUpdate(boolean allowCertificateUpdate) {
        this.allowCertificateUpdate = allowCertificateUpdate;
        return this;
    }

}
