/*
 * Read-only JPA view of a PARTNER_AGREEMENT row that joins eagerly to the own and the
 * communication PartnerProfile and flattens them into one list item. Getters reach through those
 * profiles for partner id, display name and backend id. convertToDto copies all of this into an
 * AgreementListItemDto. @Immutable makes Hibernate ignore changes to loaded instances.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import de.callalor.xmlpipe.rest.cpa.AgreementListItemDto;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.OffsetDateTime;

import org.hibernate.annotations.Immutable;

@Entity
@Immutable
@Table(name = "PARTNER_AGREEMENT")
public class AgreementListItem implements Serializable {

    private static final long serialVersionUID = 4678166896951628846L;

    @Id
    private String id;
    @Column(name = "USERNAME")
    private String username;

    @Column(name = "ADAPTER_ID")
    private String adapterId;

    @Column(name = "PACKAGING_ID")
    private String packagingId;

    @Column(name = "PING_ALL_ENABLED")
    private boolean pingAllEnabled;

    @Column(name = "LAST_CHANGE")
    private OffsetDateTime lastChange;

    /**
     * Loaded eagerly with the row. A null join column leaves this field null, and the delegating
     * getters for the own partner then throw NullPointerException.
     */
    @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @JoinColumn(name = "OWN_PARTNER_ID")
    private PartnerProfile ownPartner;

    @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @JoinColumn(name = "COMMUNICATION_PARTNER_ID")
    private PartnerProfile communicationPartner;

    public String getId() {
        return id;
    }

    public String getOwnPartnerId() {
        return ownPartner.getPartnerId();
    }

    public String getCommunicationPartnerId() {
        return communicationPartner.getPartnerId();
    }

    public String getAdapterId() {
        return adapterId;
    }

    public String getPackagingId() {
        return packagingId;
    }

    public String getUsername() {
        return username;
    }

    public boolean isPingAllEnabled() {
        return pingAllEnabled;
    }

    public OffsetDateTime getLastChange() {
        return lastChange;
    }

    /**
     * Returns the backend id of whichever BackendPartnerId the profile's collection yields first,
     * or null when there is none; any further backend ids are not exposed.
     */
    public String getOwnPartnerBackendId() {
        return ownPartner.getBackendPartnerIds().stream()
                .findFirst()
                .map(BackendPartnerId::getBackendPartnerId)
                .orElse(null);
    }

    public String getCommunicationPartnerBackendId() {
        return communicationPartner.getBackendPartnerIds().stream()
                .findFirst()
                .map(BackendPartnerId::getBackendPartnerId)
                .orElse(null);
    }

    public String getOwnPartnerDisplayName() {
        return ownPartner.getDisplayName();
    }

    public String getCommunicationPartnerDisplayName() {
        return communicationPartner.getDisplayName();
    }

    /**
     * Maps the owner side to the local fields and the communication side to the remote fields;
     * packagingId becomes the packager name and lastChange the last-modified time.
     */
    public AgreementListItemDto convertToDto() {
        return new AgreementListItemDto()
                .setAgreementId(this.id)
                .setLocalPartnerId(getOwnPartnerId())
                .setLocalPartnerDisplayName(getOwnPartnerDisplayName())
                .setLocalPartnerBackendId(getOwnPartnerBackendId())
                .setRemotePartnerId(getCommunicationPartnerId())
                .setRemotePartnerDisplayName(getCommunicationPartnerDisplayName())
                .setRemotePartnerBackendId(getCommunicationPartnerBackendId())
                .setAdapterId(this.adapterId)
                .setPackagerName(getPackagingId())
                .setLastModified(getLastChange());
    }
}
