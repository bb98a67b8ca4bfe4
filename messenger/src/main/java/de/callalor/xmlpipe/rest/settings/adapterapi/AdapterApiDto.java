/*
 * Holds the adapter api settings as sent and received over REST, with Bean Validation limits on
 * address, port and idle timeout plus OpenAPI descriptions. Setters return this so the object can
 * be filled in a chain.
 */
package de.callalor.xmlpipe.rest.settings.adapterapi;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the adapter api configuration of the messenger.")
public class AdapterApiDto {
  /**
   * Defaults to false when the field is absent from the request.
   */
  @Schema(description = "Set to true to enabled the usage of the adapter api.")
  private boolean adapterApiEnabled;
  @NotNull
  @NotBlank
  @Schema(description = "The IP of the adapter api.")
  @TrimmedField
  private String adapterApiAddress;
  @NotNull
  @Min(1)
  @Max(65535)
  @Schema(description = "The port of the adapter api.")
  private int adapterApiPort;
  @NotNull
  @Min(5)
  @Max(3600)
  @Schema(description = "Specifies the idle timeout in seconds. The default setting is 60 seconds.")
  private int adapterApiTimeout;


  public boolean isAdapterApiEnabled() {
    return adapterApiEnabled;
  }

  public AdapterApiDto setAdapterApiEnabled(final boolean adapterApiEnabled) {
    this.adapterApiEnabled = adapterApiEnabled;
    return this;
  }

  public String getAdapterApiAddress() {
    return adapterApiAddress;
  }

  public AdapterApiDto setAdapterApiAddress(final String adapterApiAddress) {
    this.adapterApiAddress = adapterApiAddress;
    return this;
  }

  public int getAdapterApiPort() {
    return adapterApiPort;
  }

  public AdapterApiDto setAdapterApiPort(final int adapterApiPort) {
    this.adapterApiPort = adapterApiPort;
    return this;
  }

  public int getAdapterApiTimeout() {
    return adapterApiTimeout;
  }

  public AdapterApiDto setAdapterApiTimeout(final int adapterApiTimeout) {
    this.adapterApiTimeout = adapterApiTimeout;
    return this;
  }
}
