/*
 * Wraps the single required content encryption algorithm of the
 * Agreement.AS4.ExpectEncryptedMessages schema, using the same enum type as EncryptMessagesDto.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.ContentEncryptionAlgorithm;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Agreement.AS4.ExpectEncryptedMessages")
public class ExpectEncryptedMessagesDto {

  @NotNull
  private ContentEncryptionAlgorithm contentEncryptionAlgorithm;

  public ContentEncryptionAlgorithm getContentEncryptionAlgorithm() {
    return this.contentEncryptionAlgorithm;
  }

  public ExpectEncryptedMessagesDto setContentEncryptionAlgorithm(final ContentEncryptionAlgorithm contentEncryptionAlgorithm) {
    this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
    return this;
  }
}
