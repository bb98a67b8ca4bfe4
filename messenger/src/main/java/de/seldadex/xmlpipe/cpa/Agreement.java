/*
 * Holds a partner agreement as two JAXB-bound XML trees and exposes them through typed getters and
 * setters. The public tree holds the two partners, their communications, the payload document list
 * and a compatibility marker; the private tree holds the id, template, content rules, XML
 * modification settings and AS4 certificate-update fields. Loading unmarshals both trees, then
 * derives the recognised document types and groups them by schema set. Communication objects are
 * built on demand for a sender/receiver pair and cached, so save() can write their options back
 * into the XML before the Agreements store persists both parts. Derived data is rebuilt lazily,
 * and most setters refuse to run while the readOnly flag is set.
 */
package de.seldadex.xmlpipe.cpa;

import de.seldadex.activation.ActivationException;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.common.util.CacheEntry;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.config.partneragreement.CollaborationAgreement;
import de.seldadex.xmlpipe.config.partneragreement.CommunicationType;
import de.seldadex.xmlpipe.config.partneragreement.ObjectFactory;
import de.seldadex.xmlpipe.config.privatepartneragreement.DoctypeActionType;
import de.seldadex.xmlpipe.config.privatepartneragreement.LineEndingType;
import de.seldadex.xmlpipe.config.privatepartneragreement.PrivateCollaborationAgreement;
import de.seldadex.xmlpipe.config.privatepartneragreement.RuleType;
import de.seldadex.xmlpipe.config.privatepartneragreement.RulesType;
import de.seldadex.xmlpipe.config.privatepartneragreement.XmlEncodingType;
import de.seldadex.xmlpipe.config.privatepartneragreement.XmlModificationType;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cp.DocumentTypeResolver;
import de.seldadex.xmlpipe.cpa.validator.AgreementValidation;
import de.seldadex.xmlpipe.cpa.validator.AgreementValidationResult;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.PartnerCertificateManager;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.cpp.TransportIdNotFoundException;
import de.seldadex.xmlpipe.message.PayloadRecognizer;
import de.seldadex.xmlpipe.message.identification.IEnvelopeRecognizer;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.packaging.BasePackager;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.messenger.packaging.PackagingException;
import de.seldadex.xmlpipe.security.CertificateReader;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.certificate.CertificateChooser;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.util.ValidationEventCollector;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Repräsentiert eine CollaborationAgreement.
 */
public class Agreement implements CacheEntry<OffsetDateTime> {
    /**
     * The logger name is placed under the "Messenger." prefix, so its output follows that logger
     * hierarchy rather than a bare class name.
     */
    private static final Logger LOGGER = LogManager.getLogger("Messenger." + Agreement.class.getName());
    private static final String JAXB_CONFIG_PACKAGE = "de.seldadex.xmlpipe.config.partneragreement";
    private static final String JAXB_CONFIG_PACKAGE_PRIVATE
            = "de.seldadex.xmlpipe.config.privatepartneragreement";
    /**
     * Both contexts are static and shared by all instances; each call below creates its own
     * Unmarshaller or Marshaller from them, because those objects carry per-use state.
     */
    private static JAXBContext JC_PUBLIC;
    private static JAXBContext JC_PRIVATE;

    static {
        // The public context is created first, so a JAXBException there also leaves the private
        // context unset; the error is only logged and class loading continues.
        try {
            JC_PUBLIC = JAXBContext.newInstance(JAXB_CONFIG_PACKAGE);
            JC_PRIVATE = JAXBContext.newInstance(JAXB_CONFIG_PACKAGE_PRIVATE);
        } catch (JAXBException e) {
            LOGGER.error("could not initialize JAXB context");
        }
    }

    /**
     * These factories create new JAXB elements whenever an entry has to be appended: payload
     * documents into the public tree, and rules or XML modification entries into the private tree.
     */
    private final static ObjectFactory _factory = new ObjectFactory();
    private final static de.seldadex.xmlpipe.config.privatepartneragreement.ObjectFactory _privateFactory =
        new de.seldadex.xmlpipe.config.privatepartneragreement.ObjectFactory();

    private CollaborationAgreement _agreement;
    private PrivateCollaborationAgreement _private;
    /**
     * Cache of Communication wrappers keyed by "sender|receiver" (see buildCommunicationKey),
     * filled by getCommunication and walked by save() so that edited options reach the XML.
     */
    private final Map<String, Communication> _communications;
    /**
     * One result object lives as long as the agreement; its need-validation flags decide whether
     * isValid() reruns validate().
     */
    private final AgreementValidationResult _validationResult = new AgreementValidationResult();

    /**
     * Null until loadDocumentTypes runs. determineSchemaSets later removes entries without a
     * schema set from this same list.
     */
    private List<DocumentType> _documentTypes = null;

    /**
     * Document types grouped by schema set name, rebuilt whenever the document types are loaded or
     * replaced.
     */
    private Map<String, List<DocumentType>> _schemaSets = null;

    /**
     * Built lazily from the current document types and reset to null whenever they change, so a
     * stale recognizer is never returned after setDocumentTypes.
     */
    private PayloadRecognizer _payloadRecognizer;

    private final IPackagingManager _packagingManager;
    private final Agreements _agreements;
    private final Profiles _profiles;
    private final IPasswordCrypt _passwordCrypt;
    private final IEnvelopeRecognizer _envelopeRecognizer;
    private final DocumentTypeResolver _documentTypeResolver;
    private final ReferenceDateTask referenceDateTask;
    private final CertificateUtility certificateUtility;
    private final CertificateReader certificateInfo;
    private final CertificateChooser certificateChooser;
    private final PartnerCertificateManager partnerCertificateManager;
    private final AgreementFileFactory agreementFileFactory;
    private final MessengerConfig messengerConfig;

