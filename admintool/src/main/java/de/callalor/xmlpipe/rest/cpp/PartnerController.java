/*
 * Exposes partner profiles from IProfiles as a REST resource under /partner, with nested endpoints
 * for a partner's party ids, transports, certificates, supported schema sets with their document
 * types, and certificate requests. Most endpoints first resolve the partner through
 * getProfileForLocalId, then either convert it to DTOs through the injected factories or change
 * its lists and setters and call one of the save overloads to persist. Party ids are addressed by
 * list position, transports by a generated scheme-based id, certificates by the id the partner
 * returns when one is added, and schema sets by the Base64 form of their name. Exceptions escaping
 * an endpoint become 400, 404 or 500 responses with an ExceptionDto body through the handlers at
 * the end of the class.
 */
package de.callalor.xmlpipe.rest.cpp;

import de.callalor.xmlpipe.rest.cpp.certificate.CertificateRequestDto;
import de.callalor.xmlpipe.rest.cpp.certificate.CertificateRequestService;
import de.callalor.xmlpipe.rest.cpp.certificate.PartnerKeyPairDto;
import de.callalor.xmlpipe.rest.cpp.identification.PartyIdDto;
import de.callalor.xmlpipe.rest.cpp.identification.PartyIdDtoFactory;
import de.callalor.xmlpipe.rest.cpp.transport.TransportDto;
import de.callalor.xmlpipe.rest.cpp.transport.TransportDtoFactory;
import de.callalor.xmlpipe.rest.cpp.transport.TransportProtocol;
import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.partnerprofile.Transport;
import de.seldadex.xmlpipe.config.schemaset.SchemaSet;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cp.IDocumentTypeResolver;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.CppContactInformation;
import de.seldadex.xmlpipe.cpp.ICppContactInformation;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.PackageIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileStoreAccessException;
import de.seldadex.xmlpipe.security.CertificateRequest;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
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
@RequestMapping("/partner")
@Validated
public class PartnerController {

    /**
     * The logger name is this class's fully qualified name prefixed with "Messenger.".
     */
    private final Logger log = LoggerFactory.getLogger("Messenger." + this.getClass().getName());

    /**
     * Source of every partner lookup, creation, deletion and listing in this controller.
     */
    private final IProfiles profiles;
    private final PartnerDtoFactory partnerDtoFactory;
    private final TransportDtoFactory transportDtoFactory;
    private final PartyIdDtoFactory partyIdDtoFactory;
    private final ExceptionDtoFactory exceptionDtoFactory;

    //certificateDto stuff
    private final CertificateUtility certificateUtility;
    //supportedSchemasets stuff
    private final ISchemataConfig schemataConfig;
    /**
     * Turns a schema entry of a configured schema set into the DocumentType that
     * postSupportedSchemaSetType adds to a partner.
     */
    private final IDocumentTypeResolver documentTypeResolver;
    //certificate request service
    private final CertificateRequestService certificateRequestService;

    /**
     * All collaborators arrive through this single constructor, which lets Spring inject them;
     * none is checked for null here.
     */
    public PartnerController(IProfiles profiles,
            PartnerDtoFactory partnerDtoFactory,
            TransportDtoFactory transportDtoFactory,
            PartyIdDtoFactory partyIdDtoFactory,
            ExceptionDtoFactory exceptionDtoFactory,
            CertificateUtility certificateUtility,
            ISchemataConfig schemataConfig,
            IDocumentTypeResolver documentTypeResolver,
            CertificateRequestService certificateRequestService) {
        this.profiles = profiles;
        this.partnerDtoFactory = partnerDtoFactory;
        this.transportDtoFactory = transportDtoFactory;
        this.partyIdDtoFactory = partyIdDtoFactory;
        this.exceptionDtoFactory = exceptionDtoFactory;
        this.certificateUtility = certificateUtility;
        this.schemataConfig = schemataConfig;
        this.documentTypeResolver = documentTypeResolver;
        this.certificateRequestService = certificateRequestService;
    }

