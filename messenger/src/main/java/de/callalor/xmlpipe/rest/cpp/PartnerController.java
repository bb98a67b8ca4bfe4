/*
 * Exposes partner profiles and their certificates over REST under /partner, each handler guarded
 * by a Spring Security role through @Secured. Handlers load a CppPartner through getCppPartner,
 * change it and save it; certificate handlers then call profiles.partnerCertificateUpdated.
 * createPartner and the three update endpoints share updateCppPartner, which rewrites contact
 * data, party IDs, transports, message types and maintenance intervals before a functional-key
 * check and the save. updatePartner, updateRemotePartner, updateLocalPartner and deletePartner are
 * synchronized on the controller, so one of them runs at a time per instance. The exception
 * handlers at the end turn this controller's certificate and profile failures into 400, 404 or 500
 * responses.
 */
package de.callalor.xmlpipe.rest.cpp;

import de.callalor.xmlpipe.rest.certificate.CertificateDto;
import de.callalor.xmlpipe.rest.certificate.CertificateDtoFactory;
import de.callalor.xmlpipe.rest.cpp.certificate.BDEWCertificateRequest;
import de.callalor.xmlpipe.rest.cpp.certificate.CertificateRequestDto;
import de.callalor.xmlpipe.rest.cpp.certificate.CertificateRequestService;
import de.callalor.xmlpipe.rest.cpp.certificate.CreateBDEWCertificateRequestDto;
import de.callalor.xmlpipe.rest.cpp.certificate.CreateCertificateRequestDto;
import de.callalor.xmlpipe.rest.cpp.certificate.DefaultCertificateDto;
import de.callalor.xmlpipe.rest.cpp.certificate.DefaultCertificateDtoFactory;
import de.callalor.xmlpipe.rest.cpp.certificate.ExportKeyPairDto;
import de.callalor.xmlpipe.rest.cpp.certificate.ImportCertificateDto;
import de.callalor.xmlpipe.rest.cpp.certificate.ImportKeyPairDto;
import de.callalor.xmlpipe.rest.cpp.certificate.validation.CertificateExpirationConstraint;
import de.callalor.xmlpipe.rest.cpp.certificate.validation.KeyPairPasswordConstraint;
import de.callalor.xmlpipe.rest.cpp.transport.TransportProtocol;
import de.callalor.xmlpipe.rest.cpp.validation.ImmutablePartnerFieldConstraint;
import de.callalor.xmlpipe.rest.cpp.validation.RequiredFieldsForLocalPartnerConstraint;
import de.callalor.xmlpipe.rest.cpp.validation.RequiredLocalPartnerConstraint;
import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.callalor.xmlpipe.rest.validation.ValidationGroup;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertificateUpdateAdapter;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.messenger.ssl.certificate.KeyPairAlgorithm;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cp.DocumentTypeResolver;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.CertificateRequestNotFoundException;
import de.seldadex.xmlpipe.cpp.CppContactInformation;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.DuplicateProfileException;
import de.seldadex.xmlpipe.cpp.PackageIdNotFoundException;
import de.seldadex.xmlpipe.cpp.PartnerCertificateManager;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerCertificateData;
import de.seldadex.xmlpipe.messenger.database.hibernate.RemoteMaintenanceInterval;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.messenger.database.tables.RemoteMaintenanceIntervalDAO;
import de.seldadex.xmlpipe.security.CertificateRequest;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.SecurityFileReader;
import de.seldadex.xmlpipe.security.acegi.ClientRoleService;
import de.seldadex.xmlpipe.security.bsi.SmartMeterPkiException;
import de.seldadex.xmlpipe.security.bsi.SmartMeterPkiServer;
import de.seldadex.xmlpipe.security.bsi.SmartMeterPkiService;
import de.seldadex.xmlpipe.security.ldap.LdapServerQueryService;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.validation.Valid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.crmf.CRMFException;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.operator.OperatorCreationException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/partner")
@Validated
public class PartnerController {

    public static final String DOCUMENTATION_TAG_PARTNER = "Partner";
    public static final String DOCUMENTATION_TAG_CERTIFICATE = "Partner / Certificate";
    public static final String DOCUMENTATION_TAG_KEYPAIR = "Partner / KeyPair";

    /**
     * The logger name is the prefix plus the runtime class's simple name, so output from here
     * appears under Messenger.PartnerController.
     */
    private final Logger log = LogManager.getLogger("Messenger." + getClass().getSimpleName());

    /**
     * Central partner store: handlers create, load, validate and delete CppPartner objects through
     * it and report certificate changes to it.
     */
    private final Profiles profiles;
    private final PartnerDtoFactory partnerDtoFactory;
    private final PartnerEntityDtoFactory partnerEntityDtoFactory;
    private final ExceptionDtoFactory exceptionDtoFactory;
    private final CertificateUtility certificateUtility;
    private final SchemataConfig schemataConfig;
    /**
     * Creates certificate requests and installs certificates for partners; the request, BDEW and
     * install handlers delegate to it.
     */
    private final CertificateRequestService certificateRequestService;
    private final SecurityFileReader securityFileReader;
    /**
     * postKeyPair adds the CA certificates of an imported chain to this keystore, and
     * postCertificate checks a remote partner's certificate against it before storing it.
     */
    private final KeystoreBean keystore;
    /**
     * Handles the partner's default certificate assignments, while certificateDtoFactory turns a
     * single X509 certificate into a CertificateDto.
     */
    private final DefaultCertificateDtoFactory defaultCertificateDtoFactory;
    private final CertificateDtoFactory certificateDtoFactory;
    private final Agreements agreements;
    private final DocumentTypeResolver documentTypeResolver;
    /**
     * Sends the AS4 certificate update message from postKeyPair when the partner then has more
     * than one valid certificate.
     */
    private final AS4CertificateUpdateAdapter as4CertificateUpdateAdapter;
    private final LdapServerQueryService ldapServerQueryService;
    private final ClientRoleService clientRoleService;
    private final SmartMeterPkiService smartMeterPkiService;
    /**
     * Supplies the partner's default valid signing key, whose chain and private key
     * postRequestBDEWCertificateBySubCA passes to the smart meter PKI request.
     */
    private final PartnerCertificateManager partnerCertificateManager;
    /**
     * Holds the partners' maintenance intervals apart from the profile; updateMaintenancePeriods
     * replaces or deletes them by local id.
     */
    private final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO;
    /**
     * Serves the filtered partner list and the certificate overview from the DAO layer, without
     * loading CppPartner objects.
     */
    private final PartnerProfileDAO partnerProfileDAO;

