package de.seldadex.xmlpipe.cpa.update;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.config.partnerprofile.Transport;
import de.seldadex.xmlpipe.cp.AdditionalSchema;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.IPipelineFactory;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import jakarta.xml.bind.JAXBException;

import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class updates values of an agreement
 * in regard of the supported parties.
 */

public class AgreementUpdate {

    /**
     * An event ID prefix, which is used, when writing this events to the events log
     */
    private static final String EVENT_ID_SEND = ".send";

    /**
     * An event ID prefix, which is used, when writing this events to the events log
     */
    private static final String EVENT_ID_RECEIVE = ".receive";

    /**
     * A sub event ID postfix, which is used, when writing this events to the event log
     */
    private static final String SUB_EVENT_ID_COMM = ".communication";

    /**
     * A sub event ID postfix, which is used, when writing this events to the event log
     */
    private static final String SUB_EVENT_ID_PCKG = ".packaging";

    /**
     * A sub event ID postfix, which is used, when writing this events to the event log
     */
    private static final String SUB_EVENT_ID_PROC = ".processing";

    /**
     * A sub event ID postfix, which is used, when writing this events to the event log
     */
    private static final String SUB_EVENT_ID_ID = ".id";

    /**
     * Path of the link to the agreement, when writing an update event to the event log
     */
    private static final String LOCATION = "/private/partnerAgreement/ShowPartnersAgreement.do";

    /**
     * Logger
     */
    private static final Log _log = LogFactory.getLog("Messenger.AgreementUpdate");

    /**
     * An instance of the PipelineFactory.
     */
    private final IPipelineFactory _pipelineFactory;

    /**
     * An instance of the PackagingManager.
     */
    private final IPackagingManager _packagingManager;

    /**
     * An instance of the AgreementUpdateUtility.
     */
    private final AgreementUpdateUtility _agreementUpdateUtility;

    /**
     * An instance of the UIConfig.
     */
    private final UIConfig _uiConfig;

    /**
     * An instance of the Profiles.
     */
    private final Profiles _profiles;

    /**
     * An instance of the EventLog.
     */
    private final EventLog _EventLog;

    /**
     * An instance of the MessengerConfig.
     */
    private final MessengerConfig messengerConfig;

    /**
     * An instance of the <b>Agreement</b>.
     */
    private Agreement _agreement;

    /**
     * An instance of the SchemataConfig.
     */
    private final SchemataConfig _schemataConfig;

    /**
     * Whether the update changes will be written to the event log.
     */
    private boolean _writeEvent = true;

    /**
     * Holds the first partner of an agreement.
     */
    CppPartner _partner1 = null;

    /**
     * Holds the second partner of an agreement.
     */
    CppPartner _partner2 = null;

    /**
     * Constructs a new instance of this class.
     *
     * @param pipelineFactory       An instance of the PipelineFactory.
     * @param packagingManager      An instance of the PackagingManager.
     * @param agreementUpdateUtility An instance of the AgreementUpdateUtility
     * @param uiConfig              An instance of the UIConfig.
     * @param profiles              An instance of the Profiles.
     * @param EventLog              An instance of the EventLog.
     * @param messengerConfig       An instance of the MessengerConfig.
     * @param schemataConfig        An instance of the SchemataConfig.
     */
    public AgreementUpdate(final IPipelineFactory pipelineFactory,
                           final IPackagingManager packagingManager,
                           final AgreementUpdateUtility agreementUpdateUtility,
                           final UIConfig uiConfig,
                           final Profiles profiles,
                           final EventLog EventLog,
                           final MessengerConfig messengerConfig,
                           final SchemataConfig schemataConfig) {
        _pipelineFactory = pipelineFactory;
        _packagingManager = packagingManager;
        _agreementUpdateUtility = agreementUpdateUtility;
        _uiConfig = uiConfig;
        _profiles = profiles;
        _EventLog = EventLog;
        this.messengerConfig = messengerConfig;
        _schemataConfig = schemataConfig;
    }

