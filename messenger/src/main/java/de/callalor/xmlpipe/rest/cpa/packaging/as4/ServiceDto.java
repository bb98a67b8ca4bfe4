/*
 * Holds a service value and an optional type for the Agreement.AS4.Service schema. Both fields are
 * marked @TrimmedField.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.NullOrNotBlank;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Agreement.AS4.Service")
public class ServiceDto {

  @NotBlank
  @TrimmedField
  private String value;

  @NullOrNotBlank
  @TrimmedField
  private String type;

  public String getValue() {
    return this.value;
  }

  public ServiceDto setValue(final String value) {
    this.value = value;
    return this;
  }

  public String getType() {
    return this.type;
  }

  public ServiceDto setType(final String type) {
    this.type = type;
    return this;
  }
}
