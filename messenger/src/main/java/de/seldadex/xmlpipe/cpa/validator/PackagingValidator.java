/*
 * Checks that the packaging agreed for each direction of an agreement fits what both partners'
 * profiles support. The constructor computes the packaging ids the two partners share, once per
 * validator. validateSend checks the partner1-to-partner2 communication and validateReceive checks
 * the reverse one. Each first tests the agreed packaging id against the shared ids, and tests the
 * options only if the id passed. A failed check writes an error event and adds an AgreementError,
 * while a passed check deletes the event of the same id, so an error from an earlier run is
 * cleared.
 */
package de.seldadex.xmlpipe.cpa.validator;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.PackageIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.List;

/**
 * Validation of the agreement with regard to the Packaging tab at the agreement which is found under Communication
 * CPA validation contains
 * - the overall validation
 * - the sub validations of tabs and certs
 * - the showing tab and certs
 * PackagingValidator contains the left CPA subtab packaging validation
 * PackagingValidator
 */
public class PackagingValidator extends AgreementValidator {

    // used in database to determine an unique sub id for the logtable
    private static final String SUB_ID = ".packaging";
    /**
     * Suffixes appended after SUB_ID to form event ids; EVENT_SUB_ID_LIST_OPTION_VALUE resolves to
     * ".option.value".
     */
    public static final String EVENT_SUB_ID_OPTION = ".option";
    public static final String EVENT_SUB_ID_PACKAGE_ID = ".packageId";
    public static final String EVENT_SUB_ID_LIST_OPTION_VALUE = EVENT_SUB_ID_OPTION + ".value";

    // list of common package ids
    private String[] _commonPackageIds = null;


    /**
     * Creates the packaging validator; the common parts are put into the AgreementValidator superclass
     * @param agreement Agreement
     * @param eventLog the event log
     * @throws ProfileNotFoundException
     * @throws ProfileException
     */
    public PackagingValidator(final Agreement agreement, EventLog eventLog)
           throws ProfileNotFoundException, ProfileException {
        // Java runs the superclass constructor first; the next statement then reads the inherited
        // _partner1 and _partner2 to intersect their packaging ids.
        super(agreement,eventLog);

        // get list of common packaging ids of two agreement partner
        _commonPackageIds = Util.getEqualElements(_partner1.getPackagingIds(), _partner2.getPackagingIds());

    }


    /**
     * Send direction: partner1 is the sender and partner2 the receiver, and the agreement
     * communication is looked up in that order.
     */
    @Override
    public boolean validateSend(final List<AgreementError> agreementErrors)  throws Exception {

        boolean valid = true;
        String partner1_Id = _partner1.getLocalId();
        String partner2_Id = _partner2.getLocalId();

        CppPartner sender = _partner1;
        CppPartner receiver = _partner2;

        String senderId = partner1_Id;
        String receiverId = partner2_Id;
        String logId_packageId, msgKey, link, logId_option;
        String[] msgArgs;

        Communication comm = getAgreementCommunication(senderId, receiverId);

        // The base link opens the send page's packaging tab; the id error uses it as is, before
        // subTabName is appended below.
        link = "/private/partnerAgreement/ShowPartnersAgreement.do?localID=" + partner1_Id + "&nonLocalID="
                + partner2_Id + "&pageConfigType=show&pageType=send&tabName=packaging";
        // check the packageid
        logId_packageId = getEventId(senderId, receiverId, SUB_ID + EVENT_SUB_ID_PACKAGE_ID);
        // Fails when the agreed packaging id is not among the ids both partners share.
        if (!validateId("packaging", comm, _commonPackageIds, logId_packageId, link)) {
            valid = false;
            msgKey = "agreementValidation.send.packaging.id.descriptionKey";
            // A null or empty packaging id is shown as "' '", so the message still has a visible
            // placeholder for the id.
            msgArgs = new String[]{comm.getPackagingId() != null && !comm.getPackagingId().equals("")
                    ? comm.getPackagingId() : "' '", _partner1.getDisplayName(), _partner2.getDisplayName()};

            getEventLog().writeError(logId_packageId, "agreementValidation.send.packaging.id.component",
                    "agreementValidation.send.packaging.id.descriptionKey", "", msgArgs, link);
            addAgreementError2List(new AgreementError( link, "agreementValidation.send.packaging.id.descriptionKey", msgArgs), agreementErrors);

        } else {
            getEventLog().deleteEvent(logId_packageId);
        }

        // check options
        logId_option = getEventId(senderId, receiverId, SUB_ID + EVENT_SUB_ID_OPTION);

        // Only the option error link carries subTabName, which points at the agreed packaging id.
        link+="&subTabName="+comm.getPackagingId();
        // Options are checked only while the id is valid. If the id failed, this branch is skipped
        // and the else deletes the option event, so no option error stays logged for an unusable
        // id.
        if (valid && !validateOptions("packaging", sender, receiver, logId_option, link, true)) {
            valid = false;
            msgKey = "agreementValidation.send.packaging.option.descriptionKey";
            msgArgs = new String[]{_partner1.getDisplayName(), _partner2.getDisplayName()};

            getEventLog().writeError(logId_option, "agreementValidation.send.packaging.option.component",
                    msgKey, "", msgArgs, link);
            addAgreementError2List(new AgreementError( link, msgKey, msgArgs), agreementErrors);
        } else {
            getEventLog().deleteEvent(logId_option);
        }

        return valid;

    }

