/*
 * Keeps one partner's profile as two JAXB object trees, a public Partner and a PrivatePartner, and
 * exposes getters and editors for party ids, certificates, private keys, transports, packagings,
 * pipelines, document types and revocation data. The trees are read from streams or URLs, or built
 * from defaults by the first init. updateLookupTables derives sorted maps from those trees: parsed
 * certificates, decrypted private keys, elements by id, and option trees indexed by slash paths
 * such as "/id/name". rebuildCrypto then turns the certificates or keys into the shared Crypto.
 * Option edits change only the Option objects in those maps and raise a dirty flag. saveToDB and
 * saveToFile first copy flagged option trees back into the JAXB elements, then store and request a
 * reload. Collaborators arrive through setters and must be set before init or doUpdates runs,
 * since both already use several of them.
 */
package de.seldadex.xmlpipe.cpp;

import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.common.util.CacheEntry;
import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.admintool.partner.update.ProfileUpdate;
import de.seldadex.xmlpipe.config.DistributionConfigFinder;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.config.XpValidationEventHandler;
import de.seldadex.xmlpipe.config.partnerprofile.Certificate;
import de.seldadex.xmlpipe.config.partnerprofile.Certificates;
import de.seldadex.xmlpipe.config.partnerprofile.Contact;
import de.seldadex.xmlpipe.config.partnerprofile.ContactInformations;
import de.seldadex.xmlpipe.config.partnerprofile.DefaultCertificate;
import de.seldadex.xmlpipe.config.partnerprofile.Document;
import de.seldadex.xmlpipe.config.partnerprofile.Messenger;
import de.seldadex.xmlpipe.config.partnerprofile.ObjectFactory;
import de.seldadex.xmlpipe.config.partnerprofile.Packaging;
import de.seldadex.xmlpipe.config.partnerprofile.Partner;
import de.seldadex.xmlpipe.config.partnerprofile.PartyId;
import de.seldadex.xmlpipe.config.partnerprofile.PartyIds;
import de.seldadex.xmlpipe.config.partnerprofile.PayloadDocuments;
import de.seldadex.xmlpipe.config.partnerprofile.Pipeline;
import de.seldadex.xmlpipe.config.partnerprofile.ProcessingPipelines;
import de.seldadex.xmlpipe.config.partnerprofile.Transport;
import de.seldadex.xmlpipe.config.partnerprofile.Transports;
import de.seldadex.xmlpipe.config.privatepartnerprofile.CertificateStatus;
import de.seldadex.xmlpipe.config.privatepartnerprofile.MaintenancePeriod;
import de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKeyPassword;
import de.seldadex.xmlpipe.config.privatepartnerprofile.PrivatePartner;
import de.seldadex.xmlpipe.cp.AdditionalSchema;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cp.DocumentTypeResolver;
import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.update.AgreementUpdateUtility;
import de.seldadex.xmlpipe.cpp.util.PrivateKeyPasswordPredicate;
import de.seldadex.xmlpipe.cpp.util.PrivateKeyPredicate;
import de.seldadex.xmlpipe.cpp.util.X509CertificatePredicate;
import de.seldadex.xmlpipe.messenger.IPipelineFactory;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.RemoteMaintenanceInterval;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.messenger.migration.ConfigMigrationService;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.security.CertificateRequest;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoFactory;
import de.seldadex.xmlpipe.security.CryptoUtil;
import de.seldadex.xmlpipe.security.util.SignCertInfo;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;
import de.seldadex.xmlpipe.util.IOUtil;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.util.ValidationEventCollector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.text.MessageFormat;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wss4j.common.crypto.Crypto;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;

/**
 * CPP Partner object. If a new partner is inserted, the method <code>init</code> must be called first.
 */
public class CppPartner implements Comparable<CppPartner>, CacheEntry<Long> {

    /**
     * Logger
     */
    private static final Log log = LogFactory.getLog("Messenger.CppPartner");
    /**
     * JAXB context path for the public profile classes; JAXBContext.newInstance resolves the bound
     * classes of this package through its ObjectFactory.
     */
    private static final String PROFILES_CONFIG_CLASSES = "de.seldadex.xmlpipe.config.partnerprofile";

    /**
     * Context path for the private profile classes, used the same way for JC_PRIVATE.
     */
    private static final String PRIVATE_PROFILES_CONFIG_CLASSES =
        "de.seldadex.xmlpipe.config.privatepartnerprofile";

    /**
     * Prefix of generated certificate ids; createNextCertId appends a running number, giving ids
     * such as c1, c2 and c3.
     */
    private static final String CERTIFICATE_ID_PREFIX = "c";
    /**
     * Shared by every instance and by the static parse method, and created once in the static
     * block below. If creation fails the error is only logged and the field stays null.
     */
    private static JAXBContext JC_PUBLIC;
    private static JAXBContext JC_PRIVATE;

    /**
     * Lazily filled cache; null means loadDocumentTypes has not run yet. setDocumentTypes replaces
     * it with a sorted copy.
     */
    private List<DocumentType> documentTypes = null;
    /**
     * Schema set name mapped to the document types assigned to it, built by determineSchemaSets;
     * null until first computed.
     */
    private Map<String, List<DocumentType>> schemaSets = null;

    /**
     * Joins the local id and the certificate serial number in buildAliasForPartnerCertificate, for
     * example "p1" and serial 255 give "p1_255".
     */
    private static final String PARTNER_CERT_ALIAS_SEPARATOR = "_";
    private final boolean readOnly = false;
    private OffsetDateTime lastChange;
    /**
     * Value reported through the CacheEntry interface; it is only changed through setCacheRevision
     * from outside.
     */
    private long cacheRevision;
    /**
     * Never null: it starts as an empty immutable map, and setImportedRevocationStatus replaces it
     * with an immutable copy or an empty map.
     */
    private Map<String, CertificateRevocationStatus> importedRevocationStatus = Map.of();

    /**
     * Root of the public part; its lists of certificates, transports, packages, pipelines, party
     * ids and documents are what the lookup maps mirror and what gets stored.
     */
    private Partner profile;
    /**
     * Root of the private part: local and internal id, registry settings, encrypted private keys
     * with their encrypted passwords, certificate requests, certificate statuses and maintenance
     * periods.
     */
    private PrivatePartner privateProfile;
    /**
     * URL the public part was read from or last written to by saveToFile; isDirty and the file
     * names in saveToFile and savePrivateFile derive from it.
     */
    private URL publicPart;
    /**
     * Target file of the last savePrivateFile call; set to null when the private part is built
     * from defaults rather than read.
     */
    private File filePrivate;

    /**
     * Creates the JAXB elements of the public profile; the private profile uses its own factory
     * below.
     */
    private static final ObjectFactory factoryPublic = new ObjectFactory();
    private static final de.seldadex.xmlpipe.config.privatepartnerprofile.ObjectFactory factoryPrivate =
        new de.seldadex.xmlpipe.config.privatepartnerprofile.ObjectFactory();

    /**
     * Certificate id mapped to the parsed certificate; the TreeMap keeps ids sorted, so every loop
     * over it runs in id order. Filled by addCertificateToCache and addPartnerCertificate.
     */
    private final Map<String, X509Certificate> allCertificates = new TreeMap<>();
    /**
     * Decrypted private keys keyed by certificate id, or by alias for temp_$ keys and by request
     * id for certificate requests. updateLookupTables does not clear it; entries leave only
     * through removeCertificateFromCache and removeCertificateRequestData.
     */
    private final Map<String, PrivateKey> privateKeys = new TreeMap<>();
    /**
     * Held in an AtomicReference so getCrypto returns either the previous or the newly built
     * Crypto, replaced in a single set by rebuildCrypto.
     */
    private final AtomicReference<Crypto> crypto = new AtomicReference<>();
    /**
     * Transport id mapped to its element; for duplicate ids the first element in list order wins.
     * createTransport and deleteAllTransports also change it directly, without a rebuild.
     */
    private final Map<String, Transport> allTransportIds = new TreeMap<>();
    /**
     * Lower-cased transport URL mapped to its element; for duplicate URLs the later element
     * replaces the earlier one.
     */
    private final Map<String, Transport> allTransportUrls = new TreeMap<>();
    /**
     * Path index of transport options: "/T1" holds a root Option named "id" with value T1, whose
     * sub-options mirror the element's options, and "/T1/a/b" holds nested ones. The packaging and
     * pipeline lookups use the same scheme.
     */
    private final Map<String, Option> transportOptionLookup = new TreeMap<>();
    /**
     * Set when transport options or certificates changed in memory; saveToDB and saveToFile then
     * call updateTransportElement before storing.
     */
    private boolean transportDirty;
    /**
     * Package id mapped to its element, first element wins for duplicate ids.
     */
    private final Map<String, de.seldadex.xmlpipe.config.partnerprofile.Package> allPackagingIds =
        new TreeMap<>();
    /**
     * Path index of packaging options, built like transportOptionLookup.
     */
    private final Map<String, Option> packagingOptionLookup = new TreeMap<>();
    /**
     * Set by packaging option and certificate changes; cleared by updatePackagingElement.
     */
    private boolean packagingDirty;
    /**
     * Pipeline id mapped to its element, first element wins for duplicate ids.
     */
    private final Map<String, Pipeline> allPipelineIds = new TreeMap<>();
    /**
     * Path index of pipeline options, built like transportOptionLookup.
     */
    private final Map<String, Option> pipelineOptionLookup = new TreeMap<>();
    /**
     * Set by pipeline option and certificate-option changes; cleared by updatePipelineElement.
     */
    private boolean pipelineDirty;
    /**
     * The collaborators from here on are injected through setters. init uses the distribution
     * config finder, the packaging manager, the pipeline factory and the crypto factory, so these
     * must be set before it runs.
     */
    private IServerConfigBean serverConfig;
    private ConfigMigrationService configMigrationService;
    private DistributionConfigFinder distributionConfigFinder;
    private Profiles profiles;
    private KeystoreBean keystoreBean;
    private IPasswordCrypt passwordCrypt;
    private SchemataConfig schemataConfig;
    private UIConfig uiConfig;
    private IPipelineFactory pipelineFactory;
    private IPackagingManager packagingManager;
    private AgreementUpdateUtility agreementUpdateUtility;
    private ReferenceDateTask referenceDateTask;
    private ProfileUpdate profileUpdate;
    private DocumentTypeResolver documentTypeResolver;
    private CertificateUtility certificateUtility;
    private PartnerProfileDAO partnerProfileDAO;
    private CryptoFactory cryptoFactory;

    static {
        // Both contexts are created in one try, so a failure of the public one also leaves the
        // private one unset.
        try {
            JC_PUBLIC = JAXBContext.newInstance(PROFILES_CONFIG_CLASSES);
            JC_PRIVATE = JAXBContext.newInstance(PRIVATE_PROFILES_CONFIG_CLASSES);
        } catch (JAXBException e) {
            log.error("Can't create Jaxb Context", e);
        }
    }

    /**
     * Create a new profile. Part of the initialization.
     * 
     * @param localId
     *            : internal local id
     * @param internalId
     *            : internal identifier only
     * @param displayname
     *            : display name
     */
    public void init(final String localId, final String internalId, final String displayname, final boolean remote) {
        // Builds both trees from scratch and discards whatever was loaded before. The partner
        // starts enabled, with autoupdate and agreement autoupdate off and an empty remote file,
        // so isUpdateAllowed returns true for it.
        profile = factoryPublic.createPartner();
        privateProfile = factoryPrivate.createPrivatePartner();
        privateProfile.setLocalId(localId);
        privateProfile.setDisabled(Boolean.FALSE);

        // The name goes into both parts; getDisplayName prefers the private one when it is not
        // empty.
        profile.setDisplayName(displayname);
        privateProfile.setRemote(remote);

        privateProfile.setInternalId(internalId);

        privateProfile.setDisplayName(displayname);
        // The registry must exist before the setters below, which all dereference it.
        privateProfile.setRegistry(factoryPrivate.createRegistry());
        privateProfile.getRegistry().setAutoupdate(Boolean.FALSE);
        privateProfile.getRegistry().setAgreementAutoupdate(Boolean.FALSE);
        privateProfile.getRegistry().setRemoteFile("");

        PartyIds partyIds = factoryPublic.createPartyIds();
        profile.setPartyIds(partyIds);

        // Adds one party id for each default type, each with the internal id as value and enabled
        // for both EbXml20 and AS4. An empty list leaves the party id list empty.
        List<String> defaultPartyIdTypes = distributionConfigFinder.getDefaultPartyIdTypes();
        for (String defaultPartyIdType : defaultPartyIdTypes) {
            addPartyId(defaultPartyIdType, internalId);
        }

        // Empty containers are needed because updateLookupTables dereferences the certificate,
        // transport, package and pipeline lists without null checks.
        Certificates certs = factoryPublic.createCertificates();
        profile.setCertificates(certs);

        Transports transports = factoryPublic.createTransports();
        profile.setTransports(transports);

        // Adds one package for each id the packaging manager reports, then marks one of them as
        // preferred.
        createPackaging(profile);

        setPreferredPackagingId(profile);

        // Adds one pipeline for each id the pipeline factory reports, then marks one of them as
        // preferred.
        createProcessingPipelines(profile);

        setPreferredPipelineId(profile);

        PayloadDocuments documents = factoryPublic.createPayloadDocuments();
        profile.setPayloadDocuments(documents);

        // Stamps the current product constants; saveToDBWithoutTimeStampModify stamps them again
        // for local partners when they differ.
        Messenger messengerInfo = factoryPublic.createMessenger();
        messengerInfo.setVendorName(Constants.getXP_VENDOR());
        messengerInfo.setProductName(Constants.getXP_NAME());
        messengerInfo.setProductVersion(Constants.getXP_VERSION());
        profile.setMessenger(messengerInfo);

        // With no certificates yet, the certificate part only rebuilds the crypto; the package and
        // pipeline ids get their root options here.
        updateLookupTables();

        loadTempKeysFromProfile();
    }

    private void loadTempKeysFromProfile() {
        // For each stored key whose alias starts with temp_$, takes the first password entry with
        // the same alias, decrypts it and decodes the key, caching the result under the alias.
        // Keys without a password entry are skipped, and a failed decryption is logged at debug
        // level only.
        privateProfile.getPrivateKey().stream()
            .filter(key -> key.getAlias() != null && key.getAlias().startsWith("temp_$"))
            .forEach(key -> privateProfile.getPrivateKeyPassword().stream()
                .filter(pass -> pass.getAlias() != null && pass.getAlias().equals(key.getAlias()))
                .findFirst()
                .ifPresent(password -> {
                    try {
                        privateKeys.put(key.getAlias(), getPrivateKey(passwordCrypt.decryptPassword(password.getValue()), key.getAlias()));
                    } catch (final GeneralSecurityException e) {
                        log.debug(MessageFormat.format("Password for key {0} did not work", key.getAlias()), e);
                    }
                }));
    }