    /**
     * Spring injects all twenty collaborators through this single constructor; every field is
     * final, so none is replaced afterwards.
     */
    public PartnerController(Profiles profiles, PartnerDtoFactory partnerDtoFactory, PartnerEntityDtoFactory partnerEntityDtoFactory,
                             ExceptionDtoFactory exceptionDtoFactory,
                             CertificateUtility certificateUtility, SchemataConfig schemataConfig,
                             CertificateRequestService certificateRequestService, SecurityFileReader securityFileReader,
                             KeystoreBean keystore, CertificateDtoFactory certificateDtoFactory, DefaultCertificateDtoFactory defaultCertificateDtoFactory,
                             Agreements agreements, DocumentTypeResolver documentTypeResolver, AS4CertificateUpdateAdapter as4CertificateUpdateAdapter, LdapServerQueryService ldapServerQueryService, ClientRoleService clientRoleService, SmartMeterPkiService smartMeterPkiService, PartnerCertificateManager partnerCertificateManager, RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO, PartnerProfileDAO partnerProfileDAO) {
        this.profiles = profiles;
        this.partnerDtoFactory = partnerDtoFactory;
        this.partnerEntityDtoFactory = partnerEntityDtoFactory;
        this.exceptionDtoFactory = exceptionDtoFactory;
        this.certificateUtility = certificateUtility;
        this.schemataConfig = schemataConfig;
        this.certificateRequestService = certificateRequestService;
        this.securityFileReader = securityFileReader;
        this.keystore = keystore;
        this.certificateDtoFactory = certificateDtoFactory;
        this.defaultCertificateDtoFactory = defaultCertificateDtoFactory;
        this.agreements = agreements;
        this.documentTypeResolver = documentTypeResolver;
        this.as4CertificateUpdateAdapter = as4CertificateUpdateAdapter;
        this.ldapServerQueryService = ldapServerQueryService;
        this.clientRoleService = clientRoleService;
        this.smartMeterPkiService = smartMeterPkiService;
        this.partnerCertificateManager = partnerCertificateManager;
        this.remoteMaintenanceIntervalDAO = remoteMaintenanceIntervalDAO;
        this.partnerProfileDAO = partnerProfileDAO;
    }

    /**
     * Creates a partner under a freshly generated id, then fills it through updateCppPartner;
     * remote partners also get their certificates from LDAP.
     */
    @PostMapping
    @Secured("PARTNER_POST")
    @Operation(summary = "Create a Partner",
        description = "The passed Partner will be created on the messenger and returned to the caller if creation was successful.",
        tags = DOCUMENTATION_TAG_PARTNER)
    @Validated({ValidationGroup.Create.class})
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<PartnerDto> createPartner(@RequestBody @Valid PartnerDto partner, Principal principal) throws ProfileException, AgreementException {
        // Stays null until a profile exists, which lets the catch block tell a failed creation,
        // where there is nothing to remove, from a later failure that leaves a profile behind.
        CppPartner cppPartner = null;
        try {
            // The lambda sets the request's party IDs on the new partner inside the create call;
            // updateCppPartner later removes and re-adds the same list.
            if (partner.isRemote())
                cppPartner = profiles.createNewRemotePartner(profiles.generateId(), partner.getBackendId(), partner.getDisplayName(),
                        newPartner -> updatePartyIds(partner, newPartner));
            else
                cppPartner = profiles.createNewLocalPartner(profiles.generateId(), partner.getBackendId(), partner.getDisplayName(),
                        newPartner -> updatePartyIds(partner, newPartner));
            // Applies every other field from the request and saves; a failure here, such as an
            // unknown message type id, triggers the cleanup in the catch block.
            updateCppPartner(partner, cppPartner, principal);
            // The LDAP lookup runs only for remote partners and only after the save; it sits
            // inside the try, so an LDAP failure also deletes the new profile.
            if (partner.isRemote())
                ldapServerQueryService.updatePartnerCertificatesFromLDAP(cppPartner);
            // The response is built from the in-memory partner after the LDAP step, not from a
            // reload as updatePartner does.
            return ResponseEntity.status(HttpStatus.CREATED).body(partnerDtoFactory.create(cppPartner));
        } catch (Exception e) {
            // Any failure after creation deletes the profile by its local id and rethrows the
            // original exception for the handlers. Java's precise rethrow lets the method declare
            // only ProfileException and AgreementException although it catches Exception.
            if (cppPartner != null)
                profiles.deleteProfile(cppPartner.getLocalId());
            throw e;
        }
    }

    /**
     * Applies the request to the partner under partnerId and returns it as stored. The remote and
     * local variants call in while already holding the controller's monitor, which Java allows
     * because monitors are reentrant.
     */
    @PutMapping(value = {"/{partnerId}"})
    @Secured("PARTNER_PUT")
    @Operation(summary = "Update a Partner",
        description = "permission:PARTNER_PUT<br><br>" + "The passed Partner will be updated on the messenger and returned to the caller if update was successful.",
        tags = DOCUMENTATION_TAG_PARTNER)
    @Validated({ValidationGroup.Update.class})
    @ImmutablePartnerFieldConstraint
    public synchronized ResponseEntity<PartnerDto> updatePartner(@PathVariable String partnerId, @RequestBody @Valid PartnerDto partner, Principal principal) throws ProfileException, AgreementException{
        // Loads with useCache false, as every changing handler here does, then applies and saves
        // the request.
        updateCppPartner(partner, getCppPartner(partnerId, false), principal);
        // Remote partners then refresh certificates from LDAP on a newly loaded object, and the
        // response comes from a third load so it shows the state after both steps.
        if (partner.isRemote())
            ldapServerQueryService.updatePartnerCertificatesFromLDAP(getCppPartner(partnerId, false));
        return ResponseEntity.ok(partnerDtoFactory.create(getCppPartner(partnerId, false)));
    }

    /**
     * Passes useCache through to Profiles; handlers that change a partner pass false and handlers
     * that only read mostly pass true. Any ProfileException it throws reaches the handlers at the
     * end.
     */
    private CppPartner getCppPartner(String partnerId, boolean useCache) throws ProfileException {
        return profiles.getProfileForLocalId(partnerId, useCache);
    }