    private final SchemataConfig _schemataConfig;
    /**
     * Serves both as the last-change timestamp and as the cache revision reported through
     * CacheEntry.
     */
    private OffsetDateTime lastModified;
    private boolean readOnly = false;

    /**
     * erzeugt eine leere Instanz einer Agreement.
     *
     * @param packagingManager IPackagingManager
     * @param agreements Agreements, getAgreements()
     * @param profiles Profiles
     * @param passwordCrypt IPasswordCrypt
     * @param envelopeRecognizer IEnvelopeRecognizer
     * @param documentTypeResolver DocumentTypeResolver
     * @param referenceDateTask ReferenceDateTask
     * @param certificateUtility CertificateUtility
     * @param certificateInfo CertificateReader
     * @param certificateChooser CertificateChooser
     * @param partnerCertificateManager PartnerCertificateManager
     * @param agreementFileFactory AgreementFileFactory
     * @param messengerConfig MessengerConfig
     * @param schemataConfig SchemataConfig
     */
    public Agreement(final IPackagingManager packagingManager, final Agreements agreements,
                     final Profiles profiles, final IPasswordCrypt passwordCrypt,
                     final IEnvelopeRecognizer envelopeRecognizer, final DocumentTypeResolver documentTypeResolver,
                     final ReferenceDateTask referenceDateTask, final CertificateUtility certificateUtility,
                     final CertificateReader certificateInfo, final CertificateChooser certificateChooser,
                     final PartnerCertificateManager partnerCertificateManager,
                     final AgreementFileFactory agreementFileFactory, final MessengerConfig messengerConfig,
                     final SchemataConfig schemataConfig) {
        // The constructor only wires collaborators. _agreement and _private stay null until one of
        // the init methods runs, so any accessor that reads them throws NullPointerException
        // before that.
        _packagingManager = packagingManager;
        _agreements = agreements;
        _profiles = profiles;
        _passwordCrypt = passwordCrypt;
        _envelopeRecognizer = envelopeRecognizer;
        _documentTypeResolver = documentTypeResolver;
        this.referenceDateTask = referenceDateTask;
        this.certificateUtility = certificateUtility;
        this.certificateInfo = certificateInfo;
        this.certificateChooser = certificateChooser;
        this.partnerCertificateManager = partnerCertificateManager;
        this.agreementFileFactory = agreementFileFactory;
        this.messengerConfig = messengerConfig;
        _schemataConfig = schemataConfig;
        _communications = new HashMap<>();
    }

    /**
     * initialisiert das Agreement für die übergebenen Partner aus der angegebenen Vorlage.
     *
     * @param cppPartner1 erster Partner
     * @param cppPartner2 zweiter Partner
     * @param agreementTemplateId TemplateId
     * @throws AgreementException Bei Fehlern
     */
    public void init(final CppPartner cppPartner1, final CppPartner cppPartner2, final String agreementTemplateId)
        throws AgreementException {
        try {
            // The factory writes the public and private templates for this partner pair to files.
            // Both files are read back through the stream-based init below.
            File publicTemplateFile = agreementFileFactory.createAgreementFile(
                cppPartner1, cppPartner2, agreementTemplateId
            );
            File privateTemplateFile = agreementFileFactory.createAgreementPrivateFile(
                cppPartner1, cppPartner2, agreementTemplateId
            );
            // try-with-resources closes both streams before the finally block runs, so the files
            // are no longer open when they are deleted.
            try (InputStream publicPart = new BufferedInputStream(Files.newInputStream(publicTemplateFile.toPath()));
                InputStream privatePart = new BufferedInputStream(Files.newInputStream(privateTemplateFile.toPath()))) {
                init(publicPart, privatePart);
            } finally {
                // Deletion runs even when parsing fails, so the template files are removed on both
                // the success and the error path.
                Files.deleteIfExists(publicTemplateFile.toPath());
                Files.deleteIfExists(privateTemplateFile.toPath());
            }
        } catch (JAXBException | IOException | IllegalStateException | TransportIdNotFoundException e) {
            // All listed failures are wrapped in AgreementException with code 35003, and the
            // message names both partners' local ids to identify the pair.
            throw new AgreementException(
                35003, "Could not create agreement instance (" + cppPartner1.getLocalId() + "/"
                + cppPartner2.getLocalId() + "): " + e.getMessage(), e
            );
        }
    }