    /**
     * Instantiate a new Partner from its XML file representation.
     * 
     * @param localId
     *            Local id (CPP file name)
     * @param publicPartInputStream
     *            : public part as input stream
     * @param privatePartInputStream
     *            : private part as input stream
     * @throws ProfileException
     *             Unable to read XML file.
     */
    void init(
        final String localId,
        final InputStream publicPartInputStream,
        final InputStream privatePartInputStream) throws ProfileException {
        // The id is only checked here; the local id of the partner comes from the private XML.
        if (localId == null || localId.isEmpty()) {
            throw new ProfileException(34001, "Could not create instance.");
        }

        try {
            // The public part is read first; a parse error stops before the private part is
            // touched. profile is assigned only after unmarshal returns, so a failed parse leaves
            // the previous value in place.
            readPublicFile(publicPartInputStream);
        } catch (JAXBException je) {
            log.error("init failed on public part with error: " + je);
            throw new ProfileException(34001, "Could not create instance.", je);
        }

        try {
            readPrivateFile(privatePartInputStream);
        } catch (JAXBException je) {
            log.error("init failed on private part with error: " + je);
            throw new ProfileException(34001, "Could not create instance.", je);
        }

        // Only this stream variant rebuilds the lookup maps right away; the URL variant leaves
        // that to doUpdates.
        updateLookupTables();
    }

    /**
     * Executes updates of this partner and stores the updated partner, if allowed. Updates include the
     * migration of options as well as registry updates
     * 
     * @param readOnly
     *            Registry updates will not be applied and stored
     * @return <code>true</code> if at least one update for an option occurred. Otherwise <code>false</code>
     */
    public boolean doUpdates(final boolean readOnly) {
        // Order matters: the lookup maps, temp keys, document types and schema sets are refreshed
        // first, so that profileUpdate and the migration work on current data.
        boolean changed = false;
        updateLookupTables();

        loadTempKeysFromProfile();

        // Reloads unconditionally, unlike getDocumentTypes, and must run before
        // determineSchemaSets, which reads the document type cache.
        loadDocumentTypes();

        determineSchemaSets();

        // Any exception from the update is logged. A failed update leaves changed false and
        // skips the save.
        if (!readOnly && isUpdateAllowed()) {
            try {
                // update returns whether it changed anything; only then is the partner stored,
                // with the current time as timestamp.
                changed = profileUpdate.update(this);
                if (changed) {
                    saveToDB();
                }
            } catch (Exception e) {
                log.error("Could not update or store partner " + getLocalId(), e);
                changed = false;
            }
        }

        // Migration runs even when readOnly is true or updates are not allowed. Its result alone
        // can make the method return true, but nothing here stores its changes.
        if (configMigrationService.migratePartner(this)) {
            changed = true;
        }

        return changed;
    }

    /**
     * Inits this partner with the given file.
     *
     * @param publicPart public part of the partner
     * @param privatePart private part of the partner
     * @param localId local id of the partner
     */
    public void init(final URL publicPart, final URL privatePart, final String localId) throws ProfileException {
        // Unlike the stream variant, no lookup rebuild follows, so the maps stay stale until
        // doUpdates or another rebuild runs.
        try {
            readPublicPart(publicPart);
        }
        catch (JAXBException je) {
            log.error("init failed on public part " + publicPart.toExternalForm() + " with error:" + je);
            throw new ProfileException(34001, "Could not create instance.", je);
        }

        try {
            // A null private URL does not fail; readPrivateFile then builds a default private part
            // for the given local id.
            readPrivateFile(privatePart, localId);
        }
        catch (JAXBException je) {
            log.error("init failed on private part " + publicPart.toExternalForm() + " with error:" + je);
            throw new ProfileException(34001, "Could not create instance.", je);
        }
    }

    /**
     * Returns weather this partner profile can be updated from remote location specified by <code>getRemoteFile()</code>.
     *
     * @return <code>true</code> if the partner is not remote, <code>isAutoupdate</code> is <code>false</code> or
     * <code>getRemoteFile</code> is <code>null</code> or empty.
     */
    public boolean isUpdateAllowed() {
        // True for every local partner. A remote partner with autoupdate on and a non-empty remote
        // file gives false; turning autoupdate off or clearing the remote file makes it true.
        return !isRemote() || !isAutoupdate() || getRemoteFile() == null || getRemoteFile().isEmpty();
    }

    private void createProcessingPipelines(final Partner profile) {
        // Creates a new container holding one bare pipeline per factory id, without options. A
        // null id array is treated as no pipelines.
        ProcessingPipelines pipelinesType = factoryPublic.createProcessingPipelines();
        List<Pipeline> pipelines = pipelinesType.getPipeline();

        String[] pipelineIds = pipelineFactory.getPipelineIds();
        if (pipelineIds == null) {
            pipelineIds = new String[0];
        }

        for (String pipelineId : pipelineIds) {
            Pipeline pipelineType = factoryPublic.createPipeline();
            pipelineType.setId(pipelineId);
            pipelines.add(pipelineType);
        }

        profile.setProcessingPipelines(pipelinesType);
    }

    private void setPreferredPipelineId(final Partner profile) {
        // Marks every pipeline whose id is NONE as preferred; there is no break, so duplicates are
        // all marked. Without NONE the first pipeline is marked, for example ids A and B give A.
        boolean preferredSet = false;
        List<Pipeline> pipelines = profile.getProcessingPipelines().getPipeline();
        for (Pipeline pipelineType : pipelines) {
            if ("NONE".equals(pipelineType.getId())) {
                pipelineType.setPreferred(Boolean.TRUE);
                preferredSet = true;
            }
        }
        if (!preferredSet && !pipelines.isEmpty()) {
            Pipeline pipelineType = pipelines.getFirst();
            pipelineType.setPreferred(Boolean.TRUE);
        }
    }

    /**
     * Appends the element, then rebuilds all lookups, so the new id gets its root option "/id"
     * before any option can be created under it.
     */
    private void addPipeline(final String pipelineId) {
        ProcessingPipelines pipelinesType = profile.getProcessingPipelines();
        List<Pipeline> pipelines = pipelinesType.getPipeline();
        Pipeline pipelineType = factoryPublic.createPipeline();
        pipelineType.setId(pipelineId);
        pipelines.add(pipelineType);
        profile.setProcessingPipelines(pipelinesType);
        updateLookupTables();
    }

    private void deletePipeline(final String pipelineId) {
        ProcessingPipelines pipelinesType = profile.getProcessingPipelines();
        List<Pipeline> pipelines = pipelinesType.getPipeline();
        // Loops over a copy so that removing from the live list does not break the iteration;
        // every element with the id is removed, duplicates included.
        List<Pipeline> pipelines_copy = new ArrayList<>(pipelines);
        for (Pipeline pipelineType : pipelines_copy) {
            if (pipelineType.getId().equals(pipelineId)) {
                pipelines.remove(pipelineType);
            }
        }
        profile.setProcessingPipelines(pipelinesType);
        // The map entry goes first, then a full rebuild drops the id's option paths as well.
        allPipelineIds.remove(pipelineId);
        updateLookupTables();
    }

    private void createPackaging(final Partner profile) {
        // Same scheme as createProcessingPipelines: one bare package per manager id, and a null
        // array counts as empty.
        Packaging packaging = factoryPublic.createPackaging();
        List<de.seldadex.xmlpipe.config.partnerprofile.Package> packages = packaging.getPackage();

        String[] packagingIds = packagingManager.getPackagingIds();
        if (packagingIds == null) {
            packagingIds = new String[0];
        }

        for (String packagingId : packagingIds) {
            de.seldadex.xmlpipe.config.partnerprofile.Package packageType =
                factoryPublic.createPackage();
            packageType.setId(packagingId);
            packages.add(packageType);
        }

        profile.setPackaging(packaging);
    }

    private void setPreferredPackagingId(final Partner profile) {
        // Marks the first package with id EbXml20 as preferred and stops there; without one, the
        // first package in the list is marked.
        boolean preferredSet = false;
        List<de.seldadex.xmlpipe.config.partnerprofile.Package> packages =
            profile.getPackaging().getPackage();
        for (de.seldadex.xmlpipe.config.partnerprofile.Package aPackage : packages) {
            de.seldadex.xmlpipe.config.partnerprofile.Package packageType = aPackage;
            if ("EbXml20".equals(packageType.getId())) {
                packageType.setPreferred(Boolean.TRUE);
                preferredSet = true;
                break;
            }
        }
        if (!preferredSet && !packages.isEmpty()) {
            de.seldadex.xmlpipe.config.partnerprofile.Package packageType = packages.getFirst();
            packageType.setPreferred(Boolean.TRUE);
        }
    }

    /**
     * Appends and rebuilds, so "/id" exists before setAllPackagingOptionsForId writes options
     * under it.
     */
    private void addPackage(final String packagingId) {
        Packaging packaging = profile.getPackaging();
        List<de.seldadex.xmlpipe.config.partnerprofile.Package> packages = packaging.getPackage();
        de.seldadex.xmlpipe.config.partnerprofile.Package packageType = factoryPublic.createPackage();
        packageType.setId(packagingId);
        packages.add(packageType);
        profile.setPackaging(packaging);
        updateLookupTables();
    }

    private void deletePackage(final String packagingId) {
        Packaging packaging = profile.getPackaging();
        List<de.seldadex.xmlpipe.config.partnerprofile.Package> packages = packaging.getPackage();
        // The copy allows removal during the loop; every package with the id is removed.
        List<de.seldadex.xmlpipe.config.partnerprofile.Package> packages_copy =
            new ArrayList<de.seldadex.xmlpipe.config.partnerprofile.Package>(packages);
        for (de.seldadex.xmlpipe.config.partnerprofile.Package packageType : packages_copy) {
            if (packageType.getId().equals(packagingId)) {
                packages.remove(packageType);
            }
        }
        profile.setPackaging(packaging);
        allPackagingIds.remove(packagingId);
        updateLookupTables();
    }

    public void deletePipelines() {
        // getPipelineIds returns a snapshot array, so deleting inside the loop is fine; each
        // deletion rebuilds all lookups once.
        for (String pipelineId : getPipelineIds()) {
            deletePipeline(pipelineId);
        }
    }

    public boolean deleteUnknownPipelines() {
        boolean changed = false;
        // Set.of throws NullPointerException on a null array or null element and
        // IllegalArgumentException on duplicate ids from the factory.
        Set<String> msngPipelineIds = Set.of(pipelineFactory.getPipelineIds());
        String[] prntPipelineIds = getPipelineIds();
        for (String prntPipelineId : prntPipelineIds) {
            // Removes each partner pipeline the factory does not know; the result is true if at
            // least one was removed.
            if (!msngPipelineIds.contains(prntPipelineId)) {
                deletePipeline(prntPipelineId);
                changed = true;
            }
        }
        return changed;
    }

    public boolean addPipelines() {
        boolean changed = false;
        // For each factory id the partner lacks, adds the pipeline and fills its options from the
        // UI config defaults.
        String[] msngPipelineIds = pipelineFactory.getPipelineIds();
        String[] prntPipelineIds = getPipelineIds();
        List<String> prntPipelineIds_asList = Arrays.asList(prntPipelineIds);
        for (String msngPipelineId : msngPipelineIds) {
            if (!prntPipelineIds_asList.contains(msngPipelineId)) {
                try {
                    addPipeline(msngPipelineId);
                    // If this throws, the pipeline stays added but does not count as a change.
                    setAllPipelineOptionsForId(msngPipelineId, true);
                    changed = true;
                } catch (PipelineIdNotFoundException e) {
                    // ignored
                }
            }
        }
        return changed;
    }

    public String getDisplayName() {
        // The private name wins when it is non-empty, so a remote partner can show a locally
        // chosen name instead of the received one.
        String displayName = profile.getDisplayName();

        if (privateProfile.getDisplayName() != null && !privateProfile.getDisplayName().isEmpty()) {
            displayName = privateProfile.getDisplayName();
        }

        return displayName;
    }

    public void setDisplayName(final String displayName) {
        // For remote partners only the private name changes, so the public name stays as received.
        if (!privateProfile.isRemote()) {
            profile.setDisplayName(displayName);
        }
        privateProfile.setDisplayName(displayName);

    }

    public String getLocalId() {
        return privateProfile.getLocalId();
    }

    public void setLocalId(final String localId) {
        privateProfile.setLocalId(localId);
    }

    public String getInternalId() {
        return privateProfile.getInternalId();
    }

    public void setInternalId(final String internalId) {
        privateProfile.setInternalId(internalId);
    }

    public boolean isDisabled() {
        return privateProfile.isDisabled();
    }

    public void setDisabled(final boolean disabled) {
        privateProfile.setDisabled(disabled);
    }

    public boolean isRemote() {
        return privateProfile.isRemote();
    }

    public boolean isLocal() {
        return !isRemote();
    }

    public void setRemote(final boolean remote) {
        privateProfile.setRemote(remote);
    }

    public boolean isAutoupdate() {
        return privateProfile.getRegistry().isAutoupdate();
    }

    public void setAutoupdate(final boolean autoupdate) {
        privateProfile.getRegistry().setAutoupdate(autoupdate);
    }

    public boolean isAgreementAutoupdate() {
        return privateProfile.getRegistry().isAgreementAutoupdate();
    }

    public void setAgreementAutoupdate(final boolean agreementAutoupdate) {
        privateProfile.getRegistry().setAgreementAutoupdate(agreementAutoupdate);
    }

    public String getRemoteFile() {
        return privateProfile.getRegistry().getRemoteFile();
    }

    public void setRemoteFile(final String remoteFile) {
        privateProfile.getRegistry().setRemoteFile(remoteFile);
    }

    /**
     * Exports public part of the profile
     *
     * @param publicOut OutputStream the export is written into
     * @throws ProfileStoreAccessException Export failed
     */
    public synchronized void exportPublicPart(final OutputStream publicOut) throws ProfileStoreAccessException {
        // A new handler per call records the last validation event. If it holds a message, the
        // exception reports its line and column; otherwise the JAXB message is used.
        final XpValidationEventHandler validationEventHandler = new XpValidationEventHandler();
        try {
            final Marshaller publicMarshaller = JC_PUBLIC.createMarshaller();
            // The string keys are the values of Marshaller.JAXB_FORMATTED_OUTPUT and
            // Marshaller.JAXB_ENCODING.
            publicMarshaller.setProperty("jaxb.formatted.output", Boolean.TRUE);
            publicMarshaller.setProperty("jaxb.encoding", "UTF-8");
            publicMarshaller.setEventHandler(validationEventHandler);
            publicMarshaller.marshal(profile, publicOut);
        } catch (JAXBException e) {
            if (validationEventHandler.getMessage() != null) {
                throw new ProfileStoreAccessException(22004,
                    "Xml Error in (" + validationEventHandler.getLine() + ", " + validationEventHandler.getColumn() +
                        "): " + validationEventHandler.getMessage(), e);
            }

            throw new ProfileStoreAccessException(22004,
                "Public profile could not be processed: " + e.getMessage(), e);
        }
    }

