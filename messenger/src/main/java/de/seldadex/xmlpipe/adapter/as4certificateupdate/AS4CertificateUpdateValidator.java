/*
 * Checks an incoming AS4 certificate update request, held as a DOM document, against the
 * communication it arrived on and the current agreement reference. It returns the first rejection
 * found, or empty when the request is acceptable. The entry method first requires that certificate
 * update is enabled for the communication and that the request carries an ID. It then runs three
 * checks: the ActivateBy, RespondBy and ExpireBy timestamps, the current and updated agreement
 * identifiers, and the KeyInfo carrying the new certificate. Element text is read through the
 * shared update utility by namespace and local name, and each rejection is logged at debug level
 * and returned as a tuple of a rejection kind and a description.
 */
package de.seldadex.xmlpipe.adapter.as4certificateupdate;

import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.packaging.AS4CertificateUpdateCertificates;
import de.seldadex.xmlpipe.messenger.packaging.AS4CertificateUpdateUtility;
import de.seldadex.xmlpipe.security.CertificateKeyType;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

public class AS4CertificateUpdateValidator {

  /**
   * The logger name is the class name prefixed with "Messenger.", so it sits under the Messenger
   * logger in the log4j hierarchy.
   */
  private static final Logger LOG = LogManager
      .getLogger("Messenger." + AS4CertificateUpdateValidator.class.getName());
  /**
   * Shared log pattern; the {} placeholder receives each rejection description.
   */
  private static final String REJECTED_CERT_UPDATE_REQUEST_REASON = "Rejected cert update request, reason {}";
  /**
   * Upper bound on the UpdatedAgreementIdentifier text length: 255 characters pass, 256 are
   * rejected.
   */
  private static final int MAX_UPDATED_AGREEMENT_IDENTIFIER_LENGTH = 255;
  /** digitalSignature(0) / nonRepudiation(1) from RFC 5280. */
  private static final int KEY_USAGE_DIGITAL_SIGNATURE = 0;
  private static final int KEY_USAGE_NON_REPUDIATION = 1;
  /** keyAgreement(4) from RFC 5280. */
  private static final int KEY_USAGE_KEY_AGREEMENT = 4;

  /**
   * Besides these three collaborators the validator keeps no state.
   */
  private final AS4CertificateUpdateUtility as4CertificateUpdateUtility;
  private final CertificateUtility certificateUtility;
  private final Profiles profiles;

  /**
   * Stores the collaborators without null checks, so a null one fails only when a validation first
   * uses it.
   */
  public AS4CertificateUpdateValidator(AS4CertificateUpdateUtility as4CertificateUpdateUtility,
                                       CertificateUtility certificateUtility, Profiles profiles) {
    this.as4CertificateUpdateUtility = as4CertificateUpdateUtility;
    this.certificateUtility = certificateUtility;
    this.profiles = profiles;
  }

  /**
   * The enablement and ID checks return at once; after them the three remaining checks decide the
   * result. The ID value is only tested for presence and is not compared with anything.
   */
  Optional<AS4CertUpdateExceptionTuple> validateCertUpdateRequestMessage(
      Communication communication, String currentAgreementRef, Document certUpdateRequestDocument)
      throws CertificateException, InstallCertException, NoSuchProviderException, ProfileException {

    final boolean certificateUpdateEnabled = as4CertificateUpdateUtility
        .isCertificateUpdateEnabledForCommunication(communication);

    // When update is disabled, any request is unexpected and is reported as AgreementMismatch
    // before the document is read at all.
    if (!certificateUpdateEnabled) {
      final String description = "Received a cert update request, which was not expected.";
      LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
      return Optional.of(new AS4CertUpdateExceptionTuple(AS4CertUpdateException.AgreementMismatch, description));
    }

    final Optional<String> referenceID =
            as4CertificateUpdateUtility.receiveTextContentFromBackendMessage(certUpdateRequestDocument,
                    "http://docs.oasis-open.org/ebcore/ns/AgreementUpdate/v1.0",
                    "ID");

    // A missing ebcore ID element yields MessageRejected.
    if (referenceID.isEmpty()) {
      final String description = "No ID to reference given.";
      LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
      return Optional.of(new AS4CertUpdateExceptionTuple(AS4CertUpdateException.MessageRejected, description));
    }

    // Stream.of receives already evaluated arguments, so all three validators run and log their
    // own rejections before findFirst picks one. The order here only decides which rejection wins;
    // for example, a past ActivateBy is reported even when the certificate is also expired. A
    // checked exception from validateKeyInfo propagates even if an earlier check has already
    // rejected.
    return Stream.of(validateTimeStamps(certUpdateRequestDocument),
            validateAgreementIdentifier(currentAgreementRef, certUpdateRequestDocument),
            validateKeyInfo(communication, certUpdateRequestDocument))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .findFirst();
  }

