package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.PackageIdNotFoundException;
import de.seldadex.xmlpipe.security.CertificateKeyType;

import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helpers that find the CPP certificate a certificate update request replaces, record the new
 * agreement certificates and perform the actual certificate switch.
 *
 * <p>An update request identifies the certificate it replaces via the key type of the new
 * certificate.</p>
 */
public final class AS4CertificateUpdateCertificates {
  /**
   * The "Messenger." prefix puts this logger under that hierarchy, so log4j configuration for
   * "Messenger" applies to it.
   */
  private static final Logger LOG = LogManager.getLogger("Messenger." + AS4CertificateUpdateCertificates.class
    .getName ());

  /**
   * getCertificateAlias treats this alias as no explicit alias, so effectiveCertificateId falls
   * back to the AS4 packaging certificate or the default certificate.
   */
  private static final String DEFAULT_CERTIFICATE_ALIAS = "default";

  /**
   * Static helpers only, never instantiated.
   */
  private AS4CertificateUpdateCertificates () {}

  /**
   * @return the CPP ID of the local certificate of the given {@link CertificateKeyType} that is
   *         currently used for new outgoing messages, i.e. the certificate to replace for the given
   *         certificate update request, or an empty optional if no replaceable certificate could be
   *         determined
   */
  public static Optional<String> findCurrentCertificateId (final CppPartner cppLocal,
                                                           final Communication cppCommunication,
                                                           final String newCertificateId) {
    // Null when newCertificateId is null or not in the local CPP; such a certificate takes the
    // default-certificate branch below.
    final CertificateKeyType newKeyType = keyTypeOf (cppLocal, newCertificateId);

    // Unknown and dual-purpose key types always map to the default certificate reference; only
    // single-purpose types are matched by purpose.
    if (newKeyType == null || !newKeyType.isSinglePurpose ()) {
      // An unknown certificate or a PKCS#1 /RSA certificate can be both, so replace the default
      // certificate
      return Optional.ofNullable (cppLocal.getDefaultCertRefId ());
    }

    // A single-purpose signing type replaces the signing certificate in effect for this
    // communication, but only if that one differs from the new one and has the same key type.
    if (newKeyType.canSign ()) {
      // The certificate configured for signing outgoing messages
      return effectiveCertificateId (cppLocal,
                                     cppCommunication,
                                     "/SignMessage").filter (id -> isReplaceable (cppLocal,
                                                                                  id,
                                                                                  newKeyType,
                                                                                  newCertificateId));
    }

    // The certificate the communication partner encrypts to is not advertised, so prefer the one
    // recorded in the agreement
    final var agreement = cppCommunication.getAgreement ();
    // The recorded own encryption certificate wins if it still resolves, has the new key type and
    // differs from the new certificate.
    final var recordedOwnEncryptionCertId = Optional.ofNullable (agreement)
                                                    .map (Agreement::getAS4OwnEncryptionCertID)
                                                    .filter (id -> isReplaceable (cppLocal,
                                                                                  id,
                                                                                  newKeyType,
                                                                                  newCertificateId));
    if (recordedOwnEncryptionCertId.isPresent ()) {
      return recordedOwnEncryptionCertId;
    }

    // Fallback: every local certificate of the new key type except the new one. No candidate
    // yields an empty result and exactly one is taken as is.
    final var keyAgreementCertificateIds = Arrays.stream (cppLocal.getCertificateIds ())
                                                 .filter (id -> isReplaceable (cppLocal,
                                                                               id,
                                                                               newKeyType,
                                                                               newCertificateId))
                                                 .toList ();
    // With two or more candidates none is picked, so no update is requested for this agreement
    // until the partner's choice is known.
    if (keyAgreementCertificateIds.size () > 1) {
      // Multiple X25519 certificates are configured, but the encryption certificate of the
      // communication partner can only be determined from an encrypted message
      LOG.warn ("Cannot tell which of the X25519 certificates {} of partner {} the communication partner of " +
                "agreement {} encrypts to; no certificate update is requested for this agreement. It becomes " +
                "known once the communication partner sends an encrypted message.",
                keyAgreementCertificateIds,
                cppLocal.getLocalId (),
                agreement == null ? null : agreement.getId ());
      return Optional.empty ();
    }
    return keyAgreementCertificateIds.stream ().findFirst ();
  }

