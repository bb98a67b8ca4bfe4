package de.seldadex.xmlpipe.cpa.validator;

import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.IdNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.Arrays;
import java.util.List;

/**
 * Validation of the agreement with regard to the communications tab
 * CPA validation contains
 * - the overall validation
 * - the sub validations of tabs and certs
 * - the showing tab and certs
 * CommunicationValidator contains the left CPA subtab communication validation
 * CommunicationValidator
 */
public class CommunicationValidator  extends AgreementValidator{

    // used in database to determine an unique sub id for the logtable
    private static final String SUB_ID = ".communication";
    /**
     * Each suffix is appended to SUB_ID to name one check's event, e.g. ".communication.protocol".
     * The same sender/receiver pair and suffix always give the same event id, so a later passing
     * run deletes exactly the entry that a failing run wrote.
     */
    public static final String EVENT_SUB_ID_PROTOCOL = ".protocol";
    public static final String EVENT_SUB_ID_URL = ".url";
    public static final String EVENT_SUB_ID_RETRIES = ".retries";
    public static final String EVENT_SUB_ID_RETRYINTERVAL = ".retryInterval";



    /**
     * Creates the communication validator; the common parts are put into the AgreementValidator superclass
     * @param agreement Agreement
     * @param eventLog the event log
     * @throws ProfileNotFoundException
     * @throws ProfileException
     */
    public CommunicationValidator(final Agreement agreement, EventLog eventLog)
            throws ProfileNotFoundException, ProfileException {
        // The superclass fills _partner1 and _partner2, which every check below reads.
        super(agreement, eventLog);
    }

    @Override
    public boolean validateSend(final List<AgreementError> agreementErrors) throws Exception {
           boolean valid = true;
           // For send, partner1 is the sender and partner2 the receiver. The communication is
           // looked up in that direction.
           CppPartner sender = _partner1;
           CppPartner receiver = _partner2;
           valid = validateComm(sender, receiver,"send", agreementErrors);
           return valid;
    }

    /**
     * validates the send/receive agreement communication tab
     * @param sender contains the sending partner
     * @param receiver  contains the receiving partner
     * @param pagetype  contains the pagetype { "send", "receive"} depending on this value the event logs are tagged
     * @param agreementErrors contains the list to add an found error to show on the moniotoring page
     * @return true if valid
     * @throws CommunicationNotFoundException the communication has not been found
     */
    private boolean validateComm(final CppPartner sender, final CppPartner receiver,final String pagetype, final List<AgreementError> agreementErrors)
            throws CommunicationNotFoundException, DbException {

        boolean valid = true;
        String logId = null, link = null, msgKey = null;
        String[] msgArgs = null;
        String partner1_Id = _partner1.getLocalId();
        String partner2_Id = _partner2.getLocalId();

        String senderId = sender.getLocalId();
        String receiverId = receiver.getLocalId();

        // check the protocol
        Communication comm = getAgreementCommunication(senderId, receiverId);
        // The event id is built before the check so that both writeError and deleteEvent address
        // the same entry.
        logId = getEventId(senderId, receiverId, SUB_ID + EVENT_SUB_ID_PROTOCOL);
        if (!validateProtocol(comm, receiver.getTransportIds())) {
            valid = false;
            link = "/private/partnerAgreement/ShowPartnersAgreement.do?localID=" + partner1_Id + "&nonLocalID=" + partner2_Id + "&pageConfigType=show&pageType=" + pagetype + "&tabName=communication";
            msgKey = "agreementValidation." + pagetype + SUB_ID + ".protocol.descriptionKey";
            // A null or empty agreed transport id is shown as "' '" so the message argument is
            // never blank.
            msgArgs = new String[]{comm.getTransportId() != null && !comm.getTransportId().equals("")
                    ? comm.getTransportId() : "' '", receiver.getDisplayName(), _partner1.getDisplayName(), _partner2.getDisplayName()};

            getEventLog().writeError(logId, "agreementValidation." + pagetype + SUB_ID + ".protocol.component",
                    msgKey, "", msgArgs, link);
            addAgreementError2List(new AgreementError(link, msgKey, msgArgs), agreementErrors);
        } else {
            // Deleting on success clears an error left by an earlier failing run.
            getEventLog().deleteEvent(logId);
        }

        // The URL check runs only when the protocol matched, because the receiver's URL is looked
        // up by the agreed transport id. After a protocol failure the url event is neither written
        // nor deleted.
        if (valid) {
            // check the transport url
            logId = getEventId(senderId, receiverId, SUB_ID + EVENT_SUB_ID_URL);
            if (!validateTransportURL(comm, receiver)) {
                valid = false;
                link = "/private/partnerAgreement/ShowPartnersAgreement.do?localID=" + partner1_Id + "&nonLocalID=" + partner2_Id + "&pageConfigType=show&pageType=" + pagetype + "&tabName=communication";
                msgKey = "agreementValidation." + pagetype + SUB_ID + ".url.descriptionKey";
                msgArgs = new String[]{receiver.getDisplayName(), _partner1.getDisplayName(), _partner2.getDisplayName()};

                getEventLog().writeError(logId, "agreementValidation." + pagetype + SUB_ID + ".url.component",
                        msgKey, "", msgArgs, link);
                addAgreementError2List(new AgreementError(link, msgKey, msgArgs), agreementErrors);
            } else {
                getEventLog().deleteEvent(logId);
            }
        }

        // check the retries
        logId = getEventId(senderId, receiverId, SUB_ID + EVENT_SUB_ID_RETRIES);
        // The retries and retry interval checks run whatever the earlier results were. Each one
        // writes or clears its own event.
        if (!validateRetries(comm)) {
            valid = false;
            link = "/private/partnerAgreement/ShowPartnersAgreement.do?localID=" + partner1_Id + "&nonLocalID=" + partner2_Id + "&pageConfigType=show&pageType=" + pagetype + "&tabName=communication";
            msgKey = "agreementValidation." + pagetype + SUB_ID + ".retries.descriptionKey";
            msgArgs = new String[]{_partner1.getDisplayName(), _partner2.getDisplayName()};

            getEventLog().writeError(logId, "agreementValidation." + pagetype + SUB_ID + ".retries.component",
                    msgKey, "", msgArgs, link);
            addAgreementError2List(new AgreementError(link, msgKey, msgArgs), agreementErrors);
        } else {
            getEventLog().deleteEvent(logId);
        }

        // check the retry intervals
        logId = getEventId(senderId, receiverId, SUB_ID + EVENT_SUB_ID_RETRYINTERVAL);
        if (!validateRetryInterval(comm)) {
            valid = false;
            link = "/private/partnerAgreement/ShowPartnersAgreement.do?localID=" + partner1_Id + "&nonLocalID=" + partner2_Id + "&pageConfigType=show&pageType=" + pagetype + "&tabName=communication";
            msgKey = "agreementValidation." + pagetype + SUB_ID + ".retryInterval.descriptionKey";
            msgArgs = new String[]{_partner1.getDisplayName(), _partner2.getDisplayName()};

            getEventLog().writeError(logId, "agreementValidation." + pagetype + SUB_ID + ".retryInterval.component",
                    msgKey, "", msgArgs, link);
            addAgreementError2List(new AgreementError(link, msgKey, msgArgs), agreementErrors);
        } else {
            getEventLog().deleteEvent(logId);
        }


        return valid;
    }