    /**
     * Creates a local or remote partner whose local id is always a new random UUID string, not
     * taken from the request, and answers 201 with the partner as the factory renders it.
     */
    @PostMapping
    public ResponseEntity<PartnerDto> postPartner(@RequestBody @Valid PartnerDto partner) throws ProfileException {
        ICppPartner cppPartner;
        if (partner.isRemote()) {
            cppPartner = profiles.createNewRemotePartner(UUID.randomUUID().toString(), partner.getBackendId(),
                    partner.getDisplayName());
        } else {
            cppPartner = profiles.createNewLocalPartner(UUID.randomUUID().toString(), partner.getBackendId(),
                    partner.getDisplayName());
        }
        // Creation is given only the backend id and display name; contact data, packaging, flags
        // and the save all come from the shared update.
        updatePartnerCommonParameters(partner, cppPartner);
        return ResponseEntity.status(HttpStatus.CREATED).body(partnerDtoFactory.create(cppPartner));
    }

    @PutMapping("/{id}")
    public ResponseEntity<PartnerDto> putPartner(@PathVariable String id, @RequestBody @Valid PartnerDto partner) throws
            ProfileException {
        ICppPartner cppPartner = profiles.getProfileForLocalId(id);
        // A partner's local or remote kind is fixed at creation; the IllegalArgumentException
        // raised here is not among the types this controller's handlers map.
        if (partner.isRemote() != cppPartner.isRemote()) {
            throw new IllegalArgumentException(
                    "Switching local partner to remote partner and vice versa is not allowed.");
        }
        updatePartnerCommonParameters(partner, cppPartner);
        return ResponseEntity.ok(partnerDtoFactory.create(cppPartner));
    }

    /**
     * Copies every editable field from the DTO onto the partner and saves it; both create and
     * update use it, so a PUT overwrites each of these fields with whatever the DTO holds, even
     * for fields the client left out.
     */
    private void updatePartnerCommonParameters(PartnerDto partner, ICppPartner cppPartner) throws
            ProfileStoreAccessException, PackageIdNotFoundException {
        // A new contact object replaces the old one instead of being merged, so contact fields
        // absent from the request are not kept from the stored partner.
        ICppContactInformation contactInformation = new CppContactInformation();
        contactInformation.setEmail(partner.getEmail());
        contactInformation.setName(partner.getName());
        contactInformation.setPhone(partner.getPhone());

        cppPartner.setContactInformation(contactInformation);
        cppPartner.setPreferredPackagingId(partner.getDefaultPackager());
        // The DTO's backend id is stored as the partner's internal id, which is also the field
        // getPartnerByParameter filters on.
        cppPartner.setInternalId(partner.getBackendId());
        cppPartner.setDisplayName(partner.getDisplayName());
        cppPartner.setDisabled(partner.isDisabled());
        cppPartner.setAutoupdate(partner.getAutomaticPartnerUpdate());
        cppPartner.setAgreementAutoupdate(partner.getAutomaticAgreementsUpdate());

        // Saves with all five flags false, as the party id endpoints do; the transport endpoints
        // pass true as the first flag, and certificate and schema set changes use the no-argument
        // save.
        cppPartner.save(false, false, false, false, false);
    }