  /**
   * @return the X.509 certificate of the communication partner that is replaced by the new
   *         certificate of the same key type, the remote's default certificate if the new
   *         certificate is not single-purpose (e.g. PKCS#1 /RSA), or an empty optional if none
   *         could be determined
   */
  public static Optional<X509Certificate> findCurrentCertificateOfRemote (final CppPartner cppRemote,
                                                                          final Communication cppCommunication,
                                                                          final X509Certificate newCertificate) {
    // The key type comes from the certificate itself, so unlike the local lookup there is no
    // unknown key type case here.
    final CertificateKeyType newKeyType = CertificateKeyType.of (newCertificate);

    if (!newKeyType.isSinglePurpose ()) {
      // A PKCS#1 /RSA certificate can be both, so retrieve the remote's default certificate
      return Optional.ofNullable (getCertificate (cppRemote, cppRemote.getDefaultCertRefId ()));
    }

    // Fallback order comes from effectiveCertificateId: explicit alias of the reverse
    // communication, then AS4 packaging certificate, then default. Without a reverse communication
    // the result is empty.
    if (newKeyType.canEncrypt ()) {
      // The remote is encrypted to the certificate configured for the reverse communication
      return reverse (cppCommunication).flatMap (cppReverseCommunication -> effectiveCertificateId (cppRemote,
                                                                                                    cppReverseCommunication,
                                                                                                    "/EncryptMessage"))
                                       .map (id -> getCertificate (cppRemote, id))
                                       .filter (cert -> isPredecessor (cert, newKeyType, newCertificate));
    }

    // The remote's signing certificate is not advertised, so prefer the one recorded from an
    // already received message
    final var recordedPartnerSigningCertId = Optional.ofNullable (cppCommunication.getAgreement ())
                                                     .map (Agreement::getAS4PartnerSigningCertID)
                                                     .map (id -> getCertificate (cppRemote, id))
                                                     .filter (cert -> isPredecessor (cert,
                                                                                     newKeyType,
                                                                                     newCertificate));
    // A recorded signing certificate that resolves and has the new key type takes priority over
    // the configured ones.
    if (recordedPartnerSigningCertId.isPresent ()) {
      return recordedPartnerSigningCertId;
    }

    // Otherwise the remote's certificate configured for this packaging type or as the default
    // certificate of the remote
    return Stream.of (packagingCertificateId (cppRemote), cppRemote.getDefaultCertRefId ())
                 .map (id -> getCertificate (cppRemote, id))
                 .filter (cert -> isPredecessor (cert, newKeyType, newCertificate))
                 .findFirst ()
                 // Otherwise assume the most recently issued compatible certificate of the remote's
                 // CPP to be the current one
                 .or (() -> cppRemote.getAllValidCertificates ()
                                     .stream ()
                                     .filter (cert -> isPredecessor (cert, newKeyType, newCertificate))
                                     .max (Comparator.comparing (X509Certificate::getNotBefore)));
  }

