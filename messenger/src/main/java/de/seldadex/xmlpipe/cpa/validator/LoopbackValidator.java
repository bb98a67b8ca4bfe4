package de.seldadex.xmlpipe.cpa.validator;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;

/**
 * LoopbackValidation; checks the agreement for loopback consistency and
 * sets an entry in the event log
 */
public class LoopbackValidator {

    private final MessengerConfig _messengerConfig;  // system configuration
    private final Agreement _agreement;
    private EventLog _eventLog;


    /**
     * Only stores its inputs; all work happens in validate().
     */
    public LoopbackValidator(final MessengerConfig messengerConfig, final Agreement agreement, final EventLog eventLog) {
        _messengerConfig=messengerConfig;
        _agreement = agreement;
        _eventLog = eventLog;
    }

    /**
     * Validates  the loopback specific agreement.
     * The validation checks whether the system is configured for loopback and if the
     * parties are configured as logical local or logical non local
     * @return boolean valid is true if no error
     * @throws Exception - A superclass that represents all kinds of exceptions
     */
    public boolean validate() throws Exception {

        boolean valid =  true;

        // A loopback system is always valid. Otherwise the agreement is invalid only when the
        // communication partner is local. A non-loopback system with a non-local partner is valid.
        if (_messengerConfig.isLoopback()) valid = true;
        else if (_agreement.getCommunicationCppPartner().isLocal()) valid = false;


        // The event id is determined for both outcomes, so a valid run can remove the warning
        // written by an earlier run.
        String eventId = determineEventId();
        if (!valid) {
            // A loopback mismatch is logged as a warning, not an error.
            getEventLog().writeWarning(
                    eventId, // unique event id
                    "loopbackValidation.agreementCheck.component", // component of cpp
                    "loopbackValidation.agreementCheck.descriptionKey", // build key to infrastructure details in messages file
                    "",  // infrastructure details
                    // arguments for the message key
                    new String[]{_agreement.getOwnPartner().getId(),
                                 _agreement.getCommunicationPartner().getId() },
                    getLocation() // location of the action
            );
        } else {
            // avoid duplicate entries
            getEventLog().deleteEvent(eventId);
        }

        return valid;
    }

    /**
     * Determines the event id  based on local sender and local receiver
     * @return the event id
     * @throws ProfileNotFoundException
     * @throws ProfileException
     */
    private String determineEventId() throws ProfileNotFoundException, ProfileException {
           // There is one loopback event per pair of own and communication partner local ids.
           return this.getEventId(_agreement.getOwnPartner().getId(), _agreement.getCommunicationPartner().getId(),
                    ".loopback_validation");

    }

    /**
     * Returns the location of occurred validation event.
     * @return the location
     */
    private String getLocation() throws ProfileNotFoundException, ProfileException {
        // The location opens the delete page for this agreement, keyed by both local ids.
        return "/private/partnerAgreement/CreateDeleteAgreement.do?pageConfigType=delete&localID=" + _agreement.getOwnPartner().getId()
                + "&nonLocalID=" + _agreement.getCommunicationPartner().getId();

    }

    /**
     * getEventId
     * to be able to generate only one unique event during validation
     * collect the attributes to validate to create the unique event from them.
     * @param senderId
     * @param receiverId
     * @param eventIdSubType
     * @return the event id
     */
    protected String getEventId(final String senderId, final String receiverId, final String eventIdSubType) {
        // Uses the AGR_EVENT_ID category, like the other agreement validators' events, so ids from
        // all of them are built the same way.
        return getEventLog().getEventId(EventLog.AGR_EVENT_ID, senderId, receiverId, eventIdSubType);
    }


    protected EventLog getEventLog()  {
    return _eventLog;
    }


}
