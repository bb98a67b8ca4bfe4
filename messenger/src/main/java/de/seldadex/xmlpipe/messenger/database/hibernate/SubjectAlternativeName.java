/*
 * Stores one subject alternative name, a type and a value of at most 128 characters each, as a row
 * tied to a partner certificate data record by that record's numeric id. The id comes from the
 * database on insert and has no setter, so Hibernate fills it through the field when it persists
 * or loads the row.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name = "SUBJECT_ALTERNATIVE_NAME")
public class SubjectAlternativeName implements Serializable {

  private static final long serialVersionUID = 2485093821003269074L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID", nullable = false)
  private long id;

  /**
   * Boxed although declared NOT NULL, so a new instance holds null here until
   * setPartnerCertificateDataId is called, and it must be called before persisting.
   */
  @Column(name = "PARTNER_CERTIFICATE_DATA_ID", nullable = false)
  private Long partnerCertificateDataId;

  /**
   * Nothing here makes type and value unique per certificate, so several names for one certificate
   * become several rows with the same PARTNER_CERTIFICATE_DATA_ID.
   */
  @Column(name = "NAME_TYPE", nullable = false, length = 128)
  private String nameType;

  @Column(name = "NAME_VALUE", nullable = false, length = 128)
  private String nameValue;

  public long getId() {
    return id;
  }

  public Long getPartnerCertificateDataId() {
    return partnerCertificateDataId;
  }

  public SubjectAlternativeName setPartnerCertificateDataId(Long partnerCertificateDataId) {
    this.partnerCertificateDataId = partnerCertificateDataId;
    return this;
  }

  public String getNameType() {
    return nameType;
  }

  public SubjectAlternativeName setNameType(String nameType) {
    this.nameType = nameType;
    return this;
  }

  public String getNameValue() {
    return nameValue;
  }

  public SubjectAlternativeName setNameValue(String nameValue) {
    this.nameValue = nameValue;
    return this;
  }
}
