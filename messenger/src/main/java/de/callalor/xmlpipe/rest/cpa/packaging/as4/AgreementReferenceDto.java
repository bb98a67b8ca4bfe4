/*
 * Holds the three strings of the Agreement.AS4.AgreementReference schema: a required value plus
 * optional type and pmode. Each setter returns the instance, so calls can be chained.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Agreement.AS4.AgreementReference")
public class AgreementReferenceDto {

  @NotBlank
  @TrimmedField
  private String value;

  @TrimmedField
  private String type;

  @TrimmedField
  private String pmode;

  public String getValue() {
    return this.value;
  }

  public AgreementReferenceDto setValue(final String value) {
    this.value = value;
    return this;
  }

  public String getType() {
    return this.type;
  }

  public AgreementReferenceDto setType(final String type) {
    this.type = type;
    return this;
  }

  public String getPmode() {
    return this.pmode;
  }

  public AgreementReferenceDto setPmode(final String pMode) {
    this.pmode = pMode;
    return this;
  }
}
