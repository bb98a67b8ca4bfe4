/*
 * Exposes REST endpoints under /agreements to create, read, filter, update and delete agreements
 * between a local and a remote partner. The same endpoints read and replace each agreement's
 * outbound and inbound communication. Most endpoints rebuild an IAgreement from an id through
 * agreementDtoFactory.parse, work on it, and call save() to persist changes. DTOs going back to
 * the caller come from agreementDtoFactory.create and communicationDtoFactory.create. Failures are
 * turned into ExceptionDto bodies by the handler methods at the end. Those handlers apply only to
 * exceptions thrown from this controller.
 */
package de.callalor.xmlpipe.rest.cpa;

import com.fasterxml.jackson.databind.exc.InvalidTypeIdException;

import de.callalor.xmlpipe.rest.cpa.communication.CommunicationDto;
import de.callalor.xmlpipe.rest.cpa.communication.CommunicationDtoFactory;
import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.PackageIdNotFoundException;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.swagger.v3.oas.annotations.tags.Tags;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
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
@RequestMapping("/agreements")
@Validated
@Tags({@Tag(name = AgreementController.DOCUMENTATION_TAG_AGREEMENT, description = "The REST API for Agreement"),
        @Tag(name = AgreementController.DOCUMENTATION_TAG_COMMUNICATION, description = "The REST API for Communication")})
public class AgreementController {

    // The logger name is "Messenger." plus this class's fully qualified name.
    private final Logger log = LoggerFactory.getLogger("Messenger." + getClass().getName());

    // These tag names group the endpoints in the generated OpenAPI document and are referenced by
    // each @Operation.
    public static final String DOCUMENTATION_TAG_AGREEMENT = "Agreement";
    public static final String DOCUMENTATION_TAG_COMMUNICATION = "Communication";
    private final IAgreements agreements;
    private final AgreementDtoFactory agreementDtoFactory;
    private final ExceptionDtoFactory exceptionDtoFactory;
    private final CommunicationDtoFactory communicationDtoFactory;

    public AgreementController(IAgreements agreements,
                               AgreementDtoFactory agreementDtoFactory,
                               ExceptionDtoFactory exceptionDtoFactory,
                               CommunicationDtoFactory communicationDtoFactory) {
        this.agreements = agreements;
        this.agreementDtoFactory = agreementDtoFactory;
        this.exceptionDtoFactory = exceptionDtoFactory;
        this.communicationDtoFactory = communicationDtoFactory;
    }

    @Operation(
            security = @SecurityRequirement(name = "bearer-key"),
            summary = "Create an Agreement",
            description = "The passed Agreement is created on the messenger and returned to the caller.",
            tags = {DOCUMENTATION_TAG_AGREEMENT})
    @PostMapping
    public ResponseEntity<AgreementDto> createAgreement(
            @RequestBody @Valid @Parameter(description = "The Agreement data transfer object") AgreementDto agreementDto)
            throws AgreementException {
        // The agreement is built from the two partner ids in the body and validated before save()
        // persists it. The enabled flag and the agreementId in the body are not passed on here. A
        // failure surfaces as AgreementException, which handleAgreementException answers with 400.
        final IAgreement agreement = agreements.createAndValidateAgreement(agreementDto.getLocalPartnerLocalId(), agreementDto.getRemotePartnerLocalId());
        agreement.save();

        return ResponseEntity.status(HttpStatus.CREATED).body(agreementDtoFactory.create(agreement));
    }

    @Operation(
            security = @SecurityRequirement(name = "bearer-key"),
            summary = "Get an Agreement",
            description = "Returns the Agreement with the passed id.",
            tags = {DOCUMENTATION_TAG_AGREEMENT})
    @GetMapping("/{agreementId}")
    public ResponseEntity<AgreementDto> getAgreement(
            @PathVariable @Parameter(description = "The id of the Agreement") String agreementId) {
        // A DTO is built for every agreement and the ids are then compared, so the cost grows with
        // the number of agreements. The first match wins.
        final Optional<AgreementDto> matchingAgreement = Arrays.stream(agreements.getAllAgreements())
                .map(agreementDtoFactory::create)
                .filter(agreement -> agreement.getAgreementId().equals(agreementId))
                .findFirst();

        if (matchingAgreement.isPresent()) {
            return ResponseEntity.status(HttpStatus.OK).body(matchingAgreement.get());
        } else {
            // This exception has no cause, so handleIllegalArgumentException answers it with 404.
            throw new IllegalArgumentException("Cannot get agreement with id: " + agreementId);
        }
    }

