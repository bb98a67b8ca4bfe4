/*
 * Groups the signing settings of the Agreement.AS4.Signing schema: hash and signature encryption
 * algorithms, the id of an own partner certificate, and signing key information. SendReceiptsDto
 * holds it behind @Valid, so its field constraints and class-level constraint are checked only
 * when that nested object is present. Each setter returns this for chaining.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.SignatureEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.SigningKeyInformation;
import de.callalor.xmlpipe.rest.cpa.packaging.validation.SignatureEncryptionAlgorithmConstraint;
import de.callalor.xmlpipe.rest.cpa.validation.PartnerCertificate;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@SignatureEncryptionAlgorithmConstraint(type = "AS4")
@Schema(name = "Agreement.AS4.Signing")
public class SigningDto {

  @NotNull
  private HashAlgorithm hashAlgorithm;

  @NotNull
  private SignatureEncryptionAlgorithm signatureEncryptionAlgorithm;

  @PartnerCertificate(remote = false)
  @TrimmedField
  private String ownPartnerCertificateId;

  @NotNull
  private SigningKeyInformation signingKeyInformation;

  public HashAlgorithm getHashAlgorithm() {
    return this.hashAlgorithm;
  }

  public SigningDto setHashAlgorithm(final HashAlgorithm hashAlgorithm) {
    this.hashAlgorithm = hashAlgorithm;
    return this;
  }

  public SignatureEncryptionAlgorithm getSignatureEncryptionAlgorithm() {
    return this.signatureEncryptionAlgorithm;
  }

  public SigningDto setSignatureEncryptionAlgorithm(final SignatureEncryptionAlgorithm signatureEncryptionAlgorithm) {
    this.signatureEncryptionAlgorithm = signatureEncryptionAlgorithm;
    return this;
  }

  public String getOwnPartnerCertificateId() {
    return this.ownPartnerCertificateId;
  }

  public SigningDto setOwnPartnerCertificateId(final String ownPartnerCertificateId) {
    this.ownPartnerCertificateId = ownPartnerCertificateId;
    return this;
  }

  public SigningKeyInformation getSigningKeyInformation() {
    return this.signingKeyInformation;
  }

  /**
   * The parameter is named keyInformation, but the setter assigns it to signingKeyInformation.
   */
  public SigningDto setSigningKeyInformation(final SigningKeyInformation keyInformation) {
    this.signingKeyInformation = keyInformation;
    return this;
  }
}