  /**
   * ActivateBy is mandatory and gates the other two checks. RespondBy is checked only when
   * ActivateBy passed, and ExpireBy only when neither earlier check rejected, so at most one
   * timestamp rejection is returned. Missing RespondBy or ExpireBy elements are accepted.
   */
  private Optional<AS4CertUpdateExceptionTuple> validateTimeStamps(Document certUpdateRequestDocument) {
    // One UTC instant is taken once and shared by all three comparisons, so they all judge against
    // the same moment.
    final OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);

    final Optional<String> activateByString =
            as4CertificateUpdateUtility.receiveTextContentFromBackendMessage(certUpdateRequestDocument,
                    "http://docs.oasis-open.org/ebcore/ns/AgreementUpdate/v1.0",
                    "ActivateBy");

    if (activateByString.isPresent()) {
      // OffsetDateTime.parse needs ISO-8601 text with an offset, such as a time part ending in
      // "T10:00:00Z". Malformed text throws an unchecked DateTimeParseException that leaves this
      // method instead of becoming a rejection.
      final OffsetDateTime activateBy = OffsetDateTime.parse(activateByString.get());

      // The helpers return null for success; ofNullable turns that into empty, so the later
      // isEmpty tests mean that nothing has been rejected yet.
      Optional<AS4CertUpdateExceptionTuple> timeStampValidation =
              Optional.ofNullable(validateTimeStampsActivateBy(activateBy, now));

      final Optional<String> respondByString =
              as4CertificateUpdateUtility.receiveTextContentFromBackendMessage(certUpdateRequestDocument,
                      "http://docs.oasis-open.org/ebcore/ns/AgreementUpdate/v1.0",
                      "RespondBy");

      if (timeStampValidation.isEmpty() && respondByString.isPresent()) {
        timeStampValidation = Optional.ofNullable(validateTimeStampsRespondBy(respondByString.get(), now));
      }

      final Optional<String> expireByString =
              as4CertificateUpdateUtility.receiveTextContentFromBackendMessage(certUpdateRequestDocument,
                      "http://docs.oasis-open.org/ebcore/ns/AgreementUpdate/v1.0",
                      "ExpireBy");

      if (timeStampValidation.isEmpty() && expireByString.isPresent()) {

        timeStampValidation = Optional.ofNullable(validateTimeStampsExpireBy(expireByString.get(), activateBy, now));
      }

      return timeStampValidation;

    } else {
      // Without ActivateBy, neither RespondBy nor ExpireBy is read.
      final String description = "ActivateBy is absent.";
      LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
      return Optional.of(new AS4CertUpdateExceptionTuple(AS4CertUpdateException.ActivateByRejected, description));
    }
  }

  /**
   * ExpireBy must be neither in the past nor earlier than ActivateBy. Both comparisons are strict,
   * so an ExpireBy equal to ActivateBy passes. The past test runs first, so a value that is both
   * past and before ActivateBy gets the "in the past" description.
   */
  private AS4CertUpdateExceptionTuple validateTimeStampsExpireBy(final String expireByString, OffsetDateTime activateBy,
                                                                 OffsetDateTime now) {
    final OffsetDateTime expireBy = OffsetDateTime.parse(expireByString);
    if (expireBy.isBefore(now)) {
      final String description = "ExpireBy is in the past.";
      LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
      return new AS4CertUpdateExceptionTuple(AS4CertUpdateException.ExpireByRejected, description);
    } else if (expireBy.isBefore(activateBy)) {
      final String description = "ExpireBy is in before ActivateBy.";
      LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
      return new AS4CertUpdateExceptionTuple(AS4CertUpdateException.ExpireByRejected, description);
    }
    return null;
  }

  /**
   * RespondBy only has to be not in the past; it is not compared with ActivateBy or ExpireBy.
   * Returns null when accepted.
   */
  private AS4CertUpdateExceptionTuple validateTimeStampsRespondBy(final String respondByString,
                                                                  OffsetDateTime now) {
    final OffsetDateTime respondBy = OffsetDateTime.parse(respondByString);
    if (respondBy.isBefore(now)) {
      final String description = "RespondBy is in the past.";
      LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
      return new AS4CertUpdateExceptionTuple(AS4CertUpdateException.RespondByRejected, description);
    }
    return null;
  }

  /**
   * ActivateBy must lie at least one full day after now. With now at 10:00 UTC, an ActivateBy of
   * 09:00 UTC the next day is before now plus one day and is rejected. Exactly 10:00 UTC the next
   * day passes because isBefore is strict.
   */
  private AS4CertUpdateExceptionTuple validateTimeStampsActivateBy(OffsetDateTime activateBy,
                                                                   OffsetDateTime now) {
    if (activateBy.isBefore(now)) {
      final String description = "ActivateBy is in the past.";
      LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
      return new AS4CertUpdateExceptionTuple(AS4CertUpdateException.ActivateByRejected, description);
    } else if (activateBy.isBefore(now.plusDays(1))) {
      final String description = "ActivateBy is due less than one day.";
      LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
      return new AS4CertUpdateExceptionTuple(AS4CertUpdateException.ActivateByRejected, description);
    }
    return null;
  }

  /**
   * The CurrentAgreementIdentifier must be present and equal, case-sensitively, to the reference
   * the caller passed, so a null reference never matches. The UpdatedAgreementIdentifier is then
   * required and limited in length, but its content is not otherwise checked.
   */
  private Optional<AS4CertUpdateExceptionTuple> validateAgreementIdentifier(String currentAgreementRef,
                                                                            Document certUpdateRequestDocument) {
    final Optional<String> currentAgreementIdentifier =
            as4CertificateUpdateUtility.receiveTextContentFromBackendMessage(certUpdateRequestDocument,
                    "http://docs.oasis-open.org/ebcore/ns/AgreementUpdate/v1.0",
                    "CurrentAgreementIdentifier");

    if (currentAgreementIdentifier.isPresent()) {
      if (!currentAgreementIdentifier.get().equals(currentAgreementRef)) {
        final String description = "The Agreement update request has a value for current agreement identifier that"
                + " is unknown.";
        LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
        return Optional.of(new AS4CertUpdateExceptionTuple(AS4CertUpdateException.UnknownAgreement,
                description));
      }
      final Optional<String> updatedAgreementIdentifier =
              as4CertificateUpdateUtility.receiveTextContentFromBackendMessage(certUpdateRequestDocument,
                      "http://docs.oasis-open.org/ebcore/ns/AgreementUpdate/v1.0",
                      "UpdatedAgreementIdentifier");
      if (updatedAgreementIdentifier.isPresent()) {
        // String.length counts UTF-16 chars, so a character outside the basic plane counts as two
        // toward the limit.
        if (updatedAgreementIdentifier.get().length() > MAX_UPDATED_AGREEMENT_IDENTIFIER_LENGTH) {
          final String description = "The Updated Agreement Identifier is longer than " + MAX_UPDATED_AGREEMENT_IDENTIFIER_LENGTH + " characters.";
          LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
          return Optional.of(new AS4CertUpdateExceptionTuple(AS4CertUpdateException.InvalidUpdatedAgreement,
                  description));
        }
      } else {
        final String description = "The agreement update request has no value for updated agreement identifier.";
        LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
        return Optional.of(new AS4CertUpdateExceptionTuple(AS4CertUpdateException.InvalidUpdatedAgreement,
                description));
      }
    } else {
      final String description = "The Agreement update request has no value for current agreement identifier.";
      LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
      return Optional.of(new AS4CertUpdateExceptionTuple(AS4CertUpdateException.UnknownAgreement,
              description));
    }
    return Optional.empty();
  }

  /**
   * Requires an X509Certificate element. The request is accepted only if the certificate passes
   * the validity and key-usage checks and replaces a certificate the sender actually holds, shown
   * by a matching X509Digest. None of the forbidden KeyInfo children may be present either. The
   * steps run in that order and stop at the first rejection.
   */
  private Optional<AS4CertUpdateExceptionTuple> validateKeyInfo(Communication communication,
                                                                Document certUpdateRequestDocument)
      throws ProfileException, CertificateException, NoSuchProviderException, InstallCertException {

    final Optional<String> x509CertificateBase64 =
            as4CertificateUpdateUtility.receiveTextContentFromBackendMessage(certUpdateRequestDocument,
                    "http://www.w3.org/2000/09/xmldsig#",
                    "X509Certificate");

    if (x509CertificateBase64.isPresent()) {
      final X509Certificate x509CertificateUpdate =
              certificateUtility.getX509Certificate(x509CertificateBase64.get());
      // The validity test is delegated to the certificate utility, and any failure is reported as
      // CertificateRejected.
      if (!certificateUtility.isCertValid(x509CertificateUpdate)) {
        final String description = "Certificate is expired.";
        LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
        return Optional.of(new AS4CertUpdateExceptionTuple(AS4CertUpdateException.CertificateRejected,
                description));
      }

      // The key type decides both which key-usage bits are required and which current certificate
      // is looked up for replacement.
      final CertificateKeyType keyType = CertificateKeyType.of(x509CertificateUpdate);
      final Optional<AS4CertUpdateExceptionTuple> keyUsageRejection =
              validateKeyUsage(x509CertificateUpdate, keyType);
      if (keyUsageRejection.isPresent()) {
        return keyUsageRejection;
      }
      // The sender profile is looked up by the local ID of the communication's sender; its
      // certificates are the ones a valid update may replace.
      final CppPartner sender = profiles.getProfileForLocalId(communication.getSender()
              .getId(), true);
      // Read before the current certificate is chosen, so it can be compared with that
      // certificate's digest below.
      final Optional<String> digestOfCurrentCertificateFromMessage = as4CertificateUpdateUtility
          .receiveTextContentFromBackendMessage(certUpdateRequestDocument,
                  "http://www.w3.org/2009/xmldsig11#",
                  "X509Digest");

      // A single-purpose key replaces the matching certificate used in the agreement;
      // any other key replaces the sender's default certificate.
      final java.util.Optional<X509Certificate> currentCertificate = keyType.isSinglePurpose()
              ? AS4CertificateUpdateCertificates.findCurrentCertificateOfRemote(sender, communication,
                      x509CertificateUpdate)
              : java.util.Optional.of(sender.getX509Certificate(sender.getDefaultCertRefId()));

      // This can be empty only in the single-purpose branch, when no matching certificate of the
      // sender is found.
      if (currentCertificate.isEmpty()) {
        final String description = "The agreement uses no " + keyType
                + " certificate of the sender that the new certificate could replace.";
        LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
        return Optional.of(new AS4CertUpdateExceptionTuple(AS4CertUpdateException.CertificateRejected,
                description));
      }
      // The digest of the certificate being replaced must equal the X509Digest text from the
      // message, which ties the request to the certificate in use. An absent X509Digest is
      // compared as the text "null".
      final String digestOfCurrentCertificate = as4CertificateUpdateUtility
          .getDigestOfCertificateBase64Encoded(currentCertificate.get());
      if (!digestOfCurrentCertificate.equals(digestOfCurrentCertificateFromMessage.orElse("null"))) {
        final String description = "The certificate update request references a current certificate "
                + "that is unknown, or unknown in the context of the current agreement.";
        LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
        return Optional.of(new AS4CertUpdateExceptionTuple(AS4CertUpdateException.UnknownCurrentCertificate,
                description));
      }
      // These four xmldsig elements are only tested for presence, and any one of them rejects the
      // request as InvalidKeyInfo. The test runs only after the certificate and digest checks have
      // passed.
      final Optional<String> x509IssuerSerial =
              as4CertificateUpdateUtility.receiveTextContentFromBackendMessage(certUpdateRequestDocument,
                      "http://www.w3.org/2000/09/xmldsig#",
                      "X509IssuerSerial");
      final Optional<String> pgpData =
              as4CertificateUpdateUtility.receiveTextContentFromBackendMessage(certUpdateRequestDocument,
                      "http://www.w3.org/2000/09/xmldsig#",
                      "PGPData");
      final Optional<String> mgmtData =
              as4CertificateUpdateUtility.receiveTextContentFromBackendMessage(certUpdateRequestDocument,
                      "http://www.w3.org/2000/09/xmldsig#",
                      "MgmtData");
      final Optional<String> spkiData =
              as4CertificateUpdateUtility.receiveTextContentFromBackendMessage(certUpdateRequestDocument,
                      "http://www.w3.org/2000/09/xmldsig#",
                      "SPKIData");
      if (x509IssuerSerial.isPresent() || pgpData.isPresent() || mgmtData.isPresent() || spkiData.isPresent()) {
        final String description =
                "The content of the KeyInfo element contains at least one forbidden element: " +
                        "X509IssuerSerial, PGPData, MgmtData, SPKIData";
        LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
        return Optional.of(new AS4CertUpdateExceptionTuple(AS4CertUpdateException.InvalidKeyInfo, description));
      }
    } else {
      // A missing X509Certificate is reported as InvalidMessage, unlike the other KeyInfo
      // failures.
      final String description = "The X509Certificate cannot be extracted from certificate update request.";
      LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
      return Optional.of(new AS4CertUpdateExceptionTuple(AS4CertUpdateException.InvalidMessage, description));
    }
    return Optional.empty();
  }

  /**
   * Only single-purpose keys with a key usage extension are checked; getKeyUsage returns null when
   * the extension is absent. Multi-purpose keys pass whatever their bits. Signing keys need
   * digitalSignature or nonRepudiation, and other single-purpose keys need keyAgreement.
   */
  private Optional<AS4CertUpdateExceptionTuple> validateKeyUsage(final X509Certificate certificate,
                                                                 final CertificateKeyType keyType) {
    final boolean[] keyUsage = certificate.getKeyUsage();
    // No key usage extension present --> nothing to check against
    if (keyUsage != null && keyType.isSinglePurpose()) {
      final boolean usable = keyType.canSign()
              ? isSet(keyUsage, KEY_USAGE_DIGITAL_SIGNATURE) || isSet(keyUsage, KEY_USAGE_NON_REPUDIATION)
              : isSet(keyUsage, KEY_USAGE_KEY_AGREEMENT);
      if (!usable) {
        final String description = "The key usage of the new " + keyType
                + " certificate does not allow "
                + (keyType.canSign() ? "signing." : "key agreement.");
        LOG.debug(REJECTED_CERT_UPDATE_REQUEST_REASON, description);
        return Optional.of(new AS4CertUpdateExceptionTuple(AS4CertUpdateException.CertificateRejected, description));
      }
    }
    return Optional.empty();
  }

  /**
   * An index beyond the end of the array counts as unset. For example, keyUsage {true, false}
   * satisfies a signing key through bit 0. For a key-agreement key, bit 4 lies past the end, so
   * that certificate is rejected.
   */
  private static boolean isSet(final boolean[] keyUsage, final int bit) {
    return keyUsage.length > bit && keyUsage[bit];
  }
}