    @PutMapping(value = {"/remote/{partnerId}"})
    @Secured("PARTNER_REMOTE_PUT")
    @Operation(summary = "Update a Partner",
        description = "permission:PARTNER_REMOTE_PUT<br><br>" + "The passed remote Partner will be updated on the messenger and returned to the caller if update was successful.",
        tags = DOCUMENTATION_TAG_PARTNER)
    @Validated({ValidationGroup.Update.class})
    @ImmutablePartnerFieldConstraint
    public synchronized ResponseEntity<PartnerDto> updateRemotePartner(@PathVariable String partnerId, @RequestBody @Valid PartnerDto partner, Principal principal) throws ProfileException, AgreementException {
        CppPartner cppPartner = getCppPartner(partnerId, false);

        // The kind check happens before any change, so a request for the wrong kind of partner
        // modifies nothing.
        if (cppPartner.isLocal())
            throw new IllegalArgumentException("Cannot edit local partner with this endpoint");

        // updatePartner loads the partner again, so the object checked above is not the one that
        // gets updated.
        return updatePartner(partnerId, partner, principal);
    }

    /**
     * Mirror of updateRemotePartner for local partners, guarded by PARTNER_LOCAL_PUT; its call
     * into updatePartner likewise skips that method's own role check.
     */
    @PutMapping(value = {"/local/{partnerId}"})
    @Secured("PARTNER_LOCAL_PUT")
    @Operation(summary = "Update a Partner",
        description = "permission:PARTNER_LOCAL_PUT<br><br>" + "The passed local Partner will be updated on the messenger and returned to the caller if update was successful.",
        tags = DOCUMENTATION_TAG_PARTNER)
    @Validated({ValidationGroup.Update.class})
    @ImmutablePartnerFieldConstraint
    public synchronized ResponseEntity<PartnerDto> updateLocalPartner(@PathVariable String partnerId, @RequestBody @Valid PartnerDto partner, Principal principal) throws ProfileException, AgreementException{
        CppPartner cppPartner = getCppPartner(partnerId, false);

        // Rejecting remote partners before delegating keeps a PARTNER_LOCAL_PUT holder from
        // editing remote ones through this path.
        if (cppPartner.isRemote())
            throw new IllegalArgumentException("Cannot edit remote partner with this endpoint");

        return updatePartner(partnerId, partner, principal);
    }

    /**
     * Shared by creation and all update endpoints: rewrites the partner from the DTO in a fixed
     * order and saves once at the end. The extra braces form a plain block and change nothing.
     */
    private void updateCppPartner(final PartnerDto partner, final CppPartner cppPartner, final Principal principal) throws ProfileException, AgreementException {
        {
            // Snapshots the current default certificate assignments before anything changes; the
            // snapshot is written back after the other updates, once the options have been reset.
            DefaultCertificateDto certificates = defaultCertificateDtoFactory.create(cppPartner);
            // The snapshot is tagged with the id from the body, not the partnerId from the path.
            certificates.setPartnerLocalId(partner.getId());
            // All pipeline and packaging options are switched off first, so options from the
            // previous state carry over only if a later step sets them again.
            cppPartner.setAllPipelineOptions(false);
            cppPartner.setAllPackagingOptions(false);
            cppPartner.setCertUpdateAllowed(partner.isAllowCertificateUpdate());

            updatePartnerCommonParameters(partner, cppPartner);
            updatePartyIds(partner, cppPartner);
            updateTransports(partner, cppPartner);
            // Copied as given; this method adds no range check of its own.
            cppPartner.setNumberOfParallelDeliveries(partner.getNumberOfParallelDeliveries());
            // Message types come before maintenance intervals, so an unknown message type id
            // throws before the maintenance DAO is touched and before save.
            updateMessageTypes(partner, cppPartner);
            updateMaintenancePeriods(partner, cppPartner);
            // Reapplies the snapshotted packaging certificates now that options and other fields
            // have been rebuilt.
            defaultCertificateDtoFactory.updatePackagingCertificatesInPartner(certificates, cppPartner);
            // The functional-key check runs before save, so a partner that fails it is not saved
            // by this method.
            profiles.validateFunctionalKeyOfPartner(cppPartner, false);
            // Persists with all five flags true and records the caller's name, unlike the
            // certificate handlers, which call save(false, true, true, false, false) without a
            // name.
            cppPartner.save(true, true, true, true, true, principal.getName());
        }
    }

    /**
     * Replaces the partner's document types with those resolved from the request's message type
     * ids: each id is looked up in the schema configuration, then resolved to a DocumentType. An
     * empty id list yields an empty document type list.
     */
    private void updateMessageTypes(final PartnerDto partner, final CppPartner cppPartner) {
        List<DocumentType> documentTypes = new ArrayList<>();
        partner.getMessageTypeIds().forEach(messageTypeId -> {
            SchemaData schemaData = schemataConfig.findSchemaDataById(messageTypeId);
            // A missing schema and an unresolvable document type both throw
            // ResourceNotFoundException naming the id; being unchecked, it escapes the forEach
            // lambda and aborts the whole update.
            if (schemaData == null) {
                throw new ResourceNotFoundException("No message type definition found for the id '" + messageTypeId + "'.");
            }
            DocumentType documentType = documentTypeResolver.resolveDocument(
                    schemaData.getMessageType(), schemaData.getMessageVersion(), schemaData.getNamespace(), schemaData.getName(), schemaData.getSchemaSetName());
            if (documentType == null) {
                throw new ResourceNotFoundException("No message type definition found for the id '" + messageTypeId + "'.");
            }
            documentTypes.add(documentType);
        });
        // Set only after every id resolved, so one bad id leaves the previous document types on
        // the object.
        cppPartner.setDocumentTypes(documentTypes);
    }

    /**
     * Rebuilds the transports from scratch, giving each an id derived from its URL scheme. It
     * locks the partner object, the same monitor getPartner takes while building its DTO.
     */
    private void updateTransports(final PartnerDto partner, final CppPartner cppPartner) {
        synchronized (cppPartner) {
            cppPartner.deleteAllTransports();
            partner.getTransports().forEach(transportDto -> {
                // The text before the first colon, uppercased, must be the name of a
                // TransportProtocol constant, otherwise valueOf throws IllegalArgumentException;
                // the id base is that constant's getValue(), not the raw scheme.
                String scheme = TransportProtocol.valueOf(transportDto.getUrl().split(":")[0].toUpperCase()).getValue();
                // Counts transports already added in this loop whose URL starts with the protocol
                // value and a colon, ignoring case; all transports were deleted first, so only
                // earlier entries of this request count.
                long count = cppPartner.getTransportList().stream().filter(transport -> transport.getURL().toLowerCase().startsWith((scheme + ":").toLowerCase())).count();
                // Numbers repeated schemes: three URLs starting with p: whose protocol value is p
                // get the ids p, p1 and p2, because the counts are 0, 1 and 2.
                String id = scheme + (count > 0 ? count : "");
                cppPartner.setTransportUrl(id, transportDto.getUrl());
                // Preferred and fallback ids are set only while still null, so among several
                // flagged transports the first one in the request wins.
                if (transportDto.getPreferred() && cppPartner.getPreferredTransportId() == null) {
                    cppPartner.setPreferredTransportId(id);
                }
                if (transportDto.getFallback() && cppPartner.getFallbackTransportId() == null) {
                    cppPartner.setFallbackTransportId(id);
                }
            });
        }
    }

