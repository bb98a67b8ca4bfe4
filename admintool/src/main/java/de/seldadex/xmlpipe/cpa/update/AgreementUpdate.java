/*
 * Brings a partner agreement's communication settings in line with the current profiles of its two
 * partners. init must run first: it binds the agreement, resolves the two partners and sets
 * whether events are logged, and every other method reads that shared state. update then runs the
 * transport, pipeline, packaging and party-id passes. Each pass except party ids is applied once
 * per direction: partner1 to partner2 tagged ".send", and the reverse tagged ".receive". When a
 * packaging or pipeline id is replaced, the standard options for that id are checked by a
 * validator and written into the same communication. When event logging is on, each replacement
 * writes an event to the event log.
 */
package de.seldadex.xmlpipe.cpa.update;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.partnerprofile.Transport;
import de.seldadex.xmlpipe.cp.AdditionalSchema;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cp.PartyId;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpa.validator.AgreementValidator;
import de.seldadex.xmlpipe.cpa.validator.PackagingValidator;
import de.seldadex.xmlpipe.cpa.validator.ProcessingValidator;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.messenger.IPipelineFactory;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.uiconfig.IUIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AgreementUpdate {
    /**
     * Fragments joined into event log keys, for example "agreementUpdate" + ".send" + ".packaging"
     * + ".id" + ".component".
     */
    private static final String EVENT_ID_SEND = ".send";
    private static final String EVENT_ID_RECEIVE = ".receive";
    private static final String SUB_EVENT_ID_COMM = ".communication";
    private static final String SUB_EVENT_ID_PCKG = ".packaging";
    private static final String SUB_EVENT_ID_PROC = ".processing";
    private static final String SUB_EVENT_ID_PARTY_IDS = ".partyIds";
    private static final String SUB_EVENT_ID_ID = ".id";

    /**
     * Link target stored with most events; the local id, non-local id, page type and tab name are
     * appended as query parameters.
     */
    private static final String LOCATION = "/private/partnerAgreement/ShowPartnersAgreement.do";

    private static final Log _log = LogFactory.getLog("Messenger.AgreementUpdate");

    private final IPipelineFactory _pipelineFactory;

    private final IPackagingManager _packagingManager;

    private final IAgreementUpdateUtility _agreementUpdateUtility;

    private final IUIConfig _uiConfig;

    private final IProfiles _profiles;

    private final IEventLogDAO _eventLogDAO;

    private final IMessengerConfig messengerConfig;

    /**
     * Null until init runs; every update method dereferences it.
     */
    private IAgreement _agreement;

    private final ISchemataConfig _schemataConfig;

    /**
     * When false, the agreement is still changed but no event log entries are written.
     */
    private boolean _writeEvent = true;

    /**
     * Set by init to the first local partner; all send-direction work uses it as sender.
     */
    ICppPartner _partner1 = null;

    /**
     * Set by init to the remote partner, or to the second local partner; it is the receiver for
     * the send direction.
     */
    ICppPartner _partner2 = null;

    public AgreementUpdate(IPipelineFactory pipelineFactory,
                           IPackagingManager packagingManager,
                           IAgreementUpdateUtility agreementUpdateUtility,
                           IUIConfig uiConfig,
                           IProfiles profiles,
                           IEventLogDAO eventLogDAO,
                           IMessengerConfig messengerConfig,
                           ISchemataConfig schemataConfig) {
        _pipelineFactory = pipelineFactory;
        _packagingManager = packagingManager;
        _agreementUpdateUtility = agreementUpdateUtility;
        _uiConfig = uiConfig;
        _profiles = profiles;
        _eventLogDAO = eventLogDAO;

        this.messengerConfig = messengerConfig;

        _schemataConfig = schemataConfig;
    }

    /**
     * Replaces all per-agreement state, so one instance works on one agreement at a time; calling
     * init again switches it to another agreement.
     */
    public void init(IAgreement agreement, boolean writeEvent) throws ProfileException {
        _agreement = agreement;

        _partner1 = _agreement.getFirstLocalPartner();
        _partner2 = _agreement.getRemoteOrSecondLocalPartner();

        _writeEvent = writeEvent;
    }

    /**
     * Same as the two-argument form with event logging turned on.
     */
    public void init(IAgreement agreement) throws Exception {
        this.init(agreement, true);
    }

    /**
     * Updates the selected parts of the agreement (transport, processing,<br>
     * packaging, party ids) according to the corresponding profiles.<br>
     * Parts that are not selected count as changed.
     *
     * @return true if something changed or a part was skipped
     * @throws Exception
     */
	public boolean update(boolean transport, boolean processing, boolean packaging, boolean partyIds) throws Exception {
    	// Each flag starts true, so any pass that is not requested counts as changed; update(true,
    	// false, false, false) returns true even when the transport is already correct.
    	boolean transp = true;
    	if (transport) transp = this.updateTransport();
    	
    	boolean proc = true;
    	if (processing) proc = this.updatePipeline();
    	
    	boolean pckg = true;
    	if (packaging) pckg =this.updatePackaging();
    	
    	boolean pIds = true;
    	if (partyIds) pIds = this.updatePartyIds();
    	
    	// All requested passes have already run by this point, so the non-short-circuit OR only
    	// combines their results.
    	return transp | proc | pckg | pIds;
	}
    
	
    /**
     * Both directions are always processed, because the second call is not skipped when the first
     * one reports a change.
     */
    private boolean updateTransport() throws Exception {
		boolean changed = false;
		
        //set transport values for first local party
		if (setTransportValues(_partner1, _partner2, EVENT_ID_SEND)) changed = true;
		//set transport values for second local party
		if (setTransportValues(_partner2, _partner1, EVENT_ID_RECEIVE)) changed = true;
		
		return changed;
	}
    
    /**
     * Checks the communication from sender to receiver against the receiver's transport list, then
     * fills in retry defaults. Returns true if any field was written.
     */
    private boolean setTransportValues(ICppPartner sender, ICppPartner receiver, String direction) throws CommunicationNotFoundException, ProfileNotFoundException, ProfileException, DbException {
		boolean changed = false;
    	
		//get communication
        ICommunication comm = _agreement.getCommunication(sender.getLocalId(), receiver.getLocalId());

        // Transports come from the receiver's profile, because the communication's URL is where
        // the receiver is reached.
        List<Transport> transports = receiver.getTransportList();

        //if profiles remote partner does have transports, the agreement's communication's
        //transports can be checked against any
        if (transports.size() != 0){
            // Becomes true once a transport id matches the communication's transport id; if it
            // stays false, a new transport is chosen below.
            boolean OK = false;

            //check if any transport's id matches the transportId of the agreement's communication
            for (Transport transport : transports) {
                // The match ignores case, so a communication id "HTTP" matches a profile transport
                // "http".
                if (transport.getId().equalsIgnoreCase(comm.getTransportId())) {

                    //if the communication's url does not match his transport's url, it will correct that
                    if (!transport.getURL().equals(comm.getTransportURL())) {
                        // A matching fallback transport writes its URL into the fallback slot and
                        // leaves the primary URL as it is.
                        if (transport.isFallback()) {
                            comm.setTransportFallbackURL(transport.getURL());
                        } else {
                            comm.setTransportURL(transport.getURL());
                        }
                        changed = true;

                    }
                    //matching transport found
                    OK = true;
                    // Stops at the first transport whose id matches; later entries with the same
                    // id are not examined.
                    break;
                }
            }
            if (!OK) {
                //no transport matches the communication's transport id
                String newTransportId = null;

                // The preferred id is used without checking that it appears in the transport list;
                // the first listed transport is used only when there is no preferred id.
                String preferredId = receiver.getPreferredTransportId();

                String fallbackId = receiver.getFallbackTransportId();


                if (preferredId != null) {
                    newTransportId = preferredId;
                } else {
                    newTransportId = transports.get(0).getId();
                }


                comm.setTransportId(newTransportId);
                // The URL is looked up on the receiver by the chosen id, not taken from the
                // transport object.
                comm.setTransportURL(receiver.getTransportUrl(newTransportId));

                // Without a fallback id in the receiver's profile, the communication keeps
                // whatever fallback URL it already had.
                if (fallbackId != null) {
                    comm.setTransportFallbackURL(receiver.getTransportUrl(fallbackId));
                }
                // A fallback equal to the primary URL is cleared. Example: if both the preferred
                // and the fallback id resolve to the same URL, the fallback becomes "".
                if (comm.getTransportURL().equals(comm.getTransportFallbackURL())) {
                    comm.setTransportFallbackURL("");
                }
                changed = true;

                // Only this replacement branch writes an event; URL corrections on a matching
                // transport and clearing for a receiver without transports are not logged.
                if (_writeEvent) {
                    // The key's sub id is ".communication." plus the current time in milliseconds.
                    String eventKey = _eventLogDAO.getEventId("agreementUpdate", sender.getLocalId(), receiver.getLocalId(),
                            SUB_EVENT_ID_COMM
                            + "."
                            + System.currentTimeMillis());
                    // The message arguments are always partner1's and partner2's display names,
                    // and the link always points to the send page's communication tab, whichever
                    // direction is being processed.
                    _eventLogDAO.writeOK(eventKey, "agreementUpdate"
                            + direction
                            + SUB_EVENT_ID_COMM
                            + ".url"
                            + ".component",
                            "agreementUpdate"
                                    + direction
                                    + SUB_EVENT_ID_COMM
                                    + ".url"
                                    + ".descriptionKey", "", new String[]{this._partner1.getDisplayName(), this._partner2.getDisplayName()}, LOCATION
                            + "?localID="
                            + this._partner1.getLocalId()
                            + "&nonLocalID="
                            + this._partner2.getLocalId()
                            + "&pageType=send&tabName=communication");
                }
            }
        } else {
            // receiver has no transports
            comm.setTransportId("");
            comm.setTransportURL("");
            comm.setTransportFallbackURL("");
            // For a receiver without transports, every call reports a change, even when the three
            // fields were already empty.
            changed = true;
        }

        // A negative retry count means no value is set. It is replaced by the configured default,
        // or by 1 if reading the configuration throws JAXBException.
        int actualRetries = comm.getNumberOfRetries();
        if (actualRetries < 0) {
            int defaultRetries = 0;
            try {
                defaultRetries = messengerConfig.getDefaultRetransmissionRetries(); //use the default value
            } catch (JAXBException e1) {
                defaultRetries = 1;
            }

            comm.setNumberOfRetries(defaultRetries);
            changed = true;
        }

        // Negative intervals are removed through the iterator, so the list returned by
        // getRetryIntervals is modified; removing them does not by itself set changed. Example:
        // [30, -1, 60] becomes [30, 60].
        List<Integer> actualRetryIntervals = comm.getRetryIntervals();
        Iterator<Integer> iterator = actualRetryIntervals.iterator();

        while (iterator.hasNext()) {
            Integer actualRetryInterval = iterator.next();
            if (actualRetryInterval < 0) {
                iterator.remove();
            }
        }

        // An interval list that is empty, either from the start or after filtering, is replaced by
        // the configured defaults. If the configuration cannot be read, the error is logged and
        // the list stays empty without counting as a change.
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
     * Looks for packaging ids contained in the packaging id lists of both<br>
     * <code>Partner</code>s. If the agreement's packaging id is not among them,<br>
     * it is replaced by the receiver's preferred packaging id (if common)<br>
     * or else by the first common id.
     *
     * @throws Exception
     */
    private boolean updatePackaging() throws Exception {
		boolean changed = false;
		
        //set packaging values for first local party
		if (setPackagingValues(_partner1, _partner2, EVENT_ID_SEND)) changed = true;
        //set packaging values for second local party
		if (setPackagingValues(_partner2, _partner1, EVENT_ID_RECEIVE)) changed = true;
		
		return changed;
	}
    
    /**
     * Uses the packaging ids returned by Util.getEqualObjects for the two partners' lists. The
     * current id is kept if it is among them; otherwise the receiver's preferred id is used if it
     * is among them, and if not, the first entry.
     */
    private boolean setPackagingValues(ICppPartner sender, ICppPartner receiver, String direction) throws CertificateException, NoSuchProviderException, InstallCertException, Exception {
		boolean changed = false;
		
		ICommunication communication = _agreement.getCommunication(sender.getLocalId(), receiver.getLocalId());
			        
        // packaging
        List<String> commonPackagingIds = Util.getEqualObjects(sender.getPackagingIds(), receiver.getPackagingIds());
        // Example: sender [A, B, C], receiver [C, B] and current id A. If the receiver prefers B,
        // the new id is B; if it prefers D, which is not common, the first entry of the common
        // list is used.
        if(! commonPackagingIds.contains(communication.getPackagingId())) {
            // With no common ids, the current packaging id is left as it is and this step reports
            // no change.
            if(commonPackagingIds.size() > 0) {
                String newPackagingId = null;

                String preferredId = receiver.getPreferredPackagingId();
                if(preferredId != null && commonPackagingIds.contains(preferredId)) {
                    newPackagingId = preferredId;
                } else {
                    newPackagingId = commonPackagingIds.get(0);
                }

	                communication.setPackagingId(newPackagingId);
	                changed = true;
	            
	                if (_writeEvent) {
	                    String eventKey = _eventLogDAO.getEventId("agreementUpdate", sender.getLocalId(),
	                        receiver.getLocalId(), SUB_EVENT_ID_PCKG
	                        + SUB_EVENT_ID_ID
	                        + "."
	                        + System.currentTimeMillis());
	                _eventLogDAO.writeOK(eventKey, "agreementUpdate"
	                        + direction
	                        + SUB_EVENT_ID_PCKG
	                        + SUB_EVENT_ID_ID
	                        + ".component",
	                    "agreementUpdate"
	                        + direction
	                        + SUB_EVENT_ID_PCKG
	                        + SUB_EVENT_ID_ID
	                        + ".descriptionKey", "", new String[]{this._partner1.getDisplayName(), this._partner2.getDisplayName()}, LOCATION
	                    + "?localID="
	                    + this._partner1.getLocalId()
	                    + "&nonLocalID="
	                    + this._partner2.getLocalId()
	                    + "&pageType=send&tabName=packaging");
	                }
            } 
        }
        
        // Standard packaging options are applied again only when the id was replaced, so options
        // set by hand stay in place when the id is still valid.
        if (changed) {
        	this.setAllStandardPackagingOptions(communication, sender, receiver, true);
        }
        
        //update certificates
        if (_agreementUpdateUtility.updateCertificates("packaging", communication, sender, receiver)) changed = true;

		// The certificate update runs on every call, whether or not the id changed, and a
		// certificate change alone makes this method return true.
		return changed;
	}

    /**
     * when any set of party ids is different than in the profile <br>
     * the profiles partyids replace the agreements partyids
     *
     * @throws Exception
     */
    private boolean updatePartyIds() throws ProfileNotFoundException, ProfileException,
            Exception {
		boolean changed = false;
		
		if(updatePartyIds(_partner1)) changed = true;
		if(updatePartyIds(_partner2)) changed = true;
		
		return changed;
	}
    
    /**
     * Compares the party ids stored in the agreement for this partner with the ones in the
     * partner's profile.
     */
    private boolean updatePartyIds(ICppPartner partner) throws ProfileNotFoundException, ProfileException, Exception {
		boolean changed = false;
		
		String partnerLocalId = partner.getLocalId();
		PartyId[] partnersPartyIds = partner.getPartyIds();
        PartyId[] partnersPartyIdsInAgreement = _agreement.getPartyIds(partnerLocalId);

        // A null entry in the agreement counts as a difference; in either case the whole profile
        // array replaces the stored array.
        if (partnersPartyIdsInAgreement == null || !Util.equals(partnersPartyIdsInAgreement, partnersPartyIds)) {
            _agreement.setPartyIds(partnerLocalId, partnersPartyIds);
            changed = true;

            // The event key always uses partner1 and partner2 as its ids. The partner being
            // updated is the first message argument, and no link location is stored.
            if (_writeEvent) {
                String eventKey = _eventLogDAO.getEventId("agreementUpdate", this._partner1.getLocalId(),
                        this._partner2.getLocalId(), SUB_EVENT_ID_PARTY_IDS
                                + "."
                                + System.currentTimeMillis());
                _eventLogDAO.writeOK(eventKey, "agreementUpdate" + ".global" + SUB_EVENT_ID_PARTY_IDS
                        + ".partyIds"
                        + ".component",
                        "agreementUpdate" + ".global" + SUB_EVENT_ID_PARTY_IDS
                                + ".partyIds"
                                + ".descriptionKey", "", new String[]{partner.getDisplayName(), this._partner1.getDisplayName(), this._partner2.getDisplayName()}, null);
            }
        }
        
		return changed;
	}
    

    /**
     * searches for a match between pipeline ids in <code>partner1/2</code><br>
     * if no match exists the agreement is not updated
     *
     * @throws Exception
     */
    public boolean updatePipeline() throws Exception {
		boolean changed = false;
		
        //set pipeline values for first local party
		if (setPipelineValues(_partner1, _partner2, EVENT_ID_SEND)) changed = true;
		//set pipeline values for second local party
		if (setPipelineValues(_partner2, _partner1, EVENT_ID_RECEIVE)) changed = true;
		
		return changed;
    }

    /**
     * Same selection rule as setPackagingValues, applied to pipeline ids: keep the current id if
     * common, else take the receiver's preferred common id, else the first common id, and leave it
     * unchanged if none is common.
     */
    private boolean setPipelineValues(ICppPartner sender, ICppPartner receiver, String direction) throws CertificateException, NoSuchProviderException, InstallCertException, Exception {
		boolean changed = false;

		ICommunication communication = _agreement.getCommunication(sender.getLocalId(), receiver.getLocalId());
			        
        List<String> commonPipelineIds = Util.getEqualObjects(sender.getPipelineIds(), receiver.getPipelineIds());
        // pipelineId
        if(! commonPipelineIds.contains(communication.getPipelineId())) {
            if(commonPipelineIds.size() > 0) {
                String newPipelineId = null;
                
                String preferredId = receiver.getPreferredPipelineId();
                if(preferredId != null && commonPipelineIds.contains(preferredId)) {
                    newPipelineId = preferredId;
                } else {
                    newPipelineId = commonPipelineIds.get(0);
                }

	                communication.setPipelineId(newPipelineId);
	                changed = true;
	                
	                if (_writeEvent) {
		                // write event log
	                    String eventKey = _eventLogDAO.getEventId("agreementUpdate", sender.getLocalId(),
	                        receiver.getLocalId(), SUB_EVENT_ID_PROC
	                        + SUB_EVENT_ID_ID
	                        + "."
	                        + System.currentTimeMillis());
	                    _eventLogDAO.writeOK(eventKey, "agreementUpdate" + direction + SUB_EVENT_ID_PROC
	                        + SUB_EVENT_ID_ID
	                        + ".component",
	                        "agreementUpdate" + direction + SUB_EVENT_ID_PROC
	                        + SUB_EVENT_ID_ID
	                        + ".descriptionKey", "", new String[]{this._partner1.getDisplayName(), this._partner2.getDisplayName()}, LOCATION
	                        + "?localID="
	                        + this._partner1.getLocalId()
	                        + "&nonLocalID="
	                        + this._partner2.getLocalId()
	                        + "&pageType=send&tabName=processing");
	                }
            }
        }       
        
		// Standard pipeline options are applied again only after the pipeline id was replaced.
		if (changed) setAllStandardPipelineOptions(communication, sender, receiver, true);

        //update certificates
        if (_agreementUpdateUtility.updateCertificates("processing", communication, sender, receiver)) changed = true;
		
		// changed also reflects the "processing" certificate update, which runs on every call.
		return changed;
	}
    
    /**
     * searches for a match between schema sets in <code>partner1/2</code> and
     * sets all matching supported schema sets inside <code>_agreement</code>
     *
     * @throws JAXBException
     * @throws ProfileException
     * @throws ProfileNotFoundException
     */
    public void setAllSupportedSchemaSets() throws ProfileNotFoundException,
            ProfileException, JAXBException {

        // Takes the document types returned by Util.getEqualObjects for both partners, adds the
        // additional schemata and DTD from the schema configuration, and replaces the agreement's
        // whole document type list with the result.
        List<DocumentType> partner1_Docs = _partner1.getDocumentTypes();
        List<DocumentType> partner2_Docs = _partner2.getDocumentTypes();

        List<DocumentType> docs = Util.getEqualObjects(partner1_Docs, partner2_Docs);

        for(DocumentType documentType : docs) {
            SchemaData schema = _schemataConfig.getSchemaBySetTypeVersion(documentType.getSchemaSet(), documentType.getType(), documentType.getVersion());
            // Types that have no configuration entry for their set, type and version are still
            // stored, just without schemata or DTD.
            if(schema != null) {
                for(AdditionalSchema additionalSchema : schema.getAdditionalSchemata()) {
                    documentType.addAdditionalSchema(additionalSchema);
                }
                documentType.setDtd(schema.getDtdFile());
            }
        }

        _agreement.setDocumentTypes(docs);
    }

    /**
     * sets all standard packaging and processing options supported<br> by both
     * <code>Partner</code>s
     *
     * @throws ProfileException
     * @throws CommunicationNotFoundException
     */
    public void setAllStandardOptions() throws ProfileNotFoundException,
            ProfileException, CommunicationNotFoundException {
        
    	// Unlike the update passes, this writes packaging and pipeline options for both directions
    	// unconditionally, whether or not the ids changed.
    	this.setStandardOptions(_partner1, _partner2);
    	
    	this.setStandardOptions(_partner2, _partner1);
	}

	private void setStandardOptions(ICppPartner sender, ICppPartner receiver) throws CommunicationNotFoundException, ProfileException {
		ICommunication comm = _agreement.getCommunication(sender.getLocalId(), receiver.getLocalId());
        
        this.setAllStandardPackagingOptions(comm, sender, receiver, true);

        this.setAllStandardPipelineOptions(comm, sender, receiver, true);
	}

	/**
     * sets the standard packaging options THAT ARE ACTIVE to the agreement
     *
     * @param comm
     * @param sender
     * @param receiver
     * @param useUIConfig
     *
     * @throws ProfileException
     */
    private void setAllStandardPackagingOptions(ICommunication comm, ICppPartner sender, ICppPartner receiver, boolean useUIConfig) throws ProfileException {
        // A null packaging id means no options are applied for this communication.
        String packageId = comm.getPackagingId();

        if (packageId != null) {
            UIOption[] options = _packagingManager.getPackagingOptions(packageId);
            // With useUIConfig, the manager's options are replaced by the UI configuration's
            // default option list. If that lookup throws, the unfiltered manager options are used.
            try {
                if (useUIConfig) {
                    List<UIOption> uiOptionsList = _uiConfig.getDefaultPackageUIOptions(packageId, options);
                    options = uiOptionsList.toArray(new UIOption[uiOptionsList.size()]);
                }
            } catch (Exception e) {
            }

            PackagingValidator validator = new PackagingValidator(this._agreement, this._eventLogDAO);

            this.setStandardOptions(comm, "packaging", packageId, options, validator, sender, receiver);
        }
    }

    /**
     * sets the standard pipeline options THAT ARE ACTIVE to the agreement
     *
     * @param comm
     * @param sender
     * @param receiver
     * @param useUIConfig
     *
     * @throws ProfileNotFoundException
     * @throws ProfileException
     */
    private void setAllStandardPipelineOptions(ICommunication comm, ICppPartner sender, ICppPartner receiver, boolean useUIConfig) throws ProfileNotFoundException, ProfileException {
        String pipelineId = comm.getPipelineId();

        if (pipelineId != null) {
            // Pipeline counterpart of the packaging method; here a failed UI configuration lookup
            // is logged before falling back to the unfiltered options.
            UIOption[] options = _pipelineFactory.getPipelineOptions(pipelineId);

            try {
                if (useUIConfig) {
                    List<UIOption> uiOptionsList = _uiConfig.getDefaultPipelineUIOptions(pipelineId, options);
                    options = uiOptionsList.toArray(new UIOption[uiOptionsList.size()]);
                }
            } catch (Exception e) {
                _log.error("could not get default pipeline options", e);
            }

            ProcessingValidator validator = new ProcessingValidator(this._agreement, this._eventLogDAO);

            this.setStandardOptions(comm, "processing", pipelineId, options, validator, sender, receiver);
        }
    }

    /**
     * validates each active standard option and sets it to the communication<br>
     * if it is supported
     *
     * @param comm
     * @param optionSort
     * @param id
     * @param options
     * @param validator
     *
     */
    private void setStandardOptions(ICommunication comm, String optionSort, String id, UIOption[] options, AgreementValidator validator, ICppPartner sender, ICppPartner receiver) {

        UIOption tempUIOption = null;

        for (int i = 0; i < options.length; i++) {
            tempUIOption = options[i];
            // Only options marked active by default are considered. Each one is validated with its
            // default value, and getSupported is read only after validateOption has run on it.
            if (tempUIOption.getStandardActive()) {
                validator.validateOption(optionSort, id, tempUIOption, tempUIOption.getDefaultValue(), sender, receiver, comm);
                if (tempUIOption.getSupported()) {
                    try {
                        setStandardOptionValue(comm, optionSort, id, tempUIOption, validator);
                    } catch (Exception e) {
                        _log.error("could not set standard " + optionSort + " option " + tempUIOption.getOptionPath() + " for " + id, e);
                    }
                }
            }
        }

    }

    private void setStandardOptionValue(ICommunication comm, String optionSort, String id, UIOption uiOption, AgreementValidator validator) throws ProfileNotFoundException, ProfileException {

        // Option types other than "boolean", "string" and "list", and option sorts other than
        // "packaging" and "processing", write nothing.
        String uiOptionType = uiOption.getType();

        // Boolean options store getValues(), while string options store the default value.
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
            // The partners are looked up again from the profiles by the communication's local ids,
            // instead of using the sender and receiver of the caller.
            ICppPartner sender = getCppPartner(comm.getSenderLocalId());
            ICppPartner receiver = getCppPartner(comm.getReceiverLocalId());
            String[] values = validator.getValidListValues(sender, receiver, id, uiOption);
            String value = "";
            // The default is kept if the validator lists it among the valid values; otherwise the
            // first valid value is used. Example: valid values [gzip, zip] with default "none"
            // gives "gzip". With no valid values, the default is written.
            if (values != null && values.length > 0) {
                if (Arrays.asList(values).contains(uiOption.getDefaultValue())) {
                    value = uiOption.getDefaultValue();
                } else {
                    value = values[0];
                }
            } else {
                value = uiOption.getDefaultValue();
            }
            if ("packaging".equals(optionSort)) {
                comm.setPackagingOptionValue(uiOption.getOptionPath(), value, uiOptionType);
            } else if ("processing".equals(optionSort)) {
                comm.setPipelineOptionValue(uiOption.getOptionPath(), value, uiOptionType);
            }
        }
    }

	/**
	 * Resolves a local id to its current profile through the injected profiles service.
	 */
	private ICppPartner getCppPartner(String partnerLocalId) throws ProfileNotFoundException, ProfileException {
		return _profiles.getProfileForLocalId(partnerLocalId);
	}
}
