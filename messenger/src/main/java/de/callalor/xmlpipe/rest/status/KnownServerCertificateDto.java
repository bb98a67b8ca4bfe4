/*
 * Certificate view extended with four text fields that describe a status check: the status, the
 * CRL reason, and the times of the last check and the last successful check. The copy constructor
 * fills the inherited certificate fields from an existing CertificateDto, and the chained setters
 * then add the check results.
 */
package de.callalor.xmlpipe.rest.status;

import de.callalor.xmlpipe.rest.certificate.CertificateDto;

public class KnownServerCertificateDto extends CertificateDto {

  private String status;
  private String crlReason;
  private String lastSuccessfulCheck;
  private String lastCheck;

  /**
   * Leaves every field null.
   */
  public KnownServerCertificateDto() {
  }

  /**
   * Copies eleven inherited fields from certificateDto by assignment; the four status fields stay
   * null until their setters are called.
   */
  public KnownServerCertificateDto(final CertificateDto certificateDto) {
    this.id = certificateDto.getId();
    this.subject = certificateDto.getSubject();
    this.issuer = certificateDto.getIssuer();
    this.serialNumber = certificateDto.getSerialNumber();
    this.keyAlgorithm = certificateDto.getKeyAlgorithm();
    this.subjectAlternativeNames = certificateDto.getSubjectAlternativeNames();
    this.keyUsages = certificateDto.getKeyUsages();
    this.extendedKeyUsages = certificateDto.getExtendedKeyUsages();
    this.validFrom = certificateDto.getValidFrom();
    this.validTo = certificateDto.getValidTo();
    this.certificate = certificateDto.getCertificate();
  }

  public String getStatus() {
    return status;
  }

  /**
   * Returns this so that calls can be chained after the constructor; the other setters here do the
   * same.
   */
  public KnownServerCertificateDto setStatus(final String status) {
    this.status = status;
    return this;
  }

  public String getLastSuccessfulCheck() {
    return lastSuccessfulCheck;
  }

  public KnownServerCertificateDto setLastSuccessfulCheck(final String lastSuccessfulCheck) {
    this.lastSuccessfulCheck = lastSuccessfulCheck;
    return this;
  }

  public String getCrlReason() {
    return crlReason;
  }

  public KnownServerCertificateDto setCrlReason(final String crlReason) {
    this.crlReason = crlReason;
    return this;
  }

  public String getLastCheck() {
    return lastCheck;
  }

  public KnownServerCertificateDto setLastCheck(final String lastCheck) {
    this.lastCheck = lastCheck;
    return this;
  }

}