    /**
     * Exports private part of the profile
     *
     * @param privateOut OutputStream the export is written into
     * @throws ProfileStoreAccessException Export failed
     */
    public synchronized void exportPrivatePart(final OutputStream privateOut) throws ProfileStoreAccessException {
        // Same export as exportPublicPart, applied to the private tree.
        final XpValidationEventHandler validationEventHandler = new XpValidationEventHandler();
        try {
            final Marshaller privateMarshaller = JC_PRIVATE.createMarshaller();
            privateMarshaller.setProperty("jaxb.formatted.output", Boolean.TRUE);
            privateMarshaller.setProperty("jaxb.encoding", "UTF-8");
            privateMarshaller.setEventHandler(validationEventHandler);

            privateMarshaller.marshal(privateProfile, privateOut);
        } catch (JAXBException e) {
            if (validationEventHandler.getMessage() != null) {
                throw new ProfileStoreAccessException(22004,
                    "Xml Error in (" + validationEventHandler.getLine() + ", " + validationEventHandler.getColumn() +
                        "): " + validationEventHandler.getMessage(), e);
            }

            throw new ProfileStoreAccessException(22004,
                "Private profile could not be processed: " + e.getMessage(), e);
        }
    }

    public long getLastModified() {
        // Epoch milliseconds from the registry; save sets it, and isDirty compares it with the
        // file time.
        return privateProfile.getRegistry().getLastModified();
    }

    public void setLastModified(final long lastModified) {
        privateProfile.getRegistry().setLastModified(lastModified);
    }

    public String getMessengerVendorName() {
        return profile.getMessenger().getVendorName();
    }

    public void setMessengerVendorName(final String messengerVendorName) {
        profile.getMessenger().setVendorName(messengerVendorName);
    }

    public String getMessengerProductName() {
        return profile.getMessenger().getProductName();
    }

    public void setMessengerProductName(final String messengerProductName) {
        profile.getMessenger().setProductName(messengerProductName);
    }

    public String getMessengerProductVersion() {
        return profile.getMessenger().getProductVersion();
    }

    public void setMessengerProductVersion(final String messengerProductVersion) {
        profile.getMessenger().setProductVersion(messengerProductVersion);
    }

    public Map<String, List<DocumentType>> getSchemaSets() {
        // Computes the map on first access only; doUpdates and setDocumentTypes recompute it.
        if (null == schemaSets) {
            determineSchemaSets();
        }
        return schemaSets;
    }

    private void determineSchemaSets() {
        // Each document type joins the first listed schema set that has a schema for its type and
        // version, then the search stops. For example, a location listed in S1 and S2 where only
        // S2 knows the version goes to S2. Types with no match are left out.
        List<DocumentType> docs = getDocumentTypes();

        Map<String, List<DocumentType>> result = new HashMap<String, List<DocumentType>>();

        for (DocumentType tempDocType : docs) {
            String schemaLocation = tempDocType.getSchemalocation();
            List<String> names = schemataConfig.getSchemaSetNames(new String[]{schemaLocation});
            if (null != names && !names.isEmpty()) {
                for (String schemaSetName : names) {
                    final SchemaData schemaData = schemataConfig.getSchemaBySetTypeVersion(
                        schemaSetName,
                        tempDocType.getType(),
                        tempDocType.getVersion());
                    if (null != schemaData) {
                        putDocumentType(schemaSetName, tempDocType, result);
                        break;
                    }
                }

            }
        }
        // Replaces the whole map, so sets that lost all their types disappear.
        schemaSets = result;
    }

    private void putDocumentType(
        final String schemaSetName,
        final DocumentType docType,
        final Map<String, List<DocumentType>> schemaSets) {
        // Creates the set's list on first use, then appends.
        List<DocumentType> currentSetDocs = schemaSets.get(schemaSetName);
        List<DocumentType> setDocs;
        if (currentSetDocs == null) {
            setDocs = new ArrayList<DocumentType>();
            schemaSets.put(schemaSetName, setDocs);
        } else {
            setDocs = currentSetDocs;
        }
        // Sets the set name on the shared DocumentType object, so the same instance in
        // documentTypes carries it too.
        docType.setSchemaSet(schemaSetName);
        // Looked up again to copy its additional schemata onto the document type; a null schema
        // adds none.
        SchemaData schema =
            schemataConfig.getSchemaBySetTypeVersion(docType.getSchemaSet(), docType.getType(), docType.getVersion());

        if (schema != null) {
            for (AdditionalSchema additionalSchema : schema.getAdditionalSchemata()) {
                docType.addAdditionalSchema(additionalSchema);
            }
        }
        setDocs.add(docType);
    }

    public void setAllPipelineOptions(final boolean useUIConfig) {
        String[] pipelineIds = getPipelineIds();
        if (pipelineIds == null) {
            return;
        }

        // An unknown id is logged and skipped, so the remaining pipelines still get their options.
        for (String pipelineId : pipelineIds) {
            try {
                setAllPipelineOptionsForId(pipelineId, useUIConfig);
            } catch (PipelineIdNotFoundException e) {
                log.warn(e.toString());
            }
        }
    }

    /**
     * Sets all pipeline options for given pipeline id.
     * If the UI Configuration should be used, this configuration is used to obtain all possible options.
     * @param pipelineId
     * @param useUIConfig
     * @throws PipelineIdNotFoundException
     */
    public void setAllPipelineOptionsForId(final String pipelineId, final boolean useUIConfig)
        throws PipelineIdNotFoundException {
        // Starts from the factory's options. With useUIConfig these are replaced by the UI config
        // defaults; if that lookup throws, a warning is logged and the factory list is used.
        UIOption[] uiOptions = pipelineFactory.getPipelineOptions(pipelineId);
        try {
            if (useUIConfig) {
                List<UIOption> uiOptionsList = uiConfig.getDefaultPipelineUIOptions(pipelineId, uiOptions);
                uiOptions = uiOptionsList.toArray(new UIOption[0]);
            }
        } catch (Exception e) {
            log.warn("could not set pipeline options for pipeline:" + pipelineId + " " + e);
        }

        // Each option is written through setPipelineOptionValue, which creates missing option
        // paths and marks the pipelines dirty.
        for (UIOption uiOption : uiOptions) {
            setPipelineOptionValue(pipelineId, uiOption.getOptionPath(), uiOption.getValues(), uiOption.getType());
        }

    }

    /**
     * Sets all packaging options for all packaging ids of this partner.
     * If the UI Configuration should be used, this configuration is used to obtain all possible options.
     * @param useUIConfig
     */
    public void setAllPackagingOptions(final boolean useUIConfig) {
        String[] packagingIds = getPackagingIds();
        if (packagingIds == null) {
            return;
        }

        // An unknown id is logged and skipped, so the other packagings are still processed.
        for (String packagingId : packagingIds) {
            try {
                setAllPackagingOptionsForId(packagingId, useUIConfig);
            } catch (PackageIdNotFoundException e) {
                log.warn("packaging id not found:" + packagingId);
            }
        }
    }

    public void setAllPackagingOptionsForId(final String packagingId, final boolean useUIConfig)
        throws PackageIdNotFoundException {
        // Same flow as the pipeline variant: manager options, optionally replaced by UI defaults,
        // with the manager options kept if the UI lookup throws.
        UIOption[] uiOptions = packagingManager.getPackagingOptions(packagingId);
        try {
            if (useUIConfig) {
                List<UIOption> uiOptionsList = uiConfig.getDefaultPackageUIOptions(packagingId, uiOptions);
                uiOptions = uiOptionsList.toArray(new UIOption[0]);
            }
        } catch (Exception e) {
            log.warn("could not set packaging options for packager:" + packagingId + " " + e);
        }

        for (UIOption uiOption : uiOptions) {
            setPackagingOptionValue(packagingId, uiOption.getOptionPath(), uiOption.getValues(), uiOption.getType());
        }

    }

    /**
     * Add party id element. (Called by init of Partner only)
     * 
     * @param type
     *            the type of this Party Id
     * @param value
     *            the value of this Party Id
     */
    public void addPartyId(final String type, final String value) {
        // Enables the id for both packagers, EbXml20 and AS4.
        addPartyId(type, value, true, true);
    }

    public void addPartyId(final String type, String value, final boolean useInEbXml, final boolean useInAS4) {
        PartyId partyId = factoryPublic.createPartyId();
        partyId.setType(type);
        // Only values of type E-Mail are lower-cased; StringUtils.lowerCase passes null through.
        if ("E-Mail".equals(type)) {
            value = StringUtils.lowerCase(value);
        }
        partyId.setValue(value);

        // Builds a comma list read back by splitPackager: both flags give "EbXml20,AS4", only AS4
        // gives "AS4", neither gives an empty string.
        String packager = "";
        if (useInEbXml) {
            packager += "EbXml20";
        }
        if (useInAS4) {
            if (StringUtils.isNotBlank(packager)) {
                packager += ",";
            }
            packager += "AS4";
        }

        partyId.setIncludeInPackager(packager);

        // Appended without a duplicate check, so the same type and value can occur twice.
        profile.getPartyIds().getPartyId().add(partyId);
    }

    public void deleteAllPartyIds() {
        profile.getPartyIds().getPartyId().clear();
    }

    public List<PartyId> getPartyIdList() {
        return profile.getPartyIds().getPartyId();
    }

    public de.seldadex.xmlpipe.cp.PartyId[] getPartyIds() {
        ArrayList<de.seldadex.xmlpipe.cp.PartyId> result = new ArrayList<de.seldadex.xmlpipe.cp.PartyId>();
        for (PartyId partyId : getPartyIdList()) {

            // The flags are derived from the stored packager list, not kept separately.
            List<String> packagers = splitPackager(partyId.getIncludeInPackager());

            result.add(new de.seldadex.xmlpipe.cp.PartyId(partyId.getValue(),
                partyId.getType(),
                packagers.contains("EbXml20"),
                packagers.contains("AS4")));
        }
        return result.toArray(new de.seldadex.xmlpipe.cp.PartyId[0]);
    }

    private List<String> splitPackager(final String packagersAsString) {
        List<String> packagers = new ArrayList<String>();
        // Splits on commas, trims and drops blank parts, so " EbXml20, ,AS4" gives EbXml20 and
        // AS4, and an empty string gives an empty list.
        for (String packager : packagersAsString.split(",")) {
            if (StringUtils.isNotBlank(packager)) {
                packagers.add(packager.trim());
            }
        }
        return packagers;
    }

    /**
     * Get Party ids for the given packaging id.
     * 
     * @param packagingId
     * @return an assorted array of party IDs for the given packaging ID.
     *        Might be empty but never <code>null</code>.<br>
     */
    public de.seldadex.xmlpipe.cp.PartyId[] getPartyIds(final String packagingId) {
        ArrayList<de.seldadex.xmlpipe.cp.PartyId> result = new ArrayList<de.seldadex.xmlpipe.cp.PartyId>();
        for (PartyId partyId : getPartyIdList()) {
            List<String> packagers = splitPackager(partyId.getIncludeInPackager());
            // Exact, case-sensitive match against the trimmed packager names; party ids listing
            // neither packager are left out.
            if (packagers.contains(packagingId)) {
                result.add(new de.seldadex.xmlpipe.cp.PartyId(partyId.getValue(),
                    partyId.getType(),
                    packagers.contains("EbXml20"),
                    packagers.contains("AS4")));
            }
        }

        return result.toArray(new de.seldadex.xmlpipe.cp.PartyId[0]);
    }

    public String getPartyIdValue(final String partyIdType) {
        String partyIdValue = null;
        for (PartyId partyId : getPartyIdList()) {
            // The first entry of that type in list order wins; the result is null when none
            // matches. StringUtils.equals also accepts null types.
            if (StringUtils.equals(partyId.getType(), partyIdType)) {
                partyIdValue = partyId.getValue();
                break;
            }
        }
        return partyIdValue;
    }

    private void readPublicFile(final InputStream inputStream) throws JAXBException {
        // A new unmarshaller is made per call because JAXBContext is thread-safe but Unmarshaller
        // is not.
        Unmarshaller unmarshaller = JC_PUBLIC.createUnmarshaller();
        profile = (Partner) unmarshaller.unmarshal(inputStream);
    }

    private void readPrivateFile(final InputStream inputStream) throws JAXBException {
        Unmarshaller unmarshaller = JC_PRIVATE.createUnmarshaller();
        privateProfile = (PrivatePartner) unmarshaller.unmarshal(inputStream);
    }

    /**
     * Init the public part of this instance.
     *
     * @param publicPart public part of the partner
     * @throws JAXBException if de-serialization failed
     */
    private void readPublicPart(final URL publicPart) throws JAXBException {
        // Stored before parsing, so publicPart points to the new URL even if unmarshalling throws.
        this.publicPart = publicPart;
        Unmarshaller u = JC_PUBLIC.createUnmarshaller();
        ValidationEventCollector vce = new ValidationEventCollector();
        u.setEventHandler(vce);
        profile = (Partner) u.unmarshal(this.publicPart);

    }

    /**
     * Parse the private part.
     *
     * @param privatePart private part or null
     * @param localId local id of the partner
     * @throws JAXBException if de-serialization failed
     */
    private void readPrivateFile(URL privatePart, final String localId) throws JAXBException {
        // A URL is parsed as is. Without one, a default private part is built: enabled, remote,
        // autoupdate off, empty remote file and the given local id. Internal id, display name and
        // agreement autoupdate stay unset.
        if (privatePart != null) {
            Unmarshaller u = JC_PRIVATE.createUnmarshaller();
            this.privateProfile = (PrivatePartner) u.unmarshal(privatePart);
        }
        else {
            // No file backs this private part.
            this.filePrivate = null;
            this.privateProfile = factoryPrivate.createPrivatePartner();

            this.privateProfile.setDisabled(Boolean.FALSE);
            this.privateProfile.setRemote(Boolean.TRUE);

            this.privateProfile.setRegistry(factoryPrivate.createRegistry());
            this.privateProfile.getRegistry().setAutoupdate(Boolean.FALSE);
            this.privateProfile.getRegistry().setRemoteFile("");
            this.privateProfile.setLocalId(localId);
        }
    }

    private String getFilename(final URL url) {
        // Last segment of the URL path, for example a path ending in /cfg/p1.xml gives p1.xml.
        return FilenameUtils.getName(url.getPath());
    }

    private void updateDefaultCertRefId() {
        // Acts only when no default is set: the first certificate in profile order becomes the
        // default, and an empty list leaves it null.
        if (getDefaultCertRefId() == null) {
            List<de.seldadex.xmlpipe.config.partnerprofile.X509Certificate> certs =
                profile.getCertificates().getX509Certificate();
            if (!certs.isEmpty()) {
                String certId = certs.getFirst().getId();
                setDefaultCertRefId(certId);
            }
        }
    }

