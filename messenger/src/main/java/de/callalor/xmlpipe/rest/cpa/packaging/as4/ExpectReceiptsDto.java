/*
 * Holds one optional nested ExpectSignedDto for the Agreement.AS4.ExpectReceipts schema.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Agreement.AS4.ExpectReceipts")
public class ExpectReceiptsDto {

  @Valid
  private ExpectSignedDto expectSignedReceipts;

  public ExpectSignedDto getExpectSignedReceipts() {
    return this.expectSignedReceipts;
  }

  public ExpectReceiptsDto setExpectSignedReceipts(final ExpectSignedDto expectSignedReceipts) {
    this.expectSignedReceipts = expectSignedReceipts;
    return this;
  }
}