  /**
   * Switches certificates according to the content of a confirmed or accepted certificate update
   * request.
   *
   * <ul>
   *   <li>If the new certificate of the own partner is a signing certificate, it is set in the
   *   agreement for signing messages and receipts.</li>
   *   <li>If the new certificate of the own partner is a key agreement certificate, the switch is
   *   recorded in the agreement.</li>
   *   <li>If the new certificate of the communication partner is a key agreement certificate, it
   *   is set in the agreement for encryption to the communication partner.</li>
   *   <li>If the new certificate of the communication partner is a signing certificate, the switch
   *   is recorded in the agreement.</li>
   *   <li>Otherwise, the default certificate of the initiator's CPP is replaced.</li>
   * </ul>
   */
  public static void switchCertificate (final Agreement agreement,
                                        final CppPartner cppSender,
                                        final CppPartner cppReceiver,
                                        final String newCertificateId) throws CommunicationNotFoundException {
    // Null for an ID unknown to the sender's CPP; such a certificate is handled like a
    // dual-purpose one.
    final CertificateKeyType newKeyType = keyTypeOf (cppSender, newCertificateId);

    // The default reference of the sender is replaced whether the sender is the local or the
    // remote partner.
    if (newKeyType == null || !newKeyType.isSinglePurpose ()) {
      // The PKCS#1 /RSA certificate covers any package - replace the default certificate
      cppSender.setDefaultCertRefId (newCertificateId);
    }
    else {
      // isLocal decides which side changes: own certificates set the signing options or record the
      // encryption switch, remote certificates set the encryption option or record the signing
      // switch.
      if (cppSender.isLocal ()) {
        // An own signing certificate is used in both directions: for messages to the communication
        // partner and for receipts to its messages.
        if (newKeyType.canSign ()) {
          // The own partner has a new signing certificate - set it in the agreement for signing
          // outgoing messages and receipts
          setAgreementCertificate (agreement.getCommunication (cppSender.getLocalId (), cppReceiver.getLocalId ()),
                                   "/SignMessage",
                                   cppSender,
                                   newKeyType,
                                   newCertificateId);
          // Receipts for messages from the receiver to the sender are signed by the sender, so the
          // reverse communication's /SendReceipt option takes the new certificate as well.
          setAgreementCertificate (agreement.getCommunication (cppReceiver.getLocalId (), cppSender.getLocalId ()),
                                   "/SendReceipt",
                                   cppSender,
                                   newKeyType,
                                   newCertificateId);
        }
        else {
          // The own partner has a new encryption certificate - record it in the agreement
          recordSwitch (OWN_ENCRYPTION, agreement, newCertificateId, agreement.getAS4OwnEncryptionCertID ());
        }
      }
      else {
        // The communication partner has a new certificate
        if (newKeyType.canEncrypt ()) {
          // Messages from the local receiver to the remote sender are encrypted to the sender. A
          // missing communication propagates as CommunicationNotFoundException.
          final Communication cppCommunication = agreement.getCommunication (cppReceiver.getLocalId (),
                                                                             cppSender.getLocalId ());
          setAgreementCertificate (cppCommunication,
                                   "/EncryptMessage",
                                   cppSender,
                                   newKeyType,
                                   newCertificateId);
        }
        else {
          // The communication partner has a new signing certificate - record the switch together
          // with the replaced certificate
          final String replacedCertificateId = findCurrentCertificateOfRemote (cppSender,
                                                                               agreement.getCommunication (cppSender.getLocalId (),
                                                                                                           cppReceiver.getLocalId ()),
                                                                               getCertificate (cppSender,
                                                                                               newCertificateId))
            .map (cppSender::getCertificateId).orElse (null);
          // replacedCertificateId is null when no predecessor was found; recordSwitch then stores
          // no predecessor.
          recordSwitch (PARTNER_SIGNING, agreement, newCertificateId, replacedCertificateId);
        }
      }
    }
  }

  /**
   * Overwrites all four fields of one record; since is the partner timestamp of the update, not
   * the local time.
   */
  private static void recordSwitch (final Record record,
                                    final Agreement agreement,
                                    final String newCertificateId,
                                    final String replacedCertificateId) {
    record.setId ().accept (agreement, newCertificateId);
    record.setSince ().accept (agreement, agreement.getAS4CertUpdatePartnerTimestamp ());
    final Instant activateBy = parseActivateBy (agreement.getAS4CertUpdateActivateBy ());
    // A predecessor is kept only if it differs from the new ID and ActivateBy parsed; otherwise
    // both predecessor fields are cleared rather than left from an earlier update.
    final boolean hasPredecessor = replacedCertificateId != null &&
                                   !replacedCertificateId.equals (newCertificateId) &&
                                   activateBy != null;
    record.setPredecessorId ().accept (agreement, hasPredecessor ? replacedCertificateId : null);
    record.setPredecessorUntil ().accept (agreement, hasPredecessor ? activateBy : null);
  }

