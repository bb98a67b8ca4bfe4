/*
 * Maps one row of PARTNER_PROFILE to a JPA entity keyed by a 30-character partner id. It also
 * pulls the PartyId and BackendPartnerId entities whose PARTNER_ID column matches that id into two
 * sets. Both sets are fetched eagerly, and every persist, merge, remove and refresh on the profile
 * cascades into them, so loading a profile loads its identifiers and removing it removes them.
 * Every setter returns the instance, so a profile can be built in one chained expression before it
 * is saved.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.OffsetDateTime;
import java.util.Set;

@Entity
@Table(name = "PARTNER_PROFILE")
public class PartnerProfile implements Serializable {

  /**
   * Fixed value, so serialized profiles stay readable by later builds as long as the fields stay
   * compatible.
   */
  private static final long serialVersionUID = -529830850753724639L;

  /**
   * Primary key, capped at 30 characters, the same width as the PARTNER_ID column of PartyId and
   * the certificate id columns below.
   */
  @Id
  @Column(name = "PARTNER_ID", length = 30)
  private String partnerId;

  /**
   * Declared NOT NULL, so a display name must be set before the profile is persisted.
   */
  @Column(name = "DISPLAY_NAME", length = 128, nullable = false)
  private String displayName;

  /**
   * Primitive like valid, so a new profile starts out as false for both flags until a setter
   * changes them.
   */
  @Column(name = "REMOTE")
  private boolean remote;

  @Column(name = "REGISTRY_PATH", length = 128)
  private String registryPath;

  @Column(name = "REGISTRY_TIMESTAMP")
  private OffsetDateTime registryTimestamp;

  /**
   * Boxed, unlike remote and valid, so it can hold null as a third state besides true and false.
   */
  @Column(name = "REGISTRY_AUTOUPDATE")
  private Boolean registryAutoupdate;

  @Column(name = "VALID")
  private boolean valid;

  /**
   * Ids of default certificates, one general and one per protocol or use. Each is a plain
   * 30-character string column, not a mapped relation, so JPA loads only the id and the caller
   * resolves it to a certificate.
   */
  @Column(name = "DEFAULT_CERTIFICATE_ID", length = 30)
  private String defaultCertificateId;

  @Column(name = "AS1_DEFAULT_CERTIFICATE_ID", length = 30)
  private String as1DefaultCertificateId;

  @Column(name = "AS2_DEFAULT_CERTIFICATE_ID", length = 30)
  private String as2DefaultCertificateId;

  @Column(name = "AS3_DEFAULT_CERTIFICATE_ID", length = 30)
  private String as3DefaultCertificateId;

  @Column(name = "AS4_DEFAULT_CERTIFICATE_ID", length = 30)
  private String as4DefaultCertificateId;

  @Column(name = "EBXML_DEFAULT_CERTIFICATE_ID", length = 30)
  private String ebXmlDefaultCertificateId;

  @Column(name = "PROCESSING_DEFAULT_CERTIFICATE_ID", length = 30)
  private String processingDefaultCertificateId;

  /**
   * Declared NOT NULL like displayName, so it must be set before persisting.
   */
  @Column(name = "USERNAME", length = 30, nullable = false)
  private String username;

  /**
   * Nothing in this class sets this timestamp; callers fill it in when they change the profile.
   */
  @Column(name = "LAST_CHANGE")
  private OffsetDateTime lastChange;

  /** Raised on every change of the profile, so cached copies can tell they are stale. */
  @Column(name = "CACHE_REVISION")
  private long cacheRevision;

  /**
   * Unidirectional one-to-many. The PARTNER_ID foreign key sits in the PARTY_ID table and is
   * written from this side, so a PartyId added to this set is inserted and linked when the profile
   * is saved.
   */
  @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
  @JoinColumn(name = "PARTNER_ID")
  private Set<PartyId> partyIds;

  /**
   * Mapped the same way as partyIds, with the PARTNER_ID foreign key in the BackendPartnerId
   * table.
   */
  @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
  @JoinColumn(name = "PARTNER_ID")
  private Set<BackendPartnerId> backendPartnerIds;

  public long getCacheRevision() {
    return cacheRevision;
  }

  /**
   * Stores the value as given and never increments it itself, so the code that changes the profile
   * must raise it.
   */
  public PartnerProfile setCacheRevision(long cacheRevision) {
    this.cacheRevision = cacheRevision;
    return this;
  }

  public String getDisplayName() {
    return displayName;
  }

  public PartnerProfile setDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public OffsetDateTime getLastChange() {
    return lastChange;
  }

  public PartnerProfile setLastChange(OffsetDateTime lastChange) {
    this.lastChange = lastChange;
    return this;
  }

  public String getPartnerId() {
    return partnerId;
  }

  public PartnerProfile setPartnerId(String partnerId) {
    this.partnerId = partnerId;
    return this;
  }

  public String getRegistryPath() {
    return registryPath;
  }

  public PartnerProfile setRegistryPath(String registryPath) {
    this.registryPath = registryPath;
    return this;
  }

  public boolean isRemote() {
    return remote;
  }

  public PartnerProfile setRemote(boolean remote) {
    this.remote = remote;
    return this;
  }

  public boolean isValid() {
    return valid;
  }

  public PartnerProfile setValid(boolean valid) {
    this.valid = valid;
    return this;
  }

  public String getDefaultCertificateId() {
    return defaultCertificateId;
  }

  public PartnerProfile setDefaultCertificateId(String defaultCertificateId) {
    this.defaultCertificateId = defaultCertificateId;
    return this;
  }

  public String getAs1DefaultCertificateId() {
    return as1DefaultCertificateId;
  }

  public PartnerProfile setAs1DefaultCertificateId(String as1DefaultCertificateId) {
    this.as1DefaultCertificateId = as1DefaultCertificateId;
    return this;
  }

  public String getAs2DefaultCertificateId() {
    return as2DefaultCertificateId;
  }

  public PartnerProfile setAs2DefaultCertificateId(String as2DefaultCertificateId) {
    this.as2DefaultCertificateId = as2DefaultCertificateId;
    return this;
  }

  public String getAs3DefaultCertificateId() {
    return as3DefaultCertificateId;
  }

  public PartnerProfile setAs3DefaultCertificateId(String as3DefaultCertificateId) {
    this.as3DefaultCertificateId = as3DefaultCertificateId;
    return this;
  }

  public String getAs4DefaultCertificateId() {
    return as4DefaultCertificateId;
  }

  public PartnerProfile setAs4DefaultCertificateId(String as4DefaultCertificateId) {
    this.as4DefaultCertificateId = as4DefaultCertificateId;
    return this;
  }

  public String getEbXmlDefaultCertificateId() {
    return ebXmlDefaultCertificateId;
  }

  public PartnerProfile setEbXmlDefaultCertificateId(String ebXmlDefaultCertificateId) {
    this.ebXmlDefaultCertificateId = ebXmlDefaultCertificateId;
    return this;
  }

  public String getProcessingDefaultCertificateId() {
    return processingDefaultCertificateId;
  }

  public PartnerProfile setProcessingDefaultCertificateId(String processingDefaultCertificateId) {
    this.processingDefaultCertificateId = processingDefaultCertificateId;
    return this;
  }

  public String getUsername() {
    return username;
  }

  public PartnerProfile setUsername(String username) {
    this.username = username;
    return this;
  }

  /**
   * Returns the field itself, not a copy, so changes made to the returned set are flushed with the
   * profile.
   */
  public Set<BackendPartnerId> getBackendPartnerIds() {
    return backendPartnerIds;
  }

  public PartnerProfile setBackendPartnerIds(Set<BackendPartnerId> backendPartnerIds) {
    this.backendPartnerIds = backendPartnerIds;
    return this;
  }

  public Set<PartyId> getPartyIds() {
    return partyIds;
  }

  public PartnerProfile setPartyIds(Set<PartyId> partyIds) {
    this.partyIds = partyIds;
    return this;
  }

  public OffsetDateTime getRegistryTimestamp() {
    return registryTimestamp;
  }

  public PartnerProfile setRegistryTimestamp(OffsetDateTime registryTimestamp) {
    this.registryTimestamp = registryTimestamp;
    return this;
  }

  /**
   * May return null, so check it before unboxing to boolean.
   */
  public Boolean getRegistryAutoupdate() {
    return registryAutoupdate;
  }

  public PartnerProfile setRegistryAutoupdate(Boolean registryAutoupdate) {
    this.registryAutoupdate = registryAutoupdate;
    return this;
  }
}