    /**
     * Sets an agreement which should be adjusted
     * and a flag whether to write the event to the event log.
     *
     * @param agreement  A reference to the agreement.
     * @param writeEvent Whether to write the event to the event log.
     * @throws ProfileException When there occurs an error.
     */
    public void init(final Agreement agreement, final boolean writeEvent) throws ProfileException {
        _agreement = agreement;
        // Both partner profiles are resolved here, and every update method reads _partner1 and
        // _partner2, so init must run before update, updatePipeline, setAllSupportedSchemaSets or
        // setAllStandardOptions.
        _partner1 = _profiles.getProfileForLocalId(agreement.getOwnPartner().getId(), true);
        _partner2 = _profiles.getProfileForLocalId(agreement.getCommunicationPartner().getId(), true);
        this._writeEvent = writeEvent;
    }

    /**
     * Makes a call to {@link AgreementUpdate#init(Agreement, boolean)} with writeEvent set to true.
     */
    public void init(final Agreement agreement) throws Exception {
        init(agreement, true);
    }

    /**
     * Updates the agreement if its parties do no longer provide the
     * selected pipeline, packaging, transport or certificates.
     *
     * @param transport   Indicates whether the transport protocol and url should also be checked/updated.
     * @param processing  Indicates whether the pipeline options should also be checked/updated.
     * @param packaging   Indicates whether the packaging options should also be checked/updated.
     * @param partyIds    Not evaluated.
     * @return If the agreement has been updated; <b>true</b> as well if one of the parts is not checked.
     *
     * @throws Exception When there occurs an error.
     */
    public boolean update(final boolean transport,
                          final boolean processing,
                          final boolean packaging,
                          final boolean partyIds) throws Exception {
        // A part that is not checked counts as changed. update(false, true, true, x) therefore
        // returns true even when nothing was modified, and callers that save on true will save in
        // that case.
        final boolean transp;
        if (transport) {
            transp = updateTransport();
        } else {
            transp = true;
        }
        final boolean proc;
        if (processing) {
            proc = updatePipeline();
        } else {
            proc = true;
        }
        final boolean pckg;
        if (packaging) {
            pckg = updatePackaging();
        } else {
            pckg = true;
        }
        // All enabled parts have already run at this point, so a change in one part never skips
        // another. partyIds is never read.
        return (transp | proc | pckg);
    }

    /**
     * Both directions always run: own partner to communication partner ("send"), then the reverse
     * ("receive"). The result is true if either direction changed.
     */
    private boolean updateTransport() throws Exception {
        boolean changed = false;
        if (setTransportValues(_partner1, _partner2, EVENT_ID_SEND)) {
            changed = true;
        }
        if (setTransportValues(_partner2, _partner1, EVENT_ID_RECEIVE)) {
            changed = true;
        }
        return changed;
    }