  /**
   * Expects a date-time with offset as OffsetDateTime.parse accepts; null and unparseable values
   * both yield null, only the latter is logged.
   */
  private static Instant parseActivateBy (final String activateBy) {
    try {
      return activateBy == null ? null : OffsetDateTime.parse (activateBy).toInstant ();
    }
    catch (final DateTimeParseException e) {
      LOG.warn ("Cannot parse ActivateBy {} of a certificate update", activateBy);
      return null;
    }
  }

  /**
   * Records the given own certificate as the one the communication partner currently encrypts to,
   * if the new certificate is a key agreement certificate, and clears its predecessor.
   *
   * @param currentCertificateId
   *        the CPP ID of the own certificate the communication partner currently encrypts to
   */
  public static void recordCurrentOwnEncryptionCertificate (final Agreement agreement,
                                                            final CppPartner cppLocal,
                                                            final String newCertificateId,
                                                            final String currentCertificateId) {
    final CertificateKeyType newKeyType = keyTypeOf (cppLocal, newCertificateId);
    // Only single-purpose encryption certificates change the record. currentCertificateId must not
    // be null, as equals is called on it; an unchanged ID writes nothing.
    if (newKeyType != null && newKeyType.isSinglePurpose () && newKeyType.canEncrypt () &&
        !currentCertificateId.equals (agreement.getAS4OwnEncryptionCertID ())) {
      agreement.setAS4OwnEncryptionCertID (currentCertificateId);
      // With no since recorded, isAfter treats any later observation as newer, so it can move the
      // record again.
      agreement.setAS4OwnEncryptionCertSince (null);
      clearPredecessor (OWN_ENCRYPTION, agreement);
    }
  }

  /**
   * Notes the own certificate for incoming encrypted messages from the communication partner from
   * a received message, so that a recorded, yet unconfirmed certificate update can be confirmed
   * once a message is encrypted to it.
   *
   * @return {@code true} if the agreement changed
   */
  public static boolean recordObservedOwnEncryptionCertificate (final Agreement agreement,
                                                                final CppPartner cppLocal,
                                                                final X509Certificate usedCertificate,
                                                                final Instant timestamp) {
    // apply true: the agreement is changed, not just checked.
    return observe (OWN_ENCRYPTION, agreement, cppLocal, usedCertificate, timestamp, true);
  }

  /**
   * Notes the signing certificate of the communication partner from a received signed message,
   * so that a recorded, yet unconfirmed certificate update can be confirmed once a message is
   * signed with it.
   *
   * @return {@code true} if the agreement changed
   */
  public static boolean recordObservedPartnerSigningCertificate (final Agreement agreement,
                                                                 final CppPartner cppRemote,
                                                                 final X509Certificate usedCertificate,
                                                                 final Instant timestamp) {
    return observe (PARTNER_SIGNING, agreement, cppRemote, usedCertificate, timestamp, true);
  }

  /**
   * Like the variants above, but just checks, whether the message changes any agreement records,
   * without changing anything.
   */
  public static boolean changesRecords (final Agreement agreement,
                                        final CppPartner cppLocal,
                                        final X509Certificate ownEncryptionCertificate,
                                        final CppPartner cppRemote,
                                        final X509Certificate remoteSigningCertificate,
                                        final Instant timestamp) {
    // Both checks run with apply false and write nothing; the second one only runs if the first
    // reports no change.
    return observe (OWN_ENCRYPTION, agreement, cppLocal, ownEncryptionCertificate, timestamp, false) ||
           observe (PARTNER_SIGNING, agreement, cppRemote, remoteSigningCertificate, timestamp, false);
  }