    /**
     * Replaces rather than merges: all party IDs are removed, then each DTO entry is added with
     * its type, value and both inclusion flags as given.
     */
    private void updatePartyIds(final PartnerDto partner, final CppPartner cppPartner) {
        cppPartner.deleteAllPartyIds();
        partner.getPartyIds().forEach(partyIdDto -> cppPartner.addPartyId(partyIdDto.getType(), partyIdDto.getValue(), partyIdDto.getIncludeInEbXml20(), partyIdDto.getIncludeInAS4()));
    }

    /**
     * Copies the scalar fields from the DTO. Contact data goes into a new CppContactInformation
     * object, so values absent from the request replace stored ones instead of keeping them.
     */
    private void updatePartnerCommonParameters(final PartnerDto partner, final CppPartner cppPartner) throws PackageIdNotFoundException {
        CppContactInformation contactInformation = new CppContactInformation();
        contactInformation.setEmail(partner.getEmail());
        contactInformation.setName(partner.getName());
        contactInformation.setPhone(partner.getPhone());
        cppPartner.setContactInformation(contactInformation);
        cppPartner.setPreferredPackagingId(partner.getDefaultPackager());
        cppPartner.setInternalId(partner.getBackendId());
        cppPartner.setDisplayName(partner.getDisplayName());
        cppPartner.setDisabled(partner.isDisabled());
        // Automatic partner and agreement updates are stored as true only for remote partners that
        // ask for them; a local partner requesting either gets false.
        cppPartner.setAutoupdate(partner.getAutomaticPartnerUpdate() && partner.isRemote());
        cppPartner.setAgreementAutoupdate(partner.getAutomaticAgreementsUpdate() && partner.isRemote());
    }

    /**
     * A null list deletes all of the partner's intervals; any other list, including an empty one,
     * is converted and handed to update.
     */
    private void updateMaintenancePeriods(final PartnerDto partner, final CppPartner cppPartner) {
        if (partner.getMaintenancePeriods() == null) {
            remoteMaintenanceIntervalDAO.deleteAll(cppPartner.getLocalId());
        } else {
            remoteMaintenanceIntervalDAO.update(cppPartner.getLocalId(),
                    partner.getMaintenancePeriods().stream().map(period -> {
                        // Start and end become epoch milliseconds through toInstant, so the stored
                        // numbers do not depend on the input's zone; an instant one second after
                        // the epoch is stored as 1000.
                        long startMillis = period.getStartDate().toInstant().toEpochMilli();
                        long endMillis = period.getEndDate().toInstant().toEpochMilli();
                        // Each interval carries the body's id, while the DAO call uses the loaded
                        // partner's local id.
                        return new RemoteMaintenanceInterval()
                                .setStartTime(startMillis)
                                .setEndTime(endMillis)
                                .setPartnerId(partner.getId());
                    }).collect(Collectors.toList()));
        }
    }

    /**
     * Reads with the cache and holds the partner's monitor while the DTO is built, the monitor
     * updateTransports takes on the object it rebuilds.
     */
    @GetMapping(value = {"/{partnerId}"})
    @Operation(summary = "Get a Partner",
        description = "permission:PARTNER_GET<br><br>" + "Returns the Partner with the passed id.",
        tags = DOCUMENTATION_TAG_PARTNER)
    @Secured("PARTNER_GET")
    public ResponseEntity<PartnerDto> getPartner(@PathVariable String partnerId) throws ProfileException {
        CppPartner partner = getCppPartner(partnerId, true);
        synchronized (partner) {
            return ResponseEntity.ok(partnerDtoFactory.create(partner));
        }
    }

    /**
     * Lists partners from the DAO, narrowed by the optional filters, then keeps only those
     * ClientRoleService lets the caller access. Partners the caller may not see are dropped
     * silently, so the answer is a shorter list rather than an error.
     */
    @GetMapping
    @Operation(summary = "Get a filtered list of Partners",
        description = "permission:PARTNER_GET<br><br>" + "Returns a list of Partners. The Partners can be filtered using the optional parameters of the operation.",
        tags = DOCUMENTATION_TAG_PARTNER)
    @Secured("PARTNER_GET")
    public ResponseEntity<List<PartnerDto>> getPartnersFiltered(@RequestParam(required = false) Optional<String> internalId,
                                                                                               @RequestParam(required = false) Optional<Boolean> isLocal,
                                                                                               @RequestParam(required = false) Optional<String> displayName,
                                                                                               Principal principal) {
        // DTOs are built from the DAO entities by partnerEntityDtoFactory, rather than from
        // CppPartner objects as in getPartner.
        List<PartnerDto> partnerDtoList = partnerProfileDAO.getAllPartnerProfiles(internalId, isLocal, displayName).stream()
                .filter(profile -> clientRoleService.verifyPartnerAccess(profile.getPartnerId(), principal.getName()))
                .map(partnerEntityDtoFactory::create).collect(Collectors.toList());
        return ResponseEntity.ok(partnerDtoList);
    }

    /**
     * Deletes the partner's agreements first and only then the profile; if agreement removal
     * throws, the profile remains.
     */
    @DeleteMapping(value = "/{partnerId}")
    @Secured("PARTNER_DELETE")
    @Operation(summary = "Delete a Partner",
        description = "permission:PARTNER_DELETE<br><br>" + "The Partner with the passed id will be deleted.",
        tags = DOCUMENTATION_TAG_PARTNER)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public synchronized ResponseEntity<Void> deletePartner(@PathVariable String partnerId) throws ProfileException {
        agreements.removeAgreementsOfPartner(partnerId);
        profiles.deleteProfile(partnerId);
        return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
    }

