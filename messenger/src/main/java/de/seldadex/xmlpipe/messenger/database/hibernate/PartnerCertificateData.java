/*
 * Persists one certificate for a partner, together with fields taken from it, optional private key
 * bytes, its validity window and the result of revocation checks. Key usages and extended key
 * usages are stored as comma-separated strings. The private converters turn them back into enum
 * lists on every get and set. Subject alternative names live in a child table and are loaded
 * eagerly with the row. isRevoked and isUsableAt derive usability from the stored status and
 * validity bounds.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import de.callalor.xmlpipe.rest.certificate.ExtendedKeyUsage;
import de.callalor.xmlpipe.rest.certificate.KeyUsage;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "PARTNER_CERTIFICATE_DATA")
public class PartnerCertificateData implements Serializable {
  /**
   * Revocation status is a free string column; these constants name the two values the class
   * knows, and only the REVOKED value changes behavior.
   */
  public static final String REVOCATION_STATUS_OK = "OK";
  public static final String REVOCATION_STATUS_REVOKED = "REVOKED";
  private static final long serialVersionUID = -6439599214844010608L;

  /**
   * The database assigns this id on insert, so it stays null until the entity is persisted, and
   * there is no setter.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "PARTNER_CERTIFICATE_DATA_ID", nullable = false)
  private Long partnerCertificateDataId;

  @Column(name = "PARTNER_ID", nullable = false, length = 30)
  private String partnerId;

  @Column(name = "CERTIFICATE", nullable = false)
  private byte[] certificate;

  @Column(name = "SUBJECT_KEY_IDENTIFIER", length = 50)
  private String subjectKeyIdentifier;

  @Column(name = "INTERNAL_CERT_ID", length = 30)
  private String internalCertId;

  @Column(name = "SERIAL", length = 50)
  private String serial;

  @Column(name = "ISSUER", length = 128)
  private String issuer;

  @Column(name = "SUBJECT_DN", length = 128)
  private String subjectDn;

  @Column(name = "KEY_PAIR_ALGO", length = 128)
  private String keyPairAlgo;

  @Column(name = "KEY_USAGE", length = 128)
  private String keyUsage;

  @Column(name = "EXTENDED_KEY_USAGE", length = 500)
  private String extendedKeyUsage;

  @Column(name = "ENCRYPTED_PRIVATE_KEY")
  private byte[] encryptedPrivateKey;

  @Column(name = "PRIVATE_KEY_PASSWORD")
  private byte[] privateKeyPassword;

  @Column(name = "VALID_FROM", nullable = false)
  private OffsetDateTime validFrom;

  @Column(name = "VALID_TO", nullable = false)
  private OffsetDateTime validTo;

  @Column(name = "REVOCATION_STATUS", length = 30)
  private String revocationStatus;

  @Column(name = "LAST_SUCCESSFUL_REVOCATION_CHECK")
  private OffsetDateTime lastSuccessfulRevocationCheck;

  /**
   * The join column sits in the subject alternative name table. Cascade ALL carries persist, merge
   * and remove over to the names, and EAGER loads them with every read. SUBSELECT fetches the sets
   * for all entities returned by one query in a single extra query rather than one query per
   * entity.
   */
  @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
  @JoinColumn(name = "PARTNER_CERTIFICATE_DATA_ID")
  @Fetch(FetchMode.SUBSELECT)
  private Set<SubjectAlternativeName> subjectAlternativeNames;

  public Long getPartnerCertificateDataId() {
    return partnerCertificateDataId;
  }

  public String getPartnerId() {
    return partnerId;
  }

  public PartnerCertificateData setPartnerId(String partnerId) {
    this.partnerId = partnerId;
    return this;
  }

  public byte[] getCertificate() {
    return certificate;
  }

  public PartnerCertificateData setCertificate(byte[] certificate) {
    this.certificate = certificate;
    return this;
  }

  public String getSubjectKeyIdentifier() {
    return subjectKeyIdentifier;
  }

  public PartnerCertificateData setSubjectKeyIdentifier(String subjectKeyIdentifier) {
    this.subjectKeyIdentifier = subjectKeyIdentifier;
    return this;
  }

  public String getInternalCertId() {
    return internalCertId;
  }

  public PartnerCertificateData setInternalCertId(String internalCertId) {
    this.internalCertId = internalCertId;
    return this;
  }

  public String getSerial() {
    return serial;
  }

  public PartnerCertificateData setSerial(String serial) {
    this.serial = serial;
    return this;
  }

  public String getIssuer() {
    return issuer;
  }

  public PartnerCertificateData setIssuer(String issuer) {
    this.issuer = issuer;
    return this;
  }

  public String getSubjectDn() {
    return subjectDn;
  }

  public PartnerCertificateData setSubjectDn(String subjectDn) {
    this.subjectDn = subjectDn;
    return this;
  }

  public String getKeyPairAlgo() {
    return keyPairAlgo;
  }

  public PartnerCertificateData setKeyPairAlgo(String keyPairAlgo) {
    this.keyPairAlgo = keyPairAlgo;
    return this;
  }

  /**
   * A fresh list is rebuilt from the stored string on every call, so editing the returned list
   * does not change the entity; pass the changed list back through setKeyUsage.
   */
  public List<KeyUsage> getKeyUsage() {
    return convertStringToKeyUsage(keyUsage);
  }

  /**
   * Because the converter sorts before joining, the stored order is the enum's declaration order,
   * not the caller's order.
   */
  public PartnerCertificateData setKeyUsage(final List<KeyUsage> keyUsage) {
    this.keyUsage = convertKeyUsageToString(keyUsage);
    return this;
  }

  public List<ExtendedKeyUsage> getExtendedKeyUsage() {
    return convertStringToExtendedKeyUsage(extendedKeyUsage);
  }

  public PartnerCertificateData setExtendedKeyUsage(final List<ExtendedKeyUsage> extendedKeyUsage) {
    this.extendedKeyUsage = convertExtendedKeyUsageToString(extendedKeyUsage);
    return this;
  }

  public byte[] getEncryptedPrivateKey() {
    return encryptedPrivateKey;
  }

  public PartnerCertificateData setEncryptedPrivateKey(byte[] encryptedPrivateKey) {
    this.encryptedPrivateKey = encryptedPrivateKey;
    return this;
  }

  public byte[] getPrivateKeyPassword() {
    return privateKeyPassword;
  }

  public PartnerCertificateData setPrivateKeyPassword(byte[] privateKeyPassword) {
    this.privateKeyPassword = privateKeyPassword;
    return this;
  }

  public OffsetDateTime getValidFrom() {
    return validFrom;
  }

  public PartnerCertificateData setValidFrom(OffsetDateTime validFrom) {
    this.validFrom = validFrom;
    return this;
  }

  public OffsetDateTime getValidTo() {
    return validTo;
  }

  public PartnerCertificateData setValidTo(OffsetDateTime validTo) {
    this.validTo = validTo;
    return this;
  }

  public String getRevocationStatus() {
    return revocationStatus;
  }

  public PartnerCertificateData setRevocationStatus(String revocationStatus) {
    this.revocationStatus = revocationStatus;
    return this;
  }

  /**
   * Any status other than exactly REVOKED counts as not revoked, including null, OK or the same
   * word in different case.
   */
  public boolean isRevoked() {
    return REVOCATION_STATUS_REVOKED.equals(this.revocationStatus);
  }

  /**
   * Both bounds are inclusive, so a time equal to validFrom or validTo is usable, and offsets are
   * ignored because the comparison is by instant. A null time or bound throws NullPointerException
   * unless the certificate is revoked, which returns false before the dates are read.
   */
  public boolean isUsableAt(final OffsetDateTime time) {
    return !isRevoked() && !time.isBefore(validFrom) && !time.isAfter(validTo);
  }

  public OffsetDateTime getLastSuccessfulRevocationCheck() {
    return lastSuccessfulRevocationCheck;
  }

  public PartnerCertificateData setLastSuccessfulRevocationCheck(OffsetDateTime lastSuccessfulRevocationCheck) {
    this.lastSuccessfulRevocationCheck = lastSuccessfulRevocationCheck;
    return this;
  }

  public Set<SubjectAlternativeName> getSubjectAlternativeNames() {
    return subjectAlternativeNames;
  }

  public PartnerCertificateData setSubjectAlternativeNames(final Set<SubjectAlternativeName> subjectAlternativeNames) {
    this.subjectAlternativeNames = subjectAlternativeNames;
    return this;
  }

  /**
   * Null and empty lists both map to a null column. Otherwise names are sorted by ordinal and
   * joined with commas, and duplicates are kept. For example, the constants declared first and
   * third, given in reverse, are stored as the first name, a comma, then the third. The joined
   * text must fit the column's 128 characters.
   */
  private static String convertKeyUsageToString(final List<KeyUsage> usages){
    if(usages != null && !usages.isEmpty()){
      return usages.stream().sorted().map(Enum::name).collect(Collectors.joining(","));
    } else {
      return null;
    }

  }

  /**
   * Null or empty text yields an immutable empty list. Otherwise the text is split on commas with
   * no trimming, and each piece goes through valueOf, which throws IllegalArgumentException for
   * any name that is not a constant, such as one with spaces.
   */
  private static List<KeyUsage> convertStringToKeyUsage(final String usageString){
    if(usageString == null || usageString.isEmpty()){
      return List.of();
    } else {
      return Arrays.stream(usageString.split(",")).map(KeyUsage::valueOf).collect(Collectors.toList());
    }
  }

  /**
   * Same encoding as for key usages, but here the column allows 500 characters.
   */
  private static String convertExtendedKeyUsageToString(final List<ExtendedKeyUsage> usages){
    if(usages != null && !usages.isEmpty()){
      return usages.stream().sorted().map(Enum::name).collect(Collectors.joining(","));
    } else {
      return null;
    }

  }

  /**
   * Mirrors convertStringToKeyUsage for extended key usages, with the same empty-list and valueOf
   * failure rules.
   */
  private static List<ExtendedKeyUsage> convertStringToExtendedKeyUsage(final String usageString){
    if(usageString == null || usageString.isEmpty()){
      return List.of();
    } else {
      return Arrays.stream(usageString.split(",")).map(ExtendedKeyUsage::valueOf).collect(Collectors.toList());
    }
  }
}