    private void updateLookupTables() {

        // Rebuilds every derived map from the JAXB trees, clearing each first so removed elements
        // vanish. Option values set through the lookup maps exist only there until saveToDB copies
        // them back; a rebuild before that replaces them with the values stored in the elements.
        allCertificates.clear();
        List<de.seldadex.xmlpipe.config.partnerprofile.X509Certificate> certs =
            Collections.synchronizedList(profile.getCertificates().getX509Certificate());
        for (de.seldadex.xmlpipe.config.partnerprofile.X509Certificate element : certs) {
            String certId = element.getId();
            // Parse errors are logged per certificate inside addCertificateToCache, so one bad
            // entry does not stop the loop.
            addCertificateToCache(certId, element.getValue());
            // Only the first call can change anything, since a default is set from then on.
            updateDefaultCertRefId();
        }
        // Runs after all certificates and keys are cached, so the crypto sees the complete set.
        rebuildCrypto();

        allTransportIds.clear();
        allTransportUrls.clear();
        transportOptionLookup.clear();
        List<Transport> transports = Collections.synchronizedList(profile.getTransports().getTransport());
        for (Transport element : transports) {
            String idStr = element.getId();
            // putIfAbsent keeps any earlier transport stored under the same id. For duplicate ids,
            // the id map ends up holding the first transport in list order.
            if (allTransportIds.putIfAbsent(idStr, element) == null) {
                List<de.seldadex.xmlpipe.config.partnerprofile.Option> options =
                    Collections.synchronizedList(element.getOption());
                // Root option named "id" with the transport id as value, stored under "/T1";
                // getSubOptions registers nested paths such as "/T1/timeout".
                Option allOptions = new Option("id", idStr, null);
                Option[] subOptions = getSubOptions(options, "/" + idStr, transportOptionLookup);
                allOptions.setSubOptions(subOptions);
                transportOptionLookup.put("/" + idStr, allOptions);
            } else {

                log.warn("duplicate transport id :" + idStr + " in partner " + getLocalId());
            }
            // The URL key is lower-cased, so lookups are case-insensitive.
            if (allTransportUrls.put(element.getURL().toLowerCase(), element) != null) {
                log.warn("duplicate transport url :" + element.getURL() + " in partner " + getLocalId());
            }
        }

        allPackagingIds.clear();
        packagingOptionLookup.clear();
        List<de.seldadex.xmlpipe.config.partnerprofile.Package> packagings = Collections.synchronizedList(profile.getPackaging().getPackage());
        for (de.seldadex.xmlpipe.config.partnerprofile.Package element : packagings) {
            String idStr = element.getId();
            // Same first-wins rule and option indexing as for transports.
            if (allPackagingIds.putIfAbsent(idStr, element) == null) {
                List<de.seldadex.xmlpipe.config.partnerprofile.Option> options =
                    Collections.synchronizedList(element.getOption());
                Option allOptions = new Option("id", idStr, null);
                allOptions.setSubOptions(getSubOptions(options, "/" + idStr, packagingOptionLookup));
                packagingOptionLookup.put("/" + idStr, allOptions);
            } else {

                log.warn("duplicate package id :" + idStr + " in partner " + getLocalId());

            }
        }

        allPipelineIds.clear();
        pipelineOptionLookup.clear();
        List<Pipeline> pipelines = Collections.synchronizedList(profile.getProcessingPipelines().getPipeline());
        for (Pipeline element : pipelines) {
            String pipelineId = element.getId();
            // Same first-wins rule and option indexing as for transports.
            if (allPipelineIds.putIfAbsent(pipelineId, element) == null) {

                List<de.seldadex.xmlpipe.config.partnerprofile.Option> options =
                    Collections.synchronizedList(element.getOption());
                Option allOptions = new Option("id", pipelineId, null);
                allOptions.setSubOptions(getSubOptions(options, "/" + pipelineId, pipelineOptionLookup));

                pipelineOptionLookup.put("/" + pipelineId, allOptions);

            } else {
                log.warn("duplicate pipeline id :" + pipelineId + " in partner " + getLocalId());
            }
        }
    }

    private void addCertificateToCache(final String certId, final byte[] rawCertificate) {
        try {
            // Parses the certificate bytes and caches the result under its id. For local partners
            // it also loads the matching private key. The key's alias is built from the local id
            // and serial, its password comes from the private part, and the key is stored under
            // the certificate id. Remote partners cache certificates only.
            X509Certificate x509Certificate = certificateUtility.getX509Certificate(rawCertificate);
            allCertificates.put(certId, x509Certificate);
            if (isLocal()) {
                String certAlias = buildAliasForPartnerCertificate(x509Certificate);
                String password = getPrivateKeyPassword(certAlias);

                if (StringUtils.isNotBlank(password)) {
                    // loadPrivateKey yields null when no key is stored under the alias or decoding
                    // fails; nothing is cached then.
                    PrivateKey privateKey = loadPrivateKey(x509Certificate, password);
                    if (privateKey != null) {
                        privateKeys.put(certId, privateKey);
                    }
                } else {
                    log.error("Could not get password for the alias '" + certAlias + "' for partner '" + getLocalId() + "'.");
                }
            }

        } catch (Exception e) {
            log.error("Could not cache certificate with the id '" + certId + "' for partner '" + getLocalId() + "': " + e);
        }
    }

    private void removeCertificateFromCache(final String certId) {
            // Removes the certificate and the key cached under the same id, then rebuilds the
            // crypto so it no longer holds them.
            allCertificates.remove(certId);
            privateKeys.remove(certId);
            rebuildCrypto();
    }

    private void rebuildCrypto() {
        final Crypto crypto;
        // A remote partner gets a verification crypto from its certificates; a local partner gets
        // a decryption crypto from its keys with their chains.
        if (isRemote()) {
            crypto = cryptoFactory.createSignatureVerificationCrypto(Optional.ofNullable(getAllCertificates())
                .orElse(Collections.emptySet())
                .stream()
                .toList());
        } else {
            crypto = cryptoFactory.createDecryptionCrypto(Optional.ofNullable(getAllKeys())
                .orElse(Collections.emptyList()));
        }
        // Published only after it is fully built.
        this.crypto.set(crypto);
    }

    public Crypto getCrypto() {
        return this.crypto.get();
    }

    public List<DocumentType> getDocumentTypes() {
        // Loaded on first use only; later profile changes need doUpdates or setDocumentTypes to
        // show up.
        if (documentTypes == null) {
            loadDocumentTypes();
        }
        return documentTypes;
    }

    private void loadDocumentTypes() {
        ArrayList<DocumentType> result = new ArrayList<DocumentType>();
        // Locks the profile object, as setDocumentTypes and saveToFile do, while reading the
        // document list.
        synchronized (profile) {
            List<Document> docs = profile.getPayloadDocuments().getDocument();

            for (Document element : docs) {

                // Unlike determineSchemaSets there is no break: a document whose schema is found
                // in two sets yields two document types, one per set.
                List<String> schemaSetNames = schemataConfig.getSchemaSetNames(new String[]{element.getSchemaLocation()});
                for (String schemaSetName : schemaSetNames) {
                    SchemaData schemaData = schemataConfig.getSchemaBySetTypeVersion(schemaSetName,
                        element.getType(),
                        element.getVersion());
                    if (null != schemaData) {
                        DocumentType temp =
                            documentTypeResolver.resolveDocument(element.getType(),
                                element.getVersion(),
                                element.getNameSpace(),
                                element.getSchemaLocation(),
                                schemaSetName);
                        result.add(temp);
                    }

                }
            }
        }

        // Assigned outside the lock and replaces the whole cache.
        documentTypes = result;
    }

    public void setDocumentTypes(final List<DocumentType> allDocTypes) {
        // Sorts a copy by the natural order of DocumentType; the caller's list is not changed.
        ArrayList<DocumentType> documentTypes = new ArrayList<DocumentType>(allDocTypes);
        Collections.sort(documentTypes);
        this.documentTypes = documentTypes;
        // Recomputed from the new cache before the public document list is rewritten.
        determineSchemaSets();

        synchronized (profile) {
            List<Document> docs = profile.getPayloadDocuments().getDocument();
            // The public list is rebuilt from scratch. Two types equal in type, version, schema
            // location and namespace, for example the same document in two schema sets, produce
            // one Document.
            docs.clear();
            for (DocumentType tempDocType : documentTypes) {
                Document doc = factoryPublic.createDocument();
                doc.setType(tempDocType.getType());
                doc.setVersion(tempDocType.getVersion());
                doc.setSchemaLocation(tempDocType.getSchemalocation());
                doc.setNameSpace(tempDocType.getNamespace());

                // prevent duplicates
                if (docs.stream()
                    .noneMatch(document -> Objects.equals(document.getType(), doc.getType())
                        && Objects.equals(document.getVersion(), doc.getVersion())
                        && Objects.equals(document.getSchemaLocation(), doc.getSchemaLocation())
                        && Objects.equals(document.getNameSpace(), doc.getNameSpace()))) {
                    docs.add(doc);
                }
            }
        }
    }

    public int getNumberOfParallelDeliveries() {
        return privateProfile.getNumberOfParallelDeliveries();
    }

    public void setNumberOfParallelDeliveries(final int numberOfParallelDeliveries) {
        // Zero and negative values are rejected; 1 is the smallest allowed.
        if (numberOfParallelDeliveries < 1) {
            throw new IllegalArgumentException("numberOfParallelDeliveries must be greater than 0.");
        }
        privateProfile.setNumberOfParallelDeliveries(numberOfParallelDeliveries);
    }

    /**
     * Save the partner
     *
     * @param transport      notifies if the transport in the partner was updated
     * @param processing     notifies if the processing pipelines in the partner were updated
     * @param packaging      notifies if the packaging in the partner was updated
     * @param partyIds       notifies if any party IDs in the partner were updated
     * @param schemaSet      notifies if the document types of the partner were updated
     * @throws ProfileStoreAccessException Export failed
     * @throws AgreementException Data of the agreements of partner could not be updated
     */
    public void save(final boolean transport,
                     final boolean processing,
                     final boolean packaging,
                     final boolean partyIds,
                     final boolean schemaSet)
            throws ProfileStoreAccessException, AgreementException {
        // Acts as user "SYSTEM".
        save(transport, processing, packaging, partyIds, schemaSet, "SYSTEM");
    }

    /**
     * Save the partner
     *
     * @param transport  notifies if the transport in the partner was updated
     * @param processing notifies if the processing pipelines in the partner were updated
     * @param packaging  notifies if the packaging in the partner was updated
     * @param partyIds   notifies if any party IDs in the partner were updated
     * @param schemaSet  notifies if the document types of the partner were updated
     * @param username username of the actor
     * @throws ProfileStoreAccessException Export failed
     * @throws AgreementException          Data of the agreements of partner could not be updated
     */
    public void save(final boolean transport, final boolean processing, final boolean packaging,
                     final boolean partyIds, final boolean schemaSet, final String username)
            throws ProfileStoreAccessException, AgreementException {
        // The timestamp is refreshed for local partners and for remote ones that may be updated. A
        // remote partner updated from its registry file keeps the stored time.
        if (!isRemote() || isUpdateAllowed()) {
            setLastModified(System.currentTimeMillis());
        }
        // Stores first; the agreements are updated afterwards. If that update throws, the profile
        // has already been stored.
        saveToDBWithoutTimeStampModify(username);

        // The flags tell the agreement update which parts of the partner changed.
        agreementUpdateUtility.updateAllAgreementsFor(this, transport, processing, packaging, partyIds, schemaSet);

    }

    public void save() throws ProfileStoreAccessException {
        // Marks the profile with compatibility version 3.3, so isMigrated returns true afterwards,
        // then stores with the current time. No agreement update follows.
        setCompatibilityVersion();
        saveToDB();
    }