    /**
     * Reads one certificate from the cached partner; the DTO factory sees only the X509
     * certificate, so the id is set on the result afterwards.
     */
    @GetMapping(value = {"/{partnerId}/certificate/{certId}"})
    @Operation(summary = "Get a single Certificate for a Partner",
        description = "permission:PARTNER_CERTIFICATE_GET<br><br>" + "Returns the certificate with the passed certId for the partner with the passed id.",
        tags = DOCUMENTATION_TAG_CERTIFICATE)
    @Secured("PARTNER_CERTIFICATE_GET")
    public ResponseEntity<CertificateDto> getCertificate(@PathVariable String partnerId, @PathVariable String certId) throws Exception {
        CppPartner partner = getCppPartner(partnerId, true);
        X509Certificate x509Certificate = partner.getX509Certificate(certId);
        return ResponseEntity.ok(certificateDtoFactory.create(x509Certificate).setId(certId));
    }

    /**
     * Lists every certificate of the partner, optionally narrowed to those that need attention.
     * onlyInvalid has no annotation, so Spring binds it as an optional request parameter that is
     * false when absent.
     */
    @GetMapping(value = {"/{partnerId}/certificate"})
    @Operation(summary = "Get a list of Certificates for a Partner",
        description = "permission:PARTNER_CERTIFICATE_GET<br><br>" + "Returns a list of certificates for the partner with the passed id.",
        tags = DOCUMENTATION_TAG_CERTIFICATE)
    @Secured("PARTNER_CERTIFICATE_GET")
    public ResponseEntity<List<CertificateDto>> getCertificateList(@PathVariable String partnerId, final boolean onlyInvalid) throws Exception {
        CppPartner partner = getCppPartner(partnerId, true);
        List<CertificateDto> certificateDtoList = new ArrayList<>();
        String[] certificateIds = partner.getCertificateIds();
        for (String certId : certificateIds) {
            X509Certificate x509Certificate = partner.getX509Certificate(certId);
            certificateDtoList.add(certificateDtoFactory.create(x509Certificate).setId(certId));
        }

        if (onlyInvalid) {
            // filter expired certificates and certificates that expire in one month or less
            OffsetDateTime buffer = OffsetDateTime.now(ZoneOffset.UTC).plusMonths(1L);
            // A certificate valid until twenty days from now is kept and one valid for forty more
            // days is dropped; validTo exactly at the buffer is also kept. toList returns an
            // unmodifiable list.
            certificateDtoList = certificateDtoList.stream()
                .filter(cert -> !cert.getValidTo().isAfter(buffer))
                .toList();
        }

        return ResponseEntity.ok(certificateDtoList);
    }

    /**
     * Returns the DAO's certificate rows for all partners as the response body without converting
     * them to DTOs.
     */
    @GetMapping(value = {"/certificates"})
    @Operation(summary = "Get a list of all Partner Certificates",
        description = "permission:PARTNER_CERTIFICATE_GET<br><br>" + "Returns a list of all certificates for all partners.",
        tags = DOCUMENTATION_TAG_CERTIFICATE)
    @Secured("PARTNER_CERTIFICATE_GET")
    public ResponseEntity<List<PartnerCertificateData>> getAllPartnerCertificates() {
        List<PartnerCertificateData> certificateDtoList = partnerProfileDAO.getAllPartnerCertificates();
        return ResponseEntity.ok(certificateDtoList);
    }

    /**
     * Removes the certificate, saves the partner and only then notifies Profiles, so the
     * notification follows the persisted change.
     */
    @DeleteMapping(value = "/{partnerId}/certificate/{certId}")
    @Operation(summary = "Delete a Certificate for a partner",
        description = "permission:PARTNER_CERTIFICATE_DELETE<br><br>" + "The Certificate with  the passed id for the partner with the passed id will be deleted on the messenger.",
        tags = DOCUMENTATION_TAG_CERTIFICATE)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Secured("PARTNER_CERTIFICATE_DELETE")
    public ResponseEntity<Void> deleteCertificate(@PathVariable String partnerId, @PathVariable String certId) throws ProfileException, InstallCertException, GeneralSecurityException {
        CppPartner partner = getCppPartner(partnerId, false);
        partner.deletePartnerCertificate(certId);
        partner.save();
        profiles.partnerCertificateUpdated(partner);
        return ResponseEntity.noContent().build();
    }

    /**
     * Exports one certificate with its private key and chain as a Base64 PKCS#12 keystore. Any
     * failure reading the certificate or key becomes CertificateIdNotFoundException, answered with
     * 404, and the original cause is dropped.
     */
    @GetMapping(value = "/{partnerId}/keyPair/{certId}")
    @Operation(summary = "Export a KeyPair to a partner",
        description = "permission:PARTNER_KEY_PAIR_GET<br><br>" + "Exports a Base64 encoded PKS12 Keystore containing the Certificate Chain and Private Key from the partner",
        tags = DOCUMENTATION_TAG_KEYPAIR)
    @KeyPairPasswordConstraint
    @RequiredLocalPartnerConstraint
    @Secured("PARTNER_KEY_PAIR_GET")
    public ResponseEntity<ExportKeyPairDto> getKeyPair(@PathVariable String partnerId, @PathVariable String certId, @RequestParam String password) throws ProfileException, GeneralSecurityException, IOException {
        CppPartner partner = getCppPartner(partnerId, true);
        X509Certificate certificate;
        SignCertInfo signCertInfo;
        try {
            certificate = partner.getX509Certificate(certId);
            signCertInfo = partner.getPrivateKey(certId);
        } catch (Exception e) {
            throw new CertificateIdNotFoundException();
        }
        // The keystore entry uses the partner's alias for this certificate and the private key
        // password stored under that alias.
        String certAlias = partner.buildAliasForPartnerCertificate(certificate);
        String privateKeyPassword = partner.getPrivateKeyPassword(certAlias);

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        certificateUtility.storePkcs12PrivateKey(certAlias, privateKeyPassword, signCertInfo.getPrivateKey(), signCertInfo.getCertificateChain(), out);
        // The keystore bytes are encoded with the basic Base64 encoder, so the string has no line
        // breaks, and returned with the requested id.
        return ResponseEntity.status(HttpStatus.OK).body(new ExportKeyPairDto().setId(certId).setKeystore(Base64.getEncoder().encodeToString(out.toByteArray())));
    }

