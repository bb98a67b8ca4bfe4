package de.seldadex.xmlpipe.cpa.update;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.uioption.UIOption;
import de.seldadex.xmlpipe.uioption.UIOptionFinder;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds some utility methods for agreements
 */
public class AgreementUpdateUtility {

    /**
     * Logger.
     */
    private static final Log _log = LogFactory.getLog("Messenger.AgreementUpdateUtility");

    /**
     * Instance of the AgreementUpdateFactory.
     */
    private final AgreementUpdateFactory _agreementUpdateFactory;

    private final Agreements _agreements;

    /**
     * Instance of the Profiles
     */
    private final Profiles _profiles;

    private final MessengerConfig _messengerConfig;

    /**
     * Creates a new instance of the AgreementUpdateUtility.
     *
     * @param agreementUpdateFactory An instance of the AgreementUpdateFactory.
     * @param agreements             Contains the Agreements.
     * @param profiles               Contains all local partner profiles
     * @param messengerConfig        An instance of the MessengerConfig.
     */
    public AgreementUpdateUtility(final AgreementUpdateFactory agreementUpdateFactory,
                                  Agreements agreements,
                                  Profiles profiles,
                                  MessengerConfig messengerConfig) {
        _agreementUpdateFactory = agreementUpdateFactory;
        _agreements = agreements;
        _profiles = profiles;
        _messengerConfig = messengerConfig;
    }

    /**
     * Updates all agreements of the given profile.
     * The given values for transport, certificates, packaging and pipeline are removed or adjusted,
     * and the schema sets are set to those supported by both agreement partners.
     *
     * @param partner    The partner of which the agreements should be updated.
     * @param transport  Set this param to <b>true</b>, if all transport values should be updated.
     * @param processing Set this param to <b>true</b>, if all pipeline values should be updated.
     * @param packaging  Set this param to <b>true</b>, if all packaging values should be updated.
     * @param partyIds   Passed on to the agreement update.
     * @param schemaSet  Set this param to <b>true</b>, if all schema sets should be updated.
     */
    public void updateAllAgreementsFor(final CppPartner partner, final boolean transport,
                                       final boolean processing, final boolean packaging, final boolean partyIds, final boolean schemaSet) {

        // A null id list means the partner has no agreements.
        List<String> agreementIds = _agreements.getAgreementIdsForPartner(partner.getLocalId());
        // if there are no agreements for this partner, do nothing
        if (agreementIds == null) {
            return;
        }
        // Each agreement is handled independently. Any exception is logged and abandons the rest of
        // that agreement, including its save, and continues with the next one.
        for (String agreementId : agreementIds) {
            try {
                Agreement agreement = _agreements.getAgreement(agreementId, false);

                AgreementUpdate updater = _agreementUpdateFactory.createAgreementUpdate();
                updater.init(agreement);
                // Saved only when update reports a change. Parts not requested count as changed,
                // so any false flag leads to a save.
                if (updater.update(transport, processing, packaging, partyIds)) {
                    // only save agreement if it has been changed
                    agreement.save();
                }
                // set the supported schema sets if autoupdate is enabled and the other
                // agreement partner is from the registry
                if (partner.isLocal() && _messengerConfig.isAutomaticAgreementUpdateEnabled() &&
                        schemaSet) {
                    // The other side of the agreement is looked up: the communication partner, or
                    // the own partner when the given partner is itself the communication partner.
                    CppPartner remotePartner =
                            _profiles.getProfileForLocalId(agreement.getCommunicationPartner().getId(), false);
                    if (partner.getLocalId().equals(remotePartner.getLocalId())) {
                        remotePartner = _profiles.getProfileForLocalId(agreement.getOwnPartner().getId(), false);
                    }
                    // Schema sets are applied only when the other side comes from the registry and
                    // is either local or remote with agreement autoupdate. The agreement is then
                    // saved a second time.
                    if (remotePartner.isFromRegistry() && (remotePartner.isLocal() ||
                            (remotePartner.isRemote() && remotePartner.isAgreementAutoupdate()))) {
                        updater.setAllSupportedSchemaSets();
                        agreement.save();
                    }
                }
            } catch (Exception e) {
                _log.error("Could not update agreement with id '%s': %s".formatted(agreementId, e.getMessage()), e);
                // try next agreement
            }
        }
    }


