package de.callalor.xp.adapter.api.domainvalues;

import java.time.Instant;

/**
 * The Messenger sets this on receipt; for outbound messages getValue returns null.
 */
public interface ReceptionTime extends SerializeableDomainValue {

    /**
     * For inbound messages, the ReceptionTime is the global instant as UTC, when the message was received by the Messenger
     * For outbound messages, the ReceptionTime shall be set to NULL
     * @return The instant as an Instant instance
     */
    Instant getValue();

}
