package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.cp.PartyId;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.security.auth.x500.X500Principal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Ensures that certificates used in encryption and signature are installed
 */
public class CryptoManager {
  /**
   * The logger name is "Messenger." plus the simple class name, which gives
   * "Messenger.CryptoManager".
   */
  public static final Logger _log = LogManager.getLogger("Messenger." + CryptoManager.class.getSimpleName());

  private final CertificateUtility _certificateUtility;
  private final Profiles _profiles;

  /**
   * Create a manager
   *
   * @param certificateUtility the utility to be used to handle the certificates
   * @param profiles           profiles for checking senders and receivers
   */
  public CryptoManager(final CertificateUtility certificateUtility,
                       Profiles profiles) {
    _certificateUtility = certificateUtility;
    _profiles = profiles;
  }

  /**
   * Check if the given certificate matches one of the certificates installed
   * for the sender in the provided message.
   *
   * @param certificate the certificate to check for
   * @param xpMessage   the message for which the sender has to be checked
   * @throws GeneralSecurityException if the certificate is not valid or no certificate is
   *                                  installed
   */
  public void checkCertificateForVerification(
      final X509Certificate certificate,
      final XpMessage xpMessage) throws GeneralSecurityException {
    try {
      CppPartner sender = _profiles.getProfileForLocalId(xpMessage.getCommunication().getSender().getId(), true);

      // Check for known cert
      if (sender.isCertUpdateAllowed() && !sender.getAllCertificates().contains(certificate)) {
        // An unknown certificate is added only when its organizational unit exactly equals one of
        // the sender's party id values. For example, OU "9900123000002" matches party id
        // "9900123000002", and case and spacing must agree.
        String organizationalUnit = _certificateUtility.getOrganizationalUnit(certificate);

        if (Arrays.stream(sender.getPartyIds()).map(PartyId::getValue).anyMatch(organizationalUnit::equals)) {
          // This runs before the installed list is read below, so a certificate accepted here can
          // be matched in the same call.
          sender.addPartnerCertificate(certificate);
          sender.save();
        }
      }

      // And compare all certs for match
      X500Principal tempIssuer;
      BigInteger tempSerial;
      Collection<X509Certificate> senderCerts = sender.getAllCertificates();
      // An empty list fails at once, before the trust check, and the sender's display name is
      // logged.
      if (senderCerts.size() == 0) {
        _log.error("No certificate installed for sender '{}'", sender.getDisplayName());
        throw new GeneralSecurityException("No certificate installed for sender.");
      }

      X509Certificate data = certificate;
      // Trust is checked before matching, so an installed certificate that is not trusted still
      // fails with the "certificate is revoked" text.
      if (!sender.isCertificateTrusted(sender.getCertificateId(data))) {
        String usingInfoText = _certificateUtility.toUsingInfoText(certificate,
            "certificate is revoked ");
        throw new GeneralSecurityException(usingInfoText);
      }
      X500Principal issuer = data.getIssuerX500Principal();
      BigInteger serial = data.getSerialNumber();
      // Certificates are compared by issuer and serial number only, and the first match returns
      // without error.
      for (X509Certificate senderCertificate : senderCerts) {
        tempIssuer = senderCertificate.getIssuerX500Principal();
        tempSerial = senderCertificate.getSerialNumber();
        if ((issuer.equals(tempIssuer)) && (serial.equals(tempSerial))) {
          return;
        }
      }
      String usingInfoText = _certificateUtility.toUsingInfoText(certificate,
          "No certificate installed for sender with");
      throw new GeneralSecurityException(usingInfoText);
    } catch (GeneralSecurityException e) {
      // This method's own failures pass through unchanged. Any other exception, including runtime
      // ones from the profile lookup, is wrapped with a generic message and keeps its cause.
      throw e;
    } catch (Exception e) {
      throw new GeneralSecurityException("Could not check certificates for sender.", e);
    }
  }

  /**
   * Check if the given certificate matches one of the certificates installed
   * for the receiver in the provided message.
   *
   * @param certificate the certificate to check for
   * @param xpMessage   the message for which the receiver has to be checked
   * @throws GeneralSecurityException if the certificate is not valid or no certificate is
   *                                  installed
   */
  public void checkCertificateForDecryption(
      final X509Certificate certificate,
      final XpMessage xpMessage) throws GeneralSecurityException {
    try {
      CppPartner receiver = _profiles.getProfileForLocalId(xpMessage.getCommunication().getReceiver().getId(), true);

      // Check for installed cert
      X500Principal tempIssuer;
      BigInteger tempSerial;
      Collection<X509Certificate> receiverCerts = receiver.getAllCertificates();
      if (receiverCerts.size() == 0) {
        _log.error("No certificate installed for receiver '{}'", receiver.getDisplayName());

        throw new GeneralSecurityException(
            "No certificate installed for receiver.");
      }

      X500Principal issuer = certificate.getIssuerX500Principal();
      BigInteger serial = certificate.getSerialNumber();
      // Unlike the sender check, nothing is added automatically and there is no trust check here.
      // Issuer and serial number only have to match an installed certificate.
      for (X509Certificate receiverCertificate : receiverCerts) {
        tempIssuer = receiverCertificate.getIssuerX500Principal();
        tempSerial = receiverCertificate.getSerialNumber();
        if ((issuer.equals(tempIssuer)) && (serial.equals(tempSerial))) {
          return;
        }
      }
      String usingInfoText = _certificateUtility.toUsingInfoText(certificate,
          "No certificate installed for receiver with");
      throw new GeneralSecurityException(usingInfoText);
    } catch (GeneralSecurityException e) {
      throw e;
    } catch (Exception e) {
      throw new GeneralSecurityException("Could not check certificates for receiver.", e);
    }
  }

}
