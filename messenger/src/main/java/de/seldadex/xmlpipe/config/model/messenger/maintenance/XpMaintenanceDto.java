/*
 * Wraps a list of XpMaintenancePeriodDto entries, so the whole maintenance schedule is set,
 * compared and printed as one object.
 */
package de.seldadex.xmlpipe.config.model.messenger.maintenance;

import java.util.List;
import java.util.Objects;

/**
 * DTO for maintenance time periods
 */
public class XpMaintenanceDto {
    private List<XpMaintenancePeriodDto> maintenancePeriod;

    public List<XpMaintenancePeriodDto> getMaintenancePeriod() {
        return maintenancePeriod;
    }

    public XpMaintenanceDto setMaintenancePeriod(List<XpMaintenancePeriodDto> maintenancePeriod) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show here and
        // in equals and hashCode.
        this.maintenancePeriod = maintenancePeriod;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XpMaintenanceDto)) return false;
        XpMaintenanceDto that = (XpMaintenanceDto) o;
        return Objects.equals(maintenancePeriod, that.maintenancePeriod);
    }

    @Override
    public int hashCode() {
        // Objects.hash yields 31 plus the list hash: 31 for a null list, 32 for an empty one.
        return Objects.hash(maintenancePeriod);
    }

    @Override
    public String toString() {
        return "XpMaintenanceDto{" +
                "maintenancePeriodDtos=" + maintenancePeriod +
                '}';
    }
}