    public void setId(final String id) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set ID on a read-only agreement.");
        }
        // The id is stored in the private tree, so it is written out with the private part and
        // copied by clonePrivatePartTo.
        _private.setId(id);
    }

    public String getId() {
        return _private.getId();
    }

    /**
     * lädt das Agreement aus öffentlichem und privatem Teil.
     *
     * @param publicPart öffentlicher Teil
     * @param privatePart privater Teil
     * @throws AgreementNotFoundException declared for callers
     * @throws AgreementStoreAccessException If the agreement could not be unmarshalled.
     */
    public void init(final InputStream publicPart, final InputStream privatePart)
        throws AgreementNotFoundException, AgreementStoreAccessException {
        try {
            // The public part must be loaded before loadDocumentTypes, which reads its payload
            // document list; determineSchemaSets then groups the types just loaded.
            loadPublicPart(publicPart);
            loadPrivatePart(privatePart);
            loadDocumentTypes();
            determineSchemaSets();
        } catch (JAXBException je) {
            // Only JAXB failures are converted here, into code 38001 with no message parameters.
            throw new AgreementStoreAccessException(
                38001, null, "Could not load agreement.", je
            );
        }
    }

    /**
     * Marshals this private tree to bytes and unmarshals them into the target. The target gets its
     * own copy of the private data, while its public part and derived lists are left untouched.
     */
    void clonePrivatePartTo(final Agreement newAgreement) throws IOException, JAXBException, AgreementException {
        try (InputStream privatePart = new ByteArrayInputStream(this.getPrivatePart())) {
            newAgreement.loadPrivatePart(privatePart);
        }
    }

    private void loadPrivatePart(final InputStream inputStream) throws JAXBException {
        // A ValidationEventCollector lets unmarshalling continue past validation events and only
        // records them. The collected events are not read here, so loading does not stop on them.
        ValidationEventCollector vce = new ValidationEventCollector();
        Unmarshaller uPrivate = JC_PRIVATE.createUnmarshaller();
        uPrivate.setEventHandler(vce);
        this._private = (PrivateCollaborationAgreement) uPrivate.unmarshal(inputStream);
    }

    private void loadPublicPart(final InputStream inputStream) throws JAXBException {
        Unmarshaller u = JC_PUBLIC.createUnmarshaller();
        ValidationEventCollector vce = new ValidationEventCollector();
        u.setEventHandler(vce);
        _agreement = (CollaborationAgreement) u.unmarshal(inputStream);
    }

    protected Agreements getAgreements() {
        return _agreements;
    }

    /**
     * Refused on read-only agreements before anything is changed.
     */
    public void save() throws AgreementException {
        if (readOnly) {
            throw new IllegalStateException("Cannot save a read-only agreement.");
        }
        // Locking on the shared Agreements store serialises saves made through that store. The
        // version stamp and the communication options are written into the trees before the store
        // reads them.
        synchronized (getAgreements()) {
            setCompatibilityVersion();
            updateCommunicationElements();
            getAgreements().save(this);
        }
    }

    /**
     * Exports the public part of the agreement into a byte array.
     * @throws AgreementException if there is an error during marshalling.
     * @return byte array containing the public part.
     */
    public byte[] getPublicPart() throws AgreementException {
        try {
            // A new marshaller per call; output is indented UTF-8 XML, matching what the
            // stream-based init reads back.
            Marshaller m = JC_PUBLIC.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            m.marshal(_agreement, outputStream);
            return outputStream.toByteArray();
        } catch (JAXBException e) {
            throw new AgreementException(35004, "Could not marshal public parf of agreement.", e);
        }
    }

    /**
     * Exports the private part of the agreement into a byte array.
     * @throws AgreementException if there is an error during marshalling.
     * @return byte array containing the private part.
     */
    public byte[] getPrivatePart() throws AgreementException {
        try {
            // Same marshalling as the public part but with the private context; clonePrivatePartTo
            // relies on this output to copy the private tree.
            Marshaller m = JC_PRIVATE.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            m.marshal(_private, outputStream);
            return outputStream.toByteArray();
        } catch (JAXBException e) {
            throw new AgreementException(35004, "Could not marshal public parf of agreement.", e);
        }
    }

    private void updateCommunicationElements() {
        // Only communications that have been requested through getCommunication are in the cache;
        // options of any others are not rewritten.
        for (Communication communication : _communications.values()) {
            communication.updateCommunicationOptions();
        }
    }

    private CollaborationAgreement.Partner getPartner(final int index) {
        // Index 0 is treated as the own partner and index 1 as the communication partner. The
        // partner list needs at least two entries, otherwise get throws IndexOutOfBoundsException.
        return _agreement.getPartner().get(index);
    }

    /**
     * Tauscht den ersten mit dem zweiten Partner.
     */
    public void switchPartners() {
        // Swaps the two entries in place, so the own/communication partner and the
        // partner1/partner2 ids change roles. The communications list and the cached Communication
        // objects are not touched, and no read-only check is made.
        CollaborationAgreement.Partner partner1 = _agreement.getPartner().get(0);
        CollaborationAgreement.Partner partner2 = _agreement.getPartner().get(1);
        _agreement.getPartner().set(0, partner2);
        _agreement.getPartner().set(1, partner1);
    }

    /* Getter und Setter */

    public String getPartner1LocalId() {
        return getPartner(0).getId();
    }

    public CollaborationAgreement.Partner getOwnPartner() {
        return getPartner(0);
    }

    public CollaborationAgreement.Partner getCommunicationPartner() {
        return getPartner(1);
    }

    public void setPartner1LocalId(final String localId) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set local ID for partner on a read-only agreement.");
        }
        getPartner(0).setId(localId);
    }

    public String getPartner2LocalId() {
        return getPartner(1).getId();
    }

    public void setPartner2LocalId(final String localId) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set local ID for partner on a read-only agreement.");
        }
        getPartner(1).setId(localId);
    }

    private void loadDocumentTypes() {
        ArrayList<DocumentType> result = new ArrayList<>();
        // Requires the public tree to contain a payload documents element; a document is kept only
        // if the schemata config knows its set, type and version and the resolver returns a type.
        List<CollaborationAgreement.PayloadDocuments.Document> docs =
            _agreement.getPayloadDocuments().getDocument();
        for (CollaborationAgreement.PayloadDocuments.Document document : docs) {
            SchemaData schema = _schemataConfig.getSchemaBySetTypeVersion(
                document.getSchemaSet(), document.getType(), document.getVersion()
            );
            // Documents with no matching schema or no resolved type are dropped silently, so the
            // list can be shorter than the XML list.
            if (schema != null) {
                DocumentType type = _documentTypeResolver.resolveDocument(document);
                if (type != null) {
                    result.add(type);
                }
            }
        }
        _documentTypes = result;
        // The recognizer was built from the previous list, so it is discarded and rebuilt on next
        // use.
        _payloadRecognizer = null;
    }


    public List<DocumentType> getDocumentTypes() {
        if (_documentTypes == null) {
            loadDocumentTypes();
        }
        // Returns the live list rather than a copy; callers see the removals made by
        // determineSchemaSets.
        return _documentTypes;
    }

    public void setDocumentTypes(final List<DocumentType> allDocTypes) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set document types on a read-only agreement.");
        }
        List<CollaborationAgreement.PayloadDocuments.Document> docs =
            _agreement.getPayloadDocuments().getDocument();
        // The XML payload list is rebuilt from scratch, so any document not in the argument
        // disappears from the public part.
        docs.clear();

        for (int i = 0; i < allDocTypes.size(); i++) {
            DocumentType tempDocType = allDocTypes.get(i);
            CollaborationAgreement.PayloadDocuments.Document doc =
                _factory.createCollaborationAgreementPayloadDocumentsDocument();
            doc.setType(tempDocType.getType());
            doc.setVersion(tempDocType.getVersion());
            doc.setSchemaLocation(tempDocType.getSchemalocation());
            // Schema set and namespace are copied only when present, so the XML elements stay
            // absent rather than being set to null.
            if (tempDocType.getSchemaSet() != null) {
                doc.setSchemaSet(tempDocType.getSchemaSet());
            }
            if (tempDocType.getNamespace() != null) {
                doc.setNameSpace(tempDocType.getNamespace());
            }
            docs.add(doc);
        }

        // The field gets its own list, so determineSchemaSets removes entries from this copy and
        // not from the caller's list. The XML written above still keeps entries that have no
        // schema set.
        _documentTypes = new ArrayList<>();
        _documentTypes.addAll(allDocTypes);
        determineSchemaSets();
        _payloadRecognizer = null;
    }

    public Map<String, List<DocumentType>> getSchemaSets() {
        // Lazily computed, which also loads document types if they have not been loaded yet.
        if (_schemaSets == null) {
            determineSchemaSets();
        }
        return _schemaSets;
    }

    public String getTemplateId() {
        return _private.getTemplateId();
    }

    private void determineSchemaSets() {
        // The list obtained here is _documentTypes itself, so iterator.remove below shrinks the
        // agreement's document types.
        List<DocumentType> docs = getDocumentTypes();
        Map<String, List<DocumentType>> result = new HashMap<>();

        // Example: types A(S1), B(no set), C(S1) and D(S2) give {S1=[A, C], S2=[D]}, and
        // _documentTypes becomes [A, C, D]. Key order is not defined because the result is a
        // HashMap.
        for (Iterator<DocumentType> iterator = docs.iterator(); iterator.hasNext(); ) {
            DocumentType tempDocType = iterator.next();
            String schemaSetName = tempDocType.getSchemaSet();
            if (schemaSetName == null) {
                iterator.remove();
            } else {
                List<DocumentType> setDocs = result.computeIfAbsent(schemaSetName, k -> new ArrayList<>());
                setDocs.add(tempDocType);
            }
        }
        _schemaSets = result;
    }

    private String buildCommunicationKey(final String senderLocalId, final String receiverLocalId) {
        // Example: sender "P1" and receiver "P2" give the cache key "P1|P2"; the direction
        // matters, so "P2|P1" is a separate entry.
        return senderLocalId + "|" + receiverLocalId;
    }

    public Communication getCommunication(final String senderLocalId, final String receiverLocalId)
        throws CommunicationNotFoundException {

        // Only the first two communication entries are consulted, and the list must hold at least
        // two of them. Each one is matched on its exact sender and receiver ids.
        CommunicationType cType1 = _agreement.getCommunications().getCommunication().get(0);
        CommunicationType cType2 = _agreement.getCommunications().getCommunication().get(1);
        String key = buildCommunicationKey(senderLocalId, receiverLocalId);
        Communication communication = extractCommunication(cType1, key, senderLocalId, receiverLocalId);
        if (Objects.isNull(communication)) {
            communication = extractCommunication(cType2, key, senderLocalId, receiverLocalId);
        }
        if (communication == null) {
            throw new CommunicationNotFoundException(
                37001, new String[]{senderLocalId, receiverLocalId}, "Communication not found for given partners."
            );
        }
        // The match is stored under the pair key, so later calls for the same direction return the
        // same object. That object is what save() updates.
        _communications.put(key, communication);
        return communication;
    }

    private Communication extractCommunication(final CommunicationType comType, final String key,
                                               final String senderLocalId, final String receiverLocalId) {
        // Ids are compared with plain equals, without the trimming used for XML modification
        // entries.
        if (comType.getSenderRefId().equals(senderLocalId)
            && comType.getReceiverRefId().equals(receiverLocalId)) {
            // Returning the cached instance keeps option edits made on an earlier Communication,
            // instead of starting over from the XML.
            if (_communications.containsKey(key)) {
                return _communications.get(key);
            }
            Communication communication = new Communication(
                comType, this, _passwordCrypt, referenceDateTask, certificateInfo, certificateUtility,
                certificateChooser, partnerCertificateManager, messengerConfig, _profiles, _agreements
            );
            // The rules list is the live list from the private tree, so rules the Communication
            // adds are saved with the private part. Looking it up may also append an empty rules
            // entry for this pair.
            List<RuleType> rules = getContentRules(senderLocalId, receiverLocalId);
            communication.setContentRules(rules);
            return communication;
        }
        return null;
    }

    public BasePackager getPackager(final String packagingId) throws PackagingException, ActivationException {
        // Packagers are resolved by id through the packaging manager and are not cached on the
        // agreement.
        return _packagingManager.getPackager(packagingId);
    }


    public Communication getCommunication(final String senderId, final String receiverId,
                                          final Locale locale, final String[] localizedErrorMsgHolder) {
        Communication comm = null;
        // Returns null instead of throwing when the pair has no communication. The exception
        // message goes into slot 0 of the holder, which must have at least one slot.
        try {
            comm = getCommunication(senderId, receiverId);
        } catch (CommunicationNotFoundException e) {
            localizedErrorMsgHolder[0] = e.getMessage();
        }
        return comm;
    }

    private List<RuleType> getContentRules(final String senderId, final String receiverId) {
        List<RuleType> result = null;
        List<RulesType> rules = _private.getRules();

        // The loop does not stop at the first match, so if several rule entries match the pair,
        // the last one wins.
        for (RulesType contentRules : rules) {
            if (contentRules.getReceiverRefId().equals(receiverId)
                && contentRules.getSenderRefId().equals(senderId)) {
                result = contentRules.getRule();
            }
        }
        // With no entry for the pair, an empty one is appended to the private tree and its live
        // rule list is returned, so a later save writes the new entry.
        if (result == null) {
            RulesType newRules = _privateFactory.createRulesType();
            newRules.setReceiverRefId(receiverId);
            newRules.setSenderRefId(senderId);
            rules.add(newRules);
            return newRules.getRule();
        }
        return result;
    }

    public String getDefaultAdapterId() {
        return _private.getDefaultAdapterId();
    }

    public void setDefaultAdapterId(final String defaultAdapterId) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set default adapter ID on a read-only agreement.");
        }
        _private.setDefaultAdapterId(defaultAdapterId);
    }

    public String getLocalPartnerId() {
        // Partner 1 is checked first. Example: partner 1 "A" (not local) and partner 2 "B" (local)
        // give "B"; if neither id is local, the result is null.
        String localPartnerId = null;
        String partner1_Id = getPartner1LocalId();
        String partner2_Id = getPartner2LocalId();
        Set<String> localLocalIds = _profiles.getLocalLocalIds();
        if (localLocalIds.contains(partner1_Id)) {
            localPartnerId = partner1_Id;
        } else if (localLocalIds.contains(partner2_Id)) {
            localPartnerId = partner2_Id;
        }
        return localPartnerId;
    }

    public String getRemotePartnerId() {
        String remotePartnerId = null;
        String partner1_Id = getPartner1LocalId();
        String partner2_Id = getPartner2LocalId();
        List<String> remoteLocalIds = _profiles.getRemoteLocalIds();
        Set<String> localLocalIds = _profiles.getLocalLocalIds();
        // Partner 1 wins only if it is a remote id; partner 2 is accepted if it is either remote
        // or local. Example: both "A" and "B" local and no remote ids gives "B", so in that case
        // getLocalPartnerId returns "A" and this returns "B".
        if (remoteLocalIds.contains(partner1_Id)) {
            remotePartnerId = partner1_Id;
        } else if (remoteLocalIds.contains(partner2_Id)
                || localLocalIds.contains(partner2_Id)) {
            remotePartnerId = partner2_Id;
        }
        return remotePartnerId;
    }

    private XmlModificationType getXmlModificationType(final String senderLocalId, final String receiverLocalId) {
        // Returns the first entry whose sender and receiver match after trimming both sides, for
        // example a stored " P1" matches "P1". Returns null when the list is missing or nothing
        // matches.
        if (_private.getXmlModification() != null) {
            List<XmlModificationType> mods = _private.getXmlModification();
            for (XmlModificationType type : mods) {
                if (type.getSenderRefId().trim().equals(senderLocalId.trim())
                    && type.getReceiverRefId().trim().equals(receiverLocalId.trim())) {
                    return type;
                }
            }
        }
        return null;
    }


    /**
     * Gives null when the pair has no modification entry; otherwise returns the enum's XML value
     * string.
     */
    public String getXmlEncoding(final String senderLocalId, final String receiverLocalId) {
        XmlModificationType type = getXmlModificationType(senderLocalId, receiverLocalId);
        if (type == null) {
            return null;
        } else {
            return type.getXmlEncoding().value();
        }
    }

    public String getLineEnding(final String senderLocalId, final String receiverLocalId) {
        XmlModificationType type = getXmlModificationType(senderLocalId, receiverLocalId);
        if (type == null) {
            return null;
        } else {
            return type.getLineEnding().value();
        }
    }

    /**
     * A pair without a modification entry reads as false, as do the other boolean getters below.
     */
    public boolean getPrettyPrint(final String senderLocalId, final String receiverLocalId) {
        XmlModificationType type = getXmlModificationType(senderLocalId, receiverLocalId);
        if (type == null) {
            return false;
        } else {
            return type.isPrettyPrint();
        }
    }

    public boolean getUpdatePapinet1Envelope(final String senderLocalId, final String receiverLocalId) {
        XmlModificationType type = getXmlModificationType(senderLocalId, receiverLocalId);
        if (type == null) {
            return false;
        } else {
            return type.isUpdatePapinet1Envelope();
        }
    }

    public String getDoctypeAction(final String senderLocalId, final String receiverLocalId) {
        XmlModificationType type = getXmlModificationType(senderLocalId, receiverLocalId);
        if (type == null) {
            return null;
        } else {
            return type.getDoctypeAction().value();
        }
    }

    /**
     * False when no entry exists, so a pair never configured has XML modification switched off.
     */
    public boolean getXmlModificationEnabled(final String senderLocalId, final String receiverLocalId) {
        XmlModificationType type = getXmlModificationType(senderLocalId, receiverLocalId);
        if (type == null) {
            return false;
        } else {
            return type.isEnabled();
        }
    }

    public void setXmlEncoding(final String xmlEncoding, final String senderLocalId, final String receiverLocalId) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set XML encoding on a read-only agreement.");
        }
        // Find-or-create: a new entry for the pair is appended to the private tree before the
        // field is set. Each setter below follows the same pattern, so the first setting for a
        // pair creates its entry.
        XmlModificationType type = getXmlModificationType(senderLocalId, receiverLocalId);
        if (type == null) {
            type = _privateFactory.createXmlModificationType();
            type.setSenderRefId(senderLocalId);
            type.setReceiverRefId(receiverLocalId);
            _private.getXmlModification().add(type);
        }
        // The string is converted through the generated enum's fromValue, so it must be one of
        // that enum's XML values.
        type.setXmlEncoding(XmlEncodingType.fromValue(xmlEncoding));
    }

    public void setLineEnding(final String lineEnding, final String senderLocalId, final String receiverLocalId) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set line ending on a read-only agreement.");
        }
        XmlModificationType type = getXmlModificationType(senderLocalId, receiverLocalId);
        if (type == null) {
            type = _privateFactory.createXmlModificationType();
            type.setSenderRefId(senderLocalId);
            type.setReceiverRefId(receiverLocalId);
            _private.getXmlModification().add(type);
        }
        type.setLineEnding(LineEndingType.fromValue(lineEnding));
    }

    public void setPrettyPrint(final boolean prettyPrint, final String senderLocalId, final String receiverLocalId) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set pretty print on a read-only agreement.");
        }
        XmlModificationType type = getXmlModificationType(senderLocalId, receiverLocalId);
        if (type == null) {
            type = _privateFactory.createXmlModificationType();
            type.setSenderRefId(senderLocalId);
            type.setReceiverRefId(receiverLocalId);
            _private.getXmlModification().add(type);
        }
        // Only the pretty-print flag changes; other fields of an existing entry stay as they were.
        type.setPrettyPrint(prettyPrint);
    }

    public void setUpdatePapinet1Envelope(final boolean updatePapinet1Envelope,
                                          final String senderLocalId, final String receiverLocalId) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set update Papinet1 envelope on a read-only agreement.");
        }
        XmlModificationType type = getXmlModificationType(senderLocalId, receiverLocalId);
        if (type == null) {
            type = _privateFactory.createXmlModificationType();
            type.setSenderRefId(senderLocalId);
            type.setReceiverRefId(receiverLocalId);
            _private.getXmlModification().add(type);
        }
        type.setUpdatePapinet1Envelope(updatePapinet1Envelope);
    }

    public void setDoctypeAction(final String doctypeAction, final String senderLocalId, final String receiverLocalId) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set doctype action on a read-only agreement.");
        }
        XmlModificationType type = getXmlModificationType(senderLocalId, receiverLocalId);
        if (type == null) {
            type = _privateFactory.createXmlModificationType();
            type.setSenderRefId(senderLocalId);
            type.setReceiverRefId(receiverLocalId);
            _private.getXmlModification().add(type);
        }
        type.setDoctypeAction(DoctypeActionType.fromValue(doctypeAction));
    }

    public void setXmlModificationEnabled(final boolean enabled, final String senderLocalId,
                                          final String receiverLocalId) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set XML modification enabled on a read-only agreement.");
        }
        XmlModificationType type = getXmlModificationType(senderLocalId, receiverLocalId);
        if (type == null) {
            type = _privateFactory.createXmlModificationType();
            type.setSenderRefId(senderLocalId);
            type.setReceiverRefId(receiverLocalId);
            _private.getXmlModification().add(type);
        }
        type.setEnabled(enabled);
    }

    public OffsetDateTime getLastModified() {
        return lastModified;
    }

    public PayloadRecognizer getPayloadRecognizer() {
        if (_payloadRecognizer == null) {
            // Built from getDocumentTypes, so the recognizer only knows types that resolved and
            // carry a schema set.
            _payloadRecognizer = new PayloadRecognizer(getDocumentTypes(), _schemataConfig);
        }
        return _payloadRecognizer;
    }

    public IEnvelopeRecognizer getEnvelopeRecognizer() {
        return _envelopeRecognizer;
    }

    public void setPayloadRecognizer(final PayloadRecognizer payloadRecognizer) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set payload recognizer on a read-only agreement.");
        }
        // A recognizer set here stays until the document types are reloaded or replaced, which
        // resets it to null.
        this._payloadRecognizer = payloadRecognizer;
    }

    public boolean isPingAllEnabled() {
        // The element is optional in the private tree; a missing value reads as false.
        Boolean pingAllEnabled = _private.isPingAllEnabled();
        if (pingAllEnabled == null) {
            return false;
        }
        return pingAllEnabled;
    }

    public boolean isMigrated() {
        String compatibilityVersion = _agreement.getCompatibilityVersion();
        // True only for the exact marker "3.3", the same value save() writes, so every agreement
        // saved through save() reports as migrated afterwards.
        return StringUtils.isNotBlank(compatibilityVersion) && compatibilityVersion.equals("3.3");
    }

    private void setCompatibilityVersion() {
        if (readOnly) {
            throw new IllegalStateException("Cannot set compatibility version on a read-only agreement.");
        }
        // Called from save() before the store writes the public part, so the marker is included in
        // the saved XML.
        _agreement.setCompatibilityVersion("3.3");
    }

    public void setPingAllEnabled(final boolean pingAllEnabled) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set ping all enabled on a read-only agreement.");
        }
        _private.setPingAllEnabled(pingAllEnabled);
    }

    public String getAS4CertUpdateID() {
        return _private.getAS4CertUpdateID();
    }

    public String getAS4OwnEncryptionCertID() {
        return _private.getAS4OwnEncryptionCertID();
    }

    public void setAS4OwnEncryptionCertID(final String certId) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set AS4 own encryption certificate ID on a read-only agreement.");
        }
        _private.setAS4OwnEncryptionCertID(certId);
    }

    public Instant getAS4OwnEncryptionCertSince() {
        // The value is stored as text in the private tree and turned into an Instant by
        // parseInstant, so a missing or unparsable value gives null.
        return parseInstant(_private.getAS4OwnEncryptionCertSince());
    }

    public void setAS4OwnEncryptionCertSince(final Instant since) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set AS4 own encryption certificate time on a read-only agreement.");
        }
        // Stored as the text from Instant.toString (UTC, ending in Z); null clears the element.
        // The other Instant setters below use the same form.
        _private.setAS4OwnEncryptionCertSince(since == null ? null : since.toString());
    }

    public String getAS4PartnerSigningCertID() {
        return _private.getAS4PartnerSigningCertID();
    }

    public void setAS4PartnerSigningCertID(final String certId) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set AS4 partner signing certificate ID on a read-only agreement.");
        }
        _private.setAS4PartnerSigningCertID(certId);
    }

    public Instant getAS4PartnerSigningCertSince() {
        return parseInstant(_private.getAS4PartnerSigningCertSince());
    }

    public void setAS4PartnerSigningCertSince(final Instant since) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set AS4 partner signing certificate time on a read-only agreement.");
        }
        _private.setAS4PartnerSigningCertSince(since == null ? null : since.toString());
    }

    public String getAS4OwnEncryptionCertPredecessorID() {
        return _private.getAS4OwnEncryptionCertPredecessorID();
    }

    public void setAS4OwnEncryptionCertPredecessorID(final String certId) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set AS4 own encryption predecessor certificate ID on a read-only agreement.");
        }
        _private.setAS4OwnEncryptionCertPredecessorID(certId);
    }

    public Instant getAS4OwnEncryptionCertPredecessorUntil() {
        return parseInstant(_private.getAS4OwnEncryptionCertPredecessorUntil());
    }

    public void setAS4OwnEncryptionCertPredecessorUntil(final Instant until) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set AS4 own encryption predecessor certificate time on a read-only agreement.");
        }
        _private.setAS4OwnEncryptionCertPredecessorUntil(until == null ? null : until.toString());
    }

    public String getAS4PartnerSigningCertPredecessorID() {
        return _private.getAS4PartnerSigningCertPredecessorID();
    }

    public void setAS4PartnerSigningCertPredecessorID(final String certId) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set AS4 partner signing predecessor certificate ID on a read-only agreement.");
        }
        _private.setAS4PartnerSigningCertPredecessorID(certId);
    }

    public Instant getAS4PartnerSigningCertPredecessorUntil() {
        return parseInstant(_private.getAS4PartnerSigningCertPredecessorUntil());
    }

    public void setAS4PartnerSigningCertPredecessorUntil(final Instant until) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set AS4 partner signing predecessor certificate time on a read-only agreement.");
        }
        _private.setAS4PartnerSigningCertPredecessorUntil(until == null ? null : until.toString());
    }

    public void setAS4CertUpdateID(final String certId) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set AS4 certificate update ID on a read-only agreement.");
        }
        _private.setAS4CertUpdateID(certId);
    }

    public void setAS4UpdatedAgreementRef(final String updatedAgreementRef) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set AS4 updated agreement reference on a read-only agreement.");
        }
        _private.setAS4UpdatedAgreementRef(updatedAgreementRef);
    }

    public boolean isAS4CertificateUpdateTestServiceEnabled() {
        // The Boolean is read twice; a missing element reads as false. The two AS4 test-result
        // getters below work the same way.
        return _private.isAS4CertificateUpdateTestServiceEnabled() != null
            ? _private.isAS4CertificateUpdateTestServiceEnabled() : false;
    }

    public void setAS4CertificateUpdateTestServiceEnabled(boolean as4CertificateUpdateTestServiceEnabled) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set AS4 certificate update test service enabled on a read-only agreement.");
        }
        _private.setAS4CertificateUpdateTestServiceEnabled(as4CertificateUpdateTestServiceEnabled);
    }

    public String getAS4UpdatedAgreementRef() {
        return _private.getAS4UpdatedAgreementRef();
    }

    public void setAS4UpdatedAgreementRefType(final String updatedAgreementRefType) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set AS4 updated agreement reference type on a read-only agreement.");
        }
        _private.setAS4UpdatedAgreementRefType(updatedAgreementRefType);
    }

    public String getAS4UpdatedAgreementRefType() {
        return _private.getAS4UpdatedAgreementRefType();
    }

    public boolean isAS4UpdatedAgreementInboundTestSuccessful() {
        return _private.isAS4UpdatedAgreementInboundTestSuccessful() != null
            ? _private.isAS4UpdatedAgreementInboundTestSuccessful() : false;
    }

    public void setAS4UpdatedAgreementInboundTestSuccessful(final boolean value) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set AS4 updated agreement inbound test successful on a read-only agreement.");
        }
        _private.setAS4UpdatedAgreementInboundTestSuccessful(value);
    }

    public boolean isAS4UpdatedAgreementOutboundTestSuccessful() {
        return _private.isAS4UpdatedAgreementOutboundTestSuccessful() != null
            ? _private.isAS4UpdatedAgreementOutboundTestSuccessful() : false;
    }

    public void setAS4UpdatedAgreementOutboundTestSuccessful(final boolean value) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set AS4 updated agreement outbound test successful on a read-only agreement.");
        }
        _private.setAS4UpdatedAgreementOutboundTestSuccessful(value);
    }

    public void setAS4CertUpdateActivateBy(final String activateBy) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set AS4 certificate update activate by on a read-only agreement.");
        }
        _private.setAS4CertUpdateActivateBy(activateBy);
    }

    public String getAS4CertUpdateActivateBy() {
        return _private.getAS4CertUpdateActivateBy();
    }

    public void setAS4CertUpdateInitiator(final String initiator) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set AS4 certificate update initiator on a read-only agreement.");
        }
        _private.setAS4CertUpdateInitiator(initiator);
    }

    public String getAS4CertUpdateInitiator() {
        return _private.getAS4CertUpdateInitiator();
    }

    public Instant getAS4CertUpdatePartnerTimestamp() {
        return parseInstant(_private.getAS4CertUpdatePartnerTimestamp());
    }

    public void setAS4CertUpdatePartnerTimestamp(final Instant timestamp) {
        if (readOnly) {
            throw new IllegalStateException("Cannot set AS4 certificate update partner timestamp on a read-only agreement.");
        }
        _private.setAS4CertUpdatePartnerTimestamp(timestamp == null ? null : timestamp.toString());
    }

    private static Instant parseInstant(final String value) {
        try {
            // Null input returns null without parsing, and text that Instant.parse rejects also
            // returns null, so callers cannot tell a missing value from a malformed one.
            return value == null ? null : Instant.parse(value);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    public void initUrlValidity(final boolean transportURLisValid, final boolean fallbackTransportURLisValid) {
        try {
            // Only the direction from own partner to communication partner is updated; looking it
            // up also creates and caches that Communication.
            String ownLocalId = getOwnPartner().getId();
            String commLocalId = getCommunicationPartner().getId();
            Communication communication = getCommunication(ownLocalId, commLocalId);
            communication.initUrlValidity(transportURLisValid, fallbackTransportURLisValid);
        } catch (CommunicationNotFoundException e) {
            // A missing communication is logged and the URL validity stays unset; nothing is
            // thrown to the caller.
            LOGGER.error("Can't initialize url validity due to {}: {}", e.getClass().getName(), e.toString());
        }
    }

    /**
     * Validation runs only when something flagged it as needed; exceptions are swallowed and the
     * last stored result is returned.
     */
    public boolean isValid() {
        if (_validationResult.isNeedValid()) {
            try {
                validate();
            } catch (Exception e) {
                // The failure is logged at debug level only, so isValid() still returns the last
                // stored result.
                LOGGER.debug("Validation of agreement {} failed: {}", getId(), e.toString());
            }
        }
        return _validationResult.isValid();
    }

    /**
     * Runs the loopback check and every validation flagged as needed, then clears the flags.
     */
    public void validate() throws Exception {
        // A new validator is created for each run, using the store and its event log. The loopback
        // check runs before the full validation, which writes into the shared result.
        final AgreementValidation validation = new AgreementValidation(_agreements, _agreements.getEventLog());
        validation.validateForLoopback(this);
        validation.validateAgreement(this, _validationResult);
        // The flag is cleared only after both checks return; if either throws, it stays set and
        // the next isValid() tries again.
        _validationResult.setNeedAllValidate(false);
    }

    public AgreementValidationResult getValidationResult() {
        return _validationResult;
    }

    public CppPartner getOwnCppPartner() throws ProfileException {
        // Looks up the profile by the own partner's local id; a lookup failure surfaces as
        // ProfileException.
        return _profiles.getProfileForLocalId(getOwnPartner().getId(), true);
    }

    public CppPartner getCommunicationCppPartner() throws ProfileException {
        return _profiles.getProfileForLocalId(getCommunicationPartner().getId(), true);
    }

    public OffsetDateTime getLastChange() {
        // Reads the same field as getLastModified and getCacheRevision.
        return lastModified;
    }

    @Override
    public OffsetDateTime getCacheRevision() {
        // The CacheEntry revision is the last-change timestamp, so it changes only through
        // setLastChange.
        return lastModified;
    }

    public Agreement setLastChange(final OffsetDateTime lastModified) {
        // No read-only check is made; returning this allows the call to be chained right after
        // init.
        this.lastModified = lastModified;
        return this;
    }

    @Override
    public void setReadOnly() {
        // has no effect; the agreement stays writable
    }

    public boolean isReadOnly() {
        // Reports the flag that all the guarded setters above check.
        return readOnly;
    }
}