    /**
     * @return {@code true} iff the lastModified value stored in XMP does not correspond to the lastModified value of
     *         the file of the corresponding partner profile; {@code false} if the file could not be accessed
     * @deprecated
     */
    @Deprecated
    public boolean isDirty() {
        // Compares the registry time with the public file's modification time, both epoch
        // milliseconds; any difference counts as dirty. Partners that may not be updated are never
        // dirty.
        if (isUpdateAllowed()) {
            try {
                return getLastModified() != toFile(publicPart).lastModified();
            } catch (ProfileException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Converts a file URL to a {@link File}.
     * Unsafe if url parameter is a user input.
     */
    private File toFile(final URL url) throws ProfileStoreAccessException {
        // Accepts only file URLs whose path does not contain ".jar" in any case. Converting
        // through toURI decodes escapes such as %20 that getPath would keep.
        if ("file".equalsIgnoreCase(url.getProtocol()) && !url.getPath().toLowerCase().contains(".jar")) {
            try {
                return Path.of(url.toURI()).toFile();
            } catch (URISyntaxException e) {
                throw new ProfileStoreAccessException(-1, "Could not access public part.", e);
            }
        }

        throw new ProfileStoreAccessException(-1, "Could not access public part. Public part is not a file.");
    }

    public void saveUpdatedProfile() throws ProfileStoreAccessException, AgreementException {
        // Keeps the current lastModified, then tells the agreement update that every part changed.
        saveToDBWithoutTimeStampModify("SYSTEM");
        agreementUpdateUtility.updateAllAgreementsFor(this, true, true, true, true, true);
    }

    private void saveToDBWithoutTimeStampModify(final String username) throws ProfileStoreAccessException {

        // Local partners get the current product name, version and vendor, each written only when
        // it differs.
        if (isLocal()) {
            if (!getMessengerProductName().equals(Constants.getXP_NAME())) {
                setMessengerProductName(Constants.getXP_NAME());
            }
            if (!getMessengerProductVersion().equals(Constants.getXP_VERSION())) {
                setMessengerProductVersion(Constants.getXP_VERSION());
            }
            if (!getMessengerVendorName().equals(Constants.getXP_VENDOR())) {
                setMessengerVendorName(Constants.getXP_VENDOR());
            }
        }
        // The registry time is passed explicitly, so the stored timestamp matches the one in the
        // profile.
        saveToDB(username, Optional.of(getLastModified()));
        // Rebuilt after saving; the dirty option trees were copied into the elements by then, so
        // no edit is lost.
        updateLookupTables();
    }

    private void updatePackagingElement() {
        List<de.seldadex.xmlpipe.config.partnerprofile.Package> packages =
            profile.getPackaging().getPackage();
        for (de.seldadex.xmlpipe.config.partnerprofile.Package element : packages) {
            // Replaces each package's JAXB options with a copy of the lookup tree under "/id".
            // updateLookupTables registers every package id; duplicate ids get the options of the
            // first element.
            List<de.seldadex.xmlpipe.config.partnerprofile.Option> optionElements = element.getOption();
            optionElements.clear();

            Option options = packagingOptionLookup.get("/" + element.getId());
            List<de.seldadex.xmlpipe.config.partnerprofile.Option> sub = createSubOptions(options.getSubOptions());
            optionElements.addAll(sub);
        }
        packagingDirty = false;
    }

    private void updatePipelineElement() {
        List<Pipeline> pipelines = profile.getProcessingPipelines().getPipeline();
        for (Pipeline element : pipelines) {

            // Same copy-back as for packages; a pipeline id missing from the lookup would make
            // options null here.
            List<de.seldadex.xmlpipe.config.partnerprofile.Option> optionElements = element.getOption();
            optionElements.clear();
            Option options = pipelineOptionLookup.get("/" + element.getId());

            List<de.seldadex.xmlpipe.config.partnerprofile.Option> sub = createSubOptions(options.getSubOptions());
            optionElements.addAll(sub);
        }
        pipelineDirty = false;
    }

    private void updateTransportElement() {
        List<Transport> transports = profile.getTransports().getTransport();
        for (Transport element : transports) {
            List<de.seldadex.xmlpipe.config.partnerprofile.Option> optionElements = element.getOption();
            optionElements.clear();

            // A transport added by createTransport has no lookup entry until the next rebuild; its
            // options are then left empty.
            Option options = transportOptionLookup.get("/" + element.getId());
            if (options != null) {
                List<de.seldadex.xmlpipe.config.partnerprofile.Option> sub = createSubOptions(options.getSubOptions());
                optionElements.addAll(sub);
            }

        }
        transportDirty = false;
    }

    private List<de.seldadex.xmlpipe.config.partnerprofile.Option> createSubOptions(final Option[] options) {
        ArrayList<de.seldadex.xmlpipe.config.partnerprofile.Option> result =
            new ArrayList<de.seldadex.xmlpipe.config.partnerprofile.Option>();
        // Depth-first: each option's children are converted before the option itself is built and
        // given them. Callers pass the root's sub-options, so the synthetic "id" root is not
        // written.
        for (Option option : options) {
            Option[] subOptions = option.getSubOptions();
            List<de.seldadex.xmlpipe.config.partnerprofile.Option> subOptionElement = createSubOptions(subOptions);
            de.seldadex.xmlpipe.config.partnerprofile.Option optionType = factoryPublic.createOption();
            optionType.setName(option.getName());
            optionType.setType(option.getType());
            optionType.setValue(option.getValue());

            optionType.getOption().addAll(subOptionElement);
            result.add(optionType);
        }

        return result;
    }

    public void saveToDB() throws ProfileStoreAccessException {
        // Passes the current time to the DAO without changing the registry time in the profile.
        saveToDB("SYSTEM", Optional.of(System.currentTimeMillis()));
    }


    public void saveToDB(String username, Optional<Long> lastModified) throws ProfileStoreAccessException {
        // Pending option edits are copied into the elements before storing, so the stored profile
        // contains them.
        if (transportDirty) {
            updateTransportElement();
        }
        if (packagingDirty) {
            updatePackagingElement();
        }
        if (pipelineDirty) {
            updatePipelineElement();
        }
        // With an empty Optional the DAO overload without a timestamp is used.
        if (lastModified.isPresent()) {
            partnerProfileDAO.storePartnerProfile(this, lastModified.get(), username);
        } else {
            partnerProfileDAO.storePartnerProfile(this, username);
        }
        // Sent after storing so that other holders of this partner reload it.
        profiles.sendReloadProfileRequest(this);
    }

    @Deprecated
    public void saveToFile(final URL url) throws ProfileStoreAccessException {
        // Replaces publicPart first, so the private file name and later isDirty checks follow the
        // new URL.
        publicPart = url;
        if (transportDirty) {
            updateTransportElement();
        }
        if (packagingDirty) {
            updatePackagingElement();
        }

        if (pipelineDirty) {
            updatePipelineElement();
        }

        File filePublic = toFile(publicPart);
        // The temporary file sits in the target directory with a nanoTime suffix, so the later
        // move stays on the same file system.
        File filePublicTemp = new File(filePublic.getParentFile(), getFilename(publicPart) + System.nanoTime());

        try {
            // 1st step: Save to Temp
            try (BufferedOutputStream bos = new BufferedOutputStream(Files.newOutputStream(filePublicTemp.toPath()))) {

                Marshaller m = JC_PUBLIC.createMarshaller();

                m.setProperty("jaxb.formatted.output", Boolean.TRUE);
                m.setProperty("jaxb.encoding", "UTF-8");

                // Locks the profile object while marshalling, the same lock the document-type
                // methods use.
                synchronized (profile) {
                    m.marshal(profile, bos);
                }
            } catch (JAXBException je) {
                throw new ProfileStoreAccessException(22005,
                    "Could not save profile: " + getLocalId(),
                    je);
            } catch (FileNotFoundException fnfe) {
                throw new ProfileStoreAccessException(22004,
                    "Destination file not found.",
                    fnfe);
            } catch (MalformedURLException e) {
                // ignored
            } catch (IOException e1) {
                throw new ProfileStoreAccessException(22004,
                    "Could not save profile: " + getLocalId(),
                    e1);
            }
            // The public file is replaced first. If writing the private file then fails, the
            // public file is already new while the old private file remains.
            try {
                // 2nd step: Move to actual position
                Files.move(filePublicTemp.toPath(), filePublic.toPath(), StandardCopyOption.REPLACE_EXISTING);

                // also write private file with the same file name

                savePrivateFile();
            } catch (IOException | JAXBException e) {
                throw new ProfileStoreAccessException(22004,
                    "Could not save profile: " + getLocalId(),
                    e);
            }
        } finally {
            // always delete the temp file
            filePublicTemp.delete();
        }
        // The reload request is sent only after both files were written.
        profiles.sendReloadProfileRequest(this);
    }

    private void savePrivateFile() throws JAXBException, IOException {
        // *-private has to be in the private sub folder
        File privateFolder = new File(serverConfig.getConfigFolder(), Profiles.PRIVATE_FOLDER_PATH);
        if (!privateFolder.exists()) {
            privateFolder.mkdirs();
        }

        Marshaller m = JC_PRIVATE.createMarshaller();

        m.setProperty("jaxb.formatted.output", Boolean.TRUE);
        m.setProperty("jaxb.encoding", "UTF-8");
        BufferedOutputStream bos = null;
        // The private file is named after the public file, in the private folder below the config
        // folder; it is written to a temporary name and then moved.
        File filePrivateTemp = new File(privateFolder, getFilename(publicPart) + System.nanoTime());
        try {
            try {
                filePrivate = new File(privateFolder, getFilename(publicPart));
                bos = new BufferedOutputStream(Files.newOutputStream(filePrivateTemp.toPath()));
                synchronized (privateProfile) {
                    m.marshal(privateProfile, bos);
                }
            } finally {
                // The stream is closed before the move, so the temporary file is complete when it
                // is renamed.
                IOUtil.closeStreamQuietly(bos);
            }

            Files.move(filePrivateTemp.toPath(), filePrivate.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move the temporary file no longer exists; this only cleans up
            // after a failure.
            filePrivateTemp.delete();
        }
    }

    public String[] getCertificateIds() {
        List<de.seldadex.xmlpipe.config.partnerprofile.X509Certificate> partnerCertificates =
            profile.getCertificates().getX509Certificate();
        // Read from the JAXB list in profile order, so certificates that failed to parse and
        // duplicate ids are included, unlike allCertificates.
        String[] result = new String[partnerCertificates.size()];
        int i = 0;
        for (de.seldadex.xmlpipe.config.partnerprofile.X509Certificate certificate : partnerCertificates) {
            result[i++] = certificate.getId();
        }
        return result;
    }

    private void addX509Certificate(String certId, final byte[] rawData) {
        // Changes only the JAXB list and possibly the default reference; the caller updates the
        // cache and the crypto.
        de.seldadex.xmlpipe.config.partnerprofile.X509Certificate cert = factoryPublic.createX509Certificate();
        cert.setId(certId);
        cert.setValue(rawData);
        profile.getCertificates().getX509Certificate().add(cert);
        updateDefaultCertRefId();
    }

    public void setDefaultCertRefId(final String certRefId) {
        // Clearing picks the first remaining certificate as the new default right away, so the
        // reference stays null only when no certificate is left.
        if (certRefId == null) {
            profile.getCertificates().setDefaultCertificate(null);
            updateDefaultCertRefId();
        } else {
            // A non-null id is stored without checking that such a certificate exists.
            DefaultCertificate defaultCertificate = profile.getCertificates().getDefaultCertificate();
            if (defaultCertificate == null) {
                defaultCertificate = factoryPublic.createDefaultCertificate();
                profile.getCertificates().setDefaultCertificate(defaultCertificate);
            }
            defaultCertificate.setRefId(certRefId);
        }
    }

    public String getDefaultCertRefId() {
        DefaultCertificate defaultCertificate = profile.getCertificates().getDefaultCertificate();
        if (defaultCertificate != null) {
            return defaultCertificate.getRefId();
        }
        return null;
    }

    public X509Certificate getX509Certificate(final String certId) throws CertificateIdNotFoundException {
        // Reads the cache, so a certificate that failed to parse counts as missing.
        X509Certificate result = allCertificates.get(certId);
        if (result == null) {
            throw new CertificateIdNotFoundException(-1,
                "No certificate found for the certificate Id '" + certId + "' in the profile '" + getLocalId() + "'.");
        }

        return result;
    }

    public String getCertificateId(final X509Certificate certificate) {
        // Certificate equality compares the encoded forms. The smallest matching id in sorted
        // order is returned, and null when none matches.
        for (Map.Entry<String, X509Certificate> entry : allCertificates.entrySet()) {
            if (certificate.equals(entry.getValue())) {
                return entry.getKey();
            }
        }

        return null;
    }

    public void deleteCertificate(final String certId) {
        List<de.seldadex.xmlpipe.config.partnerprofile.X509Certificate> certs =
            profile.getCertificates().getX509Certificate();
        // CollectionUtils.find returns the first match or null, and removing null changes nothing.
        de.seldadex.xmlpipe.config.partnerprofile.X509Certificate cert =
            (de.seldadex.xmlpipe.config.partnerprofile.X509Certificate) CollectionUtils.find(certs,
                new X509CertificatePredicate(certId));
        certs.remove(cert);

        // Cleans up the cache, the default reference, and the pipeline and packaging references.
        // Transport references to the id are left to the caller, as deleteTransportCert does.
        removeCertificateFromCache(certId);

        if (certId.equals(getDefaultCertRefId())) {
            setDefaultCertRefId(null);
        }

        removePipelineCertificate(certId);
        removePackagingCertificate(certId);
    }

    public void deletePartnerCertificate(final String certRefId) throws CertificateIdNotFoundException {
        // Throws before anything is deleted when the id is not cached. Local partners also lose
        // the stored key and password for the certificate's alias.
        X509Certificate cert = getX509Certificate(certRefId);
        if (isLocal()) {
            deletePrivateKey(cert);
        }
        deleteCertificate(certRefId);
    }

    public void setPackagingCertificate(final String packagingId, final String certId)
        throws PackageIdNotFoundException, CertificateIdNotFoundException {
        // The package must exist in the lookup map; the certificate id is checked against the JAXB
        // list, not the cache.
        de.seldadex.xmlpipe.config.partnerprofile.Package jaxbPackage = findPackage(packagingId);

        if (certId == null) {
            jaxbPackage.setCertificate(null);
        } else {
            String[] certIds = getCertificateIds();
            if (!ArrayUtils.contains(certIds, certId)) {
                throw new CertificateIdNotFoundException(-1,
                    "Certificate Id '" + certId + "' not found.");
            }

            Certificate certType = factoryPublic.createCertificate();
            certType.setRefId(certId);
            jaxbPackage.setCertificate(certType);
        }
        // The reference is set on the element directly; the flag makes the next save rewrite the
        // package options from the lookup as well.
        packagingDirty = true;
    }

    private void removePackagingCertificate(final String certId) {
        List<de.seldadex.xmlpipe.config.partnerprofile.Package> packages =
            profile.getPackaging().getPackage();
        for (de.seldadex.xmlpipe.config.partnerprofile.Package packaging : packages) {
            Certificate certificate = packaging.getCertificate();
            if (certificate != null && certId.equals(certificate.getRefId())) {
                packaging.setCertificate(null);
            }
        }
        packagingDirty = true;
    }

    private void removePipelineCertificate(final String certId) {
        List<Pipeline> pipelines = profile.getProcessingPipelines().getPipeline();
        for (Pipeline pipeline : pipelines) {
            Certificate certificate = pipeline.getCertificate();
            if (certificate != null && certId.equals(certificate.getRefId())) {
                pipeline.setCertificate(null);
            }
        }
        pipelineDirty = true;
    }

    public String getPackagingCertificateId(final String packagingId) throws PackageIdNotFoundException {
        // Checks the map first so that an unknown id raises a PackageIdNotFoundException.
        if (hasNoPackagingId(packagingId)) {
            throw new PackageIdNotFoundException(-1,
                "Package Id '" + packagingId + "' not found.");
        }

        de.seldadex.xmlpipe.config.partnerprofile.Package jaxbPackage = allPackagingIds.get(packagingId);
        Certificate certificate = jaxbPackage.getCertificate();
        if (certificate != null) {
            return certificate.getRefId();
        }
        return null;
    }

    public SignCertInfo getPrivateKey(final String certId) throws ProfileException, CertificateException {
        // The chain comes from the keystore before the cached key is checked, so a chain error is
        // raised before a missing key.
        X509Certificate clientCertificate = getX509Certificate(certId);
        X509Certificate[] certificateChain = keystoreBean.getKeystore().getCertificateChain(clientCertificate);
        PrivateKey privateKey = privateKeys.get(certId);

        if (privateKey == null) {
            throw new ProfileException(-1,
                "No private key found for the certificate Id '" + certId + "' in the profile '" + getLocalId() + "'.");
        }

        // Bundles the decrypted password of the certificate's alias with the key and its chain;
        // the password may be null.
        return new SignCertInfo(getPrivateKeyPassword(buildAliasForPartnerCertificate(clientCertificate)),
            privateKey,
            certificateChain);
    }

    public Set<X509Certificate> getAllCertificates() {
        // A new set each call; certificates equal in encoding collapse, so the size can be below
        // the number of ids.
        return new HashSet<>(allCertificates.values());
    }

    public Set<X509Certificate> getAllValidCertificates() {
        Set<X509Certificate> validCertificates = new HashSet<>();
        // Keeps certificates within their validity period now and not revoked in the private part.
        // Any exception counts as invalid.
        for (Map.Entry<String, X509Certificate> x509Certificate : allCertificates.entrySet()) {
            try {
                x509Certificate.getValue().checkValidity();
                if (isCertificateTrusted(x509Certificate.getKey())) {
                    validCertificates.add(x509Certificate.getValue());
                }
            } catch (Exception e) {
                // certificate is not temporally valid
            }
        }
        return validCertificates;
    }

    public boolean isCertificateTrusted(String id) {
        // Trusted unless a status entry with this id is marked revoked; an id without status
        // counts as trusted.
        for (CertificateStatus status : privateProfile.getCertificateStatus()) {
            if (id.equals(status.getId()) && status.isRevoked()) {
                return false;
            }
        }
        return true;
    }

    public List<SignCertInfo> getAllKeys() {
        List<SignCertInfo> allKeys = new ArrayList<SignCertInfo>();
        // Builds one entry per certificate that has a cached key under its id. Certificates
        // without a key, such as all those of a remote partner, are logged and skipped. Keys
        // cached under temp_$ aliases or request ids are not included.
        for (String certId : allCertificates.keySet()) {
            X509Certificate x509Certificate = allCertificates.get(certId);
            try {
                X509Certificate[] certificateChain = keystoreBean.getKeystore().getCertificateChain(x509Certificate);
                PrivateKey privateKey = privateKeys.get(certId);

                if (privateKey == null) {
                    throw new ProfileException(-1,
                        "No private key found for the certificate Id '" + certId + "' in the profile '" +
                            getLocalId() + "'.");
                }
                // The password is left null in these entries.
                allKeys.add(new SignCertInfo(null, privateKey, certificateChain));
            } catch (CertificateException e) {
                log.warn("Error occurs while getting all valid keys. Could not build certificate chain: " + e);
            } catch (ProfileException e) {
                log.warn("Error occurs while getting all valid keys. " + e.getMessage());
            }
        }
        return allKeys;
    }

    /**
     * Only the first certificate of each chain is checked for validity.
     *
     * @return a list of all private keys whose certificate is currently valid
     */
    public List<SignCertInfo> getAllValidKeys() {
        List<SignCertInfo> validKeys = new ArrayList<SignCertInfo>();

        for (SignCertInfo signCertInfo : getAllKeys()) {
            // The first chain element is taken as the certificate to check.
            X509Certificate x509Certificate = signCertInfo.getCertificateChain()[0];
            try {
                x509Certificate.checkValidity();
                validKeys.add(signCertInfo);
            } catch (CertificateExpiredException | CertificateNotYetValidException e) {
                // certificate is not temporally valid
            }
        }

        return validKeys;
    }

    public String getPrivateKeyPassword(final String alias) {
        String pw = null;
        byte[] pwBytes = null;
        List<PrivateKeyPassword> pwds = privateProfile.getPrivateKeyPassword();
        // The first matching entry wins. An entry with a blank alias matches only a null or blank
        // request, otherwise the aliases must be equal. With entries (none, A) and ("p1_5", B),
        // alias "p1_5" gives B and alias "" gives A.
        for (PrivateKeyPassword password : pwds) {
            String tempAlias = password.getAlias();
            if (tempAlias == null || tempAlias.trim().isEmpty()) {
                if (alias == null || alias.trim().isEmpty()) {
                    pwBytes = password.getValue();
                    break;
                }
            } else {
                if (tempAlias.equals(alias)) {
                    pwBytes = password.getValue();
                    break;
                }
            }
        }
        // A decryption failure is logged and yields null, the same as no match.
        if (pwBytes != null) {
            try {
                pw = passwordCrypt.decryptPassword(pwBytes);
            } catch (Exception e) {
                log.error("could not decrypt password:" + e);
            }
        }
        return pw;
    }

    public byte[] getEncryptedPrivateKeyPassword(String alias) {
        // Decrypts and encrypts again, so the bytes returned need not equal the stored ones.
        String password = getPrivateKeyPassword(alias);
        byte[] encryptedPassword = null;
        try {
            encryptedPassword = passwordCrypt.encryptPassword(password);
        } catch (Exception e) {
            log.error("Could not encrypt password:" + e);
        }

        return encryptedPassword;
    }

    public void deletePrivateKey(X509Certificate certificate) {

        // Removes the first key entry with the certificate's alias, if any, then its password
        // entry.
        String alias = buildAliasForPartnerCertificate(certificate);

        de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKey privateKey =
            (de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKey) CollectionUtils.find(privateProfile.getPrivateKey(),
                new PrivateKeyPredicate(alias));
        privateProfile.getPrivateKey().remove(privateKey);

        deletePrivateKeyPassword(alias);
    }

    private void deletePrivateKeyPassword(final String alias) {
        // Uses the same matching rules as getPrivateKeyPassword and removes only the first match.
        boolean aliasEmpty = alias == null || alias.trim().isEmpty();
        PrivateKeyPassword pkPwd = null;
        List<PrivateKeyPassword> pwds = privateProfile.getPrivateKeyPassword();
        for (PrivateKeyPassword pwd : pwds) {
            String tempAlias = pwd.getAlias();
            if (tempAlias == null || tempAlias.trim().isEmpty()) {
                if (aliasEmpty) {
                    pkPwd = pwd;
                    break;
                }
            } else {
                if (tempAlias.equals(alias)) {
                    pkPwd = pwd;
                    break;
                }
            }
        }

        if (pkPwd != null) {
            pwds.remove(pkPwd);
        }
    }

    public List<Transport> getTransportList() {
        return profile.getTransports().getTransport();
    }

    public Transport getTransport(final String transportId) {

        // Reads the id map; transports from createTransport show up at once, while list edits made
        // elsewhere need a rebuild.
        return allTransportIds.get(transportId);
    }

    public String[] getTransportIds() {
        return allTransportIds.keySet().toArray(new String[0]);
    }

    public String getPreferredTransportId() {

        String preferredId = null;
        // Walks the transports in id order, so the smallest preferred id wins when several are
        // flagged.
        Collection<Transport> transports = allTransportIds.values();
        for (Transport transportType : transports) {
            if (transportType.isPreferred()) {
                preferredId = transportType.getId();
                break;
            }
        }
        return preferredId;
    }

    public String getFallbackTransportId() {
        String fallbackId = null;
        // Walks in id order and returns the first transport marked as fallback.
        Collection<Transport> transports = allTransportIds.values();
        for (Transport transportType : transports) {
            if (transportType.isFallback()) {
                fallbackId = transportType.getId();
                break;
            }
        }
        return fallbackId;
    }

    public void setPreferredTransportId(final String preferredTransportId) {
        // Flags the transport with this id and clears all others; an unknown id leaves none
        // preferred.
        Collection<Transport> transports = allTransportIds.values();
        for (Transport transportType : transports) {
            String tempTransportId = transportType.getId();
            if (tempTransportId.equals(preferredTransportId)) {
                transportType.setPreferred(Boolean.TRUE);
            } else {
                transportType.setPreferred(Boolean.FALSE);
            }
        }
    }

    public void setFallbackTransportId(final String fallbackTransportId) {

        Collection<Transport> transports = allTransportIds.values();
        for (Transport transportType : transports) {
            String tempTransportId = transportType.getId();
            if (tempTransportId.equals(fallbackTransportId)) {
                // A transport can be fallback only when it is not preferred, so the preferred
                // transport must be set first. If T1 is preferred, setting T1 as fallback leaves
                // no fallback at all.
                transportType.setFallback(!transportType.isPreferred());
            } else {
                transportType.setFallback(Boolean.FALSE);
            }
        }
    }

    public void deleteTransportCert(final String transportId) {
        // Deletes the referenced certificate from the whole profile, not just the link: cache,
        // default, pipeline and packaging references.
        Transport transport = getTransport(transportId);
        if (transport != null) {
            Certificate certType = transport.getCertificate();
            if (certType != null) {
                deleteCertificate(certType.getRefId());
                transport.setCertificate(null);
            }
        }
        // Set even when the transport or its certificate is missing.
        transportDirty = true;
    }

    public void deleteAllTransports() {
        // Certificates go first because deleteTransportCert finds transports through the id map.
        // The URL map and option lookup keep their entries until the next rebuild.
        List<Transport> transports = getTransportList();
        for (Transport transport : transports) {
            deleteTransportCert(transport.getId());
        }
        transports.clear();
        allTransportIds.clear();
    }

    public String getTransportUrl(final String id) throws TransportIdNotFoundException {
        Transport transport = findTransport(id);
        return transport.getURL();
    }

    public void setTransportUrl(final String id, final String url) {
        // Creates the transport if the id is unknown. The URL map and transportDirty are not
        // updated here.
        Transport transport = findOrCreateTransport(id);
        transport.setURL(url);

    }

    private Transport createTransport(final String id) {
        // Added to the list and the id map only; the URL map and option lookup pick it up at the
        // next rebuild.
        Transport newTransport = factoryPublic.createTransport();
        newTransport.setId(id);
        profile.getTransports().getTransport().add(newTransport);

        allTransportIds.put(id, newTransport);
        return newTransport;
    }

    public String getTransportCertificateId(final String transportId) throws TransportIdNotFoundException {
        // A null id returns null here instead of the exception findTransport would throw.
        if (transportId == null) {
            return null;
        }
        Transport transport = findTransport(transportId);
        Certificate certType = transport.getCertificate();
        if (certType != null) {
            return certType.getRefId();
        }

        return null;
    }

    private Transport findOrCreateTransport(final String id) {
        Transport transport;

        try {
            transport = findTransport(id);
        } catch (TransportIdNotFoundException e) {
            transport = createTransport(id);
        }

        return transport;
    }

    private Transport findTransport(final String id) throws TransportIdNotFoundException {
        if (id == null) {
            throw new TransportIdNotFoundException();
        }
        // Reads the id map, so only ids known since the last rebuild or createTransport are found.
        Transport result = allTransportIds.get(id);
        if (result == null) {
            throw new TransportIdNotFoundException();
        }

        return result;
    }

    public String[] getPackagingIds() {
        // Sorted ids, because the map is a TreeMap.
        return allPackagingIds.keySet().toArray(new String[0]);
    }

    public boolean hasPackagingId(String id) {
        return allPackagingIds.containsKey(id);
    }

    public String getPreferredPackagingId() {
        String preferredId = null;
        Collection<de.seldadex.xmlpipe.config.partnerprofile.Package> packages = allPackagingIds.values();
        for (de.seldadex.xmlpipe.config.partnerprofile.Package packageType : packages) {
            // Walks in id order and returns the first preferred package.
            if (packageType.isPreferred()) {
                preferredId = packageType.getId();
                break;
            }
        }
        return preferredId;
    }

    public void setPreferredPackagingId(final String preferredPackagingId) throws PackageIdNotFoundException {
        // An unknown id throws before any flag changes.
        if (hasNoPackagingId(preferredPackagingId)) {
            throw new PackageIdNotFoundException();
        }

        writePreferredPackagingId(preferredPackagingId);
    }

    private void writePreferredPackagingId(final String preferredPackagingId) {
        // Sets the flag on the package with this id and clears it on every other package in the
        // map.
        Collection<de.seldadex.xmlpipe.config.partnerprofile.Package> packages = allPackagingIds.values();
        for (de.seldadex.xmlpipe.config.partnerprofile.Package packageType : packages) {
            String tempPackagingId = packageType.getId();
            if (tempPackagingId.equals(preferredPackagingId)) {
                packageType.setPreferred(Boolean.TRUE);
            } else {
                packageType.setPreferred(Boolean.FALSE);
            }
        }
    }

    private boolean hasNoPackagingId(final String id) {
        return !allPackagingIds.containsKey(id);
    }

    public Option[] getPackagingOptions(final String id) throws PackageIdNotFoundException {
        // Returns the children of the root "/id" option, not the root itself.
        Option all = packagingOptionLookup.get("/" + id);
        if (all == null) {
            throw new PackageIdNotFoundException();
        }

        return all.getSubOptions();
    }

    private Option getPipelineRootOption(final String pipelineId) {

        return pipelineOptionLookup.get("/" + pipelineId);
    }

    /**
     * Deletes all certificate options (string options named 'certificateRefId' or 'nextDefaultCertificateRefId')
     * from a given pipeline.
     *
     * @param pipelineId
     */
    public void deleteAllPipelineCertificateOptions(final String pipelineId) {
        // Only direct children of the root are checked; nested options with these names remain.
        Option rootOption = getPipelineRootOption(pipelineId);

        Option[] certOptions = getAllCertOptions(rootOption.getSubOptions());
        for (Option certOption : certOptions) {
            rootOption.deleteSubOption(certOption);
        }

        pipelineDirty = true;

    }

    private Option[] getAllCertOptions(final Option[] options) {
        List<Option> certOptions = new ArrayList<Option>();
        for (Option option : options) {
            // An option matches only with type "string" and one of the two names.
            if ("string".equals(option.getType()) && ("certificateRefId".equals(option.getName())
                || "nextDefaultCertificateRefId".equals(option.getName()))) {
                certOptions.add(option);
            }
        }
        return certOptions.toArray(new Option[0]);
    }

    private Option[] getSubOptions(
        final List<de.seldadex.xmlpipe.config.partnerprofile.Option> options,
        final String parentPath,
        final Map<String, Option> lookupMap) {
        // Recursively registers each option under its parent path plus "/" plus its name. Pipeline
        // P with option sign and child alg gives "/P/sign" and "/P/sign/alg". Two options with the
        // same name under one parent both stay in the tree, but the lookup keeps the later one.
        ArrayList<Option> result = new ArrayList<Option>();

        for (de.seldadex.xmlpipe.config.partnerprofile.Option element : options) {
            Option option = new Option(element.getName(), element.getValue(), element.getType());
            String path = parentPath + "/" + option.getName();
            lookupMap.put(path, option);

            List<de.seldadex.xmlpipe.config.partnerprofile.Option> subOptions = element.getOption();
            Option[] subOptionsArray = getSubOptions(subOptions, path, lookupMap);
            option.setSubOptions(subOptionsArray);

            result.add(option);
        }

        return result.toArray(new Option[0]);
    }

    public String getPackagingOptionValue(final String id, final String optionPath) throws PackageIdNotFoundException {
        // optionPath must start with "/", as in "/a/b"; a missing option throws
        // PackageIdNotFoundException even when the package exists.
        Option opt = packagingOptionLookup.get("/" + id + optionPath);
        if (opt == null) {
            throw new PackageIdNotFoundException();
        }

        return opt.getValue();
    }

    public void setPackagingOptionValue(
        final String id,
        final String optionPath,
        final String value,
        final String type) throws PackageIdNotFoundException {
        // An existing option only gets the new value and keeps its type; a missing path is created
        // and gets the given type, even null.
        Option opt = packagingOptionLookup.get("/" + id + optionPath);
        if (opt == null) {

            try {
                opt = createOptionPath(id, optionPath, new PackageIdNotFoundException(), packagingOptionLookup);
            } catch (IdNotFoundException e) {
                // createOptionPath throws no IdNotFoundException except the one passed in, so the
                // cast holds.
                throw (PackageIdNotFoundException) e;
            }

            opt.setType(type);
        }

        opt.setValue(value);
        packagingDirty = true;
    }

    /**
     * Creates the missing options of the given option path below the given ID.
     *
     * @param id
     * @param optionPath
     * @param exception thrown if no known parent option exists
     * @param optionLookup
     * @return the last created option
     */
    protected Option createOptionPath(
        final String id,
        final String optionPath,
        final IdNotFoundException exception,
        final Map<String, Option> optionLookup) throws IdNotFoundException {

        // Example for id P and path "/a/b" when only "/P" is known: the full path "/P/a/b" has
        // length 6.
        String lastOptionPath = "/" + id + optionPath;
        int offset = lastOptionPath.length();

        Option lastOption = null;

        // search backwards for first known option path
        do {
            // Backward search: lastIndexOf finds 4, but "/P/a" is unknown; the next step finds 2,
            // and "/P" is known.
            offset = lastOptionPath.lastIndexOf("/", offset);
            // Reaching the leading slash at index 0 means even the root "/id" is unknown, so the
            // id is reported as not found.
            if (offset <= 0) {
                throw exception;
            }

            String parentOption = lastOptionPath.substring(0, offset);
            lastOption = optionLookup.get(parentOption);
            // Steps before the slash just found, so the next search skips it; with "/P" known the
            // loop ends with offset 1.
            offset--;
        } while (lastOption == null);

        // go forward from last option path until optionpath path is build.
        int newOffset = -1;
        // Two increments move from one before the known slash to one after it: 1 becomes 3, the
        // start of "a".
        offset++;
        offset++;
        do {
            // Forward pass: the slash at 4 gives name "a" and key "/P/a"; the next search finds
            // none, so the rest "b" becomes "/P/a/b".
            newOffset = lastOptionPath.indexOf("/", offset);

            String newOptionName;
            String newOptionLookupId;
            if (newOffset != -1) {
                newOptionName = lastOptionPath.substring(offset, newOffset);
                newOptionLookupId = lastOptionPath.substring(0, newOffset);
            } else {
                newOptionName = lastOptionPath.substring(offset);
                newOptionLookupId = lastOptionPath;
            }

            Option[] oldOptions = lastOption.getSubOptions();
            ArrayList<Option> oldOptionsA = new ArrayList<>();
            Collections.addAll(oldOptionsA, oldOptions);

            // New options start with null value and null type; only the last one gets values from
            // the caller.
            Option newOption = new Option(newOptionName, null, null);
            oldOptionsA.add(newOption);
            Option[] newOptions = oldOptionsA.toArray(new Option[0]);
            lastOption.setSubOptions(newOptions);

            optionLookup.put(newOptionLookupId, newOption);

            // With no further slash, newOffset is -1 and offset becomes 0, which ends the loop on
            // the last created option.
            offset = newOffset + 1;
            lastOption = newOption;
        } while (offset != 0);
        return lastOption;
    }

    public String[] getPipelineIds() {

        // Sorted ids from the map, duplicates of the JAXB list excluded.
        return allPipelineIds.keySet().toArray(new String[0]);
    }

    public String getPreferredPipelineId() {
        String preferredId = null;
        Collection<Pipeline> pipelines = allPipelineIds.values();
        for (Pipeline pipelineType : pipelines) {
            if (pipelineType.isPreferred()) {
                preferredId = pipelineType.getId();
                break;
            }
        }
        return preferredId;
    }

    public boolean hasPipelineId(final String id) {

        return allPipelineIds.containsKey(id);
    }

    public String getPipelineCertRef(final String pipelineId) throws PipelineIdNotFoundException {
        String result = null;
        // An unknown or null id throws rather than returning null.
        Pipeline pipe = findPipeline(pipelineId);
        if (pipe.getCertificate() != null) {
            result = pipe.getCertificate().getRefId();
        }
        return result;
    }

    public void setPipelineCertificate(final String pipeId, final String certId)
        throws PipelineIdNotFoundException, CertificateIdNotFoundException {
        // The certificate id is checked against the JAXB list; the reference is set on the element
        // and no dirty flag is raised.
        Pipeline pipe = findPipeline(pipeId);

        if (certId == null) {
            pipe.setCertificate(null);
        } else {
            String[] certIds = getCertificateIds();
            if (!ArrayUtils.contains(certIds, certId)) {
                throw new CertificateIdNotFoundException(-1,
                    "Certificate Id '" + certId + "' not found.");
            }

            Certificate certType = factoryPublic.createCertificate();
            certType.setRefId(certId);
            pipe.setCertificate(certType);
        }
    }

    public Option[] getPipelineOptions(final String id) throws PipelineIdNotFoundException {
        // Returns the root's children; an unknown id throws.
        Option all = getPipelineRootOption(id);
        if (all == null) {
            throw new PipelineIdNotFoundException();
        }

        return all.getSubOptions();
    }

    private Pipeline findPipeline(final String id) throws PipelineIdNotFoundException {
        if (id == null) {
            throw new PipelineIdNotFoundException();
        }

        Pipeline result = allPipelineIds.get(id);
        if (result == null) {
            throw new PipelineIdNotFoundException();
        }

        return result;
    }

    private de.seldadex.xmlpipe.config.partnerprofile.Package findPackage(final String packageId)
        throws PackageIdNotFoundException {

        if (packageId == null) {
            throw new PackageIdNotFoundException();
        }

        de.seldadex.xmlpipe.config.partnerprofile.Package result = allPackagingIds.get(packageId);
        if (result == null) {
            throw new PackageIdNotFoundException();
        }

        return result;
    }

    public String getPipelineOptionValue(final String id, final String optionPath) throws OptionNotFoundException {
        Option opt = getPipelineOption(id, optionPath);
        return opt.getValue();

    }

    public Option getPipelineOption(final String id, final String optionPath) throws OptionNotFoundException {
        // Unknown pipeline and unknown option both raise OptionNotFoundException.
        Option opt = pipelineOptionLookup.get("/" + id + optionPath);
        if (opt == null) {
            throw new OptionNotFoundException();
        }

        return opt;
    }

    /**
     *
     * @param id          the name of the Pipeline
     * @param optionPath  the option path
     * @param value       the value of the option
     * @param type        the type of the new option
     * @throws PipelineIdNotFoundException if the id is unknown
     */
    public void setPipelineOptionValue(
        final String id,
        final String optionPath,
        final String value,
        final String type) throws PipelineIdNotFoundException {
        // An existing option keeps its type unless a non-null type is given; a missing path is
        // created through addPipelineOption.
        Option opt = pipelineOptionLookup.get("/" + id + optionPath);
        if (opt == null) {
            addPipelineOption(id, optionPath, value, type);
        } else {
            opt.setValue(value);
            if (type != null) {
                opt.setType(type);
            }
        }
        pipelineDirty = true;
    }

    private void addPipelineOption(
        final String id,
        final String optionPath,
        final String value,
        final String type) throws PipelineIdNotFoundException {
        Option opt;
        try {
            // An unknown pipeline id makes createOptionPath throw the PipelineIdNotFoundException
            // passed in.
            opt = createOptionPath(id, optionPath, new PipelineIdNotFoundException(), pipelineOptionLookup);
        } catch (IdNotFoundException e) {
            throw (PipelineIdNotFoundException) e;
        }

        opt.setValue(value);
        if (type != null) {
            opt.setType(type);
        }
    }

    /**
     * Compares based on lower-cased displayNames.
     */
    @Override
    public int compareTo(final CppPartner partner) {
        // Both names are lower-cased first, so names that differ only in case compare as equal.
        return getDisplayName().toLowerCase().compareTo(partner.getDisplayName().toLowerCase());
    }

    public boolean isFromRegistry() {
        // Unlike isUpdateAllowed, a remote file of only whitespace counts as empty here.
        return getRemoteFile() != null && !getRemoteFile().trim().isEmpty();
    }

    @Override
    public String toString() {
        return getDisplayName() + "[" + getLocalId() + "][" + getInternalId() + "]";
    }

    /**
     * Shall this partner allow a update of to server bound certificates posted (via HTTP API) by its product?
     *
     * @return true if the update is allowed
     */
    public boolean isCertUpdateAllowed() {
        return privateProfile.isAllowCertificateUpdate();
    }

    /**
     * Shall this partner allow a update of to server bound certificates posted (via HTTP API) by its product?
     *
     * @param flag this partner was enabled to allow a automatic replacement of its certificates in the traffic upon insecure validated requests.
     */
    public void setCertUpdateAllowed(final boolean flag) {
        privateProfile.setAllowCertificateUpdate(flag);
    }

    /**
     * Adds the given cert to the partner unless an equal certificate is already present.
     *
     * @param cert the apparently new certificate
     * @return the id of the added or already present certificate
     * @throws CertificateEncodingException
     */
    public String addPartnerCertificate(final X509Certificate cert) throws CertificateEncodingException {
        // An equal certificate, compared by encoding, is not added again; its existing id is
        // returned and nothing changes.
        final Optional<String> existing = allCertificates.entrySet()
            .stream()
            .filter(entry -> cert.equals(entry.getValue()))
            .map(Map.Entry::getKey)
            .findFirst();
        if (existing.isPresent()) {
            return existing.get();
        }
        String nextCertId = createNextCertId();
        byte[] encoded = cert.getEncoded();

        // A new certificate becomes the default if none is set; unlike addCertificateToCache, no
        // private key is loaded for it.
        addX509Certificate(nextCertId, encoded);
        allCertificates.put(nextCertId, cert);
        rebuildCrypto();

        return nextCertId;
    }

    private String createNextCertId() {
        String[] certIds = getCertificateIds();
        // Returns the smallest free id from c1 upward: with c1, c2 and c4 taken the result is c3.
        return createNextCertId(certIds, CERTIFICATE_ID_PREFIX + 1, 1);
    }

    private String createNextCertId(final String[] certIds, final String certId, int nextCert) {
        if (!ArrayUtils.contains(certIds, certId)) {
            return certId;
        } else {
            nextCert++;
            // Recurses once per consecutive taken id.
            return createNextCertId(certIds, CERTIFICATE_ID_PREFIX + nextCert, nextCert);
        }
    }

    public void deletePackages() {
        // Works on a snapshot of the ids; each deletion rebuilds all lookups.
        for (String packagingId : getPackagingIds()) {
            deletePackage(packagingId);
        }
    }

    public boolean deleteUnknownPackages() {
        boolean changed = false;
        // Set.of rejects null arrays, null elements and duplicate ids from the manager.
        Set<String> msngPackIds = Set.of(packagingManager.getPackagingIds());
        String[] prntPackIds = getPackagingIds();
        for (String prntPackId : prntPackIds) {
            if (!msngPackIds.contains(prntPackId)) {
                deletePackage(prntPackId);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Assures that all packagings supported by the packaging manager are defined for this partner.
     *
     * @return true if any packagings were added to the partner
     */
    public boolean addPackages() {
        boolean changed = false;
        // For each manager id the partner lacks, adds the package and fills its options from the
        // UI defaults. A PackageIdNotFoundException leaves the package added without counting it
        // as a change.
        String[] msngPackIds = packagingManager.getPackagingIds();
        String[] prntPackIds = getPackagingIds();
        List<String> prntPackIds_asList = Arrays.asList(prntPackIds);
        for (String msngPackId : msngPackIds) {
            if (!prntPackIds_asList.contains(msngPackId)) {
                try {
                    addPackage(msngPackId);
                    setAllPackagingOptionsForId(msngPackId, true);
                    changed = true;
                } catch (PackageIdNotFoundException e) {
                    // ignored
                }
            }
        }
        return changed;
    }

    /**
     * Factory method for the alias.
     *
     * @param cert The certificate to build the alias from.
     * @return The alias for a <code>PrivateKey</code> of a given partner X509 certificat.
     */
    public String buildAliasForPartnerCertificate(final X509Certificate cert) {
        // Serial number in decimal: local id p1 and serial 255 give "p1_255"; the same alias names
        // the stored key and its password.
        return getLocalId() + PARTNER_CERT_ALIAS_SEPARATOR + cert.getSerialNumber().toString();
    }

    /**
     * Parses the given public partner file and returns its parsed representation.
     *
     * @param publicPartnerFile Public partner file
     * @return parsed representation of the given partner as <code>Partner</code> or <code>null</code> if
     * an error occurs.
     */
    public static Partner parse(final File publicPartnerFile) {
        try {
            // Any failure is logged with its message only and yields null.
            Unmarshaller unmarshaller = JC_PUBLIC.createUnmarshaller();
            return (Partner) unmarshaller.unmarshal(publicPartnerFile);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return null;
        }
    }

    public void setProfiles(final Profiles profiles) {
        this.profiles = profiles;
    }

    public void setSchemataConfig(final SchemataConfig schemataConfig) {
        this.schemataConfig = schemataConfig;
    }

    public void setUiConfig(final UIConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    public void setPipelineFactory(final IPipelineFactory pipelineFactory) {
        this.pipelineFactory = pipelineFactory;
    }

    public void setPackagingManager(final IPackagingManager packagingManager) {
        this.packagingManager = packagingManager;
    }

    public void setAgreementUpdateUtility(final AgreementUpdateUtility agreementUpdateUtility) {
        this.agreementUpdateUtility = agreementUpdateUtility;
    }

    public void setPasswordCrypt(final IPasswordCrypt passwordCrypt) {
        this.passwordCrypt = passwordCrypt;
    }

    public void setKeystoreBean(final KeystoreBean keystore) {
        this.keystoreBean = keystore;
    }

    public void setReferenceDateTask(final ReferenceDateTask referenceDateTask) {
        this.referenceDateTask = referenceDateTask;
    }

    public void setProfileUpdate(final ProfileUpdate profileUpdate) {
        this.profileUpdate = profileUpdate;
    }

    public void setDocumentTypeResolver(final DocumentTypeResolver documentTypeResolver) {
        this.documentTypeResolver = documentTypeResolver;
    }

    public void setDistributionConfigFinder(DistributionConfigFinder distributionConfigFinder) {
        this.distributionConfigFinder = distributionConfigFinder;
    }

    public void setConfigMigrationService(ConfigMigrationService configMigrationService) {
        this.configMigrationService = configMigrationService;
    }

    public CppContactInformation getContactInformation() {
        // Only the first contact is exposed; with no contact element or an empty list the result
        // is null.
        final ContactInformations contacts = profile.getContactInformations();
        if (contacts == null) {
            return null;
        }
        if (contacts.getContact().isEmpty()) {
            return null;
        }

        Contact contact = contacts.getContact().getFirst();
        CppContactInformation contactInformation = new CppContactInformation();
        contactInformation.setName(contact.getName());
        contactInformation.setEmail(contact.getEmail());
        contactInformation.setPhone(contact.getPhone());
        return contactInformation;
    }

    public void setContactInformation(final CppContactInformation contactInformation) {
        // null changes nothing, while all fields blank removes the contact element entirely.
        if (contactInformation == null) {
            return;
        }

        final String name = contactInformation.getName();
        final String email = contactInformation.getEmail();
        final String phone = contactInformation.getPhone();

        if (StringUtils.isBlank(name) && StringUtils.isBlank(email) && StringUtils.isBlank(phone)) {
            profile.setContactInformations(null);
            return;
        }

        // Any existing contacts are replaced by a single contact holding only the non-blank
        // fields.
        ContactInformations contacts = profile.getContactInformations();
        if (contacts == null) {
            contacts = factoryPublic.createContactInformations();
        } else {
            contacts.getContact().clear();
        }

        Contact contact = factoryPublic.createContact();
        if (StringUtils.isNotBlank(name)) {
            contact.setName(name);
        }
        if (StringUtils.isNotBlank(email)) {
            contact.setEmail(email);
        }
        if (StringUtils.isNotBlank(phone)) {
            contact.setPhone(phone);
        }
        contacts.getContact().add(contact);
        profile.setContactInformations(contacts);
    }

    public boolean isMigrated() {
        final String compatibilityVersion = profile.getCompatibilityVersion();
        // True only for the exact value "3.3" that save writes.
        return StringUtils.isNotBlank(compatibilityVersion) && compatibilityVersion.equals("3.3");
    }

    private void setCompatibilityVersion() {
        profile.setCompatibilityVersion("3.3");
    }

    public String addPrivateKey(X509Certificate certificate, PrivateKey privateKey, String password)
        throws GeneralSecurityException {
        String certId;
        // For a certificate that is already known, its existing id is used. Otherwise the
        // certificate is added first and gets a new id.
        if (allCertificates.containsValue(certificate)) {
            certId = getCertificateId(certificate);
        } else {
            certId = addPartnerCertificate(certificate);
        }

        // Checked after the certificate may already have been added, so a failure here leaves it
        // in the profile.
        String alias = buildAliasForPartnerCertificate(certificate);
        if (StringUtils.isBlank(alias)) {
            throw new NullPointerException(
                "Can't add private key with empty alias for Partner '" +
                    getLocalId() +
                    "'");
        }

        if (privateKey == null) {
            throw new NullPointerException(
                "Can't add private key with null private key for Partner '" +
                    getLocalId() +
                    "'");
        }

        // The key is stored PKCS#8-encrypted with the given password, and the password is stored
        // encrypted by passwordCrypt. Both are stored under the alias, with the certificate id as
        // element id.
        savePrivateKeyAndPassword(privateKey, password, alias, certId);

        // The key is cached under the certificate id and the crypto is rebuilt, so a local partner
        // can use it at once.
        privateKeys.put(certId, privateKey);
        rebuildCrypto();
        return certId;
    }

    private void updateOrCreatePrivateKey(String certId, String alias, byte[] encoded) {
        boolean isNew = false;
        // An entry with the same alias is overwritten in place, otherwise a new one is appended,
        // so this path never creates two entries for one alias.
        de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKey jaxbPrivateKey = (de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKey) CollectionUtils.find(privateProfile.getPrivateKey(),
            new PrivateKeyPredicate(alias));
        if (jaxbPrivateKey == null) {
            jaxbPrivateKey = factoryPrivate.createPrivateKey();
            isNew = true;
        }
        jaxbPrivateKey.setId(certId);
        jaxbPrivateKey.setAlias(alias);
        jaxbPrivateKey.setValue(encoded);
        if (isNew) {
            privateProfile.getPrivateKey().add(jaxbPrivateKey);
        }
    }

    private void updateOrCreatePrivateKeyPassword(String certId, String alias, byte[] encoded) {
        boolean isNew = false;
        // Same overwrite-or-append rule as updateOrCreatePrivateKey, applied to the password
        // entries.
        PrivateKeyPassword jaxbPrivateKeyPassword =
            (PrivateKeyPassword) CollectionUtils.find(privateProfile.getPrivateKeyPassword(),
                new PrivateKeyPasswordPredicate(alias));
        if (jaxbPrivateKeyPassword == null) {
            jaxbPrivateKeyPassword = factoryPrivate.createPrivateKeyPassword();
            isNew = true;
        }
        jaxbPrivateKeyPassword.setId(certId);
        jaxbPrivateKeyPassword.setAlias(alias);
        jaxbPrivateKeyPassword.setValue(encoded);
        if (isNew) {
            privateProfile.getPrivateKeyPassword().add(jaxbPrivateKeyPassword);
        }
    }

    /**
     * Stores the private key, its encrypted password and the certificate request in the private partner profile
     * and caches the private key.
     *
     * @param privateKey        The private key that needs to be stored.
     * @param password          The password for encoding the private key. This password is stored as well in order
     *                          to retrieve the private key in future
     * @param certificateRequest The certificate request (including its ID).
     * @throws GeneralSecurityException if some exceptions occur while crypto operations.
     * @throws IOException              if it is not possible to create a byte array representation of the given
     *                                  certificate request.
     */
    public void addCertificateRequest(
        PrivateKey privateKey,
        final String password,
        CertificateRequest certificateRequest) throws GeneralSecurityException, IOException {
        // The request id serves as both alias and element id of the stored key and password.
        savePrivateKeyAndPassword(privateKey, password, certificateRequest.getId(), certificateRequest.getId());

        de.seldadex.xmlpipe.config.privatepartnerprofile.CertificateRequest jaxbCertificateRequest =
            factoryPrivate.createCertificateRequest();

        jaxbCertificateRequest.setValue(certificateRequest.getDER());
        jaxbCertificateRequest.setId(certificateRequest.getId());

        // Appended without a duplicate check; the crypto is not rebuilt for request keys.
        privateProfile.getCertificateRequest().add(jaxbCertificateRequest);

        privateKeys.put(certificateRequest.getId(), privateKey);
    }

    /**
     * @return a list of all certificate requests for this partner without private key passwords.
     * @throws IOException if the certificate requests could not be parsed.
     */
    public List<CertificateRequest> getAllCertificateRequests() throws IOException {
        List<de.seldadex.xmlpipe.config.privatepartnerprofile.CertificateRequest> jaxbCertificateRequests =
            privateProfile.getCertificateRequest();

        List<CertificateRequest> result = new ArrayList<CertificateRequest>();
        for (de.seldadex.xmlpipe.config.privatepartnerprofile.CertificateRequest jaxbCertRequest : jaxbCertificateRequests) {
            // Each entry becomes a request with its id and stored bytes.
            result.add(new CertificateRequest(jaxbCertRequest.getId(), jaxbCertRequest.getValue()));
        }
        return result;
    }

    private void savePrivateKeyAndPassword(
        PrivateKey privateKey,
        final String password,
        final String alias,
        final String certId) throws GeneralSecurityException {
        byte[] encoded;
        byte[] encryptPassword;
        try {
            // Both encodings happen before any change to the private part, so a failure leaves it
            // untouched.
            PKCS8EncryptedPrivateKeyInfo privateKeyInfo =
                CryptoUtil.createPkcs8PrivateKeyInfo(password, privateKey);
            encoded = privateKeyInfo.getEncoded();
            log.trace("Successfully created private key in pkcs8 format.");
            encryptPassword = passwordCrypt.encryptPassword(password);
            log.trace("Successfully encrypted private key password.");
        } catch (OperatorCreationException | IOException e) {
            log.error(e.getMessage());
            throw new GeneralSecurityException(e);
        }

        updateOrCreatePrivateKey(certId, alias, encoded);
        updateOrCreatePrivateKeyPassword(certId, alias, encryptPassword);
    }

    /**
     * Extracts the Private Key as a java.security.PrivateKey.
     *
     * @param certificate the partners X509 certificate
     * @param password    the password for the private key
     * @return the Private Key of this partner or <code>null</code> if it could not be loaded.
     */
    public PrivateKey loadPrivateKey(X509Certificate certificate, final String password) {
        // Looks up the stored key by the certificate's alias and decrypts it with the given
        // password.
        return getPrivateKey(password, buildAliasForPartnerCertificate(certificate));
    }

    private PrivateKey getPrivateKey(String password, String alias) {
        List<de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKey> keys =
            privateProfile.getPrivateKey();
        // Takes the first key with this alias; the result is null when none exists or decryption
        // fails, the latter logged.
        de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKey key =
            (de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKey) CollectionUtils.find(keys,
                new PrivateKeyPredicate(alias));
        if (key == null) {
            return null;
        }

        try {
            return CryptoUtil.createPrivateKey(password, key.getValue());
        } catch (OperatorCreationException | NoSuchAlgorithmException | InvalidKeySpecException | IOException | PKCSException | NoSuchProviderException e) {
            log.error(e.getMessage());
            return null;
        }
    }

    /**
     * @return the public part of this partner
     */
    public Partner getPublicPart() {
        return profile;
    }

    /**
     * @return the private part of this partner
     */
    public PrivatePartner getPrivatePart() {
        return privateProfile;
    }

    public void setCertificateUtility(CertificateUtility certificateUtility) {
        this.certificateUtility = certificateUtility;
    }

    /**
     * @param cert the given certificate to find match the private key for.
     * @return the associated private key
     */
    public PrivateKey findPrivateKey(X509Certificate cert) {
        // Searches all cached keys, including temp_$ and request keys.
        return CryptoUtil.findPrivateKey(cert, privateKeys.values());
    }

    public void removeCertificateRequestData(final X509Certificate cert, final String password) {
        Optional<String> aliasForCertificateRequest = findAliasForCertificateRequest(cert, password);
        // Does nothing when no matching temp_$ key is found.
        aliasForCertificateRequest.ifPresent(this::removeCertificateRequestData);
    }

    public void removeCertificateRequestData(final String aliasForCertificateRequestId) {
        // Removes the first key with this alias regardless of prefix. The password and the request
        // are removed only when the alias starts with temp_$, and the cached key in every case.
        this.privateProfile.getPrivateKey().stream()
            .filter(key -> key.getAlias().equals(aliasForCertificateRequestId))
            .findFirst()
            .ifPresent(this.privateProfile.getPrivateKey()::remove);
        this.privateProfile.getPrivateKeyPassword().stream()
            .filter(privateKeyPassword -> aliasForCertificateRequestId.equals(privateKeyPassword.getAlias()))
            .filter(privateKeyPassword -> privateKeyPassword.getAlias().startsWith("temp_$"))
            .findFirst()
            .ifPresent(this.privateProfile.getPrivateKeyPassword()::remove);
        this.privateProfile.getCertificateRequest().stream()
            .filter(certificateRequest -> aliasForCertificateRequestId.equals(certificateRequest.getId()))
            .filter(certificateRequest -> certificateRequest.getId().startsWith("temp_$"))
            .findFirst()
            .ifPresent(this.privateProfile.getCertificateRequest()::remove);
        this.privateKeys.remove(aliasForCertificateRequestId);
    }

    private Optional<String> findAliasForCertificateRequest(final X509Certificate cert, final String password) {
        // Takes the cached key matching the certificate, then the first stored temp_$ key that
        // decrypts with the password to an equal key. If no cached key matches, the equals call
        // throws inside the try and every key is rejected.
        var privateKey = findPrivateKey(cert);
        var firstKey = this.privateProfile.getPrivateKey().stream()
            .filter(key -> {
                try {
                    return privateKey.equals(CryptoUtil.createPrivateKey(password, key.getValue())) && key.getAlias().startsWith("temp_$");
                } catch (Exception e) {
                    return false;
                }
            })
            .findFirst();
        return firstKey.map(de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKey::getAlias);
    }

    public boolean isValid() {
        // True when every distinct certificate is in its validity period and not revoked; a
        // partner with no certificates counts as valid.
        return getAllCertificates().size() == getAllValidCertificates().size();
    }

    public void setCertificateRevoked(X509Certificate certificate, boolean revoked) {
        // A certificate without a status entry gets one, stamped with the reference time. Marking
        // it not revoked also refreshes the time of the last successful query.
        Optional<CertificateStatus> status = getCertificateStatus(certificate);
        if (status.isEmpty()) {
            status = getNewRevocationStatus(certificate);
        }
        if (!revoked) {
            status.get().setLastSuccessfulQuery(referenceDateTask.getReferenceCurrentTimeMillis());
        }
        status.get().setRevoked(revoked);
    }

    public Optional<CertificateStatus> getNewRevocationStatus(X509Certificate certificate) {
        // Appends a new entry on every call without checking for an existing one; the id comes
        // from the cache lookup.
        CertificateStatus newStatus = new CertificateStatus();
        newStatus.setId(getCertificateId(certificate));
        newStatus.setLastSuccessfulQuery(referenceDateTask.getReferenceCurrentTimeMillis());
        privateProfile.getCertificateStatus().add(newStatus);
        return Optional.of(newStatus);
    }

    public Optional<CertificateStatus> getCertificateStatus(X509Certificate certificate) {
        String id = getCertificateId(certificate);
        List<CertificateStatus> statusList = privateProfile.getCertificateStatus();
        CertificateStatus status = null;
        // The first entry with the certificate's id wins.
        for (CertificateStatus next : statusList) {
            if (next.getId().equals(id)) {
                status = next;
                break;
            }
        }
        return Optional.ofNullable(status);
    }

    public Optional<Instant> getTimestampOfLastSuccessfulRevocationCheck(X509Certificate certificate) {
        // The stored epoch milliseconds become an Instant; a missing status gives an empty result.
        return getCertificateStatus(certificate)
            .map(certificateStatus -> Instant.ofEpochMilli(certificateStatus.getLastSuccessfulQuery()));
    }

    public void removeOldMaintenanceIntervals() {
        final List<MaintenancePeriod> maintenancePeriods = this.privateProfile.getMaintenancePeriod();
        final long now = referenceDateTask.getReferenceCurrentTimeMillis();
        if (maintenancePeriods != null
                && maintenancePeriods.removeIf(period -> now >= period.getEnd() || period.getStart() > period.getEnd())) {
            try {
                save(false, false, false, false, false);
            } catch (ProfileStoreAccessException | AgreementException e) {
                log.error("profile could not be saved when removing maintenance intervals", e);
            }
        }
    }

    /**
     * Revocation status per certificate id, as carried by an imported configuration export.
     */
    public void setImportedRevocationStatus(final Map<String, CertificateRevocationStatus> importedRevocationStatus) {
        // Map.copyOf makes an immutable copy and throws NullPointerException on null keys or
        // values; a null map becomes empty.
        this.importedRevocationStatus = importedRevocationStatus == null ? Map.of() : Map.copyOf(importedRevocationStatus);
    }

    public Optional<CertificateRevocationStatus> getImportedRevocationStatus(final String certId) {
        return Optional.ofNullable(importedRevocationStatus.get(certId));
    }

    /**
     * The status recorded by the certificate status tags of the private profile, if there is one.
     */
    public Optional<CertificateRevocationStatus> getLegacyRevocationStatus(final String certId) {
        // Converts the first status with this id into a revocation status whose time is in UTC.
        return privateProfile.getCertificateStatus().stream().filter(status -> certId.equals(status.getId())).findFirst()
                .map(status -> new CertificateRevocationStatus(status.isRevoked(),
                        // 0 stands for a query time that was never recorded
                        status.getLastSuccessfulQuery() == 0L ? null
                                : OffsetDateTime.ofInstant(Instant.ofEpochMilli(status.getLastSuccessfulQuery()), ZoneOffset.UTC)));
    }

    public List<RemoteMaintenanceInterval> getMaintenanceIntervals() {
        // Copies each period into a new list; changes to the result do not reach the profile.
        List<RemoteMaintenanceInterval> result = new ArrayList<>();
        List<MaintenancePeriod> maintenancePeriods = this.privateProfile.getMaintenancePeriod();
        if (maintenancePeriods != null) {
            for (MaintenancePeriod maintenancePeriod : maintenancePeriods) {
                result.add(new RemoteMaintenanceInterval(maintenancePeriod.getStart(), maintenancePeriod.getEnd()));
            }
        }
        return result;
    }

    public void setServerConfig(final IServerConfigBean serverConfig) {
        this.serverConfig = serverConfig;
    }

    public void setPartnerProfileDAO(PartnerProfileDAO partnerProfileDAO) {
        this.partnerProfileDAO = partnerProfileDAO;
    }

    public void setCryptoFactory(final CryptoFactory cryptoFactory) {
        this.cryptoFactory = cryptoFactory;
    }

    @Override
    public void setReadOnly() {
        // do nothing
    }

    @Override
    public Long getCacheRevision() {
        // Boxes the primitive revision for the CacheEntry interface.
        return cacheRevision;
    }

    public void setCacheRevision(final long cacheRevision) {
        this.cacheRevision = cacheRevision;
    }

    /**
     * Marks every certificate of this partner whose encoded form is in the given list as revoked.
     */
    public void applyRevokedCertificates(final List<byte[]> revokedCertificates) {
        // Compares each certificate's encoding byte by byte with every listed entry, and marks
        // matches as revoked, creating status entries when needed. Non-matching certificates keep
        // their status, and nothing is saved here.
        for (X509Certificate certificate : allCertificates.values()) {
            try {
                final byte[] encoded = certificate.getEncoded();
                if (revokedCertificates.stream().anyMatch(revoked -> Arrays.equals(revoked, encoded))) {
                    setCertificateRevoked(certificate, true);
                }
            } catch (CertificateEncodingException e) {
                log.warn("Could not encode certificate " + getCertificateId(certificate) + " of partner " + getLocalId());
            }
        }
    }

    public OffsetDateTime getLastChange() {
        return lastChange;
    }
    /**
     * Returns this partner so that calls can be chained.
     */
    public CppPartner setLastChange(OffsetDateTime lastChange) {
        this.lastChange = lastChange;
        return this;
    }
}