    /**
     * Checks the sender-to-receiver communication against the receiver's transport list. If the
     * current id matches an entry, only its URL is refreshed. If no entry matches, the transport
     * is replaced by the receiver's preferred one, or the first in the list. An empty list clears
     * id and URLs. An event is written only when the id is replaced, not on a URL refresh. Retry
     * settings are normalised on every call, whatever the transport outcome.
     */
    private boolean setTransportValues(final CppPartner sender, final CppPartner receiver, final String direction)
            throws CommunicationNotFoundException, ProfileNotFoundException, ProfileException, DbException {
        boolean changed = false;
        final Communication comm = _agreement.getCommunication(sender.getLocalId(), receiver.getLocalId());
        final List<Transport> transports = receiver.getTransportList();
        String eventKey;
        if (transports.size() != 0) {
            boolean OK = false;
            for (Transport transport : transports) {
                // Transport ids are compared ignoring case.
                if (!transport.getId().equalsIgnoreCase(comm.getTransportId())) {
                    continue;
                }
                if (!transport.getURL().equals(comm.getTransportURL())) {
                    // A fallback transport's URL goes into the fallback slot and leaves the main
                    // URL unchanged.
                    if (transport.isFallback()) {
                        comm.setTransportFallbackURL(transport.getURL());
                    } else {
                        comm.setTransportURL(transport.getURL());
                    }
                    changed = true;
                }
                // Only the first transport with a matching id is considered.
                OK = true;
                break;
            }
            if (!OK) {
                final String preferredId = receiver.getPreferredTransportId();
                final String fallbackId = receiver.getFallbackTransportId();
                final String newTransportId;
                if (preferredId != null) {
                    newTransportId = preferredId;
                } else {
                    // Without a preferred transport, the first listed one is used. The list is
                    // known to be non-empty here.
                    newTransportId = transports.get(0).getId();
                }
                comm.setTransportId(newTransportId);
                comm.setTransportURL(receiver.getTransportUrl(newTransportId));
                // If the receiver has no fallback id, the existing fallback URL is kept.
                if (fallbackId != null) {
                    comm.setTransportFallbackURL(receiver.getTransportUrl(fallbackId));
                }
                // After replacement the fallback URL never equals the main URL. An equal one is
                // cleared to the empty string.
                if (comm.getTransportURL().equals(comm.getTransportFallbackURL())) {
                    comm.setTransportFallbackURL("");
                }
                changed = true;
                if (_writeEvent) {
                    // The millisecond suffix makes the event id differ between calls for the same
                    // pair. The link always names _partner1 and _partner2 with pageType=send, in
                    // both directions.
                    eventKey = _EventLog.getEventId(EventLog.AGR_UPDATE_EVENT_ID, sender.getLocalId(), receiver.getLocalId(), SUB_EVENT_ID_COMM + "." + System.currentTimeMillis());
                    _EventLog.writeOK(eventKey, "agreementUpdate" + direction + SUB_EVENT_ID_COMM + ".url.component",
                            "agreementUpdate" + direction + SUB_EVENT_ID_COMM + ".url.descriptionKey", "",
                            new String[]{_partner1.getDisplayName(), _partner2.getDisplayName()},
                            LOCATION + "?localID=" + _partner1.getLocalId() + "&nonLocalID=" + _partner2.getLocalId() + "&pageType=send&tabName=communication");
                }
            }
        } else {
            // With no receiver transports, all three values are blanked and a change is reported
            // on every call, even if they were already empty.
            comm.setTransportId("");
            comm.setTransportURL("");
            comm.setTransportFallbackURL("");
            changed = true;
        }

        // Retry options
        int actualRetries = comm.getNumberOfRetries();
        // A negative retry count is treated as unset and replaced by the configured default. If
        // the configuration cannot be read, 1 is used instead. Zero is kept as it is.
        if (actualRetries < 0) {
            int defaultRetries = 0;
            try {
                defaultRetries = messengerConfig.getDefaultRetransmissionRetries();
            } catch (JAXBException e1) {
                defaultRetries = 1;
            }
            comm.setNumberOfRetries(defaultRetries);
            changed = true;
        }

        // Negative intervals are dropped through the iterator. This removal alone is not reported
        // as a change.
        List<Integer> actualRetryIntervals = comm.getRetryIntervals();
        Iterator<Integer> iterator = actualRetryIntervals.iterator();
        while (iterator.hasNext()) {
            Integer actualRetryInterval = iterator.next();
            if (actualRetryInterval.intValue() < 0) {
                iterator.remove();
            }
        }

        // Defaults are applied only when no intervals remain. If the configuration cannot be read,
        // the list stays empty, only a log entry is written and no change is reported.
        if (actualRetryIntervals.size() == 0) {
            try {
                List<Integer> defaults = messengerConfig.getDefaultRetransmissionRetryIntervals();
                comm.setRetryIntervals(defaults);
                changed = true;
            } catch (JAXBException jax) {
                _log.error("could not get default retransmissions intervals from messenger.xml", jax);
            }
        }


        return changed;
    }

    /**
     * Both directions always run, as for transport.
     */
    private boolean updatePackaging() throws Exception {
        boolean changed = false;
        if (setPackagingValues(_partner1, _partner2, EVENT_ID_SEND)) {
            changed = true;
        }
        if (setPackagingValues(_partner2, _partner1, EVENT_ID_RECEIVE)) {
            changed = true;
        }
        return changed;
    }