    /**
     * Imports a Base64 PKCS#12 keystore for a local partner: reads key and chain, rejects expired
     * or duplicate certificates, registers the chain's CA certificates, stores the key, may switch
     * the default certificate, saves and notifies.
     */
    @PostMapping(value = "/{partnerId}/keyPair")
    @Secured("PARTNER_KEY_PAIR_POST")
    @Operation(summary = "Import a KeyPair to a partner",
        description = "permission:PARTNER_KEY_PAIR_POST<br><br>" + "The passed Base64 encoded PKS12 Keystore containing the Certificate Chain and Private Key is imported to the partner",
        tags = DOCUMENTATION_TAG_KEYPAIR)
    @Validated({ValidationGroup.Create.class})
    @RequiredLocalPartnerConstraint
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<ExportKeyPairDto> postKeyPair(@PathVariable String partnerId, @RequestBody @Valid ImportKeyPairDto importKeyPairDto) throws Exception {
        CppPartner partner = getCppPartner(partnerId, false);

        // Invalid Base64 makes decode throw IllegalArgumentException before the keystore is read;
        // the request password opens the keystore and is also passed to addPrivateKey.
        SignCertInfo signCertInfo = securityFileReader.getSignCertInfo(new ByteArrayInputStream(Objects.requireNonNull(Base64.getDecoder().decode(importKeyPairDto.getKeystore()))), importKeyPairDto.getPassword());
        // The first chain entry is taken as the leaf; an empty chain throws
        // ArrayIndexOutOfBoundsException, and checkValidity throws CertificateException subtypes
        // for expired or not yet valid certificates, all of which handleNotFound answers with 404.
        X509Certificate certificate = signCertInfo.getCertificateChain()[0];
        certificate.checkValidity();

        Set<X509Certificate> allPartnerCertificates = partner.getAllCertificates();
        // Duplicates are refused with code 32017 and the id of the installed copy;
        // handleBadRequest turns this into a 400.
        for (X509Certificate partnerCert : allPartnerCertificates) {
            if (certificateUtility.certificatesEqual(certificate, partnerCert)) {
                throw new InstallCertException(32017, String.format("Certificate is already installed. Id [%s]", partner.getCertificateId(certificate)));
            }
        }

        // Walks the chain from its end down to index 1, adding each non-leaf certificate as a CA:
        // a chain of length 3 adds indices 2 then 1, and a chain of length 1 adds nothing.
        for (int i = signCertInfo.getCertificateChain().length; i > 1; --i) {
            X509Certificate cert = signCertInfo.getCertificateChain()[i - 1];
            keystore.getKeystore().addNewCA(cert);
        }

        // addPrivateKey returns the new certificate id, which names the entry in the response and
        // in the AS4 update.
        String certId = partner.addPrivateKey(certificate, signCertInfo.getPrivateKey(), importKeyPairDto.getPassword());
        updateDefaultCertificate(partner, certificate, certId);
        partner.save();
        profiles.partnerCertificateUpdated(partner);

        // The AS4 update message goes out only after the save and only when the partner now has
        // more than one valid certificate; a first certificate triggers nothing.
        if (partner.getAllValidCertificates().size() > 1) {
            as4CertificateUpdateAdapter.sendAS4CertificateUpdateRequestMessage(partner, certId);
        }

        // The response echoes the uploaded keystore string rather than re-exporting it.
        return ResponseEntity.status(HttpStatus.CREATED).body(new ExportKeyPairDto().setId(certId).setKeystore(importKeyPairDto.getKeystore()));
    }

    /**
     * Makes the new certificate the default only when it carries the client authentication
     * extended key usage, a different default already exists, and that default lacks client
     * authentication or has no extended key usage. A partner without any default keeps none.
     * Returns whether it switched, which callers here ignore; the change stays in memory until the
     * caller saves.
     */
    private boolean updateDefaultCertificate(final CppPartner localPartner, final X509Certificate newCertificate, final String newCertificateId) throws CertificateParsingException, CertificateIdNotFoundException {
        List<String> extendedKeyUsage = newCertificate.getExtendedKeyUsage();
        // For example, a new clientAuth certificate against a default with only serverAuth moves
        // the default to the new id; if the default also has clientAuth, nothing changes.
        if (extendedKeyUsage != null && extendedKeyUsage.contains(KeyPurposeId.id_kp_clientAuth.getId()) && localPartner.getDefaultCertRefId() != null && !localPartner.getDefaultCertRefId().equals(newCertificateId)) {

            X509Certificate defaultCertificate = localPartner.getX509Certificate(localPartner.getDefaultCertRefId());
            List<String> extendedKeyUsageOfDefaultCertificate = defaultCertificate.getExtendedKeyUsage();

            if (extendedKeyUsageOfDefaultCertificate == null || !extendedKeyUsageOfDefaultCertificate.contains(KeyPurposeId.id_kp_clientAuth.getId())) {
                localPartner.setDefaultCertRefId(newCertificateId);
                log.info("The certificate with id '{}' set to default for the partner with id '{}'.", newCertificateId, localPartner.getLocalId());
                return true;
            }
        }

        return false;
    }

    /**
     * Creates a certificate request for a local partner through CertificateRequestService and
     * returns its id, PEM and subject, with the key pair algorithm copied from the request body.
     */
    @PostMapping(value = {"/{partnerId}/certificateRequest"})
    @Secured("PARTNER_CERTIFICATE_REQUEST_POST")
    @Operation(summary = "Do a CertificateRequest for a partner",
        description = "permission:PARTNER_CERTIFICATE_REQUEST_POST<br><br>" + "The passed CertificateRequest for the partner with the passed id will be sent to the messenger. If the request was successful a String is returned to the " +
            " caller which contains the subject and the PEM.",
        tags = DOCUMENTATION_TAG_CERTIFICATE)
    @Validated({ValidationGroup.Create.class})
    @RequiredLocalPartnerConstraint
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<CertificateRequestDto> postCertificateRequest(@PathVariable String partnerId, @RequestBody @Valid CreateCertificateRequestDto createCertificateRequestDto)
            throws ProfileException, AgreementException, GeneralSecurityException, InstallCertException, IOException {
        CppPartner partner = getCppPartner(partnerId, false);

        CertificateRequest certificateRequest = certificateRequestService.requestCertificate(partner, createCertificateRequestDto);

        CertificateRequestDto certificateRequestDto = new CertificateRequestDto()
            .setId(certificateRequest.getId())
            .setCertificateRequest(certificateRequest.getPEM())
            .setSubject(certificateRequest.getSubject())
            .setKeyPairAlgo(createCertificateRequestDto.getKeyPair().getAlgorithm());
        return ResponseEntity.status(HttpStatus.CREATED).body(certificateRequestDto);
    }