    @GetMapping("/{id}")
    public ResponseEntity<PartnerDto> getPartner(@PathVariable String id) throws ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        return ResponseEntity.ok(partnerDtoFactory.create(partner));
    }

    /**
     * Each absent parameter disables its filter, so a request without parameters returns every
     * profile; internalId and displayName match as case-sensitive substrings and isLocal as an
     * exact flag. For example displayName=ab keeps "xaby" but not "AB", and an empty displayName
     * keeps every profile because every string contains the empty string.
     */
    @GetMapping
    public ResponseEntity<List<PartnerDto>> getPartnerByParameter(@RequestParam(required = false) Optional<String> internalId,
            @RequestParam(required = false) Optional<Boolean> isLocal,
            @RequestParam(required = false) Optional<String> displayName) {
        List<PartnerDto> partnerDtoList = Arrays.stream(profiles.getAllProfiles())
                .filter(profile -> internalId.isEmpty() || profile.getInternalId().contains(internalId.get()))
                .filter(profile -> isLocal.isEmpty() || profile.isLocal() == isLocal.get())
                .filter(profile -> displayName.isEmpty() || profile.getDisplayName().contains(displayName.get()))
                .map(partnerDtoFactory::create).collect(Collectors.toList());
        return ResponseEntity.ok(partnerDtoList);
    }

    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deletePartner(@PathVariable String id) throws ProfileException {
        profiles.deleteProfile(id);
        return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
    }

    //region PartyIds
    @GetMapping("/{id}/identification")
    public ResponseEntity<List<PartyIdDto>> getPartyIdList(@PathVariable String id) throws ProfileException {
        // Party ids are returned in list order; that position is the index the other
        // identification endpoints take.
        ICppPartner partner = profiles.getProfileForLocalId(id);
        List<PartyIdDto> partyIdDtoList = partner.getPartyIdList().stream()
                .map(partyIdDtoFactory::create).collect(Collectors.toList());
        return ResponseEntity.ok(partyIdDtoList);
    }

    /**
     * index is zero-based; a value outside the list makes get throw IndexOutOfBoundsException,
     * which handleNotFound turns into 404.
     */
    @GetMapping("/{id}/identification/{index}")
    public ResponseEntity<PartyIdDto> getPartyId(@PathVariable String id, @PathVariable int index) throws
            ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        return ResponseEntity.ok(partyIdDtoFactory.create(partner.getPartyIdList().get(index)));
    }

    @PostMapping("/{id}/identification")
    public ResponseEntity<PartyIdDto> postPartyId(@PathVariable String id, @RequestBody PartyIdDto partyIdDto) throws
            ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        // List.add appends, so the new party id gets the index equal to the old list size, e.g. 2
        // when two ids existed; the response echoes the request body rather than re-reading the
        // stored entry.
        partner.getPartyIdList().add(partyIdDtoFactory.parse(partyIdDto));
        partner.save(false, false, false, false, false);
        return ResponseEntity.status(HttpStatus.CREATED).body(partyIdDto);
    }

    @PutMapping("/{id}/identification/{index}")
    public ResponseEntity<PartyIdDto> putPartyId(@PathVariable String id, @PathVariable int index,
            @RequestBody PartyIdDto partyIdDto) throws ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        // Replaces the entry at index in place; an out-of-range index throws
        // IndexOutOfBoundsException and so yields 404 before anything is saved.
        partner.getPartyIdList().set(index, partyIdDtoFactory.parse(partyIdDto));
        partner.save(false, false, false, false, false);
        return ResponseEntity.status(HttpStatus.OK).body(partyIdDto);
    }

    @DeleteMapping("/{id}/identification/{index}")
    public ResponseEntity<Void> deletePartyId(@PathVariable String id, @PathVariable int index) throws ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        // With an int argument this calls remove(int), deleting by position; later entries shift
        // down, so after removing index 0 from [a, b, c], b is at index 0 and indexes a client
        // already holds point elsewhere.
        partner.getPartyIdList().remove(index);
        partner.save(false, false, false, false, false);
        return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
    }
    //endregion

    //region Transports
    @PostMapping("/{id}/transport")
    public ResponseEntity<TransportDto> postTransport(@PathVariable String id, @RequestBody @Valid TransportDto transportDto) throws
            ProfileException {
        // The transport id is generated here from the URL scheme instead of being accepted from
        // the client, then the transport is stored and read back under that id for the response.
        ICppPartner partner = profiles.getProfileForLocalId(id);
        //the id is the URL scheme, numbered by how many transports already use that scheme
        String scheme = TransportProtocol.valueOf(URI.create(transportDto.getUrl()).getScheme().toUpperCase()).getValue();
        // Counts transports whose URL begins with the scheme value and a colon, ignoring case; a
        // scheme with no TransportProtocol constant has already failed in valueOf with
        // IllegalArgumentException.
        long count = partner.getTransportList().stream()
                .filter(e -> e.getURL().toLowerCase().startsWith((scheme + ":").toLowerCase()))
                .count();
        // The count only seeds the suffix; the loop bumps it until no transport holds that id.
        // With scheme value S and existing ids S and S2 (S1 deleted), count is 2, S2 is taken, so
        // the id becomes S3; with no transport of that scheme the id is plain S.
        while (partner.getTransport(scheme + (count > 0 ? count : "")) != null) {
            count++;
        }
        // The id is set on the DTO before parsing so the stored Transport carries it, and the same
        // id is used to read it back for the response.
        transportDto.setId(scheme + (count > 0 ? count : ""));
        partner.getTransportList().add(transportDtoFactory.parse(transportDto));
        partner.save(true, false, false, false, false);
        return ResponseEntity.status(HttpStatus.CREATED).body(
                transportDtoFactory.create(partner.getTransport(transportDto.getId())));
    }

    @PutMapping("/{id}/transport/{transportId}")
    public ResponseEntity<TransportDto> putTransport(@PathVariable String id, @PathVariable String transportId,
            @RequestBody @Valid TransportDto transportDto) throws ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        // Looks up by id in the list, then overwrites every field from the body; the id itself is
        // kept even if the new URL has another scheme, so an id need not match its URL's scheme.
        final Optional<Transport> matchingTransport = partner.getTransportList().stream()
                .filter(transport -> transport.getId().equals(transportId))
                .findFirst();
        if (matchingTransport.isPresent()) {
            matchingTransport.get().setURL(transportDto.getUrl());
            matchingTransport.get().setAuthentication(transportDto.getAuthentication());
            matchingTransport.get().setCertificate(transportDto.getCertificate());
            matchingTransport.get().setFallback(transportDto.getFallback());
            matchingTransport.get().setNumberOfRetries(transportDto.getNumberOfRetries());
            matchingTransport.get().setPreferred(transportDto.getPreferred());
            matchingTransport.get().setRetryInterval(transportDto.getRetryInterval());
            partner.save(true, false, false, false, false);

            // Success answers 204 with no body although the method is typed for a TransportDto; an
            // unknown transportId answers 404 and nothing is saved.
            return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
        }
        return ResponseEntity.notFound().build();
    }

    @GetMapping("/{id}/transport/{transportId}")
    public ResponseEntity<TransportDto> getTransport(@PathVariable String id, @PathVariable String transportId) throws
            ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        final Transport transport = partner.getTransport(transportId);
        // getTransport returns null for an unknown id, which becomes 404 here instead of an
        // exception.
        if (transport == null) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.status(HttpStatus.OK).body(transportDtoFactory.create(transport));
    }

    @DeleteMapping("/{id}/transport/{transportId}")
    public ResponseEntity<Void> deleteTransport(@PathVariable String id, @PathVariable String transportId) throws
            ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        // removeIf reports whether anything was removed; false means no transport had this id, so
        // the save is skipped and 404 returned. Calling equals on transportId keeps transports
        // with a null id from throwing.
        if (!partner.getTransportList().removeIf(e -> transportId.equals(e.getId()))) {
            return ResponseEntity.notFound().build();
        }
        partner.save(true, false, false, false, false);
        return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
    }

    @GetMapping("/{id}/transport")
    public ResponseEntity<List<TransportDto>> getTransportList(@PathVariable String id) throws ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        final List<TransportDto> transportDtoList = partner.getTransportList().stream()
                .map(transportDtoFactory::create).collect(Collectors.toList());
        return ResponseEntity.status(HttpStatus.OK).body(transportDtoList);
    }
    //endregion

    //region Certificates
    @GetMapping("/{id}/certificate")
    public ResponseEntity<List<PartnerKeyPairDto>> getCertificateList(@PathVariable String id) throws Exception {
        // Builds one entry per certificate id: the certificate as Base64 with header and footer,
        // plus, for a local partner only, its private key written as PEM with the password stored
        // alongside it.
        ICppPartner partner = profiles.getProfileForLocalId(id);
        List<PartnerKeyPairDto> certificateDtoList = new ArrayList<>();
        for (String certId : partner.getCertificateIds()) {
            X509Certificate x509Certificate = partner.getX509Certificate(certId);
            final PartnerKeyPairDto partnerKeyPairDto = new PartnerKeyPairDto()
                    .setId(certId)
                    .setCertificate(certificateUtility.getBase64WithHeaderFooter(x509Certificate));
            // Remote partners hold only certificates, so their entries carry no private key.
            if (partner.isLocal()) {
                SignCertInfo signCertInfo = partner.getPrivateKey(certId);
                partnerKeyPairDto.setPrivateKey(
                        certificateUtility.writePEM(signCertInfo.getPrivateKey(), signCertInfo.getPassword()));
            }
            certificateDtoList.add(partnerKeyPairDto);

        }
        return ResponseEntity.ok(certificateDtoList);
    }

    @GetMapping("/{id}/certificate/{certId}")
    public ResponseEntity<PartnerKeyPairDto> getCertificate(@PathVariable String id, @PathVariable String certId) throws
            ProfileException, CertificateException, IOException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        // Same shape as one entry of getCertificateList; if the partner's getters throw
        // CertificateIdNotFoundException for an unknown certId, handleNotFound answers 404.
        if (partner.isLocal()) {
            SignCertInfo signCertInfo = partner.getPrivateKey(certId);
            return ResponseEntity.ok(new PartnerKeyPairDto()
                    .setId(certId)
                    .setCertificate(certificateUtility.getBase64WithHeaderFooter(partner.getX509Certificate(certId)))
                    .setPrivateKey(
                            certificateUtility.writePEM(signCertInfo.getPrivateKey(), signCertInfo.getPassword())));
        } else {
            return ResponseEntity.ok(new PartnerKeyPairDto()
                    .setId(certId)
                    .setCertificate(certificateUtility.getBase64WithHeaderFooter(partner.getX509Certificate(certId))));
        }
    }

    @PostMapping("/{id}/certificate")
    public ResponseEntity<PartnerKeyPairDto> postCertificate(@PathVariable String id, @RequestBody PartnerKeyPairDto certificateDto) throws
            Exception {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        // The certificate is parsed before the partner is changed, so a parse failure leaves the
        // profile untouched.
        X509Certificate x509Certificate = certificateUtility.getX509Certificate(certificateDto.getCertificate());
        PartnerKeyPairDto response = new PartnerKeyPairDto();
        response.setCertificate(certificateUtility.getBase64WithHeaderFooter(x509Certificate));
        String certId;
        if (partner.isLocal()) {
            // For a local partner the PEM private key is read with the request password, stored
            // together with the certificate and that password, and written back out as PEM for the
            // response.
            PrivateKey privateKey = certificateUtility.readPEM(certificateDto.getPrivateKey(),
                    certificateDto.getPassword());
            certId = partner.addPrivateKey(x509Certificate, privateKey, certificateDto.getPassword());
            response.setPrivateKey(certificateUtility.writePEM(privateKey, certificateDto.getPassword()));
        } else {
            certId = partner.addPartnerCertificate(x509Certificate);
        }
        partner.save();
        // The id is whatever the partner's add call assigned, not anything sent by the client, and
        // is set only after save has returned.
        response.setId(certId);
        return ResponseEntity.status(HttpStatus.CREATED).body(response);
    }

    @DeleteMapping("/{id}/certificate/{certId}")
    public ResponseEntity<Void> deleteCertificate(@PathVariable String id, @PathVariable String certId) throws
            ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        partner.deleteCertificate(certId);
        partner.save();
        return ResponseEntity.noContent().build();
    }
    //endregion

    //region Schemasets
    //schema set names can contain arbitrary characters, so in paths they are addressed by their Base64 encoding,
    //which is also contained in the returned Maps.

    @GetMapping("/{id}/schemasets")
    public ResponseEntity<Map<String, String>> getSupportedSchemaSets(@PathVariable String id) throws ProfileException {
        // Maps each supported schema set name to the standard Base64 of its UTF-8 bytes, the key
        // clients use in the schemasets/{schemaSetBase64Encoded} paths; for example "ab" becomes
        // "YWI=".
        ICppPartner partner = profiles.getProfileForLocalId(id);
        Map<String, String> supportedSchemasets = new HashMap<>();
        partner.getSupportedSchemaSets().forEach(schemaSet -> supportedSchemasets
                .put(schemaSet, Base64.getEncoder().encodeToString(schemaSet.getBytes(StandardCharsets.UTF_8))));
        return ResponseEntity.ok(supportedSchemasets);
    }

    @PutMapping("/{id}/schemasets")
    public ResponseEntity<Map<String, String>> putSupportedSchemaSets(@PathVariable String id,
            @RequestBody List<String> schemaSets,
            @RequestParam(required = false) boolean includeAll) throws ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        Map<String, String> supportedSchemaSets = new HashMap<>();
        // includeAll is a primitive with required=false, so a missing parameter reads as false;
        // when true the body, which is still required, is ignored and every configured schema set
        // name is used.
        if (includeAll) {
            schemataConfig.getSchemaSetNames().forEach(schemaSet -> supportedSchemaSets
                    .put(schemaSet, Base64.getEncoder().encodeToString(schemaSet.getBytes(StandardCharsets.UTF_8))));
        } else {
            schemaSets.forEach(schemaSet -> supportedSchemaSets
                    .put(schemaSet, Base64.getEncoder().encodeToString(schemaSet.getBytes(StandardCharsets.UTF_8))));
        }
        // The map keys become the new list, so duplicates in the request collapse and the stored
        // order follows HashMap iteration, not the request; document types of sets dropped here
        // stay on the partner.
        partner.setSupportedSchemaSets(new ArrayList<>(supportedSchemaSets.keySet()));
        partner.save();
        return ResponseEntity.ok(supportedSchemaSets);
    }

    @DeleteMapping("/{id}/schemasets")
    public ResponseEntity<Void> deleteSupportedSchemaSets(@PathVariable String id) throws ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        // Only the supported set list is cleared; the partner's document types are not changed by
        // this endpoint.
        partner.setSupportedSchemaSets(new ArrayList<>());
        partner.save();
        return ResponseEntity.noContent().build();
    }

    @PostMapping("/{id}/schemasets")
    public ResponseEntity<Map<String, String>> postSupportedSchemaSet(@PathVariable String id,
            @RequestBody String schemaSet) throws ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        List<String> supportedSchemaSets = partner.getSupportedSchemaSets();
        // The body is taken as the raw schema set name; the name-to-Base64 pair is returned for
        // both outcomes so the client learns the path key either way.
        Map<String, String> encodedKeyValueMapping = Map.of(schemaSet,
                Base64.getEncoder().encodeToString(schemaSet.getBytes(StandardCharsets.UTF_8)));
        // An already supported name answers 400 and is not saved again; a new one is appended and
        // saved, answering 201.
        if (!supportedSchemaSets.contains(schemaSet)) {
            supportedSchemaSets.add(schemaSet);
            partner.setSupportedSchemaSets(supportedSchemaSets);
            partner.save();
            return ResponseEntity.status(HttpStatus.CREATED).body(encodedKeyValueMapping);
        } else {
            return ResponseEntity.badRequest().body(encodedKeyValueMapping);
        }
    }

    @GetMapping("/{id}/schemasets/{schemaSetBase64Encoded}")
    public ResponseEntity<List<String>> getSupportedSchemaSet(@PathVariable String id,
            @PathVariable String schemaSetBase64Encoded) throws ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        // Path keys are decoded back to the name with UTF-8; Base64.getDecoder throws
        // IllegalArgumentException on text that is not valid standard Base64.
        final String decodedSchemaSet = new String(Base64.getDecoder().decode(schemaSetBase64Encoded),
                StandardCharsets.UTF_8);
        // A set must be in the supported list before its document types are consulted, so document
        // types left from a removed set are not listed here.
        if (!partner.getSupportedSchemaSets().contains(decodedSchemaSet)) {
            return ResponseEntity.notFound().build();
        }
        // Returns only the type names of document types whose schema set equals the decoded name.
        final List<String> documentTypes = partner.getDocumentTypes().stream()
                .filter(e -> e.getSchemaSet().equals(decodedSchemaSet))
                .map(DocumentType::getType)
                .collect(Collectors.toList());
        return ResponseEntity.ok(documentTypes);
    }

    @DeleteMapping("/{id}/schemasets/{schemaSetBase64Encoded}")
    public ResponseEntity<String> deleteSupportedSchemaSet(@PathVariable String id,
            @PathVariable String schemaSetBase64Encoded) throws ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        final String decodedSchemaSet = new String(Base64.getDecoder().decode(schemaSetBase64Encoded),
                StandardCharsets.UTF_8);
        List<String> supportedSchemaSets = partner.getSupportedSchemaSets();
        // The argument is a String, so this is remove(Object), dropping the first equal name;
        // false means the set was not supported and 404 is returned without saving.
        if (!supportedSchemaSets.remove(decodedSchemaSet)) {
            return ResponseEntity.notFound().build();
        }
        partner.setSupportedSchemaSets(supportedSchemaSets);
        partner.save();
        return ResponseEntity.noContent().build();
    }

    @GetMapping("/{id}/schemasets/{schemaSetBase64Encoded}/{type}")
    public ResponseEntity<DocumentType> getSupportedSchemaSetType(@PathVariable String id,
            @PathVariable String schemaSetBase64Encoded, @PathVariable String type) throws ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        final String decodedSchemaSet = new String(Base64.getDecoder().decode(schemaSetBase64Encoded),
                StandardCharsets.UTF_8);
        if (!partner.getSupportedSchemaSets().contains(decodedSchemaSet)) {
            return ResponseEntity.notFound().build();
        }
        // The first document type matching both schema set and type is returned; none gives 404.
        final Optional<DocumentType> documentType = partner.getDocumentTypes().stream()
                .filter(e -> e.getSchemaSet().equals(decodedSchemaSet))
                .filter(e -> e.getType().equals(type))
                .findFirst();
        return documentType.map(ResponseEntity::ok).orElseGet(() -> ResponseEntity.notFound().build());
    }

    @PostMapping("/{id}/schemasets/{schemaSetBase64Encoded}")
    public ResponseEntity<DocumentType> postSupportedSchemaSetType(@PathVariable String id,
            @PathVariable String schemaSetBase64Encoded, @RequestBody String documentType) throws ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        final String decodedSchemaSet = new String(Base64.getDecoder().decode(schemaSetBase64Encoded),
                StandardCharsets.UTF_8);
        if (!partner.getSupportedSchemaSets().contains(decodedSchemaSet)) {
            return ResponseEntity.notFound().build();
        }
        // Works on a copy of the document types, which reaches the partner through
        // setDocumentTypes only after the new entry is added.
        List<DocumentType> documentTypes = new ArrayList<>(partner.getDocumentTypes());
        // A type already present in this set answers 400 with no body before the schema
        // configuration is consulted.
        if (documentTypes.stream()
                .filter(e -> e.getSchemaSet().equals(decodedSchemaSet))
                .anyMatch(e -> e.getType().equals(documentType))) {
            return ResponseEntity.badRequest().build();
        }
        SchemaSet schemaSet = schemataConfig.findSchemaSet(decodedSchemaSet);
        // Picks schemas of the configured set whose message type equals the body and resolves each
        // into a DocumentType carrying the set's name; only the first is used. If none matches,
        // get(0) on the empty list throws IndexOutOfBoundsException, which handleNotFound answers
        // with 404.
        final DocumentType addedDocumentType = schemaSet.getSchema().stream()
                .filter(e -> e.getMessageType().equals(documentType))
                .map(e -> documentTypeResolver.resolveDocument(e.getMessageType(), e.getMessageVersion(), e.getNamespace(),
                        e.getName(), schemaSet.getName())).collect(Collectors.toList()).get(0);
        documentTypes.add(addedDocumentType);
        partner.setDocumentTypes(documentTypes);
        partner.save();
        return ResponseEntity.status(HttpStatus.CREATED).body(addedDocumentType);
    }

    @DeleteMapping("/{id}/schemasets/{schemaSetBase64Encoded}/{type}")
    public ResponseEntity<DocumentType> deleteSupportedSchemaSetType(@PathVariable String id,
            @PathVariable String schemaSetBase64Encoded, @PathVariable String type) throws ProfileException {
        ICppPartner partner = profiles.getProfileForLocalId(id);
        final String decodedSchemaSet = new String(Base64.getDecoder().decode(schemaSetBase64Encoded),
                StandardCharsets.UTF_8);
        if (!partner.getSupportedSchemaSets().contains(decodedSchemaSet)) {
            return ResponseEntity.notFound().build();
        }
        // Again a copy, so the partner changes through setDocumentTypes only when a matching type
        // is found.
        List<DocumentType> documentTypes = new ArrayList<>(partner.getDocumentTypes());
        final Optional<DocumentType> documentType = documentTypes.stream()
                .filter(e -> e.getSchemaSet().equals(decodedSchemaSet))
                .filter(e -> e.getType().equals(type))
                .findFirst();
        if (documentType.isPresent()) {
            documentTypes.remove(documentType.get());
            partner.setDocumentTypes(documentTypes);
            partner.save();
            return ResponseEntity.noContent().build();
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    //endregion

    //region Certificate Request

    @PostMapping("/{id}/certificateRequest")
    public ResponseEntity<String> postCertificateRequest(@PathVariable String id,
            @RequestBody @Valid CertificateRequestDto certificateRequestDto) throws
            ProfileException, GeneralSecurityException, InstallCertException, IOException {
        // Delegates building the request to CertificateRequestService; the text response is the
        // request subject, a blank line, then the request in PEM form.
        CertificateRequest certificateRequest = certificateRequestService.requestCertificate(id, certificateRequestDto);
        String tempText = certificateRequest.getSubject() + "\n\n" + certificateRequest.getPEM();
        return ResponseEntity.status(HttpStatus.CREATED).body(tempText);
    }

    @PostMapping("/{id}/certificateResponse")
    public ResponseEntity<String> postCertificateResponse(@PathVariable String id, @RequestBody String certificate,
            @RequestParam String password) throws GeneralSecurityException, InstallCertException, IOException, ProfileException {
        // The body is certificate text parsed here; the password query parameter is passed to
        // installCertificate with it, and the returned certificate id is the response body.
        X509Certificate x509Certificate = certificateUtility.getX509Certificate(certificate);
        String certId = certificateRequestService.installCertificate(id, x509Certificate, password);
        return ResponseEntity.status(HttpStatus.CREATED).body(certId);
    }

    //endregion

    //Exception handling

    @ExceptionHandler({InstallCertException.class, GeneralSecurityException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleBadRequest(Exception e) {
        // Spring picks the handler whose declared exception type is nearest in the thrown
        // exception's hierarchy. CertificateException extends GeneralSecurityException, so it
        // matches here and in handleNotFound, and the nearer declaration there wins with 404;
        // other GeneralSecurityException types and InstallCertException answer 400.
        log.debug(e.getMessage(), e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler({ProfileNotFoundException.class, IndexOutOfBoundsException.class,
            CertificateException.class, CertificateIdNotFoundException.class})
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResponseEntity<ExceptionDto> handleNotFound(Exception e) {
        // Covers unknown profiles and certificate ids, out-of-range party id indexes and a failed
        // get(0) in postSupportedSchemaSetType; the stack trace is logged only at debug level.
        log.debug(e.getMessage(), e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }

    @ExceptionHandler({ProfileException.class})
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseEntity<ExceptionDto> handleInternalServerError(Exception e) {
        // Catches ProfileException and any subtype not declared nearer in another handler; the
        // message goes to the error log while the stack trace is logged only at debug level.
        log.error(e.getMessage());
        log.debug(e.getMessage(), e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
