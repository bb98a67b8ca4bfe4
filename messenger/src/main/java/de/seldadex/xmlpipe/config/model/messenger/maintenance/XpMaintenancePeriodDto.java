/*
 * Describes one maintenance window: a start and an end time with offset. Four flags say whether
 * delivery to adapters or partners stops and whether incoming or outgoing messages are rejected.
 * Setters return this for chaining, and equals and hashCode use all six fields.
 */
package de.seldadex.xmlpipe.config.model.messenger.maintenance;

import java.time.OffsetDateTime;
import java.util.Objects;

/**
 * DTO for one maintenance period
 */
public class XpMaintenancePeriodDto {
    /**
     * Start and end are stored as given, with no check here that either is set or that start comes
     * before end.
     */
    private OffsetDateTime startDate;
    private OffsetDateTime endDate;
    /**
     * The four flags are primitives that default to false, so a freshly created period has all of
     * them turned off.
     */
    private boolean stopDeliveryToAdapters;
    private boolean stopDeliveryToPartners;
    private boolean rejectIncomingMessages;
    private boolean rejectOutgoingMessages;

    public OffsetDateTime getStartDate() {
        return startDate;
    }

    public XpMaintenancePeriodDto setStartDate(OffsetDateTime startDate) {
        this.startDate = startDate;
        return this;
    }

    public OffsetDateTime getEndDate() {
        return endDate;
    }

    public XpMaintenancePeriodDto setEndDate(OffsetDateTime endDate) {
        this.endDate = endDate;
        return this;
    }

    public boolean isStopDeliveryToAdapters() {
        return stopDeliveryToAdapters;
    }

    public XpMaintenancePeriodDto setStopDeliveryToAdapters(boolean stopDeliveryToAdapters) {
        this.stopDeliveryToAdapters = stopDeliveryToAdapters;
        return this;
    }

    public boolean isStopDeliveryToPartners() {
        return stopDeliveryToPartners;
    }

    public XpMaintenancePeriodDto setStopDeliveryToPartners(boolean stopDeliveryToPartners) {
        this.stopDeliveryToPartners = stopDeliveryToPartners;
        return this;
    }

    public boolean isRejectIncomingMessages() {
        return rejectIncomingMessages;
    }

    public XpMaintenancePeriodDto setRejectIncomingMessages(boolean rejectIncomingMessages) {
        this.rejectIncomingMessages = rejectIncomingMessages;
        return this;
    }

    public boolean isRejectOutgoingMessages() {
        return rejectOutgoingMessages;
    }

    public XpMaintenancePeriodDto setRejectOutgoingMessages(boolean rejectOutgoingMessages) {
        this.rejectOutgoingMessages = rejectOutgoingMessages;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XpMaintenancePeriodDto)) return false;
        XpMaintenancePeriodDto that = (XpMaintenancePeriodDto) o;
        // The boolean comparisons run first and short-circuit before the dates are compared.
        // OffsetDateTime.equals compares both local time and offset, so 10:00+01:00 and 09:00Z,
        // the same instant, do not match.
        return stopDeliveryToAdapters == that.stopDeliveryToAdapters &&
                stopDeliveryToPartners == that.stopDeliveryToPartners &&
                rejectIncomingMessages == that.rejectIncomingMessages &&
                rejectOutgoingMessages == that.rejectOutgoingMessages &&
                Objects.equals(startDate, that.startDate) &&
                Objects.equals(endDate, that.endDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startDate, endDate, stopDeliveryToAdapters, stopDeliveryToPartners, rejectIncomingMessages, rejectOutgoingMessages);
    }

    @Override
    public String toString() {
        // Dates print through OffsetDateTime.toString, which includes the offset, so the output
        // shows why two periods at the same instant compare unequal.
        return "XpMaintenancePeriodDto{" +
                "startDate=" + startDate +
                ", endDate=" + endDate +
                ", stopDeliveryToAdapters=" + stopDeliveryToAdapters +
                ", stopDeliveryToPartners=" + stopDeliveryToPartners +
                ", rejectIncomingMessages=" + rejectIncomingMessages +
                ", rejectOutgoingMessages=" + rejectOutgoingMessages +
                '}';
    }
}