    /**
     * Builds a BDEW request and returns its data as MIME Base64 with 64-character lines joined by
     * a newline: 100 bytes become 136 characters in lines of 64, 64 and 8. The algorithm is always
     * reported as brainpoolP256r1, and no id or subject is set.
     */
    @PostMapping(value = {"/{partnerId}/bdewCertificateRequest"})
    @Secured("PARTNER_BDEW_CERTIFICATE_REQUEST_POST")
    @Operation(summary = "Do a BDEW CertificateRequest for a partner",
        description = "permission:PARTNER_BDEW_CERTIFICATE_REQUEST_POST<br><br>" + "The passed CertificateRequest for the partner with the passed id will be sent to the messenger. If the request was successful, 3 Strings are returned to the " +
            " caller which contains the subject and the PEM.",
        tags = DOCUMENTATION_TAG_CERTIFICATE)
    @Validated({ValidationGroup.Create.class})
    @RequiredLocalPartnerConstraint
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<CertificateRequestDto> postBDEWCertificateRequest(@PathVariable String partnerId, @RequestBody @Valid final CreateBDEWCertificateRequestDto createBDEWCertificateRequestDto)
            throws ProfileException, AgreementException, GeneralSecurityException, InstallCertException, IOException, OperatorCreationException, CRMFException, CMSException {

        CppPartner partner = getCppPartner(partnerId, false);

        byte[] result = certificateRequestService.requestBDEWCertificate(partner, createBDEWCertificateRequestDto).getBDEWFormatedData();

        CertificateRequestDto certificateRequestDto = new CertificateRequestDto()
                .setCertificateRequest(Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(result))
                .setKeyPairAlgo(KeyPairAlgorithm.brainpoolP256r1.getAlgorithm());
        return ResponseEntity.status(HttpStatus.CREATED).body(certificateRequestDto);
    }

    /**
     * Requests BDEW certificates from a named smart meter PKI sub-CA and installs each one
     * returned. Both lookups happen before any request is created, so an unknown sub-CA or a
     * missing signing key changes nothing on the partner.
     */
    @PostMapping(value = {"/{partnerId}/requestBDEWCertificateBySubCA/{subCaName}"})
    @Secured("PARTNER_BDEW_CERTIFICATE_REQUEST_POST")
    @Operation(summary = "Request and install BDEW Certificates for a partner",
            description = "permission:PARTNER_BDEW_CERTIFICATE_REQUEST_POST<br><br>" + "The passed CertificateRequest for the partner with the passed id will be sent to the messenger. If the request was successful, 3 new BDEW certificates are installed.",
            tags = DOCUMENTATION_TAG_CERTIFICATE)
    @Validated({ValidationGroup.Create.class})
    @RequiredLocalPartnerConstraint
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> postRequestBDEWCertificateBySubCA(@PathVariable String partnerId, @PathVariable String subCaName, @RequestBody @Valid final CreateBDEWCertificateRequestDto createBDEWCertificateRequestDto)
            throws ProfileException, GeneralSecurityException, InstallCertException, IOException, OperatorCreationException, CRMFException, CMSException, SmartMeterPkiException, AgreementException {

        CppPartner partner = getCppPartner(partnerId, false);
        Optional<SmartMeterPkiServer> smartMeterPkiServer = smartMeterPkiService.getSmartMeterPkiServer(subCaName);
        if (smartMeterPkiServer.isEmpty()) {
            log.error("Sub-CA with the name '{}' not found.", subCaName);
            throw new IllegalArgumentException(String.format("Sub-CA with the name '%s' not found.", subCaName));
        }
        Optional<SignCertInfo> defaultValidSignKey = Optional.ofNullable(partnerCertificateManager.getDefaultValidSignKey(partner));
        // Without a valid default signing key the handler throws CertificateException, which
        // handleNotFound answers with 404.
        if (defaultValidSignKey.isEmpty()) {
            log.error("No valid TLS Certificate found for partner '{}' with id '{}' .", partner.getInternalId(), partner.getLocalId());
            throw new CertificateException("No valid TLS Certificate found for the partner.");
        }

        // reload the partner after looking up the default sign key
        partner = getCppPartner(partnerId, false);
        // Creating the BDEW request leaves certificate request data on the partner; when the PKI
        // call fails, the catch removes each entry by id, saves, and rethrows.
        BDEWCertificateRequest bdewCertificateRequest = certificateRequestService.requestBDEWCertificate(partner, createBDEWCertificateRequestDto);

        List<byte[]> certificates;
        try {
            // The PKI request is sent together with the certificate chain and private key of the
            // default signing key found above.
            certificates = smartMeterPkiService.requestCertificate(smartMeterPkiServer.get(), bdewCertificateRequest.getBDEWFormatedData(), defaultValidSignKey.get().getCertificateChain(), defaultValidSignKey.get().getPrivateKey());
        } catch (SmartMeterPkiException e) {
            for(CertificateRequest certificateRequest : bdewCertificateRequest.getCertificateRequests()) {
                partner.removeCertificateRequestData(certificateRequest.getId());
            }
            partner.save(false, true, true, false, false);
            throw e;
        }

        // Each returned certificate is parsed, installed with the request password and offered to
        // updateDefaultCertificate; the partner is saved once after all are installed, then
        // Profiles is notified.
        for (byte[] certificate : certificates) {
            X509Certificate x509Certificate = certificateUtility.getX509Certificate(certificate);
            String certId = certificateRequestService.installCertificate(partner, x509Certificate , createBDEWCertificateRequestDto.getPassword());
            updateDefaultCertificate(partner, x509Certificate, certId);
        }

        partner.save(false, true, true, false, false);
        profiles.partnerCertificateUpdated(partner);
        return ResponseEntity.noContent().build();
    }

    /**
     * Installs a certificate: for a local partner through CertificateRequestService with the given
     * password, possibly making it the default; for a remote partner, after a check against the
     * shared keystore, as a plain partner certificate. The response body is the new id as plain
     * text.
     */
    @PostMapping(value = {"/{partnerId}/certificate"})
    @Secured("PARTNER_CERTIFICATE_POST")
    @Operation(summary = "Install a certificate for a partner",
        description = "permission:PARTNER_CERTIFICATE_POST<br><br>" + "The passed Certificate and password for the partner with the passed id will be sent to the messenger and installed there. As a response the id of the installed certificate is returned to the caller.",
        tags = DOCUMENTATION_TAG_CERTIFICATE)
    @Validated({ValidationGroup.Create.class})
    @RequiredFieldsForLocalPartnerConstraint
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<String> postCertificate(@PathVariable String partnerId, @RequestBody @Valid ImportCertificateDto certificateDto)
            throws GeneralSecurityException, InstallCertException, ProfileException, AgreementException {

        final CppPartner partner = getCppPartner(partnerId, false);

        X509Certificate x509Certificate = certificateUtility.getX509Certificate(certificateDto.getCertificateBase64());
        String certId;
        if (partner.isLocal()) {
            certId = certificateRequestService.installCertificate(partner, x509Certificate, certificateDto.getPassword());
            updateDefaultCertificate(partner, x509Certificate, certId);
        } else {
            // The keystore check comes first, so a certificate that fails it throws before it is
            // added to the partner.
            keystore.getKeystore().checkCertificate(x509Certificate);
            certId = partner.addPartnerCertificate(x509Certificate);
        }
        // Both branches end with the same save and notification.
        partner.save(false, true, true, false, false);
        profiles.partnerCertificateUpdated(partner);
        return ResponseEntity.status(HttpStatus.CREATED).body(certId);
    }