  /**
   * Copies all certificate update records of one agreement to another one.
   */
  public static void copyRecords (final Agreement source, final Agreement target) {
    // Copies nulls too, so the target's records are fully replaced, not merged.
    for (final Record record : new Record[] { OWN_ENCRYPTION, PARTNER_SIGNING }) {
      record.setId ().accept (target, record.id ().apply (source));
      record.setSince ().accept (target, record.since ().apply (source));
      record.setPredecessorId ().accept (target, record.predecessorId ().apply (source));
      record.setPredecessorUntil ().accept (target, record.predecessorUntil ().apply (source));
    }
  }

  /**
   * Decides whether a certificate seen in a received message moves the record; with apply false it
   * returns the same answer without writing.
   */
  private static boolean observe (final Record record,
                                  final Agreement agreement,
                                  final CppPartner cppHolder,
                                  final X509Certificate usedCertificate,
                                  final Instant timestamp,
                                  final boolean apply) {
    // Only certificates of the record's key type count: XDH for own encryption, EdDSA for partner
    // signing. While an update ID is set, records never change.
    if (usedCertificate == null ||
        CertificateKeyType.of (usedCertificate) != record.keyType () ||
        // No records change while a certificate update is in progress
        agreement.getAS4CertUpdateID () != null) {
      return false;
    }
    // A certificate not in the holder's CPP has no ID to record.
    final String usedCertificateId = cppHolder.getCertificateId (usedCertificate);
    if (usedCertificateId == null) {
      return false;
    }

    final String recordedId = record.id ().apply (agreement);
    final String predecessorId = record.predecessorId ().apply (agreement);
    // Usage only confirms while a predecessor is pending and the message is newer than since;
    // otherwise nothing changes.
    if (usedCertificateId.equals (recordedId)) {
      // The new certificate is used - the update was confirmed
      if (predecessorId != null && isAfter (timestamp, record.since ().apply (agreement))) {
        if (apply) {
          clearPredecessor (record, agreement);
          // A null timestamp keeps the previous since.
          if (timestamp != null) {
            record.setSince ().accept (agreement, timestamp);
          }
        }
        return true;
      }
      return false;
    }
    // Predecessor usage up to and including predecessorUntil is accepted; later usage falls
    // through and can move the record back to the predecessor.
    if (usedCertificateId.equals (predecessorId) &&
        !isAfter (timestamp, record.predecessorUntil ().apply (agreement))) {
      // The predecessor certificate is still used within the grace period - no change
      return false;
    }
    // Switch the record to the used certificate, unless the recorded one is still valid and was
    // recorded later
    final boolean recordedNotUsable = getCertificate (cppHolder, recordedId) == null;
    final Instant recordedSince = record.since ().apply (agreement);
    // Example: since T, message at a later instant switches; at T or earlier the record stays. An
    // unresolvable recorded ID or a missing since always switches.
    if (recordedNotUsable || recordedSince == null || isAfter (timestamp, recordedSince)) {
      if (apply) {
        record.setId ().accept (agreement, usedCertificateId);
        record.setSince ().accept (agreement, timestamp);
        clearPredecessor (record, agreement);
      }
      return true;
    }
    return false;
  }

  /**
   * @return {@code true}, if the given time is after the recorded one, or if no time is recorded
   */
  private static boolean isAfter (final Instant time, final Instant afterTime) {
    // Equal instants are not after. A null time only counts as after when no time is recorded
    // either.
    return afterTime == null || (time != null && time.isAfter (afterTime));
  }

  /**
   * Both predecessor fields are always cleared together.
   */
  private static void clearPredecessor (final Record record, final Agreement agreement) {
    record.setPredecessorId ().accept (agreement, null);
    record.setPredecessorUntil ().accept (agreement, null);
  }

  /** Accessors of the certificate update records of one kind of certificate in an agreement */
  private record Record (CertificateKeyType keyType,
                         Function<Agreement, String> id,
                         BiConsumer<Agreement, String> setId,
                         Function<Agreement, Instant> since,
                         BiConsumer<Agreement, Instant> setSince,
                         Function<Agreement, String> predecessorId,
                         BiConsumer<Agreement, String> setPredecessorId,
                         Function<Agreement, Instant> predecessorUntil,
                         BiConsumer<Agreement, Instant> setPredecessorUntil) {}

