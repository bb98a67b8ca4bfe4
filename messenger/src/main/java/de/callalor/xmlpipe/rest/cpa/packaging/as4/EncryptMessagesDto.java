/*
 * Groups the settings of the Agreement.AS4.EncryptMessages schema: a content encryption algorithm,
 * a partner certificate id, key information and a key encryption method. Jackson binds it from
 * JSON and leaves null fields out when writing it. Bean Validation checks the annotated fields,
 * and each setter returns this for chaining.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.ContentEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.KeyEncryptionMethod;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.KeyInformation;
import de.callalor.xmlpipe.rest.cpa.validation.PartnerCertificate;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Agreement.AS4.EncryptMessages")
public class EncryptMessagesDto {

  /**
   * Required, so a missing or null algorithm fails validation. The enum type comes from the as123
   * data package and is shared with ExpectEncryptedMessagesDto.
   */
  @NotNull
  private ContentEncryptionAlgorithm contentEncryptionAlgorithm;

  @PartnerCertificate(remote = true)
  @TrimmedField
  private String communicationPartnerCertificateId;

  @NotNull
  private KeyInformation encryptionKeyInformation;

  /**
   * Carries no constraint, so it may stay null. When it is null, NON_NULL drops it from the
   * serialized JSON.
   */
  private KeyEncryptionMethod keyEncryptionMethod;

  public ContentEncryptionAlgorithm getContentEncryptionAlgorithm() {
    return this.contentEncryptionAlgorithm;
  }

  public EncryptMessagesDto setContentEncryptionAlgorithm(final ContentEncryptionAlgorithm contentEncryptionAlgorithm) {
    this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
    return this;
  }

  public String getCommunicationPartnerCertificateId() {
    return this.communicationPartnerCertificateId;
  }

  public EncryptMessagesDto setCommunicationPartnerCertificateId(final String communicationPartnerCertificateId) {
    this.communicationPartnerCertificateId = communicationPartnerCertificateId;
    return this;
  }

  public KeyInformation getEncryptionKeyInformation() {
    return this.encryptionKeyInformation;
  }

  public EncryptMessagesDto setEncryptionKeyInformation(final KeyInformation encryptionKeyInformation) {
    this.encryptionKeyInformation = encryptionKeyInformation;
    return this;
  }

  public KeyEncryptionMethod getKeyEncryptionMethod() {
    return this.keyEncryptionMethod;
  }

  public EncryptMessagesDto setKeyEncryptionMethod(final KeyEncryptionMethod keyEncryptionMethod) {
    this.keyEncryptionMethod = keyEncryptionMethod;
    return this;
  }
}
