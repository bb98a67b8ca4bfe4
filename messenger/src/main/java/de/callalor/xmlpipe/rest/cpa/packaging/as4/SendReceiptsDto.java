/*
 * Holds a synchronous-sending flag and optional signing settings for the
 * Agreement.AS4.SendReceipts schema. The signing settings are held in a SigningDto.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Agreement.AS4.SendReceipts")
public class SendReceiptsDto {

  /**
   * This is a primitive, so a missing JSON property leaves it false. NON_NULL never omits it from
   * output, because false is not null.
   */
  private boolean sendSynchronously;

  @Valid
  private SigningDto signReceipts;

  public boolean isSendSynchronously() {
    return this.sendSynchronously;
  }

  public SendReceiptsDto setSendSynchronously(final boolean sendSynchronously) {
    this.sendSynchronously = sendSynchronously;
    return this;
  }

  public SigningDto getSignReceipts() {
    return this.signReceipts;
  }

  public SendReceiptsDto setSignReceipts(final SigningDto signReceipts) {
    this.signReceipts = signReceipts;
    return this;
  }
}
