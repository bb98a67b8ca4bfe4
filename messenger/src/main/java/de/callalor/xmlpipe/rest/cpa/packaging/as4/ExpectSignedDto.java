/*
 * Pairs a required hash algorithm with a required signature encryption algorithm for the
 * Agreement.AS4.ExpectSigned schema. It has the same two fields and class-level constraint as
 * SigningDto, without the certificate and key parts.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.SignatureEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.validation.SignatureEncryptionAlgorithmConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@SignatureEncryptionAlgorithmConstraint(type = "AS4")
@Schema(name = "Agreement.AS4.ExpectSigned")
public class ExpectSignedDto {

  @NotNull
  private HashAlgorithm hashAlgorithm;

  @NotNull
  private SignatureEncryptionAlgorithm signatureEncryptionAlgorithm;

  public HashAlgorithm getHashAlgorithm() {
    return this.hashAlgorithm;
  }

  public ExpectSignedDto setHashAlgorithm(final HashAlgorithm hashAlgorithm) {
    this.hashAlgorithm = hashAlgorithm;
    return this;
  }

  public SignatureEncryptionAlgorithm getSignatureEncryptionAlgorithm() {
    return this.signatureEncryptionAlgorithm;
  }

  public ExpectSignedDto setSignatureEncryptionAlgorithm(final SignatureEncryptionAlgorithm signatureEncryptionAlgorithm) {
    this.signatureEncryptionAlgorithm = signatureEncryptionAlgorithm;
    return this;
  }
}
