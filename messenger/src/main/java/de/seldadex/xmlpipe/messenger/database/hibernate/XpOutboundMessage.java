/*
 * Persists an outgoing message's destination URL and packaging id, and derives its sending
 * behaviour from an agreement and communication taken from the source message or set later through
 * setAgreement. The retry intervals, retry delay, maximum retries and real URL all read the
 * communication through getCommunication. When no communication is present they fall back to an
 * empty interval list, a 20-second delay, zero retries or the stored destination URL. Ping
 * messages always get exactly one retry interval and no retries.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import de.seldadex.xmlpipe.adapter.TransportURLType;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.transport.TransportException;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Represents an outgoing message.
 */
@Entity
@DiscriminatorValue("0")
public class XpOutboundMessage extends XpBaseMessage
{
    private static final long serialVersionUID = -1954145990882755827L;

    @Column(name = "DESTINATION_URL")
    private String destinationUrl;

    @Column(name = "PACKAGING_ID")
    private String packageId;

    /**
     * Transient, so these are not persisted; on an instance loaded from the database both start
     * null until setAgreement runs, and getCommunication then throws.
     */
    private transient Agreement agreement;
    private transient Communication communication;

    public XpOutboundMessage()
    {
        super();
    }

    public XpOutboundMessage(final XpMessage xpMessage)
    {
        super(xpMessage);

        this.agreement = xpMessage.getAgreement();
        this.communication = xpMessage.getCommunication();
    }

    @Override
    protected void setMessageProperties(XpMessage xpMessage)
    {
        super.setMessageProperties(xpMessage);
        this.destinationUrl = xpMessage.getDestinationUrl();
        this.packageId = xpMessage.getMessagePackaging();
    }

    /**
     * Intervals are in seconds, as getRetryDelay multiplies them by 1000. For a ping, configured
     * intervals [10, 30] become [10], and an empty list becomes [20].
     */
    public List<Integer> getRetryIntervals()
    {
        List<Integer> retryIntervals;
        try
        {
            retryIntervals = getCommunication().getRetryIntervals();
        }
        catch (CommunicationNotFoundException e)
        {
            retryIntervals = Collections.emptyList();
        }

        if (isPing())
        {
            if ( retryIntervals.isEmpty())
            {
                retryIntervals = List.of(20);
            }
            else
            {
                retryIntervals = List.of(retryIntervals.getFirst());
            }
        }

        return retryIntervals;
    }

    public long getRetryDelay(final Integer noOfRetry)
    {
        List<Integer> retryIntervals = getRetryIntervals();

        try
        {
            // A null retry count counts as 0, and the index is clamped to the list, so with
            // intervals [10, 30, 60] and noOfRetry 5 the index is 2 and the delay is 60000 ms.
            // With an empty list the bounds are 0 and -1, so Math.clamp throws
            // IllegalArgumentException and the catch below applies.
            int index = Math.clamp(Objects.requireNonNullElse(noOfRetry, 0), 0, retryIntervals.size() - 1);

            return (long) retryIntervals.get(index) * 1000;
        }
        catch (IllegalArgumentException e)
        {
            // default value (e.g. communication was deleted)
            return 20000;
        }
    }

    public int getMaxNumberOfRetries()
    {
        if (isPing())
        {
            // no retries for Pings
            return 0;
        }

        try
        {
            return getCommunication().getNumberOfRetries();
        }
        catch (CommunicationNotFoundException e)
        {
            return 0; // by default no retries
        }
    }

    public String getRealUrl(final boolean isMessengerPingAllEnabled) throws TransportException
    {
        TransportURLType transportURLType;
        try {
            // The stored URL may hold a TransportURLType constant name. Any other value, including
            // null, makes valueOf throw and is treated as FIXED.
            transportURLType = TransportURLType.valueOf(getDestinationUrl());
        }
        catch (Exception e)
        {
            transportURLType = TransportURLType.FIXED;
        }

        try
        {
            return switch (transportURLType) {
                case PRIMARY -> getCommunication().getTransportURL();
                case FALLBACK -> getCommunication().getTransportFallbackURL();
                // The working URL is used only when the caller's flag, an agreement and its
                // ping-all setting are all present; otherwise the primary URL is used.
                case DYNAMIC ->
                        isMessengerPingAllEnabled
                        && hasAgreement()
                        && agreement.isPingAllEnabled()
                        ? getCommunication().getWorkingTransportURL()
                        : getCommunication().getTransportURL();
                case FIXED -> getDestinationUrl();
            };
        }
        catch (CommunicationNotFoundException e)
        {
            // use direct address
            return getDestinationUrl();
        }
    }

    public void setAgreement(final Agreement agreement, String communicationPartnerId) throws CommunicationNotFoundException {
        // The communication is looked up before the agreement is stored, so if the lookup throws,
        // neither field changes.
        this.communication = agreement.getCommunication(this.getSenderLocalId(), communicationPartnerId);
        this.agreement = agreement;
    }

    public boolean hasAgreement()
    {
        return Objects.nonNull(agreement);
    }

    public Communication getCommunication() throws CommunicationNotFoundException
    {
        // Signals absence by throwing, so callers must catch CommunicationNotFoundException rather
        // than test for null.
        if (communication == null)
        {
            throw new CommunicationNotFoundException();
        }
        return communication;
    }

    public String getMessagePackaging() {
        return this.packageId;
    }

    public String getDestinationUrl() {
        return this.destinationUrl;
    }
}