    /**
     * Lists the certificate requests stored for a local partner; the id path variable is the
     * partner's local id.
     */
    @GetMapping(value = "/{id}/certificateRequest")
    @RequiredLocalPartnerConstraint
    @Operation(summary = "Get all certificate requests for a partner",
        description = "permission:PARTNER_CERTIFICATE_REQUEST_GET<br><br>" + "Return a list of certificate requests for a given partner id",
        tags = DOCUMENTATION_TAG_CERTIFICATE)
    @Secured("PARTNER_CERTIFICATE_REQUEST_GET")
    public ResponseEntity<List<CertificateRequestDto>> getAllCertificateRequestsForPartner(final @PathVariable String id) throws IOException, ProfileException {
        return ResponseEntity.ok(certificateRequestService.getAllCertificateRequestsForLocalId(id));
    }

    @GetMapping(value = "/{id}/certificateRequest/{certificateRequestId}")
    @RequiredLocalPartnerConstraint
    @Operation(summary = "Get a specific certificate request for a partner",
        description = "permission:PARTNER_CERTIFICATE_REQUEST_GET<br><br>" + "Return a specific certificate request for a given partner id. The concrete certificate request to be returned is specified by the given certificate request id",
        tags = DOCUMENTATION_TAG_CERTIFICATE)
    @Secured("PARTNER_CERTIFICATE_REQUEST_GET")
    public ResponseEntity<CertificateRequestDto> getCertificateRequestForPartner(final @PathVariable String id, final @PathVariable String certificateRequestId) throws IOException, ProfileException {
        List<CertificateRequestDto> certificateRequests = certificateRequestService.getAllCertificateRequestsForLocalId(id);
        // A linear search by id; when none matches, CertificateRequestNotFoundException is thrown
        // and handleNotFound answers 404.
        Optional<CertificateRequestDto> certificateRequestDto = certificateRequests.stream().filter(certificateRequest -> certificateRequest.getId().equals(certificateRequestId)).findFirst();
        return ResponseEntity.ok(certificateRequestDto.orElseThrow(() -> new CertificateRequestNotFoundException(String.format("CertificateRequest not found. [LocalId=%s, CertificateRequestId=%s]", id, certificateRequestId))));
    }

    @GetMapping(value = "/{partnerId}/defaultCertificate")
    @Operation(summary = "Get the default certificates for the partner",
        description = "permission:PARTNER_DEFAULT_CERTIFICATE_GET<br><br>" + "The DefaultCertificateDto contains a default certificate for each packagingId, processing pipeline and partner default certificate",
        tags = DOCUMENTATION_TAG_CERTIFICATE)
    @Secured("PARTNER_DEFAULT_CERTIFICATE_GET")
    public ResponseEntity<DefaultCertificateDto> getDefaultCertificates(@PathVariable String partnerId) throws ProfileException {
        // Reads the default certificate assignments from the cached partner.
        return ResponseEntity.ok(defaultCertificateDtoFactory.create(getCppPartner(partnerId, true)));
    }

    /**
     * Stores new default certificate assignments. The partnerId from the path overwrites any id in
     * the body before parsing, so the body cannot direct the change to another partner.
     */
    @PutMapping(value = "/{partnerId}/defaultCertificate")
    @Secured("PARTNER_DEFAULT_CERTIFICATE_PUT")
    @CertificateExpirationConstraint
    @Operation(summary = "Set the default certificates for the partner",
        description = "permission:PARTNER_DEFAULT_CERTIFICATE_PUT<br><br>" + "The DefaultCertificateDto contains a default certificate for each packagingId, processing pipeline and partner default certificate",
        tags = DOCUMENTATION_TAG_CERTIFICATE)
    @Validated({ValidationGroup.Update.class})
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> setDefaultCertificates(@PathVariable String partnerId, @Valid @RequestBody DefaultCertificateDto defaultCertificateDto) throws ProfileException, AgreementException {
        defaultCertificateDto.setPartnerLocalId(partnerId);
        // The object parse returns is saved with the same flag pattern the certificate handlers
        // use.
        defaultCertificateDtoFactory.parse(defaultCertificateDto).save(false, true, true, false, false);
        return ResponseEntity.noContent().build();
    }

    /**
     * Answers installation and general security failures with 400, logging only the message.
     * Spring picks the handler with the nearest exception type, so CertificateException and its
     * subtypes go to handleNotFound instead.
     */
    @ExceptionHandler({InstallCertException.class, GeneralSecurityException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleBadRequest(Exception e) {
        log.error("Could not handle certificate / certificate request. Error: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    /**
     * Answers lookup failures with 404; IndexOutOfBoundsException is included, so a failed array
     * access such as an empty certificate chain also lands here.
     */
    @ExceptionHandler({ProfileNotFoundException.class, IndexOutOfBoundsException.class, CertificateException.class, CertificateIdNotFoundException.class, CertificateRequestNotFoundException.class})
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResponseEntity<ExceptionDto> handleNotFound(Exception e) {
        log.error("Partner data not found. Error: {}", e.getMessage());
        // Walks to the innermost cause and builds the DTO from it, so the client sees the root
        // error; an exception without a cause is used as it is.
        Throwable cause = e;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        return new ResponseEntity<>(exceptionDtoFactory.create(cause), HttpStatus.NOT_FOUND);
    }

    /**
     * Answers duplicates with 400 and adds the conflicting key and value as message parameters.
     */
    @ExceptionHandler(DuplicateProfileException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleDuplicateProfileException(DuplicateProfileException e) {
        log.error("Duplicate profile: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e)
            .addErrorMessageParameter("key", e.key())
            .addErrorMessageParameter("value", e.value()),
            HttpStatus.BAD_REQUEST);
    }

    /**
     * Fallback for any other ProfileException, answered with 500; a handler above takes precedence
     * when its exception type matches the thrown one more closely.
     */
    @ExceptionHandler(ProfileException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseEntity<ExceptionDto> handleProfileException(ProfileException e) {
        log.error("Unexpected error when handling partner data. Error: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.INTERNAL_SERVER_ERROR);
    }

}
