/*
 * Checks that a certificate taken from a message belongs to the partner concerned: the sender when
 * verifying, the receiver when decrypting. Both methods load that partner's installed certificates
 * and reject the message if there are none. They accept only a certificate whose issuer and serial
 * number match an installed one, and otherwise throw with a description built by
 * CertificateUtility. Unexpected failures are wrapped in GeneralSecurityException.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.util.logging.Log;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.security.auth.x500.X500Principal;

public class CryptoManager implements ICryptoManager {

  private static Log _log = new Log("Messenger.CryptoManager");
  private final CertificateUtility _certificateUtility;

  public CryptoManager(CertificateUtility certificateUtility) {
    _certificateUtility = certificateUtility;
  }

  @Override
  public void checkCertificateForVerification(X509Certificate certificate, XpMessage xpMessage)
      throws GeneralSecurityException {
    try {
      ICppPartner sender = xpMessage.getCommunication().getSender();
      Collection<X509Certificate> senderCerts = sender.getAllCertificates();
      // An empty set is logged and rejected on its own, so "partner has no certificates" is kept
      // apart from "partner has other certificates".
      if (senderCerts.size() == 0) {
        _log.error(xpMessage, "No certificate installed for sender '" + sender.getDisplayName() + "'");
        throw new GeneralSecurityException("No certificate installed for sender.");
      }
      X500Principal issuer = certificate.getIssuerX500Principal();
      BigInteger serial = certificate.getSerialNumber();
      for (X509Certificate senderCertificate : senderCerts) {
        X500Principal tempIssuer = senderCertificate.getIssuerX500Principal();
        BigInteger tempSerial = senderCertificate.getSerialNumber();
        // The match uses only issuer principal and serial number, not the encoded bytes, so any
        // certificate with that pair is accepted.
        if (issuer.equals(tempIssuer) && serial.equals(tempSerial)) {
          return;
        }
      }
      // Yields e.g. "No certificate installed for sender with <subject>; SN: 0A:1B (2587), Issuer:
      // <issuer DN>", since 2587 is hex A1B, padded to 0A1B.
      String usingInfoText = _certificateUtility.toUsingInfoText(certificate, "No certificate installed for sender with");
      throw new GeneralSecurityException(usingInfoText);
    } catch (GeneralSecurityException e) {
      throw e;
    } catch (Exception e) {
      // Catches e.g. a missing communication or partner, keeping the original exception as cause.
      throw new GeneralSecurityException("Could not check certificates for sender.", e);
    }
  }

  /**
   * Mirrors the verification check but uses the receiver's certificates and receiver wording.
   */
  @Override
  public void checkCertificateForDecryption(X509Certificate certificate, XpMessage xpMessage)
      throws GeneralSecurityException {
    try {
      ICppPartner receiver = xpMessage.getCommunication().getReceiver();
      Collection<X509Certificate> receiverCerts = receiver.getAllCertificates();
      if (receiverCerts.size() == 0) {
        _log.error(xpMessage, "No certificate installed for receiver '" + receiver.getDisplayName() + "'");
        throw new GeneralSecurityException("No certificate installed for receiver.");
      }
      X500Principal issuer = certificate.getIssuerX500Principal();
      BigInteger serial = certificate.getSerialNumber();
      for (X509Certificate receiverCertificate : receiverCerts) {
        X500Principal tempIssuer = receiverCertificate.getIssuerX500Principal();
        BigInteger tempSerial = receiverCertificate.getSerialNumber();
        if (issuer.equals(tempIssuer) && serial.equals(tempSerial)) {
          return;
        }
      }
      String usingInfoText = _certificateUtility.toUsingInfoText(certificate, "No certificate installed for receiver with");
      throw new GeneralSecurityException(usingInfoText);
    } catch (GeneralSecurityException e) {
      throw e;
    } catch (Exception e) {
      throw new GeneralSecurityException("Could not check certificates for receiver.", e);
    }
  }
}