    /**
     * The packaging id must be one both partners support. It is replaced only when it is not
     * common and at least one common id exists. The receiver's preferred id is chosen if it is
     * common, otherwise the first common id. Certificate references are checked on every call,
     * whether or not the id changed.
     */
    private boolean setPackagingValues(final CppPartner sender,
                                       final CppPartner receiver, final String direction)
            throws CertificateException, NoSuchProviderException, InstallCertException, Exception {
        boolean changed = false;
        final Communication communication = _agreement.getCommunication(sender.getLocalId(), receiver.getLocalId());
        final List<String> commonPackagingIds = Util.getEqualObjects(sender.getPackagingIds(), receiver.getPackagingIds());
        String eventKey;
        // With no common packaging ids, the current id is kept unchanged.
        if (!commonPackagingIds.contains(communication.getPackagingId()) && commonPackagingIds.size() > 0) {
            String newPackagingId = null;
            // If preferred packaging is set for the receiver, we will use it as a new value for the packaging
            final String preferredId = receiver.getPreferredPackagingId();
            if (preferredId != null && commonPackagingIds.contains(preferredId)) {
                newPackagingId = preferredId;
            } else {
                newPackagingId = commonPackagingIds.get(0);
            }
            communication.setPackagingId(newPackagingId);
            changed = true;
            if (_writeEvent) {
                eventKey = _EventLog.getEventId(EventLog.AGR_UPDATE_EVENT_ID, sender.getLocalId(), receiver.getLocalId(),
                        SUB_EVENT_ID_PCKG + SUB_EVENT_ID_ID + "." + System.currentTimeMillis());
                // write new packaging id
                _EventLog.writeOK(
                        eventKey,
                        "agreementUpdate"
                                + direction + SUB_EVENT_ID_PCKG + SUB_EVENT_ID_ID
                                + ".component",
                        "agreementUpdate"
                                + direction + SUB_EVENT_ID_PCKG + SUB_EVENT_ID_ID
                                + ".descriptionKey",
                        "",
                        new String[]{_partner1.getDisplayName(),
                                _partner2.getDisplayName()},
                        LOCATION + "?localID="
                                + _partner1.getLocalId()
                                + "&nonLocalID="
                                + _partner2.getLocalId()
                                + "&pageType=send&tabName=packaging");
            }
        }

        // when packaging type is different set standard options of
        // new packaging type
        if (changed) {
            // Standard options of the new packaging are applied only when the id was replaced just
            // above. Otherwise existing option values stay as they are. This runs before the
            // certificate check, so that check sees the new options.
            setAllStandardPackagingOptions(communication, sender, receiver, true);
        }

        // when packaging type is changed earlier we need to update the packaging
        // certificates
        if (_agreementUpdateUtility.updateCertificates("packaging", communication, sender, receiver)) {
            // Any certificate reference removed for a partner counts as a change.
            changed = true;
        }

        return changed;
    }

    /**
     * Updates the pipeline, if supported.
     *
     * @return If the agreement has been updated.
     *
     * @throws Exception When there occurs an error.
     */
    public boolean updatePipeline() throws Exception {
        // Both directions always run: own partner to communication partner, then the reverse.
        boolean changed = false;

        if (setPipelineValues(_partner1, _partner2, EVENT_ID_SEND)) {
            changed = true;
        }
        if (setPipelineValues(_partner2, _partner1, EVENT_ID_RECEIVE)) {
            changed = true;
        }
        return changed;
    }