  /**
   * The key type must equal CertificateKeyType.of of a used certificate for observe to act on this
   * record.
   */
  private static final Record OWN_ENCRYPTION = new Record (CertificateKeyType.XDH,
                                                           Agreement::getAS4OwnEncryptionCertID,
                                                           Agreement::setAS4OwnEncryptionCertID,
                                                           Agreement::getAS4OwnEncryptionCertSince,
                                                           Agreement::setAS4OwnEncryptionCertSince,
                                                           Agreement::getAS4OwnEncryptionCertPredecessorID,
                                                           Agreement::setAS4OwnEncryptionCertPredecessorID,
                                                           Agreement::getAS4OwnEncryptionCertPredecessorUntil,
                                                           Agreement::setAS4OwnEncryptionCertPredecessorUntil);
  private static final Record PARTNER_SIGNING = new Record (CertificateKeyType.EDDSA,
                                                            Agreement::getAS4PartnerSigningCertID,
                                                            Agreement::setAS4PartnerSigningCertID,
                                                            Agreement::getAS4PartnerSigningCertSince,
                                                            Agreement::setAS4PartnerSigningCertSince,
                                                            Agreement::getAS4PartnerSigningCertPredecessorID,
                                                            Agreement::setAS4PartnerSigningCertPredecessorID,
                                                            Agreement::getAS4PartnerSigningCertPredecessorUntil,
                                                            Agreement::setAS4PartnerSigningCertPredecessorUntil);

  /**
   * @return whether the given certificate can be used for signing, if {@code signing} is
   *         {@code true}, or for encryption, if {@code signing} is {@code false}; {@code true} for
   *         an unknown certificate
   */
  public static boolean supportsPurpose (final CppPartner cppPartner,
                                         final String certificateId,
                                         final boolean signing) {
    // Unresolvable IDs, including null, pass this check.
    final CertificateKeyType keyType = keyTypeOf (cppPartner, certificateId);
    if (keyType == null) {
      // An unknown certificate cannot be checked here, so no error
      return true;
    }
    return signing ? keyType.canSign () : keyType.canEncrypt ();
  }

  private static void setAgreementCertificate (final Communication cppCommunication,
                                               final String optionPath,
                                               final CppPartner cppChange,
                                               final CertificateKeyType newKeyType,
                                               final String newCertificateId) {
    // A missing option leaves the communication unchanged and throws nothing.
    if (!hasPackagingOption (cppCommunication, optionPath)) {
      // Nothing to replace without the packaging option
      return;
    }

    // The new certificate is only set if the certificate currently in effect, including fallbacks,
    // has the same key type and differs from it.
    final Optional<String> currentCertificateId = effectiveCertificateId (cppChange,
                                                                          cppCommunication,
                                                                          optionPath);

    if (currentCertificateId.isEmpty () ||
        !isReplaceable (cppChange, currentCertificateId.get (), newKeyType, newCertificateId)) {
      return;
    }

    // A failure to set is logged and swallowed; the caller continues with the remaining switches.
    try {
      // Set the new certificate in the agreement
      cppCommunication.setPackagingOptionCert (optionPath, newCertificateId);

      LOG.debug ("Replaced certificate {} with {} for {} in communication {} -> {}",
                 currentCertificateId.get (),
                 newCertificateId,
                 optionPath,
                 cppCommunication.getSenderLocalId (),
                 cppCommunication.getReceiverLocalId ());
    }
    catch (final OptionNotFoundException | PackageIdNotFoundException e) {
      LOG.error ("Cannot replace certificate for {} in communication {} -> {}",
                 optionPath,
                 cppCommunication.getSenderLocalId (),
                 cppCommunication.getReceiverLocalId (),
                 e);
    }
  }