    @Operation(
            security = @SecurityRequirement(name = "bearer-key"),
            summary = "Get a list of Agreements",
            description = "Returns a list of Agreements. The Agreements can be filtered using the optional parameters of the operation.",
            tags = {DOCUMENTATION_TAG_AGREEMENT})
    @GetMapping
    public ResponseEntity<List<AgreementDto>> getAgreementsFiltered(
            @RequestParam(required = false) @Parameter(description = "The local id of a local partner") Optional<String> localPartnerLocalId,
            @RequestParam(required = false) @Parameter(description = "The local id of a remote partner") Optional<String> remotePartnerLocalId,
            @RequestParam(required = false) @Parameter(description = "Indicates whether the agreement is enabled (true) or not (false)") Optional<Boolean> enabled
    ) {
        // Each filter is skipped when its parameter is absent. The partner filters use contains,
        // so a query of "A1" also matches a partner id "A12". With no parameters, every agreement
        // is returned.
        final List<AgreementDto> allAgreements = Arrays.stream(agreements.getAllAgreements())
                .filter(agreement -> localPartnerLocalId.isEmpty() ||
                        agreement.getLocalPartnerId().contains(localPartnerLocalId.get()))
                .filter(agreement -> remotePartnerLocalId.isEmpty() ||
                        agreement.getRemotePartnerId().contains(remotePartnerLocalId.get()))
                .filter(agreement -> enabled.isEmpty() ||
                        agreement.isEnabled() == enabled.get())
                .map(agreementDtoFactory::create)
                .collect(Collectors.toList());

        return ResponseEntity.status(HttpStatus.OK).body(allAgreements);
    }

    @Operation(
            security = @SecurityRequirement(name = "bearer-key"),
            summary = "Update an Agreement",
            description = "Updates the Agreement with the passed id.",
            tags = {DOCUMENTATION_TAG_AGREEMENT})
    @PutMapping("/{agreementId}")
    public ResponseEntity<Void> updateAgreement(
            @PathVariable @Parameter(description = "The id of the Agreement to update") String agreementId,
            @RequestBody @Valid @Parameter(description = "The Agreement data transfer object") AgreementDto agreementDto)
            throws AgreementException {
        // The path id is written into the request DTO before parsing, so any agreementId in the
        // body is ignored. The result must keep both partner ids from the body, and only the
        // enabled flag is then changed. A mismatch throws IllegalArgumentException without a
        // cause, which becomes a 404 response.
        final IAgreement agreement = agreementDtoFactory.parse(agreementDto.setAgreementId(agreementId));
        if (!agreementDto.getLocalPartnerLocalId().equals(agreement.getLocalPartnerId())) {
            throw new IllegalArgumentException("Cannot change local partner id.");
        }
        if (!agreementDto.getRemotePartnerLocalId().equals(agreement.getRemotePartnerId())) {
            throw new IllegalArgumentException("Cannot change remote partner id.");
        }
        agreement.setEnabled(agreementDto.isEnabled());
        agreement.save();

        return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
    }

    @Operation(
            security = @SecurityRequirement(name = "bearer-key"),
            summary = "Get the outbound communication for an Agreement",
            description = "Returns the outbound communication for the Agreement with the passed id.",
            tags = {DOCUMENTATION_TAG_AGREEMENT, DOCUMENTATION_TAG_COMMUNICATION})
    @GetMapping("/{agreementId}/outbound")
    public ResponseEntity<CommunicationDto> getOutboundCommunication(
            @PathVariable @Parameter(description = "The id of the Agreement") String agreementId)
            throws CommunicationNotFoundException {
        // Only the id is set on this DTO, so parse must resolve the agreement from the id alone.
        // Outbound means the communication with partner 1 as sender and partner 2 as receiver.
        final IAgreement agreement = agreementDtoFactory.parse(new AgreementDto().setAgreementId(agreementId));

        return ResponseEntity.ok(communicationDtoFactory.create(agreement.getCommunication(agreement.getPartner1LocalId(), agreement.getPartner2LocalId())));
    }

    @Operation(
            security = @SecurityRequirement(name = "bearer-key"),
            summary = "Get the inbound communication for an Agreement",
            description = "Returns the inbound communication for the Agreement with the passed id.",
            tags = {DOCUMENTATION_TAG_AGREEMENT, DOCUMENTATION_TAG_COMMUNICATION})
    @GetMapping("/{agreementId}/inbound")
    public ResponseEntity<CommunicationDto> getInboundCommunication(
            @PathVariable @Parameter(description = "The id of the Agreement") String agreementId)
            throws CommunicationNotFoundException {
        final IAgreement agreement = agreementDtoFactory.parse(new AgreementDto().setAgreementId(agreementId));

        // Inbound is the reverse of outbound: partner 2 is the sender and partner 1 the receiver.
        // If the communication cannot be found, CommunicationNotFoundException is answered by
        // handleNotFound with 404.
        return ResponseEntity.ok(communicationDtoFactory.create(agreement.getCommunication(agreement.getPartner2LocalId(), agreement.getPartner1LocalId())));
    }