    /**
     * Same rules as setPackagingValues, applied to pipeline ids. It uses the receiver's preferred
     * pipeline if common, otherwise the first common id, and checks certificates on every call.
     */
    private boolean setPipelineValues(final CppPartner sender,
                                      final CppPartner receiver, final String direction)
            throws CertificateException, NoSuchProviderException, InstallCertException, Exception {
        boolean changed = false;

        final Communication communication = _agreement.getCommunication(sender.getLocalId(), receiver.getLocalId());
        final List<String> commonPipelineIds = Util.getEqualObjects(sender.getPipelineIds(), receiver.getPipelineIds());
        String eventKey;

        // With no common pipeline ids, the current id is kept unchanged.
        if (!commonPipelineIds.contains(communication.getPipelineId()) && commonPipelineIds.size() > 0) {
            final String newPipelineId;
            final String preferredId = receiver.getPreferredPipelineId();
            if (preferredId != null && commonPipelineIds.contains(preferredId)) {
                newPipelineId = preferredId;
            } else {
                newPipelineId = commonPipelineIds.get(0);
            }
            communication.setPipelineId(newPipelineId);
            changed = true;
            if (_writeEvent) {
                eventKey = _EventLog.getEventId(EventLog.AGR_UPDATE_EVENT_ID, sender.getLocalId(), receiver.getLocalId(),
                        SUB_EVENT_ID_PROC + SUB_EVENT_ID_ID + "." + System.currentTimeMillis());
                // write new pipeline id
                _EventLog.writeOK(eventKey,
                        "agreementUpdate" + direction + SUB_EVENT_ID_PROC + SUB_EVENT_ID_ID + ".component",
                        "agreementUpdate" + direction + SUB_EVENT_ID_PROC + SUB_EVENT_ID_ID + ".descriptionKey",
                        "", new String[]{_partner1.getDisplayName(), _partner2.getDisplayName()},
                        LOCATION + "?localID=" + _partner1.getLocalId() + "&nonLocalID=" + _partner2
                                .getLocalId() + "&pageType=send&tabName=processing");
            }
        }

        // when pipeline type is different set standard options of new pipeline type
        if (changed) {
            // Standard pipeline options are reset only after the id was replaced here. This
            // happens before the certificate check, so that check sees the new options.
            setAllStandardPipelineOptions(communication, sender, receiver, true);
        }

        // when pipeline type is changed earlier we need to update the pipeline
        // certificates
        if (_agreementUpdateUtility.updateCertificates("processing", communication, sender, receiver)) {
            changed = true;
        }

        return changed;
    }

    /**
     * Sets all supported schema sets and their schemata.
     *
     * @throws ProfileNotFoundException When there occurs an Profile does not found error.
     * @throws ProfileException         When there occurs an error.
     * @throws JAXBException            When the schemata configuration could not be read.
     */
    public void setAllSupportedSchemaSets()
            throws ProfileNotFoundException, ProfileException, JAXBException {
        // Only document types both partners have are kept. The agreement's list is replaced, not
        // merged, and the agreement is not saved here.
        final List<DocumentType> partner1_Docs = _partner1.getDocumentTypes();
        final List<DocumentType> partner2_Docs = _partner2.getDocumentTypes();
        final List<DocumentType> docs = Util.getEqualObjects(partner1_Docs, partner2_Docs);
        for (DocumentType documentType : docs) {
            SchemaData schema =
                    _schemataConfig.getSchemaBySetTypeVersion(documentType.getSchemaSet(),
                            documentType.getType(), documentType.getVersion());
            // A document type without an entry in the schemata configuration is kept without
            // additional schemata or DTD.
            if (schema != null) {
                for (AdditionalSchema additionalSchema : schema.getAdditionalSchemata()) {
                    documentType.addAdditionalSchema(additionalSchema);
                }
                documentType.setDtd(schema.getDtdFile());
            }
        }
        _agreement.setDocumentTypes(docs);
    }

    /**
     * Sets all standard packaging and pipeline options to both communications of the agreement.
     *
     * @throws ProfileNotFoundException When there occurs an Profile does not found error.
     * @throws ProfileException When there occurs an error.
     * @throws CommunicationNotFoundException When there occurs an Communication does not found error.
     */
    public void setAllStandardOptions() throws ProfileNotFoundException, ProfileException, CommunicationNotFoundException {
        // Both communications get the standard options of their current packaging and pipeline.
        // This overwrites values regardless of what is set now.
        setStandardOptions(_partner1, _partner2);
        setStandardOptions(_partner2, _partner1);
    }

    private void setStandardOptions(final CppPartner sender, final CppPartner receiver)
            throws CommunicationNotFoundException, ProfileException {
        final Communication comm = _agreement.getCommunication(sender.getLocalId(), receiver.getLocalId());
        setAllStandardPackagingOptions(comm, sender, receiver, true);
        setAllStandardPipelineOptions(comm, sender, receiver, true);
    }