    /**
     * This method is supposed to be used, when the registry has an update for a partner.
     * All agreements that use this partner are recreated and registered again
     * by calling recreateAndRegisterAgreement.
     *
     * @param partner The profile of which the agreements should be updated.
     * @param repeatedFailure <b>true</b> if this update already failed before; failures are then
     *                        logged as warnings only.
     * @return <b>true</b>, if every agreement was recreated
     */
    public boolean updateAllAgreementsForRegistryPartner(final CppPartner partner, final boolean repeatedFailure) {

        // Failures are logged per agreement and do not stop the loop. The count includes only
        // agreements recreated without an exception.
        List<String> agreementIds = _agreements.getAgreementIdsForPartner(partner.getLocalId());
        if (agreementIds == null) {
            return true;
        }

        int count = 0;
        for (String agreementId : agreementIds) {
            try {
                Agreement agreement = _agreements.getAgreement(agreementId, false);

                _agreements.recreateAndRegisterAgreement(agreement);
                count++;
            } catch (Exception e) {
                final String message = "Could not update agreement with id '%s': %s".formatted(agreementId, e.getMessage());
                if (repeatedFailure) {
                    _log.warn(message);
                } else {
                    _log.error(message);
                }
            }
        }
        _log.info("Updated " + count + " agreements.");
        return count == agreementIds.size();
    }


    /**
     * Removes deleted certs from communication.
     *
     * @param optionSort The type of options (packaging or pipeline).
     * @param comm       Contains the current communication.
     * @param sender     The sender
     * @param receiver   The receiver
     * @return <b>true</b>, if a cert has been removed
     * @throws Exception When some errors occur
     */
    public boolean updateCertificates(final String optionSort, final Communication comm, final CppPartner sender,
                             final CppPartner receiver)
            throws Exception {
        boolean changed = false;
        final boolean isPackaging;
        final String id;
        final Option[] options;

        // Any option sort other than "packaging" is treated as pipeline ("processing").
        if ("packaging".equals(optionSort)) {
            isPackaging = true;
            id = comm.getPackagingId();
            options = comm.getPackagingOptions();
        } else {
            isPackaging = false;
            id = comm.getPipelineId();
            options = comm.getPipelineOptions();
        }

        // Sender and receiver certificate ids are read once and reused for every option.
        final List<String> senderCertRefIds = Arrays.asList(sender.getCertificateIds());
        final List<String> receiverCertRefIds = Arrays.asList(receiver.getCertificateIds());

        // Options that have no matching UI option definition are skipped.
        for (final Option option : options) {
            final UIOption referenceUIOption = UIOptionFinder.getUIOption(optionSort, id, option);
            if (referenceUIOption == null) {
                continue;
            }

            final String certRefId = findCertRefId(option);

            // A blank alias or "default" is not a partner certificate reference and is never
            // removed. The UI option's cert mode decides which partner's certificates the alias is
            // checked against. Options with any other mode are not checked.
            if (StringUtils.isNotBlank(certRefId) && !"default".equals(certRefId)) {
                if ("senderCertificate".equals(referenceUIOption.getCertMode())) {
                    if (removeDeadCertRef(comm, isPackaging, senderCertRefIds, certRefId, referenceUIOption)) {
                        changed = true;
                    }
                } else if ("receiverCertificate".equals(referenceUIOption.getCertMode())) {
                    if (removeDeadCertRef(comm, isPackaging, receiverCertRefIds, certRefId, referenceUIOption)) {
                        changed = true;
                    }
                }
            }
        }

        return changed;
    }

    /**
     * Returns the referenced certificate ID, or <b>null</b>, if no certificate is referenced in the given option
     *
     * @param option The current option from agreement
     * @return The certificate ID, or <b>null</b>.
     */
    private String findCertRefId(final Option option) {
        // The first sub-option named certificateAlias is used. An option without sub-options
        // yields null.
        final Option[] subOptions = option.getSubOptions();
        if (subOptions != null) {
            for (final Option subOption : subOptions) {
                if ("certificateAlias".equals(subOption.getName())) {
                    return subOption.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Removes a certificate of a communication if its id is not set for the partner.
     *
     * @param comm                   Contains the current communication
     * @param isPackaging            <b>true</b>, if packaging options should be checked, <b>false</b> for pipeline (processing) options
     * @param partnerCertRefIds      The certificate IDs of the partner
     * @param certRefId              The certificate reference ID
     * @param referenceUIOption      Holds the UI option.
     * @return <b>true</b>, if a cert has been removed
     * @throws OptionNotFoundException When the option could not be found.
     */
    private boolean removeDeadCertRef(final Communication comm, final boolean isPackaging, final List<String> partnerCertRefIds,
                             final String certRefId, final UIOption referenceUIOption) throws OptionNotFoundException {
        // The certificate is removed by the UI option's path when the alias is not among the
        // partner's certificate ids.
        if (!partnerCertRefIds.contains(certRefId)) {
            if (isPackaging) {
                comm.deletePackagingOptionCert(referenceUIOption.getOptionPath());
            } else {
                comm.deletePipelineOptionCert(referenceUIOption.getOptionPath());
            }
            return true;
        }
        return false;
    }

}