    @Override
    public boolean validateSend() throws Exception {
        return validateSend(null);
    }

    /**
     * Receive direction: the roles are swapped, so partner2 is the sender and the communication is
     * fetched with partner2's id first.
     */
    @Override
    public boolean validateReceive(final List<AgreementError> agreementErrors) throws Exception {
        boolean valid = true;
        String partner1_Id = _partner1.getLocalId();
        String partner2_Id = _partner2.getLocalId();
        String logId_packageId, logId_option, msgKey, link;
        String[] msgArgs;


        // receive has reverse sender/receiver -> communication is equal to send
        CppPartner sender = _partner2;
        CppPartner receiver = _partner1;

        String senderId = partner2_Id;
        String receiverId = partner1_Id;

        Communication comm = getAgreementCommunication(senderId, receiverId);

        // The link keeps partner1 as localID and partner2 as nonLocalID in both directions, so it
        // opens the same agreement page and differs only in pageType.
        link = "/private/partnerAgreement/ShowPartnersAgreement.do?localID=" + partner1_Id + "&nonLocalID="
                + partner2_Id + "&pageConfigType=show&pageType=receive&tabName=packaging";

        // check the packageid
        logId_packageId = getEventId(senderId, receiverId, SUB_ID + EVENT_SUB_ID_PACKAGE_ID);
        // Same id check as in send, but against the reverse communication. Its event id is built
        // from the swapped sender and receiver ids.
        if (!validateId("packaging", comm, _commonPackageIds, logId_packageId, link)) {
            valid = false;

            msgKey = "agreementValidation.receive.packaging.id.descriptionKey";
            msgArgs = new String[]{comm.getPackagingId() != null && !comm.getPackagingId().equals("")
                    ? comm.getPackagingId() : "' '", _partner1.getDisplayName(), _partner2.getDisplayName()};

            getEventLog().writeError(logId_packageId, "agreementValidation.receive.packaging.id.component",
                    "agreementValidation.receive.packaging.id.descriptionKey", "", msgArgs, link);
            addAgreementError2List(new AgreementError( link, "agreementValidation.receive.packaging.id.descriptionKey", msgArgs), agreementErrors);
        } else {
            getEventLog().deleteEvent(logId_packageId);
        }

        // check options
        logId_option = getEventId(senderId, receiverId, SUB_ID + EVENT_SUB_ID_OPTION);

        // As in send, only the option error link gets the subTabName of the agreed packaging id.
        link+="&subTabName="+comm.getPackagingId();
        if (valid && !validateOptions("packaging", sender, receiver, logId_option, link, true)) {
           valid = false;

            msgKey = "agreementValidation.receive.packaging.option.descriptionKey";
            msgArgs = new String[]{_partner1.getDisplayName(), _partner2.getDisplayName()};

            getEventLog().writeError(logId_option, "agreementValidation.receive.packaging.option.component",
                    msgKey, "", msgArgs, link);
            addAgreementError2List(new AgreementError( link, msgKey, msgArgs), agreementErrors);
        } else {
            getEventLog().deleteEvent(logId_option);
        }

        return valid;
    }

    @Override
    public boolean validateReceive() throws Exception {
        return validateReceive(null);
    }

    /**
     * Packaging has no global rule, so this check always passes.
     */
    @Override
    public boolean validateGlobal(final List<AgreementError> agreementErrors) throws Exception {
        return true;
    }

    @Override
    public boolean validateGlobal() throws Exception {
        return validateGlobal(null);
    }

    /**
     * Reads the partner's value for the given packaging id at the option path of the UI option. It
     * throws PackageIdNotFoundException from the partner lookup.
     */
    @Override
    public String getOptionValue(final CppPartner partner, final String id, final UIOption uiOption)
            throws PackageIdNotFoundException {
        return partner.getPackagingOptionValue(id, uiOption.getOptionPath());
    }
}