    private void setAllStandardPackagingOptions(final Communication comm,
                                                final CppPartner sender,
                                                final CppPartner receiver,
                                                final boolean useUIConfig) throws ProfileException {
        // A communication without a packaging id is left untouched.
        final String packageId = comm.getPackagingId();
        if (packageId != null) {
            UIOption[] options = _packagingManager.getPackagingOptions(packageId);
            // If the UI configuration fails, the options from the packaging manager are used
            // unchanged and nothing is logged.
            try {
                if (useUIConfig) {
                    final List<UIOption> uiOptionsList = _uiConfig.getDefaultPackageUIOptions(packageId, options);
                    options = uiOptionsList.toArray(new UIOption[uiOptionsList.size()]);
                }
            } catch (Exception e) {
            }
            setStandardOptions(comm, "packaging", packageId, options, sender, receiver);

        }
    }

    private void setAllStandardPipelineOptions(final Communication comm,
                                               final CppPartner sender,
                                               final CppPartner receiver,
                                               final boolean useUIConfig) throws ProfileNotFoundException, ProfileException {
        final String pipelineId = comm.getPipelineId();
        if (pipelineId != null) {
            // If the UI configuration fails, the options from the pipeline factory are used and
            // the error is logged.
            UIOption[] options = _pipelineFactory.getPipelineOptions(pipelineId);
            try {
                if (useUIConfig) {
                    final List<UIOption> uiOptionsList = _uiConfig.getDefaultPipelineUIOptions(pipelineId, options);
                    options = uiOptionsList.toArray(new UIOption[0]);
                }
            } catch (Exception e) {
                _log.error("could not get default pipeline options", e);
            }
            setStandardOptions(comm, "processing", pipelineId, options, sender, receiver);
        }

    }

    private void setStandardOptions(final Communication comm,
                                    final String optionSort,
                                    final String id,
                                    final UIOption[] options,
                                    final CppPartner sender,
                                    final CppPartner receiver) {
        // Only options that are both standard-active and supported are written. A failure on one
        // option is logged, and the remaining options are still applied.
        for (int i = 0; i < options.length; i++) {
            final UIOption tempUIOption = options[i];
            if (tempUIOption.getStandardActive()
                    && tempUIOption.getSupported()) {
                try {
                    setStandardOptionValue(comm, optionSort, id, tempUIOption);
                } catch (Exception e) {
                    _log.error("could not set standard " + optionSort + " option " + tempUIOption.getOptionPath() + " for " + id, e);
                }
            }
        }
    }

    private void setStandardOptionValue(final Communication comm,
                                        final String optionSort,
                                        final String id,
                                        final UIOption uiOption) throws ProfileNotFoundException, ProfileException {
        // Boolean options take getValues(), while string and list options take the default value.
        // Other types, and option sorts other than "packaging" or "processing", are skipped.
        final String uiOptionType = uiOption.getType();
        if ("boolean".equals(uiOptionType)) {
            if ("packaging".equals(optionSort)) {
                comm.setPackagingOptionValue(uiOption.getOptionPath(), uiOption.getValues(), uiOptionType);
            } else if ("processing".equals(optionSort)) {
                comm.setPipelineOptionValue(uiOption.getOptionPath(), uiOption.getValues(), uiOptionType);
            }
        } else if ("string".equals(uiOptionType)) {
            if ("packaging".equals(optionSort)) {
                comm.setPackagingOptionValue(uiOption.getOptionPath(), uiOption.getDefaultValue(), uiOptionType);
            } else if ("processing".equals(optionSort)) {
                comm.setPipelineOptionValue(uiOption.getOptionPath(), uiOption.getDefaultValue(), uiOptionType);
            }
        } else if ("list".equals(uiOptionType)) {
            final String value = uiOption.getDefaultValue();
            if ("packaging".equals(optionSort)) {
                comm.setPackagingOptionValue(uiOption.getOptionPath(), value, uiOptionType);
            } else if ("processing".equals(optionSort)) {
                comm.setPipelineOptionValue(uiOption.getOptionPath(), value, uiOptionType);
            }
        }
    }
}