    @Operation(
            security = @SecurityRequirement(name = "bearer-key"),
            summary = "Updates the outbound communication for an Agreement",
            description = "Updates the outbound communication for the Agreement with the passed id.",
            tags = {DOCUMENTATION_TAG_AGREEMENT, DOCUMENTATION_TAG_COMMUNICATION})
    @PutMapping("/{agreementId}/outbound")
    public ResponseEntity<Void> updateOutboundCommunication(
            @PathVariable @Parameter(description = "The id of the Agreement") String agreementId,
            @RequestBody @Parameter(description = "The outbound communication data transfer object") CommunicationDto communicationDto)
            throws AgreementException {
        final IAgreement agreement = agreementDtoFactory.parse(new AgreementDto().setAgreementId(agreementId));
        // Any sender or receiver ids in the body are overwritten from the agreement, so the caller
        // cannot redirect the communication to other partners. The agreement is attached before
        // parse, and save() runs after parse applies the communication.
        communicationDto.setSenderRefId(agreement.getPartner1LocalId());
        communicationDto.setReceiverRefId(agreement.getPartner2LocalId());
        communicationDto.setAgreement(agreement);

        communicationDtoFactory.parse(communicationDto);
        agreement.save();

        return ResponseEntity.noContent().build();
    }

    @Operation(
            security = @SecurityRequirement(name = "bearer-key"),
            summary = "Updates the inbound communication for an Agreement",
            description = "Updates the inbound communication for the Agreement with the passed id.",
            tags = {DOCUMENTATION_TAG_AGREEMENT, DOCUMENTATION_TAG_COMMUNICATION})
    @PutMapping("/{agreementId}/inbound")
    public ResponseEntity<Void> updateInboundCommunication(
            @PathVariable @Parameter(description = "The id of the Agreement") String agreementId,
            @RequestBody @Parameter(description = "The inbound communication data transfer object") CommunicationDto communicationDto)
            throws AgreementException {
        final IAgreement agreement = agreementDtoFactory.parse(new AgreementDto().setAgreementId(agreementId));
        // The same steps as the outbound update, with sender and receiver swapped: partner 2 is
        // the sender and partner 1 the receiver.
        communicationDto.setSenderRefId(agreement.getPartner2LocalId());
        communicationDto.setReceiverRefId(agreement.getPartner1LocalId());
        communicationDto.setAgreement(agreement);

        communicationDtoFactory.parse(communicationDto);
        agreement.save();
        return ResponseEntity.noContent().build();
    }

    @Operation(
            security = @SecurityRequirement(name = "bearer-key"),
            summary = "Deletes an Agreement",
            description = "Deletes the Agreement with the passed id.",
            tags = {DOCUMENTATION_TAG_AGREEMENT})
    @DeleteMapping("/{agreementId}")
    public ResponseEntity<Void> deleteAgreement(
            @PathVariable @Parameter(description = "The id of the Agreement") String agreementId) {
        // The agreement is resolved by its id first, because removeAgreement takes the local and
        // remote partner ids rather than the agreement id.
        final IAgreement agreement = agreementDtoFactory.parse(new AgreementDto().setAgreementId(agreementId));
        agreements.removeAgreement(agreement.getLocalPartnerId(), agreement.getRemotePartnerId());
        return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
    }

    // Answers a missing communication with 404 and an ExceptionDto body.
    @ExceptionHandler(CommunicationNotFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResponseEntity<ExceptionDto> handleNotFound(Exception e) {
        log.error("Resource not found, {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }

    // Answers any AgreementException from this controller with 400, whichever endpoint raised it.
    @ExceptionHandler(AgreementException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleAgreementException(AgreementException e) {
        log.error("Error while creating agreement, {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    // Jackson raises this exception when a polymorphic body carries an unknown type id. It is
    // answered with 400 and is not logged.
    @ExceptionHandler(InvalidTypeIdException.class)
    public ResponseEntity<ExceptionDto> handleInvalidTypeIdException(InvalidTypeIdException e) {
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(IllegalArgumentException.class)
    public ResponseEntity<ExceptionDto> handleIllegalArgumentException(IllegalArgumentException e) {
        log.error("Error while get agreement, {}", e.getMessage());
        // The status depends on the cause: a ClassCastException or a PackageIdNotFoundException
        // cause gives 400, and anything else gives 404. For example, the "Cannot change local
        // partner id." exception has no cause and so is answered with 404.
        if(e.getCause() instanceof ClassCastException || e.getCause() instanceof PackageIdNotFoundException) {
            return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
        } else {
            return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
        }
    }
}
