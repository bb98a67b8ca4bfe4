/*
 * Keeps one agreement between two partners as two XML documents bound with JAXB. The public
 * document holds the partners, their party ids, the payload document types and two directed
 * communications. The private document holds the default adapter, the content rules and the XML
 * modification settings for each direction. An instance is filled by one of the init methods,
 * either built from two partner profiles or loaded from an agreement file and the private file the
 * factory maps to it. Derived views such as document types, schema sets, the payload recognizer
 * and cached Communication objects are built lazily. save writes both files under a lock on the
 * agreements collection and then validates into the shared validation result.
 */
package de.seldadex.xmlpipe.cpa;

import de.seldadex.activation.ActivationException;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.partneragreement.CollaborationAgreement;
import de.seldadex.xmlpipe.config.partneragreement.CollaborationAgreement.Partner;
import de.seldadex.xmlpipe.config.partneragreement.CollaborationAgreement.Partner.PartyIds;
import de.seldadex.xmlpipe.config.partneragreement.CollaborationAgreement.PayloadDocuments.Document;
import de.seldadex.xmlpipe.config.partneragreement.CommunicationType;
import de.seldadex.xmlpipe.config.partneragreement.ObjectFactory;
import de.seldadex.xmlpipe.config.privatepartneragreement.DoctypeActionType;
import de.seldadex.xmlpipe.config.privatepartneragreement.LineEndingType;
import de.seldadex.xmlpipe.config.privatepartneragreement.PrivateCollaborationAgreement;
import de.seldadex.xmlpipe.config.privatepartneragreement.RuleType;
import de.seldadex.xmlpipe.config.privatepartneragreement.RulesType;
import de.seldadex.xmlpipe.config.privatepartneragreement.XmlEncodingType;
import de.seldadex.xmlpipe.config.privatepartneragreement.XmlModificationType;
import de.seldadex.xmlpipe.config.schemaset.SchemaSet.Schema;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cp.IDocumentTypeResolver;
import de.seldadex.xmlpipe.cp.PartyId;
import de.seldadex.xmlpipe.cpa.validator.AgreementError;
import de.seldadex.xmlpipe.cpa.validator.AgreementValidationResult;
import de.seldadex.xmlpipe.cpa.validator.IAgreementValidation;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.PartnerCertificateManager;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.message.IPayloadRecognizer;
import de.seldadex.xmlpipe.message.PayloadRecognizer;
import de.seldadex.xmlpipe.message.identification.IEnvelopeRecognizer;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.packaging.BasePackager;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.messenger.packaging.PackagingException;
import de.seldadex.xmlpipe.security.Certificate;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.certificate.CertificateChooser;
import de.seldadex.xmlpipe.util.IOUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.util.ValidationEventCollector;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Agreement
implements IAgreement
{
	private static final Logger LOGGER = LoggerFactory.getLogger("Messenger."+Agreement.class.getName());
	private static final String JAXB_CONFIG_PACKAGE = "de.seldadex.xmlpipe.config.partneragreement";
	private static final String JAXB_CONFIG_PACKAGE_PRIVATE = "de.seldadex.xmlpipe.config.privatepartneragreement";
	
	private static JAXBContext JC_PUBLIC;
	private static JAXBContext JC_PRIVATE;
	
	/**
	 * A JAXBException here is only logged, so loading the class never fails on it. If the first
	 * context builds and the second does not, JC_PUBLIC is set while JC_PRIVATE stays null.
	 */
	static 
	{
		try
		{
			JC_PUBLIC=JAXBContext.newInstance(JAXB_CONFIG_PACKAGE);
			JC_PRIVATE=JAXBContext.newInstance(JAXB_CONFIG_PACKAGE_PRIVATE);
		}
		catch(JAXBException e){LOGGER.error("could not initialize JAXB context");}
	}
	
	/**
	 * Both factories are shared by every instance and only create empty JAXB elements, one for the
	 * public tree and one for the private tree.
	 */
	private final static ObjectFactory _factory = new ObjectFactory();
	private final static de.seldadex.xmlpipe.config.privatepartneragreement.ObjectFactory 
					   _privateFactory = new de.seldadex.xmlpipe.config.privatepartneragreement.ObjectFactory();
	
	/**
	 * Target of the public document when saving. It is set by the init methods and is checked for
	 * null in save.
	 */
	private File                                     _file;
	
	/**
	 * Target of the private document. It is set only by initPrivateFile or by the second init, and
	 * it is also deleted by delete.
	 */
	private File                                     _filePrivate;
	
	private CollaborationAgreement                   _agreement;
	
	private PrivateCollaborationAgreement            _private;
	
	/**
	 * Caches Communication wrappers under keys built by buildCommunicationKey, for example "A|B"
	 * for sender A and receiver B. An entry exists only after getCommunication has been called for
	 * that direction.
	 */
	private final Map<String,Communication>          _communications;
	
	/**
	 * Stays null until loadDocumentTypes or setDocumentTypes runs. It holds the agreement's own
	 * payload types followed by the types of every internal schema set.
	 */
	private List<DocumentType>                       _documentTypes = null;
	
	/**
	 * Groups the document types by schema set name. determineSchemaSets rebuilds it from the
	 * document types each time it runs.
	 */
	private Map<String,List<DocumentType>>           _schemaSets = null;
	
	/**
	 * Maps each schema location to its schema set name. A later document type with the same
	 * location overwrites an earlier one.
	 */
	private Map<String,String>                       _schemaLocation_schemaSet = null;
	
	/**
	 * Built on first use from the document types. It is reset to null whenever the document types
	 * are reloaded or replaced, so the next use rebuilds it.
	 */
	private IPayloadRecognizer                       _payloadRecognizer;
	
	/**
	 * Collects errors and flags whether parts still need validating. It lives as long as the
	 * instance and is reused by validate, isValid and the setters that flag changes.
	 */
	private final AgreementValidationResult          _validResult = new AgreementValidationResult();
	
	private final IPackagingManager                  _packagingManager;
	
	private final IAgreements                        _agreements;
	
	private final IProfiles                          _profiles;
	
	private final IPasswordCrypt                     _passwordCrypt;
	
	private final IEnvelopeRecognizer                _envelopeRecognizer;
	
	private final IAgreementValidation               _agreementValidation;
	
	private final IDocumentTypeResolver              _documentTypeResolver;
	
	private final IReferenceDateTask                 referenceDateTask;
	
	private final CertificateUtility                 certificateUtility;
	
	private final Certificate certificateInfo;
	
	private final CertificateChooser certificateChooser;
	
	private final PartnerCertificateManager partnerCertificateManager;
	
	private final IPrivateAgreementFileFactory      _privateAgreementFileFactory;
	
	
	/**
	 * Only stores the collaborators and creates an empty communication cache. _agreement, _private
	 * and both files stay null until an init method runs, and nearly every other method reads the
	 * two trees.
	 */
	public Agreement(IPackagingManager packagingManager, IAgreements agreements, IProfiles profiles,
					 IPasswordCrypt passwordCrypt, IEnvelopeRecognizer envelopeRecognizer, 
					 IAgreementValidation agreementValidation, IDocumentTypeResolver documentTypeResolver, 
					 IReferenceDateTask referenceDateTask, CertificateUtility certificateUtility,
					 Certificate certificateInfo, CertificateChooser certificateChooser,
					 PartnerCertificateManager partnerCertificateManager, 
					 IPrivateAgreementFileFactory privateAgreementFileFactory)
	{
		_packagingManager            = packagingManager;
		_agreements                  = agreements;
		_profiles                    = profiles;
		_passwordCrypt               = passwordCrypt;
		_envelopeRecognizer          = envelopeRecognizer;
		_agreementValidation         = agreementValidation;
		_documentTypeResolver        = documentTypeResolver;
		this.referenceDateTask       = referenceDateTask;
		this.certificateUtility      = certificateUtility;
		this.certificateInfo         = certificateInfo;
		this.certificateChooser      = certificateChooser;
		this.partnerCertificateManager = partnerCertificateManager;
		this._privateAgreementFileFactory = privateAgreementFileFactory;
		_communications              = new HashMap<String,Communication>();
	}
	
	/**
	 * Builds a new enabled agreement with cppPartner_1 at index 0 and cppPartner_2 at index 1. It
	 * then adds one communication for 1 to 2 followed by one for 2 to 1. getPartner and
	 * getCommunication rely on exactly these positions. Document types are not loaded here;
	 * getDocumentTypes loads them on first use.
	 */
	public void init(ICppPartner cppPartner_1,ICppPartner cppPartner_2,File agreementFile, String defaultAdapterID)
	throws AgreementException
	{
		try
		{
			_agreement = _factory.createCollaborationAgreement();
			
			_agreement.setEnabled(true);
			
			_agreement.getPartner().add(createPartner(cppPartner_1));
			_agreement.getPartner().add(createPartner(cppPartner_2));
			_agreement.setPayloadDocuments(_factory.createCollaborationAgreementPayloadDocuments());
			_agreement.setCommunications(_factory.createCollaborationAgreementCommunications());

			_agreement.getCommunications().getCommunication().add(createCommunication(cppPartner_1.getLocalId(),cppPartner_2.getLocalId()));
			
			_agreement.getCommunications().getCommunication().add(createCommunication(cppPartner_2.getLocalId(),cppPartner_1.getLocalId()));
			
			_file = agreementFile;
			File privateAgreementFile = _privateAgreementFileFactory.createPrivateFile(agreementFile, cppPartner_1, cppPartner_2);
			// If the factory returns a private file for this partner pair, it is loaded as is and
			// its default adapter id is kept. Otherwise the file named by initPrivateFile is
			// loaded and its adapter id is overwritten with defaultAdapterID. Either path throws
			// AgreementNotFoundException when that file is missing or unreadable.
			if (null != privateAgreementFile){
				initPrivateFile(privateAgreementFile);
			}
			else {
				File filePrivate = _privateAgreementFileFactory.initPrivateFile(agreementFile);
				initPrivateFile(filePrivate);
				_private.setDefaultAdapterId(defaultAdapterID);
			}
			
		}
		catch(JAXBException je)
		{
			// Only createCommunication declares JAXBException in this block. Its failure is
			// reported with code 35003.
			throw new AgreementException(35003,"Could not create instance: " + je.toString());
		}	
	}
	
	/**
	 * Takes an already built public tree and pairs it with a new, empty private part that holds
	 * only the default adapter id. Nothing is read from the private file path the factory returns,
	 * so a later save writes this fresh private part to that path.
	 */
	@Override
	public void init(CollaborationAgreement agreement, File file, String defaultAdapterID) throws AgreementException
	{
		_agreement = agreement;
		_file = file;
		_private = _privateFactory.createPrivateCollaborationAgreement();
		_private.setDefaultAdapterId(defaultAdapterID);
		_filePrivate = _privateAgreementFileFactory.initPrivateFile(_file);
	}
	
	/**
	 * Loads the public file first and then the private file derived from it. Each must exist and
	 * be readable, otherwise AgreementNotFoundException is thrown. Document types and schema sets
	 * are then built eagerly. A JAXB parse failure becomes AgreementStoreAccessException 38001,
	 * carrying the agreement file's absolute path.
	 */
	public void init(File agreementFile)
	throws AgreementNotFoundException,AgreementStoreAccessException
	{
		try
		{
			initPublicFile(agreementFile);
			initPrivateFile(_privateAgreementFileFactory.initPrivateFile(agreementFile));
			
			loadDocumentTypes();
			determineSchemaSets();
		}
		catch (JAXBException je) 
		{
			throw new AgreementStoreAccessException(38001,new String[]{agreementFile.getAbsolutePath()},
					"Could not load agreement.",je);
		}
	}

	/**
	 * Copies the profile's local id and each of its party ids (type and value) into new JAXB
	 * elements in array order. A profile with zero party ids still gets an empty PartyIds element
	 * rather than none.
	 */
	private Partner createPartner(ICppPartner cppPartner)
	{
		Partner partnerType = _factory.createCollaborationAgreementPartner();
		
		partnerType.setId(cppPartner.getLocalId());
		
		PartyIds partyIdsType = _factory.createCollaborationAgreementPartnerPartyIds();
		
		partnerType.setPartyIds(partyIdsType);
		
		PartyId partyIds[] = cppPartner.getPartyIds();
		
		PartyId                                         tempPartyId     = null;
		PartyIds.PartyId                                jaxbPartyIdType = null;

		for(int i=0; i<partyIds.length; i++)
		{
			tempPartyId     = partyIds[i];
			jaxbPartyIdType = _factory.createCollaborationAgreementPartnerPartyIdsPartyId();
			
			jaxbPartyIdType.setType(tempPartyId.getType());
			jaxbPartyIdType.setValue(tempPartyId.getValue());
			
			partyIdsType.getPartyId().add(jaxbPartyIdType);
		}
		
		return partnerType;
	}
	
	/**
	 * Creates one directed communication. The pipeline, packaging and transport ids and both URLs
	 * are set to empty strings. Retries and retry intervals are copied from the messenger config
	 * defaults, so default intervals of 60 and 300 give a retryInterval list of 60 then 300.
	 */
	private CommunicationType createCommunication(String partner1, String partner2)
	throws JAXBException
	{
		CommunicationType communication = _factory.createCommunicationType();
		
		communication.setSenderRefId(partner1);
		
		communication.setReceiverRefId(partner2);
		
		communication.setPipeline(_factory.createCommunicationTypePipeline());
		
		communication.getPipeline().setId("");
		
		communication.setPackaging(_factory.createCommunicationTypePackaging());
		
		communication.getPackaging().setId("");
		
		communication.setTransport(_factory.createCommunicationTypeTransport());
		
		communication.getTransport().setId("");
		communication.getTransport().setURL("");
		communication.getTransport().setFallbackURL("");
		
		int defaultRetries = _agreements.getMessengerConfig().getDefaultRetransmissionRetries();
		
		communication.getTransport().setNumberOfRetries(defaultRetries);
		
		List<Integer> defaultIntervals = _agreements.getMessengerConfig().getDefaultRetransmissionRetryIntervals();
		
		for(Integer interval : defaultIntervals)
		{
			communication.getTransport().getRetryInterval().add(interval);
		}

		return communication;
	}

	/**
	 * Deep-copies into another Agreement the default adapter id, the ping-all flag, all content
	 * rules and all XML modification entries, rebuilding each element through the private factory.
	 * The argument is cast to Agreement, so another IAgreement implementation fails with
	 * ClassCastException. Other private fields of the target are left as they were.
	 */
	void clonePrivatePartTo(IAgreement agreement) {
		PrivateCollaborationAgreement clonedPrivatePart = ((Agreement) agreement)._private;
		
		clonedPrivatePart.setDefaultAdapterId(_private.getDefaultAdapterId());
		clonedPrivatePart.setPingAllEnabled(_private.isPingAllEnabled());
		
		// rules
		clonedPrivatePart.getRules().clear();
		// The target's rule list was cleared just before, so calling this twice does not duplicate
		// entries. Each RulesType keeps its sender and receiver and gets freshly built rules.
		for(de.seldadex.xmlpipe.config.privatepartneragreement.RulesType rulesType : _private.getRules()) {
			de.seldadex.xmlpipe.config.privatepartneragreement.RulesType clonedRulesType = _privateFactory.createRulesType();
			
			clonedRulesType.setSenderRefId(rulesType.getSenderRefId());
			clonedRulesType.setReceiverRefId(rulesType.getReceiverRefId());
			
			for(de.seldadex.xmlpipe.config.privatepartneragreement.RuleType ruleType : rulesType.getRule()) {
				de.seldadex.xmlpipe.config.privatepartneragreement.RuleType clonedRuleType = _privateFactory.createRuleType();
				
				clonedRuleType.setId(ruleType.getId());
				
				de.seldadex.xmlpipe.config.privatepartneragreement.RuleType.Action action = ruleType.getAction();
				// Action, email notification and trigger are each optional. A null part stays
				// unset on the copy instead of becoming an empty element.
				if(action != null) {
					de.seldadex.xmlpipe.config.privatepartneragreement.RuleType.Action clonedAction = _privateFactory.createRuleTypeAction();
					clonedAction.setType(action.getType());
					clonedAction.setValue(action.getValue());
					clonedRuleType.setAction(clonedAction);
				}
				
				de.seldadex.xmlpipe.config.privatepartneragreement.RuleType.EmailNotification emailNotification = ruleType.getEmailNotification();
				if(emailNotification != null) {
					de.seldadex.xmlpipe.config.privatepartneragreement.RuleType.EmailNotification clonedEmailNotification = _privateFactory.createRuleTypeEmailNotification();
					clonedEmailNotification.setEmail(emailNotification.getEmail());
					clonedEmailNotification.setWithAttachment(emailNotification.isWithAttachment());
					clonedRuleType.setEmailNotification(clonedEmailNotification);
				}
				
				de.seldadex.xmlpipe.config.privatepartneragreement.RuleType.Trigger trigger = ruleType.getTrigger();
				if(trigger != null) {
					de.seldadex.xmlpipe.config.privatepartneragreement.RuleType.Trigger clonedTrigger = _privateFactory.createRuleTypeTrigger();
					clonedTrigger.setOperator(trigger.getOperator());
					clonedTrigger.setValue(trigger.getValue());
					clonedTrigger.setXPath(trigger.getXPath());
					clonedRuleType.setTrigger(clonedTrigger);
				}
				
				clonedRulesType.getRule().add(clonedRuleType);
			}
			
			clonedPrivatePart.getRules().add(clonedRulesType);
		}
		
		
		// xml modification
		clonedPrivatePart.getXmlModification().clear();
		// Each XML modification entry is copied field by field, including its sender and receiver
		// ids, so the direction of every entry is kept.
		for(XmlModificationType xmlModificationType : _private.getXmlModification()) {
			XmlModificationType clonedXmlModificationType = _privateFactory.createXmlModificationType();
			
			clonedXmlModificationType.setDoctypeAction(xmlModificationType.getDoctypeAction());
			clonedXmlModificationType.setEnabled(xmlModificationType.isEnabled());
			clonedXmlModificationType.setLineEnding(xmlModificationType.getLineEnding());
			clonedXmlModificationType.setPrettyPrint(xmlModificationType.isPrettyPrint());
			clonedXmlModificationType.setReceiverRefId(xmlModificationType.getReceiverRefId());
			clonedXmlModificationType.setSenderRefId(xmlModificationType.getSenderRefId());
			clonedXmlModificationType.setUpdatePapinet1Envelope(xmlModificationType.isUpdatePapinet1Envelope());
			clonedXmlModificationType.setXmlEncoding(xmlModificationType.getXmlEncoding());
			
			clonedPrivatePart.getXmlModification().add(clonedXmlModificationType);
		}
		
	}
	
	
	/**
	 * Requires a non-null, existing, readable file, otherwise AgreementNotFoundException is thrown
	 * and _filePrivate is left unchanged. The ValidationEventCollector lets unmarshalling continue
	 * past warnings and non-fatal errors.
	 */
	private void initPrivateFile(File privateFileAgreement) throws AgreementNotFoundException,JAXBException{
		if (privateFileAgreement!=null && privateFileAgreement.exists() && privateFileAgreement.canRead()){
			_filePrivate = privateFileAgreement;
			
			ValidationEventCollector vce = new ValidationEventCollector(); 
			   
			Unmarshaller uPrivate = JC_PRIVATE.createUnmarshaller();
			
			uPrivate.setEventHandler(vce);	       
			
			_private = ((PrivateCollaborationAgreement)uPrivate.unmarshal(_filePrivate));
		}
		else {
			throw new AgreementNotFoundException();
		}
		
	}
	
	/**
	 * Same pattern as initPrivateFile for the public document: _file is set only when the file
	 * exists and is readable, and _agreement is replaced by the parsed tree.
	 */
	private void initPublicFile(File agreementFile) throws AgreementNotFoundException,JAXBException{
		if (agreementFile.exists() && agreementFile.canRead()){
			_file = agreementFile;
			
			Unmarshaller u = JC_PUBLIC.createUnmarshaller();
		       
			ValidationEventCollector vce = new ValidationEventCollector(); 
			   
			u.setEventHandler(vce);	       
			
			_agreement = ((CollaborationAgreement)u.unmarshal(_file));
		}
		else {
			throw new AgreementNotFoundException();
		}
		
	}
	
	
	/**
	 * Synchronizes on the shared agreements collection, so saves of all agreements using it run
	 * one at a time together with its own save. The compatibility version and the communication
	 * options are written into the tree before marshalling, so they are part of the saved file.
	 */
	public void save()
	throws AgreementException
	{
		synchronized(_agreements)
		{
			setCompatibilityVersion();
			
			// make sure all equal communication elements are aligned...
			updateCommunicationElements();
			
			// This check comes after the tree updates, so those updates apply even when no
			// destination is known.
			if(_file == null || _filePrivate==null)
			{
				throw new AgreementNotFoundException(36002,"Destination file not found.");
			}

			BufferedOutputStream bos = null;

			// Computed before any writing, because opening the FileOutputStream creates the file.
			// The collection's save is told whether this agreement was new.
			boolean newAgreement = !_file.exists();
			try 
			{			
				Marshaller m = JC_PUBLIC.createMarshaller();

				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,Boolean.TRUE);	       
				m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

				bos = new BufferedOutputStream(
						new FileOutputStream(_file));
				
				m.marshal(_agreement,bos);
				
				// The public file is marshalled first, then the private file. Only after both
				// succeed is the collection's save called.
				savePrivate();

				_agreements.save(this,newAgreement);
			}
			catch (JAXBException je) 
			{
				// A marshalling failure in either document is reported as 35004, with both partner
				// ids and the public file path. A FileNotFoundException from either stream becomes
				// 36002.
				throw new AgreementException(35004,new String[]{getPartner1LocalId(),getPartner2LocalId(),_file.getAbsolutePath()},
											 "Could not save agreement.",je);
			}
			catch(FileNotFoundException fnfe)
			{
				throw new AgreementNotFoundException(36002,"Destination file not found.",fnfe);
			}
			finally
			{
				IOUtil.closeStreamQuietly(bos);
			}
		}
	
		// Runs outside the lock and after a successful save. Any exception is ignored, and the
		// outcome is read later through getValidationResult or isValid.
		try{
			validate(); // in order to determine if the agreement is valid
						// of if there are any errors. Users should be
						// informed about those errors 
		}catch(Exception e){
			// The agreement will be valid or invalid
			// But there shall no exceptions be thrown
			// when validating an agreement
		}
	}
	
	/**
	 * Uses the same formatted UTF-8 settings as the public document. Its exceptions propagate into
	 * save's catch blocks.
	 */
	private void savePrivate() throws JAXBException, FileNotFoundException{
		
		BufferedOutputStream bos = null;

		try 
		{			
			Marshaller m = JC_PRIVATE.createMarshaller();

			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,Boolean.TRUE);	       
			m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

			bos = new BufferedOutputStream(new FileOutputStream(_filePrivate));
			
			m.marshal(_private,bos);
		}
		finally {
			IOUtil.closeStreamQuietly(bos);
		}
	}

	/**
	 * Only communications previously fetched through getCommunication are cached here, so only
	 * those push their options back into the JAXB tree.
	 */
	private void updateCommunicationElements()
	{
		Communication communication = null;
		
		for (Iterator<Communication> it = _communications.values().iterator();it.hasNext();)
		{
			communication = it.next();
			
			communication.updateCommunicationOptions();
		}
	}

	public boolean isEnabled()
	{
		return _agreement.isEnabled();
	}

	@Override
	public void setEnabled(boolean enabled) 
	{
		_agreement.setEnabled(enabled);			
	}
	
	/**
	 * Assumes the agreement has at least two partners. Index 0 and 1 match the order set up by the
	 * first init method.
	 */
	private Partner getPartner(int index)
	{
		return (Partner)_agreement.getPartner().get(index);
	}

	public String getPartner1LocalId()
	{
		return getPartner(0).getId();
	}
	
	/**
	 * When both partners are local, the one whose id sorts first ignoring case is returned, and
	 * partner 0 wins a tie. For ids "beta" at 0 and "Alpha" at 1, "alpha" sorts before "beta", so
	 * partner 1 is returned. Otherwise partner 0 is returned if it is local, else partner 1. Both
	 * profile lookups run first and may throw ProfileException.
	 */
	public ICppPartner getFirstLocalPartner() 
	throws ProfileException
	{
		ICppPartner partnerAt0 = getCppPartner(getPartner(0).getId());
		ICppPartner partnerAt1 = getCppPartner(getPartner(1).getId());
		if(partnerAt0.isLocal() && partnerAt1.isLocal())
		{
			int compareResult = partnerAt0.getLocalId().toLowerCase().compareTo(partnerAt1.getLocalId().toLowerCase());
			if(compareResult <= 0)
			{
				return partnerAt0;
			}
			return partnerAt1;
		}
		if(partnerAt0.isLocal())
		{
			return partnerAt0;
		}
		// is local: 1 OR local: 0 AND remote: 1
		return partnerAt1;
	}
	
	/**
	 * Returns the partner not chosen by getFirstLocalPartner when both are local: with "beta" at 0
	 * and "Alpha" at 1 it returns partner 0. Otherwise it checks isRemote rather than isLocal,
	 * returning partner 0 if remote and partner 1 in every other case.
	 */
	public ICppPartner getRemoteOrSecondLocalPartner()
			throws ProfileException
	{
		ICppPartner partnerAt0 = getCppPartner(getPartner(0).getId());
		ICppPartner partnerAt1 = getCppPartner(getPartner(1).getId());
		if(partnerAt0.isLocal() && partnerAt1.isLocal())
		{
			int compareResult = partnerAt0.getLocalId().toLowerCase().compareTo(partnerAt1.getLocalId().toLowerCase());
			if(compareResult <= 0)
			{
				return partnerAt1;
			}
			return partnerAt0;
		}
		if(partnerAt0.isRemote())
		{
			return partnerAt0;
		}
		// is local: 0 AND remote: 1
		return partnerAt1;
	}

	public void setPartner1LocalId(String localId)
	{
		getPartner(0).setId(localId);
	}
	
	public String getPartner2LocalId()
	{
		return getPartner(1).getId();
	}

	public void setPartner2LocalId(String localId)
	{
		getPartner(1).setId(localId);
	}
	
	protected List<PartyIds.PartyId> getPartner1PartyIds()
	{
		return getPartner(0).getPartyIds().getPartyId();
	}
	
	/**
	 * Replaces the contents of the live JAXB list instead of assigning a new list. The list is
	 * cleared before adding, so passing the same list would leave it empty.
	 */
	protected void setPartner1PartyIds(List<PartyIds.PartyId> partyIds)
	{
		List<PartyIds.PartyId> actualPartyIds = getPartner(0).getPartyIds().getPartyId();
		actualPartyIds.clear();
		actualPartyIds.addAll(partyIds);
	}
	
	/* (non-Javadoc)
	 * @see de.seldadex.xmlpipe.cpa.IAgreement#clearPartner1PartyIds()
	 */
	public void clearPartner1PartyIds()
	{
		getPartner(0).getPartyIds().getPartyId().clear();
	}
	
	/* (non-Javadoc)
	 * @see de.seldadex.xmlpipe.cpa.IAgreement#addPartner1PartyId(java.lang.String, java.lang.String)
	 */
	public void addPartner1PartyId(String type, String value)
	{
		addPartyId(getPartner(0),type,value);	
	}
	
	protected List<PartyIds.PartyId> getPartner2PartyIds()
	{
		return getPartner(1).getPartyIds().getPartyId();
	}
	
	protected void setPartner2PartyIds(List<PartyIds.PartyId> partyIds)
	{
		List<PartyIds.PartyId> actualPartyIds = getPartner(1).getPartyIds().getPartyId();
		actualPartyIds.clear();
		actualPartyIds.addAll(partyIds);
	}	
	
	/**
	 * Partner 1 is checked first, so it wins if both partners have the same id. An unknown or null
	 * localId returns null, not an empty array.
	 */
	public PartyId[] getPartyIds(String localId)
	{
		if(getPartner1LocalId().equals(localId))
		{
			return getPartyIds(getPartner1PartyIds());
		}
		else if(getPartner2LocalId().equals(localId))
		{
			return getPartyIds(getPartner2PartyIds());
		}
		return null;
	}
	
	/**
	 * An id matching neither partner changes nothing. The party-id validation flag is still set in
	 * every case.
	 */
	public void setPartyIds(String localId, PartyId[] partyIds) 
	throws JAXBException
	{
		if(getPartner1LocalId().equals(localId))
		{
			setPartner1PartyIds(getPartyIds(partyIds));		
		}
		else if(getPartner2LocalId().equals(localId))
		{
			setPartner2PartyIds(getPartyIds(partyIds));
		}
		getValidationResult().setNeedPartyIdsValid(true);
	}
	
	/**
	 * Returns the value of the first party id whose type equals partyIdType. It returns null when
	 * localId matches neither partner or no entry has that type.
	 */
	public String getPartyIdValue(String localId, String partyIdType)
	{
		String                                    value    = null;
		List<PartyIds.PartyId>                    partyIds = null;
		PartyIds.PartyId                          partyId  = null;
		
		if(getPartner1LocalId().equals(localId))
		{
			partyIds  = getPartner1PartyIds();
		}
		else
		{
			if(getPartner2LocalId().equals(localId))
			{
				partyIds = getPartner2PartyIds();
			}
		}
		
		if(partyIds != null)
		{
			Iterator<PartyIds.PartyId> it = partyIds.iterator();
			
			while(it.hasNext())
			{
				partyId = it.next();
				
				if(partyId.getType().equals(partyIdType))
				{
					value = partyId.getValue();
					break;
				}
			}		
		}
		return value;
	}
	
	public void clearPartner2PartyIds()
	{
		getPartner(1).getPartyIds().getPartyId().clear();
	}
	
	public void addPartner2PartyId(String type, String value)
	{
		addPartyId(getPartner(1),type,value);	
	}
	
	/**
	 * Appends without checking for an existing entry of the same type. getPartyIdValue then
	 * returns the earlier one.
	 */
	private void addPartyId(Partner partner,String type, String value)
	{
		PartyIds.PartyId partyId = _factory.createCollaborationAgreementPartnerPartyIdsPartyId();
		
		partyId.setType(type);
		
		partyId.setValue(value);
		
		partner.getPartyIds().getPartyId().add(partyId);
	}
	
	
	/**
	 * Converts JAXB party ids to PartyId objects in list order. The PartyId constructor takes the
	 * value first and the type second.
	 */
	private PartyId[] getPartyIds(List<PartyIds.PartyId> partyIdList)
	{
		ArrayList<PartyId> result = new ArrayList<PartyId>();
		PartyIds.PartyId   partyId;
		Iterator<PartyIds.PartyId> it = partyIdList.iterator();
		while(it.hasNext())
		{
			partyId = it.next();
			PartyId temp = new PartyId(partyId.getValue(),partyId.getType());
			result.add(temp);
		}
		
		return result.toArray(new PartyId[result.size()]);
	}
	
	/**
	 * Reverse of the conversion above: each PartyId becomes a new JAXB element with its type and
	 * value. A zero-length array yields an empty list.
	 */
	private List<PartyIds.PartyId> getPartyIds(PartyId[] partyIds)
	{
		ArrayList<PartyIds.PartyId> result = new ArrayList<PartyIds.PartyId>();
		PartyId                     partyId;
		PartyIds.PartyId            temp;
		
		for(int i=0; i<partyIds.length; i++)
		{
			partyId = partyIds[i];
			
			temp = _factory.createCollaborationAgreementPartnerPartyIdsPartyId();
			
			temp.setType(partyId.getType());
			temp.setValue(partyId.getValue());
			
			result.add(temp);
		}	
		
		return result;
	}
	
	/**
	 * A payload document is kept only if a schema is registered for its schema set, type and
	 * version and the resolver returns a type for it. Other documents are silently dropped. The
	 * internal schema set types are appended after them, and the recognizer is cleared so it is
	 * rebuilt from the new list.
	 */
	private void loadDocumentTypes()
	{
		ArrayList<DocumentType> result = new ArrayList<DocumentType>();
		
		List<Document> docs = _agreement.getPayloadDocuments().getDocument();
		
		for (Document document : docs)
		{
			SchemaData schema = _agreements.getSchemaBySetTypeVersion(document.getSchemaSet(),document.getType(),document.getVersion());
			
			if(schema != null)
			{
				DocumentType type = _documentTypeResolver.resolveDocument(document);
				
				if(type != null)
				{
					result.add(type);
				}
			}
		}
		
		addInternalSchemaSets(result);
		
		_documentTypes      = result;
		_payloadRecognizer  = null;
	}
	
	
	/**
	 * Each schema of each internal schema set becomes a DocumentType carrying that set's name.
	 * They are appended to the given list in config order.
	 */
	private void addInternalSchemaSets(List<DocumentType> result)
	{
		List<String> internalSchemaSets = _agreements.getSchemataConfig().getInternalSchemaSetNames();
		
		for (String name : internalSchemaSets)
		{
			Schema[] schemaTypesFor = _agreements.getSchemataConfig().getSchemaTypesFor(name);
			
			for (Schema schema : schemaTypesFor)
			{
				result.add(new DocumentType(schema.getMessageType(), schema.getMessageVersion(), schema.getNamespace(),schema.getName(),name,schema.getSchemaFile(),schema.getRootElement()));
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see de.seldadex.xmlpipe.cpa.IAgreement#getDocumentTypes()
	 */
	public List<DocumentType> getDocumentTypes()
	{
		if(_documentTypes==null)
		{
			loadDocumentTypes();
		}
		
		return _documentTypes;
	}

	
	/**
	 * Rewrites every payload document element from the given list. Schema set and namespace are
	 * set only when non-null and are otherwise left absent in the XML. The in-memory list
	 * additionally receives the internal schema set types, which are not written to the payload
	 * documents.
	 */
	public void setDocumentTypes(List<DocumentType> allDocTypes)
	{
		List<Document> docs = _agreement.getPayloadDocuments().getDocument();
		
		docs.clear();
		
		Document       doc;
		DocumentType   tempDocType = null;
		
		for(int i=0; i<allDocTypes.size(); i++)
		{
			tempDocType = allDocTypes.get(i);
			
			doc = _factory.createCollaborationAgreementPayloadDocumentsDocument();
			
			doc.setType(tempDocType.getType());
			
			doc.setVersion(tempDocType.getVersion());
			
			doc.setSchemaLocation(tempDocType.getSchemalocation());
			
			if(tempDocType.getSchemaSet() != null)
			{				
				doc.setSchemaSet(tempDocType.getSchemaSet());
			}
			if(tempDocType.getNamespace() !=null)
			{
				doc.setNameSpace(tempDocType.getNamespace());
			}
			
			docs.add(doc);
		}
		
		_documentTypes = new ArrayList<DocumentType>();
		
		_documentTypes.addAll(allDocTypes);
		
		addInternalSchemaSets(_documentTypes);
		
		// Regrouping must follow the cache update, since determineSchemaSets reads
		// getDocumentTypes. The schema-set validation flag then marks the change for the next
		// validation.
		determineSchemaSets();
		
		_payloadRecognizer  = null; // force the PayloadRecognizer to be rebuild when needed
		
		getValidationResult().setNeedSchemaSetValid(true);
	}
	
	
	
	/* (non-Javadoc)
	 * @see de.seldadex.xmlpipe.cpa.IAgreement#getSchemaSets()
	 */
	public Map<String,List<DocumentType>> getSchemaSets()
	{
		if(_schemaSets==null)
		{
			determineSchemaSets();
		}
		
		return _schemaSets;
	}
	
	/**
	 * Shares its lazy build with getSchemaSets, since one determineSchemaSets call fills both
	 * maps.
	 */
	public Map<String,String> getSchemaLocationSchemaSet()
	{
		if(_schemaLocation_schemaSet==null)
		{
			determineSchemaSets();
		}
		
		return _schemaLocation_schemaSet;
	}
	
	
	
	/**
	 * Walks the live document type cache and removes every type without a schema set from it, so
	 * those types also disappear from getDocumentTypes. Types are grouped per set in list order.
	 * For two types with location "x.xsd" in sets "S1" then "S2", the location maps to "S2".
	 */
	private void determineSchemaSets()
	{
		List<DocumentType> docs = getDocumentTypes();
		
		Map<String,List<DocumentType>> result = new HashMap<String,List<DocumentType>>();
		
		Map<String,String> schemaLocationSchemaSet = new HashMap<String,String>();
		
		DocumentType        tempDocType   = null;
		List<DocumentType>  setDocs       = null;
		
		String              schemaSetName = null;
		
		for(Iterator<DocumentType> iterator = docs.iterator(); iterator.hasNext();)
		{
			tempDocType = iterator.next();
			
			schemaSetName = tempDocType.getSchemaSet();
			
			if(schemaSetName==null)
			{
				iterator.remove();
				continue;
			}
			
			schemaLocationSchemaSet.put(tempDocType.getSchemalocation(),schemaSetName);
			
			setDocs = result.get(schemaSetName);
			
			if(setDocs==null)
			{
				setDocs = new ArrayList<DocumentType>();
				
				result.put(schemaSetName,setDocs);
			}
			
			setDocs.add(tempDocType);
		}
		_schemaSets = result;
		_schemaLocation_schemaSet = schemaLocationSchemaSet;
	}
	
	
	
	/**
	 * Joins the two ids with a bar, so sender "A" and receiver "B" give "A|B". The order matters
	 * because each direction is a separate communication.
	 */
	private String buildCommunicationKey(String senderLocalId, String receiverLocalId)
	{
		return senderLocalId + "|" + receiverLocalId;
	}

	/* (non-Javadoc)
	 * @see de.seldadex.xmlpipe.cpa.IAgreement#getCommunication(java.lang.String, java.lang.String)
	 */
	public ICommunication getCommunication(String senderLocalId,String receiverLocalId) 
	throws CommunicationNotFoundException
	{
		CommunicationType cType1 = _agreement.getCommunications().getCommunication().get(0);
		
		CommunicationType cType2 = _agreement.getCommunications().getCommunication().get(1);
		
		Communication     communication = null;
		
		String key = buildCommunicationKey(senderLocalId,receiverLocalId);
		
		if(cType1.getSenderRefId().equals(senderLocalId) && cType1.getReceiverRefId().equals(receiverLocalId) )
		{
			if(_communications.containsKey(key))
			{
				communication = _communications.get(key);
			}
			else
			{
				communication = new Communication(cType1,this,_passwordCrypt,referenceDateTask,certificateInfo,certificateUtility, 
												  certificateChooser, partnerCertificateManager);
				
				// Fetching the rules can add an empty rules entry to the private part, which then
				// becomes part of the next saved private file.
				List<RuleType> rules = getContentRules(senderLocalId, receiverLocalId);
				
				communication.setContentRules(rules);
				
				_communications.put(key,communication);
			}
		}
		else if(cType2.getSenderRefId().equals(senderLocalId) && cType2.getReceiverRefId().equals(receiverLocalId))
		{
			if(_communications.containsKey(key))
			{
				communication = _communications.get(key);
			}
			else
			{
				communication = new Communication(cType2,this,_passwordCrypt,referenceDateTask,certificateInfo,certificateUtility,
												  certificateChooser, partnerCertificateManager);
				
				List<RuleType> rules = getContentRules(senderLocalId, receiverLocalId);
				
				communication.setContentRules(rules);
				
				_communications.put(key,communication);
			}
		}
		
		if(communication==null)
		{
			throw new CommunicationNotFoundException(37001,new String[]{senderLocalId,receiverLocalId},"Communication not found for given partners.");
		}
		
		return communication;
	}
	
	/* (non-Javadoc)
	 * @see de.seldadex.xmlpipe.cpa.IAgreement#getPackager(java.lang.String)
	 */
	public BasePackager getPackager(String packagingId) 
	throws PackagingException, ActivationException
	{
		return _packagingManager.getPackager(packagingId);
	}



	/**
	 * Returns null instead of throwing when the communication is missing. The localized message is
	 * added to the action and stored in slot 0 of localizedErrorMsgHolder, which must therefore
	 * have at least one element.
	 */
	@Override
	public ICommunication getCommunication(XmlPipeAction action,
			String senderId,String receiverId, Locale locale, String[] localizedErrorMsgHolder) {

		ICommunication comm = null;
		
		try
		{		
			comm = this.getCommunication(senderId,receiverId);
		}
		catch(CommunicationNotFoundException e)
		{
			String errorMsg = LocalizedException.getUserMessage(e,XmlPipeAction._error_messages,locale);
			
			action.addError(errorMsg);
			
			localizedErrorMsgHolder[0] = errorMsg;
		}
		
		return comm;
	}

	/**
	 * Scans every rules entry without stopping, so the last entry matching both ids wins. When
	 * none matches, an empty entry for this direction is added to the private part. The list
	 * returned is the one held in the private part, not a copy.
	 */
	private List<RuleType> getContentRules(String senderId, String receiverId)
	{
		List<RuleType> result = null; 
		
		List<RulesType> rules = _private.getRules(); 
				
		Iterator<RulesType> iter = rules.iterator(); 
				
		while(iter.hasNext())
		{
			RulesType contentRules = iter.next();
			if(contentRules.getReceiverRefId().equals(receiverId)  && 
			   contentRules.getSenderRefId().equals(senderId))
			{
				result = contentRules.getRule();
			}
		}
		if(result==null)
		{
			RulesType newRules = _privateFactory.createRulesType(); 
			newRules.setReceiverRefId(receiverId); 
			newRules.setSenderRefId(senderId);
			rules.add(newRules); 
			return newRules.getRule();
		}
		
		return result;
	}
	
	@Override
	public File getFile()
	{
		return this._file;
	}
	
	/**
	 * Reads from the private part, which every init method fills before this can be called.
	 */
	@Override
	public String getDefaultAdapterId()
	{
		return this._private.getDefaultAdapterId();
	}
	
	@Override
	public void setDefaultAdapterId(String defaultAdapterId)
	{
		this._private.setDefaultAdapterId(defaultAdapterId);
	}
	
	@Override
	public ICppPartner getLocalPartner() 
	throws ProfileException
	{
		return getCppPartner(getLocalPartnerId());
	}
	
	/**
	 * Partner 1 is preferred when both ids are known local ids. The result is null when neither
	 * is, and getLocalPartner then looks up a profile for null.
	 */
	@Override
	public String getLocalPartnerId() 
	{
		String localPartnerId = null;
		
		String partner1_Id = getPartner1LocalId();
		
		String partner2_Id = getPartner2LocalId();
		
		Set<String> localLocalIds  = _profiles.getLocalLocalIds();
		
		if(localLocalIds.contains(partner1_Id))
		{
			localPartnerId = partner1_Id;    
		}
		else if(localLocalIds.contains(partner2_Id))
		{
			localPartnerId = partner2_Id;
		}
		
		return localPartnerId;
	}
	
	@Override
	public ICppPartner getRemotePartner() 
	throws ProfileException
	{
		return getCppPartner(getRemotePartnerId());
	}
	
	/**
	 * Partner 1 is returned only if it is a remote id. Partner 2 is returned if it is remote or
	 * local, so with two local partners partner 2 counts as the remote one. The result is null
	 * when partner 1 is not remote and partner 2 is neither.
	 */
	@Override
	public String getRemotePartnerId()
	{
		
		String remotePartnerId = null;
		
		String partner1_Id = getPartner1LocalId();
		
		String partner2_Id = getPartner2LocalId();
		
		List<String> remoteLocalIds = _profiles.getRemoteLocalIds();
		
		Set<String>  localLocalIds  = _profiles.getLocalLocalIds();
		
		if(remoteLocalIds.contains(partner1_Id))
		{
			remotePartnerId = partner1_Id;
		}
		else if(remoteLocalIds.contains(partner2_Id) || localLocalIds.contains(partner2_Id))
		{
			remotePartnerId = partner2_Id;
		}
		
		return remotePartnerId;				
	}
	
	/**
	 * Both deletions are attempted even when the first fails. The result is true only if both
	 * files were deleted.
	 */
	public boolean delete()
	{
		boolean result1 = _file.delete();
		boolean result2 = _filePrivate.delete();
		return result1 && result2;
	}
	
	/**
	 * Renames the matching partner, checking partner 1 first, and then updates both stored
	 * communications.
	 */
	@Override
	public void changeLocalId(String oldLocalId, String newLocalId)
	{
		if(getPartner1LocalId().equals(oldLocalId))
		{
			setPartner1LocalId(newLocalId);
		}
		else if(getPartner2LocalId().equals(oldLocalId))
		{
			setPartner2LocalId(newLocalId);
		}
		
		// update Communications...
		CommunicationType cType1 = _agreement.getCommunications().getCommunication().get(0);

		updateCommunicationLocalId(oldLocalId, newLocalId, cType1);
		
		CommunicationType cType2 = _agreement.getCommunications().getCommunication().get(1);
		
		updateCommunicationLocalId(oldLocalId, newLocalId, cType2);
		
	}
	
	/**
	 * Changes at most one side of a communication, checking the receiver before the sender.
	 */
	private void updateCommunicationLocalId(String oldLocalId,String newLocalId,CommunicationType comm)
	{
		if(comm.getReceiverRefId().equals(oldLocalId))
		{
			comm.setReceiverRefId(newLocalId);
		}
		else if(comm.getSenderRefId().equals(oldLocalId))
		{
			comm.setSenderRefId(newLocalId);
		}
	}
	
	/**
	 * Validates only when the result reports pending validation, and ignores any exception from
	 * it. It then returns whatever the validation result currently holds.
	 */
	public boolean isValid()
	{		
		if(getValidationResult().isNeedValid())
		{
			try{			
				validate();
			}catch(Exception e){
				// no exception should be thrown
			}
		}
		
		return getValidationResult().isValid();
	}
	
	public List<AgreementError> getValidateErrors()
	{		
		return getValidationResult().getErrors();
	}

	
	/**
	 * The loopback check runs before the full validation. If either throws, the pending flags are
	 * not cleared, so the next isValid call validates again.
	 */
	public void validate()
	throws Exception
	{			
		_agreementValidation.validateForLoopback(this);
		_agreementValidation.validateAgreement(this,getValidationResult());			
		getValidationResult().setNeedAllValidate(false);
	}
	
	private ICppPartner getCppPartner(String partnerLocalId) 
	throws ProfileNotFoundException, ProfileException
	{
		return _profiles.getProfileForLocalId(partnerLocalId);
	}
	
	/**
	 * @return the _validResult
	 */
	public AgreementValidationResult getValidationResult()
	{
		return _validResult;
	}
	
	/**
	 * Ids are compared after trimming both sides, so a stored " A " matches "A". The first
	 * matching entry is returned, or null when this direction has none.
	 */
	private XmlModificationType getXmlModificationType(String senderLocalId, String receiverLocalId)
	{
		if(_private.getXmlModification()!=null)
		{
			List<XmlModificationType> mods = _private.getXmlModification();
			
			for (XmlModificationType type : mods)
			{
				if (type.getSenderRefId().trim().equals(senderLocalId.trim())
						&& type.getReceiverRefId().trim().equals(receiverLocalId.trim()))
				{
					return type; 
				}
			}
		}
		return null;
	}

	/**
	 * Returns null when no XML modification entry exists for this direction.
	 */
	@Override
	public String getXmlEncoding(String senderLocalId, String receiverLocalId) 
	{
		XmlModificationType type = getXmlModificationType(senderLocalId,receiverLocalId);
		if (type==null)	return null;
		return type.getXmlEncoding().value();
	}



	/**
	 * Lists the string value of every XML encoding constant in enum declaration order.
	 * getDoctypeActionValues and getLineEndingValues below follow the same pattern for their own
	 * enums.
	 */
	@Override
	public List<String> getXmlEncodingValues()
	{
		XmlEncodingType[] typeValues = XmlEncodingType.values();
		List<String> result = new ArrayList<String>(typeValues.length);  
		
		for (XmlEncodingType type : typeValues)
		{
			result.add(type.value());
		}
		
		return result;
	}

	@Override
	public List<String> getDoctypeActionValues()
	{
		DoctypeActionType[] typeValues = DoctypeActionType.values();
		List<String> result = new ArrayList<String>(typeValues.length);  
		
		for (DoctypeActionType type : typeValues)
		{
			result.add(type.value());
		}
		
		return result;
	}

	@Override
	public List<String> getLineEndingValues()
	{
		LineEndingType[] typeValues = LineEndingType.values();
		List<String> result = new ArrayList<String>(typeValues.length);  
		
		for (LineEndingType type : typeValues)
		{
			result.add(type.value());
		}
		
		return result;
	}

	
	@Override
	public String getLineEnding(String senderLocalId, String receiverLocalId) 
	{
		XmlModificationType type = getXmlModificationType(senderLocalId,receiverLocalId);
		
		if (type==null) return null;
		return type.getLineEnding().value();
	}

	
	/**
	 * Defaults to false when no entry exists for this direction. getUpdatePapinet1Envelope and
	 * getXmlModificationEnabled follow the same rule.
	 */
	@Override
	public boolean getPrettyPrint(String senderLocalId, String receiverLocalId) 
	{
		XmlModificationType type = getXmlModificationType(senderLocalId,receiverLocalId);
		if (type==null) return false;
		return type.isPrettyPrint();
	}
	
	@Override
	public boolean getUpdatePapinet1Envelope(String senderLocalId, String receiverLocalId) 
	{
		XmlModificationType type = getXmlModificationType(senderLocalId,receiverLocalId);
		if (type==null) return false;
		return type.isUpdatePapinet1Envelope();
	}

	@Override
	public String getDoctypeAction(String senderLocalId, String receiverLocalId) 
	{
		XmlModificationType type = getXmlModificationType(senderLocalId,receiverLocalId);
		if (type==null) return null;
		return type.getDoctypeAction().value();
	}
	
	
	@Override
	public boolean getXmlModificationEnabled(String senderLocalId, String receiverLocalId)
	{
		XmlModificationType type = getXmlModificationType(senderLocalId,receiverLocalId);
		if (type==null) return false;
		return type.isEnabled();
	}

	/**
	 * Creates the entry for this direction on first use and appends it to the private part, so it
	 * is written on the next save. The string is converted through the enum's fromValue. The other
	 * XML modification setters below share this create-if-missing step.
	 */
	@Override
	public void setXmlEncoding(String xmlEncoding, String senderLocalId, String receiverLocalId) 
	{
		XmlModificationType type = getXmlModificationType(senderLocalId,receiverLocalId);
			
		if (type==null)
		{
			type = _privateFactory.createXmlModificationType();
			type.setSenderRefId(senderLocalId);
			type.setReceiverRefId(receiverLocalId);
			_private.getXmlModification().add(type);
		}
			type.setXmlEncoding(XmlEncodingType.fromValue(xmlEncoding));
	}

	@Override
	public void setLineEnding(String lineEnding, String senderLocalId, String receiverLocalId)
	{
		XmlModificationType type = getXmlModificationType(senderLocalId,receiverLocalId);
		if (type==null)
		{
			type = _privateFactory.createXmlModificationType();
			type.setSenderRefId(senderLocalId);
			type.setReceiverRefId(receiverLocalId);
			_private.getXmlModification().add(type);
		}
			type.setLineEnding(LineEndingType.fromValue(lineEnding));
	}

	@Override
	public void setPrettyPrint(boolean prettyPrint,String senderLocalId, String receiverLocalId) 
	{
		XmlModificationType type = getXmlModificationType(senderLocalId,receiverLocalId);
		if (type==null)
		{
			type = _privateFactory.createXmlModificationType();
			type.setSenderRefId(senderLocalId);
			type.setReceiverRefId(receiverLocalId);
			_private.getXmlModification().add(type);
		}
		type.setPrettyPrint(prettyPrint);
	}

	@Override
	public void setUpdatePapinet1Envelope(boolean updatePapinet1Envelope,String senderLocalId, String receiverLocalId) 
	{
		XmlModificationType type = getXmlModificationType(senderLocalId,receiverLocalId);
		if (type==null)
		{
			type = _privateFactory.createXmlModificationType();
			type.setSenderRefId(senderLocalId);
			type.setReceiverRefId(receiverLocalId);
			_private.getXmlModification().add(type);
		}
		type.setUpdatePapinet1Envelope(updatePapinet1Envelope);
	}
	
	@Override
	public void setDoctypeAction(String doctypeAction,String senderLocalId, String receiverLocalId) 
	{
		XmlModificationType type = getXmlModificationType(senderLocalId,receiverLocalId);
		if (type==null)
		{
			type = _privateFactory.createXmlModificationType();
			type.setSenderRefId(senderLocalId);
			type.setReceiverRefId(receiverLocalId);
			_private.getXmlModification().add(type);
		}
		type.setDoctypeAction(DoctypeActionType.fromValue(doctypeAction));
	}

	@Override
	public void setXmlModificationEnabled(boolean enabled, String senderLocalId, String receiverLocalId) 
	{
		XmlModificationType type = getXmlModificationType(senderLocalId,receiverLocalId);
		if (type==null)
		{
			type = _privateFactory.createXmlModificationType();
			type.setSenderRefId(senderLocalId);
			type.setReceiverRefId(receiverLocalId);
			_private.getXmlModification().add(type);
		}
		type.setEnabled(enabled);
	}

	/**
	 * Built from the current document types and the schemata config on first use. It is reset to
	 * null by loadDocumentTypes and setDocumentTypes, so it follows the payload type changes.
	 */
	@Override
	public IPayloadRecognizer getPayloadRecognizer()
	{
		if(_payloadRecognizer==null)
		{
			_payloadRecognizer = new PayloadRecognizer(getDocumentTypes(),_agreements.getSchemataConfig());
		}
		return _payloadRecognizer;
		
	}
	
	@Override
	public IEnvelopeRecognizer getEnvelopeRecognizer()
	{
		return _envelopeRecognizer;
	}

	/**
	 * An injected recognizer is used until the document types are next reloaded or replaced, which
	 * clears it.
	 */
	@Override
	public void setPayloadRecognizer(IPayloadRecognizer payloadRecognizer)
	{
		_payloadRecognizer = payloadRecognizer;
	}
	
	/**
	 * The private part stores a nullable Boolean. An absent value is read as false.
	 */
	@Override
	public boolean isPingAllEnabled()
	{		
		Boolean pingAllEnabled = _private.isPingAllEnabled();
		
		if(pingAllEnabled == null)
		{
			return false;
		}
		return pingAllEnabled;
	}
	
	/**
	 * True only when the stored compatibility version is exactly "3.3". save always writes that
	 * value, so any agreement saved through this class reads as migrated afterwards.
	 */
	public boolean isMigrated()
	{
		String compatibilityVersion = _agreement.getCompatibilityVersion();
		
		return StringUtils.isNotBlank(compatibilityVersion) && compatibilityVersion.equals("3.3");
	}
	
	private void setCompatibilityVersion()
	{
		_agreement.setCompatibilityVersion("3.3");
	}
	
	@Override
	public void setPingAllEnabled(boolean pingAllEnabled)
	{	
		_private.setPingAllEnabled(pingAllEnabled);
	}

	public IPrivateAgreementFileFactory getPrivateAgreementFileFactory() {
		return _privateAgreementFileFactory;
	}
	
	public IDocumentTypeResolver getDocumentTypeResolver(){
		return _documentTypeResolver;
	}

	/**
	 * The AS4 getters and setters below pass straight through to the private part, so their values
	 * persist only when save writes the private file.
	 */
	@Override
	public String getAS4CertUpdateID()
	{
		return _private.getAS4CertUpdateID();
	}

	@Override
	public void setAS4CertUpdateID(String certId)
	{
		_private.setAS4CertUpdateID(certId);
	}

	@Override
	public void setAS4UpdatedAgreementRef(String updatedAgreementRef) {
		
		_private.setAS4UpdatedAgreementRef(updatedAgreementRef);
	}

	/**
	 * A null Boolean in the private part is read as false here. The inbound and outbound test
	 * flags below use the same default.
	 */
	@Override
	public boolean isAS4CertificateUpdateTestServiceEnabled() {
		
		return _private.isAS4CertificateUpdateTestServiceEnabled() != null ? _private.isAS4CertificateUpdateTestServiceEnabled().booleanValue() : false;
	}

	@Override
	public void setAS4CertificateUpdateTestServiceEnabled(boolean as4CertificateUpdateTestServiceEnabled) {

		_private.setAS4CertificateUpdateTestServiceEnabled(as4CertificateUpdateTestServiceEnabled);
	}
	
	@Override
	public String getAS4UpdatedAgreementRef() {

		return _private.getAS4UpdatedAgreementRef();
	}

	@Override
	public void setAS4UpdatedAgreementRefType(String updatedAgreementRefType) {

		_private.setAS4UpdatedAgreementRefType(updatedAgreementRefType);
	}

	@Override
	public String getAS4UpdatedAgreementRefType(){
	
		return _private.getAS4UpdatedAgreementRefType();
	}

	@Override
	public boolean isAS4UpdatedAgreementInboundTestSuccessful() {

		return _private.isAS4UpdatedAgreementInboundTestSuccessful() != null ? _private.isAS4UpdatedAgreementInboundTestSuccessful().booleanValue() : false;
	}

	@Override
	public void setAS4UpdatedAgreementInboundTestSuccessful(boolean value) {
		
		_private.setAS4UpdatedAgreementInboundTestSuccessful(value);
	}

	@Override
	public boolean isAS4UpdatedAgreementOutboundTestSuccessful() {
		
		return _private.isAS4UpdatedAgreementOutboundTestSuccessful() != null ? _private.isAS4UpdatedAgreementOutboundTestSuccessful().booleanValue() : false;
	}

	@Override
	public void setAS4UpdatedAgreementOutboundTestSuccessful(boolean value) {
		
		_private.setAS4UpdatedAgreementOutboundTestSuccessful(value);
	}

	@Override
	public void setAS4CertUpdateActivateBy(String activateBy) {
		
		_private.setAS4CertUpdateActivateBy(activateBy);
	}
	
	@Override
	public String getAS4CertUpdateActivateBy(){
		
		return _private.getAS4CertUpdateActivateBy();
	}
	
	@Override
	public void setAS4CertUpdateInitiator(String initiator){
		
		_private.setAS4CertUpdateInitiator(initiator);
	}
	
	@Override
	public String getAS4CertUpdateInitiator(){
		
		return _private.getAS4CertUpdateInitiator();
	}
}
