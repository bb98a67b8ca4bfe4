/*
 * One maintenance time window, made of a required start and end instant plus four switches that
 * hold back or refuse message traffic. Jackson reads and writes both instants as strings in a
 * fixed pattern. Bean Validation checks the fields and the class-level period constraint, and
 * MessengerConfigurationMaintenancePeriodFactory converts instances to and from the configuration
 * model. The setters return this, so a period can be built in one chained expression.
 */
package de.callalor.xmlpipe.rest.settings.maintenance;

import com.fasterxml.jackson.annotation.JsonFormat;

import de.callalor.xmlpipe.rest.validation.EndDate;
import de.callalor.xmlpipe.rest.validation.StartDate;
import de.callalor.xmlpipe.rest.validation.ValidPeriodConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.time.OffsetDateTime;
import java.util.Objects;

import org.springframework.validation.annotation.Validated;

/**
 * Maps to {@link XpMaintenancePeriodDto}
 */
@Validated
@ValidPeriodConstraint
@Schema(description = "Holds the maintenance configuration of the messenger. During a dedicated maintenance time window it is possible to deactivate certain functions")
public class MaintenancePeriodDto {

    /**
     * Must be present. The pattern carries three fraction digits and an offset, and XXX writes a
     * zero offset as Z rather than +00:00. Incoming strings must follow the same pattern.
     */
    @NotNull
    @StartDate
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
    @Schema(description = "The start date and time of the maintenace period.")
    private OffsetDateTime startDate;

    /**
     * Same format and presence rule as startDate.
     */
    @NotNull
    @EndDate
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
    @Schema(description = "The end date and time of the maintenace period.")
    private OffsetDateTime endDate;

    /**
     * The four flags are primitives that default to false, so a period whose JSON omits a flag
     * leaves that function running during the window.
     */
    @Schema(description = "Incoming messages remain in inbound queue and will not be sent to adapters.")
    private boolean stopDeliveryToAdapters;

    @Schema(description = "Outgoing messages remain in outbound queue and will not be sent to partners.")
    private boolean stopDeliveryToPartners;

    @Schema(description = "No messages from partners are accepted by the messenger's listeners (internal components, not to be confused with separate listener software).")
    private boolean rejectIncomingMessages;

    @Schema(description = "No messages from the backend adapters are accepted by the messenger.")
    private boolean rejectOutgoingMessages;

    public OffsetDateTime getStartDate() {
        return startDate;
    }

    /**
     * Setters do no checking of their own; the annotations take effect only when a Bean Validation
     * validator runs on the object.
     */
    public MaintenancePeriodDto setStartDate(OffsetDateTime startDate) {
        this.startDate = startDate;
        return this;
    }

    public OffsetDateTime getEndDate() {
        return endDate;
    }

    public MaintenancePeriodDto setEndDate(OffsetDateTime endDate) {
        this.endDate = endDate;
        return this;
    }

    public boolean isStopDeliveryToAdapters() {
        return stopDeliveryToAdapters;
    }

    public MaintenancePeriodDto setStopDeliveryToAdapters(boolean stopDeliveryToAdapters) {
        this.stopDeliveryToAdapters = stopDeliveryToAdapters;
        return this;
    }

    public boolean isStopDeliveryToPartners() {
        return stopDeliveryToPartners;
    }

    public MaintenancePeriodDto setStopDeliveryToPartners(boolean stopDeliveryToPartners) {
        this.stopDeliveryToPartners = stopDeliveryToPartners;
        return this;
    }

    public boolean isRejectIncomingMessages() {
        return rejectIncomingMessages;
    }

    public MaintenancePeriodDto setRejectIncomingMessages(boolean rejectIncomingMessages) {
        this.rejectIncomingMessages = rejectIncomingMessages;
        return this;
    }

    public boolean isRejectOutgoingMessages() {
        return rejectOutgoingMessages;
    }

    public MaintenancePeriodDto setRejectOutgoingMessages(boolean rejectOutgoingMessages) {
        this.rejectOutgoingMessages = rejectOutgoingMessages;
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // The four flags are compared first, then the two instants. OffsetDateTime.equals also
        // compares the offset, so 10:00+01:00 and 09:00Z denote the same instant yet make two
        // otherwise identical periods unequal.
        if (o instanceof MaintenancePeriodDto that) {
            return stopDeliveryToAdapters == that.stopDeliveryToAdapters &&
                    stopDeliveryToPartners == that.stopDeliveryToPartners &&
                    rejectIncomingMessages == that.rejectIncomingMessages &&
                    rejectOutgoingMessages == that.rejectOutgoingMessages &&
                    Objects.equals(startDate, that.startDate) &&
                    Objects.equals(endDate, that.endDate);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal periods always produce equal
        // hash codes.
        return Objects.hash(startDate, endDate, stopDeliveryToAdapters, stopDeliveryToPartners, rejectIncomingMessages, rejectOutgoingMessages);
    }

    @Override
    public String toString() {
        return "MaintenancePeriodDto{" +
                "startDate=" + startDate +
                ", endDate=" + endDate +
                ", stopDeliveryToAdapters=" + stopDeliveryToAdapters +
                ", stopDeliveryToPartners=" + stopDeliveryToPartners +
                ", rejectIncomingMessages=" + rejectIncomingMessages +
                ", rejectOutgoingMessages=" + rejectOutgoingMessages +
                '}';
    }

}