    @Override
    public boolean validateSend() throws Exception {
        return validateSend(null);
    }

    @Override
    public boolean validateReceive(final List<AgreementError> agreementErrors) throws Exception {
        boolean valid = true;

        // if partner 2 is remote -> return valid
        if (_partner2.isRemote()) {
            return valid;
        }

        // receive has reverse sender/receiver -> communication is equal to send
        CppPartner sender = _partner2;
        CppPartner receiver = _partner1;

        valid = validateComm(sender, receiver,"receive", agreementErrors);
        return valid;
    }

    @Override
    public boolean validateReceive() throws Exception {
        return validateReceive(null);
    }


    /**
     *  validates whether or not the agreed transport id is matching
     * @param comm Communication
     * @param commonTransportPrs contains the transport ids of the receiver
     * @return true if agreement transport id is contains in commonTransportPrs
     */
    private boolean validateProtocol(final Communication comm, final String[] commonTransportPrs) {


        String agreementTransportId = comm.getTransportId();

        // This is an exact match against the receiver's transport ids. A null array makes
        // Arrays.asList throw.
        if (Arrays.asList(commonTransportPrs).contains(agreementTransportId)) {
            return true;
        }
        return false;

    }
    /**
     * validates whether or not the agreed transport url is matching
     * @param comm Communication
     * @param receiver contains the cpp partner
     * @return true if agreement transport url is equal with cpp url
     */
    private boolean validateTransportURL(final Communication comm, final CppPartner receiver) {

        boolean valid = false;
        // Any exception is reported as a mismatch instead of being propagated, including a null
        // agreed URL or a failing lookup of the receiver's URL.
        try {
            String agreementTransportId = comm.getTransportId();
            String agreementURL = comm.getTransportURL();

            // compare with the url of the receiving partner for the agreed transport
            String receiverURL = receiver.getTransportUrl(agreementTransportId);
            // If the agreed URL is null, this throws and the catch yields false. A null receiver
            // URL makes equals return false.
            valid = agreementURL.equals(receiverURL);
        } catch (Exception e) {
            valid = false;
        }
        return valid;
    }

    /**
     * validates whether or not the number of retries are correct
     * @param comm Communication
     * @return true when value between [0,n]
     */
    private boolean validateRetries(final Communication comm) {

        int retries = comm.getNumberOfRetries();
        // Zero retries is valid; only negative counts fail.
        if (retries < 0) {
            return false;
        }
        return true;

    }

    /**
     * validates whether or not the number of retry intervals are correct
     * @param comm Communication
     * @return true when each value between [0,n]
     */
    private boolean validateRetryInterval(final Communication comm) {

        List<Integer> retryIntervals = comm.getRetryIntervals();
        // An empty list is valid. A null list, or a null element during unboxing, throws
        // NullPointerException.
        for (Integer retryInterval : retryIntervals) {
            if (retryInterval < 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean validateGlobal(final List<AgreementError> agrremenErrors) throws Exception {
        // There is no global communication rule. This always reports valid and touches no event.
        return true;
    }

    @Override
    public boolean validateGlobal() throws Exception {
        return validateGlobal(null);
    }

    @Override
    public String getOptionValue(final CppPartner partner, final String id, final UIOption uiOption)
            throws IdNotFoundException {
        // Communication has no option values, so null is returned for every partner and id.
        return null;
    }

    @Override
    protected boolean isCertOptionSupportedInProfile(final Communication comm, final String idForValidation, final UIOption uiOption,
                                                     final String exceptionId, final String optionSort) {
        // Every cert option counts as supported here.
        return true;
    }

}
