/*
 * REST-facing holder for the list of maintenance periods. Bean Validation checks it, and
 * MessengerConfigurationMaintenanceFactory converts it to and from the configuration model.
 */
package de.callalor.xmlpipe.rest.settings.maintenance;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.List;
import java.util.Objects;

import org.springframework.validation.annotation.Validated;

/**
 * Maps to {@link XpMaintenanceDto}
 */
@Validated
@Schema(description = "Holds the maintenance configuration of the messenger.")
public class MaintenanceDto {

  @NotNull
  @Valid
  @Size(max = 100)
  @Schema(description = "A list of one or more maintenance periods.")
  private List<@NotNull @Valid MaintenancePeriodDto> maintenancePeriods;

  public List<MaintenancePeriodDto> getMaintenancePeriods() {
    return maintenancePeriods;
  }

  public MaintenanceDto setMaintenancePeriods(final List<MaintenancePeriodDto> maintenancePeriods) {
    this.maintenancePeriods = maintenancePeriods;
    return this;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    // Equal when both lists are null, or when the lists match element by element through
    // MaintenancePeriodDto.equals.
    if (o instanceof MaintenanceDto that) {
      return Objects.equals(this.maintenancePeriods, that.maintenancePeriods);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(maintenancePeriods);
  }

  @Override
  public String toString() {
    return "MaintenanceDto{" +
      "maintenancePeriods=" + maintenancePeriods +
      '}';
  }

}
