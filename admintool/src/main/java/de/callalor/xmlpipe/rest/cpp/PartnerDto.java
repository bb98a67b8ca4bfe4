/*
 * Carries a partner profile's editable fields between the REST layer and PartnerDtoFactory, with
 * Bean Validation constraints on what a client sends; setters return the instance for chaining.
 */
package de.callalor.xmlpipe.rest.cpp;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.springframework.validation.annotation.Validated;

@Validated
public class PartnerDto {

    /**
     * Has no constraint; it is filled from the partner's local id, and PartnerDtoFactory.parse
     * uses it alone to load the stored profile.
     */
    private String id;

    @NotNull
    private Boolean remote;

    @NotBlank
    @NotNull
    @Size(max = 100)
    private String displayName;

    @NotBlank
    @NotNull
    @Size(max = 100)
    private String backendId;

    /**
     * Filled from the partner's preferred packaging id.
     */
    @NotBlank
    @NotNull
    @Size(max = 100)
    private String defaultPackager;

    @NotNull
    private Boolean disabled;

    /**
     * The three contact fields may be null and are filled only when the partner has contact
     * information.
     */
    @Size(max = 100)
    private String name;

    @Size(max = 100)
    private String email;

    @Size(max = 100)
    private String phone;

    @NotNull
    private Boolean automaticPartnerUpdate;

    @NotNull
    private Boolean automaticAgreementsUpdate;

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
     * Returns a primitive boolean by unboxing the field, so calling it while remote is still null
     * throws NullPointerException; the same holds for isDisabled.
     */
    public boolean isRemote() {
        return remote;
    }

    public PartnerDto setRemote(final boolean remote) {
        this.remote = remote;
        return this;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public PartnerDto setDisabled(final boolean disabled) {
        this.disabled = disabled;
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
     * Unlike isRemote and isDisabled, the two update flags keep their Boolean type and can return
     * null.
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
}