  /**
   * @return the CPP ID of the certificate referenced in the communication for the given option,
   *         otherwise the AS4 packaging certificate or the default certificate of the partner
   */
  private static Optional<String> effectiveCertificateId (final CppPartner cppPartner,
                                                          final Communication cppCommunication,
                                                          final String optionPath) {
    // Order: explicit non-default alias, AS4 packaging certificate, default certificate. Empty
    // only if all three are absent.
    return getCertificateAlias (cppCommunication, optionPath).or (() -> Optional.ofNullable (packagingCertificateId (cppPartner)))
                                                             .or (() -> Optional.ofNullable (cppPartner.getDefaultCertRefId ()));
  }

  /**
   * A missing AS4 packaging ID maps to null so the fallback chain continues.
   */
  private static String packagingCertificateId (final CppPartner cppPartner) {
    try {
      return cppPartner.getPackagingCertificateId ("AS4");
    }
    catch (final PackageIdNotFoundException e) {
      return null;
    }
  }

  /**
   * @return the reverse communication of the given communication within its agreement
   */
  private static Optional<Communication> reverse (final Communication cppCommunication) {
    // A communication without an agreement has no reverse.
    if (cppCommunication.getAgreement () == null) {
      return Optional.empty ();
    }
    try {
      // Same agreement with sender and receiver swapped.
      return Optional.ofNullable (cppCommunication.getAgreement ()
                                                  .getCommunication (cppCommunication.getReceiverLocalId (),
                                                                     cppCommunication.getSenderLocalId ()));
    }
    catch (final CommunicationNotFoundException e) {
      return Optional.empty ();
    }
  }

  /**
   * Only presence of the option counts; its value is ignored.
   */
  private static boolean hasPackagingOption (final Communication cppCommunication, final String optionPath) {
    try {
      cppCommunication.getPackagingOptionValue (optionPath);
      return true;
    }
    catch (final OptionNotFoundException e) {
      return false;
    }
  }

  private static Optional<String> getCertificateAlias (final Communication cppCommunication,
                                                       final String optionPath) {
    try {
      // A null alias and the "default" alias both count as no alias.
      return Optional.ofNullable (cppCommunication.getPackagingOptionCertAlias (optionPath))
                     // No proper alias
                     .filter (s -> !DEFAULT_CERTIFICATE_ALIAS.equals (s));
    }
    catch (final OptionNotFoundException e) {
      return Optional.empty ();
    }
  }

  private static boolean isReplaceable (final CppPartner cppPartner,
                                        final String currentCertificateId,
                                        final CertificateKeyType newKeyType,
                                        final String newCertificateId) {
    // Null or identical IDs are never replaceable, nor is a certificate of another key type or one
    // that cannot be resolved.
    return currentCertificateId != null &&
           !currentCertificateId.equals (newCertificateId) &&
           newKeyType == keyTypeOf (cppPartner, currentCertificateId);
  }

  private static boolean isPredecessor (final X509Certificate certificate,
                                        final CertificateKeyType newKeyType,
                                        final X509Certificate newCertificate) {
    // The new certificate itself can be found among the valid certificates of the remote's CPP
    // and must not qualify itself as its own predecessor
    return certificate != null &&
           !certificate.equals (newCertificate) &&
           CertificateKeyType.of (certificate) == newKeyType;
  }

  /**
   * Null for a null ID or one not in the CPP.
   */
  private static CertificateKeyType keyTypeOf (final CppPartner cppPartner, final String certificateId) {
    final X509Certificate certificate = getCertificate (cppPartner, certificateId);
    return certificate == null ? null : CertificateKeyType.of (certificate);
  }

  /**
   * Missing and unknown IDs both yield null, so callers treat them alike.
   */
  private static X509Certificate getCertificate (final CppPartner cppPartner, final String certificateId) {
    if (certificateId == null) {
      return null;
    }
    try {
      return cppPartner.getX509Certificate (certificateId);
    }
    catch (final CertificateIdNotFoundException e) {
      // Unknown certificates are ignored
      return null;
    }
  }
}
