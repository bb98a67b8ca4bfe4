/*
 * Checks the detached signature that comes with an incoming message against the certificates in
 * the sender's profile. doFilter compares the pipeline's "/sign" option with whether a signature
 * file is present, and only verifies when both are there; if verification fails, it may refresh
 * the profile from the registry and try once more. checkSignature picks PKCS7 (CMS) or raw
 * verification from the "/sign/PKCS7-signed-data" option. On success it records the algorithms on
 * the message, renames the signature file and stores the matching certificate. The algorithm names
 * come from setSignatureAlgorithm, and the key type is passed from the verify methods to
 * checkSignature through instance fields, so the algorithms must be set before any message is
 * filtered.
 */
package de.seldadex.xmlpipe.messenger.filter.sign;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterPlugin;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.security.CertificateInfo;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * This abstract filter plugin is a base class for all signature checking plugins.
 */
public abstract class Verifier
extends BaseFilterPlugin
{
  /**
   * Error number used when a sender certificate matches the CMS signer but the signer's digest
   * algorithm is not the one configured.
   */
  private static final int ERROR_NUMBER_SIGNATURE_DOESNT_MATCH_AGREEMENT = 19012;

  /**
   * JCA signature algorithm name used for raw verification, for the log text and for the raw
   * signature file extension.
   */
  private String _usedAlgorithm;
  /**
   * Only copied into the "HashAlgorithm" processing directive after a successful check.
   */
  private String _usedHashAlgorithm;
  /**
   * Compared with the digest algorithm OID of the matching CMS signer, so it must hold an OID
   * string, not a name.
   */
  private String _cmsAlgorithm;
  private final RegistryProfileUpdater registryProfileUpdater;
  private final CertificateUtility _certificateUtility;
  /**
   * Set by whichever verify method accepted the signature and read afterwards by checkSignature.
   * It is instance state, so it keeps the value from the last successful verification.
   */
  private boolean isECPublicKey;

  public Verifier(final String pluginName, RegistryProfileUpdater registryProfileUpdater, CertificateUtility certificateUtility, final MessengerLog messengerLog)
  throws BaseFilterException
  {
    super(pluginName, messengerLog);
    this.registryProfileUpdater = registryProfileUpdater;
    _certificateUtility = certificateUtility;
  }

  protected void setSignatureAlgorithm(final String algorithm, final String hashAlgorithm,
      final String cmsAlgorithm)
  throws BaseFilterException
  {
    try
    {
      // The fields are assigned before the provider probe, so they keep the new values even when
      // the probe below fails with 15011.
      _usedAlgorithm = algorithm;
      _usedHashAlgorithm = hashAlgorithm;
      _cmsAlgorithm = cmsAlgorithm;

      // check that the algorithm is available
      Signature.getInstance(algorithm, "BC");
    }
    catch(final GeneralSecurityException e)
    {
      throw new BaseFilterException(15011, e);
    }
  }

  public void doFilter(final XpMessage message)
  throws SignatureException
  {
    String signOption = null;
    try
    {
      // A missing option is swallowed and leaves signOption null, which counts the same as a blank
      // value: signing not required.
      signOption =
          message.getCommunication().getPipelineOptionValueForMessage("/sign", message.getSchemaLocation());
    }
    catch(final OptionNotFoundException e)
    {
    }
    File sigFile = message.getSignatureReference();

    // Four cases follow. No signature and no option passes. No signature with the option gives
    // 19005. Signature with the option is verified. Signature without the option gives 19010.
    if(sigFile == null) // no signature
    {
      if(signOption != null && !signOption.isBlank()) // this is not ok
      {
        final String errorMsg = "Message should be signed, but is not signed.";
        messageLog(504, message.getDatabaseId(),
            message.getMessageId(), "Message should be signed, but is not signed.");
        throw new SignatureException(19005, "Message should be signed, but is not signed.");
      }
      // no signature, no sign command: everything's OK
      return;
    }
    // Some signing command is present
    if(signOption != null && !signOption.isBlank()) // that's OK
    {
      // verify the signature
      CppPartner sender;
      // Profile loading errors are reported as 23002 with the sender's local id, before any
      // signature work starts.
      try
      {
        // read the sender profile
        sender = message.getSender();
      }
      catch(final ProfileException pe)
      {
        throw new SignatureException(23002, new String[] {message.getSenderLocalId()}, pe);
      }
      // Only a failed verification triggers the registry retry. Success returns without touching
      // the registry.
      try
      {
        checkSignature(message, sigFile, sender);
      }
      catch(final SignatureException e)
      {
        // try to update from registry
        tryToUpdateProfileFromRegistryAndRevalidate(message, sigFile, sender, e);
      }
    }
    else
    // Signature exists, but there is no sign command: not OK
    {
      final String errorMsg = "Message is signed, but signing is disabled in agreement.";
      messageLog(504, message.getDatabaseId(),
          message.getMessageId(), "Message is signed, but signing is disabled in agreement.");

      throw new SignatureException(19010, "Message is signed, but signing is disabled in agreement.");
    }
  }

  private void tryToUpdateProfileFromRegistryAndRevalidate(XpMessage message, File sigFile, CppPartner sender,
      SignatureException e) throws SignatureException {
    // Only profiles that came from the registry and allow automatic updates are refreshed.
    // Otherwise, or when the update yields null, the original verification error is rethrown. A
    // failure while checking against the updated profile propagates as its own exception, not as
    // the original one.
    if(sender.isFromRegistry() && sender.isAutoupdate()) 
    {
      CppPartner updated = registryProfileUpdater.updateProfile(sender);
      if(updated != null) {
        _log.debug("verifying signature with new certificates of updated profile");
        checkSignature(message, sigFile, updated);
        return;
      }
    } 
    throw e;
  }

  private void checkSignature(XpMessage message, File sigFile, CppPartner sender) throws SignatureException {
    try
    {
      // Every certificate of the sender is a candidate. An empty collection is rejected before any
      // file is read.
      Collection<X509Certificate> senderCerts = sender.getAllCertificates();

      if(senderCerts.isEmpty())
      {
        _log.error("No certificate installed for sender '{}'", sender.getDisplayName());
        throw new SignatureException(19013, "No certificate installed for sender.");
      }

      boolean pkcs7 = false;
      try
      {
        // A missing or unparsable option yields false, so raw verification is the default.
        pkcs7 =
            Boolean.parseBoolean(message.getCommunication().getPipelineOptionValueForMessage(
                "/sign/PKCS7-signed-data", message.getSchemaLocation()));
      }
      catch(final OptionNotFoundException e)
      {
      }

      X509CertificateHolder senderCertificate;
      // The new signature file name is derived from the content file's name, not from the old
      // signature file's name.
      String signatureFilename = message.getCurrentContentReference().getName();
          
      if(pkcs7)
      {
        // For example, content "order.xml" gives "order.xml.p7s". A name that already ends in
        // ".p7s" is kept unchanged.
        if(!signatureFilename.endsWith(".p7s")) {
          signatureFilename += ".p7s";
        }
        senderCertificate =
            verifyPkcs7Signature(message.getSignatureReference(), message.getCurrentContentReference(),
                senderCerts, message);
      }
      else
      {
        senderCertificate =
            verifyRawSignature(message.getSignatureReference(), message.getCurrentContentReference(),
                senderCerts, message);
        // The extension depends on isECPublicKey, which verifyRawSignature has just set. For
        // example, "SHA256withRSA" with an RSA key turns "order.xml" into
        // "order.xml.SHA256withRSA.rsa".
        String signatureFileExt = isECPublicKey ? "." + _usedAlgorithm + ".ecdsa" : "." + _usedAlgorithm + ".rsa";
        if(!signatureFilename.endsWith(signatureFileExt)) {
          signatureFilename += signatureFileExt;
        }
      }

      _log.info("Message Signature successfully verified. ");

      X509Certificate cert = CryptoUtil.createCertificate(senderCertificate);

      String andCertificateText = _certificateUtility.toUsingInfoText(cert, " and certificate");
      if(_log.isDebugEnabled()) {
        _log.debug("used {}{}", _usedAlgorithm, andCertificateText);
      }
      messageLog(71, message.getDatabaseId(),
          message.getMessageId(), "using " + _usedAlgorithm + andCertificateText);

      // The key type of the certificate that verified the signature decides the directive, not the
      // configured algorithm name.
      if (isECPublicKey)
        message.setProcessingDirective("SignatureAlgorithm", "ecdsa");
      else
        message.setProcessingDirective("SignatureAlgorithm", "rsa");

      message.setProcessingDirective("HashAlgorithm", _usedHashAlgorithm);

      // rename signature file
      File newSigFile = new File(sigFile.getParent(), signatureFilename);
      // The rename keeps the same directory as the original signature file. A failed rename is
      // turned into error 19008 by the IOException handler below.
      if(!sigFile.renameTo(newSigFile))
      {
        throw new IOException("Could not rename file " + sigFile.getAbsolutePath() + " to " + newSigFile);
      }

      // store the certificate next to the content
      File certificateFile =
          new File(message.getCurrentContentReferenceFolder(), sender.getLocalId() + ".cer");
      // The file name is the sender's local id plus ".cer", and an existing file of that name is
      // overwritten. A write failure is only logged, because the signature has already been
      // accepted at this point.
      try (BufferedOutputStream out =
          new BufferedOutputStream(Files.newOutputStream(certificateFile.toPath())))
      {
        out.write(senderCertificate.getEncoded());
        out.flush();
      }
      catch(final IOException ioe)
      {
        _log.warn("could not store certificate: {}", ioe.getMessage());
      }
    }
    catch(final LocalizedException e)
    {
      // Localized errors raised during the check, including those from the verify methods, are
      // logged to the message log and reported as 19008 with their message text.
      _log.fatal("Error while verifying signature: {}", e.getMessage());
      messageLog(504, message.getDatabaseId(),
          message.getMessageId(), e.getMessage());
      throw new SignatureException(19008, "Error while verifying signature: " + e.getMessage());
    }
    catch(CertificateException | OperatorCreationException | IOException e)
    {
      _log.fatal("Error while verifying signature: {},", e.toString());
      messageLog(504, message.getDatabaseId(),
          message.getMessageId(), e.toString());
      throw new SignatureException(19008, "Error while verifying signature: " + e);
    }
  }

  /**
   * This routine verifies the given signature by checking it against a list of certificates. It throws an exception if
   * the signature can't be verifed
   * 
   * @param signatureFile
   *          the file with the signature to be verified
   * @param contentFile
   *          the file with the signed content to be verified
   * @param certs
   *          the list of certificates to be tried to verify the signature
   * @throws SignatureException
   */
  protected X509CertificateHolder verifyPkcs7Signature(final File signatureFile, final File contentFile,
      final Collection<X509Certificate> certs, final XpMessage message)
  throws SignatureException, OperatorCreationException
  {
    X509CertificateHolder usedCertificate = null;
    // The signature is detached: the CMS structure comes from the signature file and the signed
    // content from the content file.
    try (InputStream sigStream =
        new BufferedInputStream(Files.newInputStream(signatureFile.toPath())); InputStream dataStream =
            new BufferedInputStream(Files.newInputStream(contentFile.toPath())))
    {
      final CMSTypedStream cmsDataStream = new CMSTypedStream(dataStream);
      final CMSSignedDataParser signedDataParser = new CMSSignedDataParser(
          new JcaDigestCalculatorProviderBuilder().setProvider("BC").build(),
          cmsDataStream, sigStream);

      // The content must be read to the end before the signers can be verified, because the parser
      // computes the message digests while the content stream is read.
      signedDataParser.getSignedContent().drain();

      final SignerInformationStore signers = signedDataParser.getSignerInfos();
      final Collection<SignerInformation> signerCollection = signers.getSigners();

      final Iterator<SignerInformation> it = signerCollection.iterator();
      List<CertificateInfo> unknownCertificates = new ArrayList<>();
      boolean signatureIsOk = false;
      boolean signatureFound = false;

      // Signers are tried in order until one is matched to a sender certificate by issuer and
      // serial number. After a match the outer loop ends whether or not the signature is valid.
      while(it.hasNext() && !signatureFound)
      {
        final SignerInformation signer = it.next();
        final SignerId id = signer.getSID();
        for(X509Certificate cert : certs)
        {
          if(CryptoUtil.isPrincipalsEqual(id.getIssuer(),cert.getIssuerX500Principal()) &&
              cert.getSerialNumber().equals(id.getSerialNumber()))
          {
            signatureFound = true;
            // A matching certificate with a different digest algorithm raises 19012 instead of
            // trying other certificates or signers.
            if(_cmsAlgorithm.equals(signer.getDigestAlgOID()))
            {
              X509CertificateHolder certHolder = CryptoUtil.createCertificateHolder(cert);
              try
              {
                // A GeneralSecurityException from verify leaves signatureIsOk false, so it
                // surfaces below as "Signature is not valid !". isECPublicKey is then left
                // unchanged.
                signatureIsOk =
                    signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(
                        "BC").build(certHolder));
                isECPublicKey = cert.getPublicKey() instanceof ECPublicKey;
              }
              catch(final GeneralSecurityException e)
              {
                _log.debug("could not verify signature for certificate {}: {}",
                    certHolder.getSubject().toString(), e);
              }
              usedCertificate = certHolder;
              // This leaves only the certificate loop. signatureFound, now true, stops the signer
              // loop.
              break; // stop after the first certificate that matches the signer
            }
            // certificate matches, but the digest algorithm differs from the agreement
            throw new SignatureException(ERROR_NUMBER_SIGNATURE_DOESNT_MATCH_AGREEMENT,
                "Different signature and hash algorithm used, than defined in agreement.");
          }
          // Each sender certificate that does not match the signer is added here, so the error
          // text for an unknown signer can list the signer's issuer and serial number.
          unknownCertificates.add(new CertificateInfo(id.getIssuer(), id.getSerialNumber()));
        }
      }

      if(!signatureFound)
      {
        throw new SignatureException(19007,
            _certificateUtility.getSignatureUnknownErrorTextFor(unknownCertificates));
      }
      if(!signatureIsOk)
      {
        throw new SignatureException(19007, "Signature is not valid !");
      }
    }
    catch(final ClassCastException ex)
    {
      // Input that is not a CMS structure can surface as a ClassCastException from the parser, so
      // it is reported the same way as a CMSException.
      throw new SignatureException(19014, "Signature is not in PKCS7 format.");
    }
    catch(final IOException e)
    {
      _log.error("error while reading signature file: {}", e.getMessage());
      throw new SignatureException(19015,
          "Could not read Signature file");
    }
    catch(final CMSException e)
    {
      _log.error("signature format problem: {}", e.getMessage());
      throw new SignatureException(19014, "Signature is not in PKCS7 format.");
    }
    catch(Exception e)
    {
      _log.error("crypto problem: {}", e.getMessage());
      throw new SignatureException(19008, "Error while verifying signature.");
    }
    return usedCertificate;
  }

  /**
   * This routine verifies the given signature by checking it against a list of certificates. It throws an exception if
   * the signature can't be verified
   * 
   * @param signatureFile
   *          the file with the signature to be verified
   * @param contentFile
   *          the file with the signed content to be verified
   * @param senderCerts
   *          the list of certificates to be tried to verify the signature
   * @throws SignatureException
   */
  protected X509CertificateHolder verifyRawSignature(final File signatureFile, final File contentFile,
      final Collection<X509Certificate> senderCerts, final XpMessage message)
  throws SignatureException
  {
    // check signature length
    final long sigSize = signatureFile.length();
    // The format check passes if the signature fits at least one sender certificate. Certificates
    // whose keys are neither RSA nor EC are ignored by it.
    boolean sizeOk = false;
    X509CertificateHolder usedCert = null;
    for(X509Certificate cert : senderCerts)
    {
      PublicKey publicKey = cert.getPublicKey();
      if (publicKey instanceof RSAPublicKey) {
        // An RSA signature is exactly as long as the modulus. For example, a 2048-bit modulus
        // gives 2048 / 8 = 256, so only a 256-byte file passes for that key.
        final int expectedSignatureSize = ((RSAPublicKey) publicKey).getModulus().bitLength() / 8; // RSA signature has the modulus length
        if(sigSize == expectedSignatureSize)
        {
          sizeOk = true;
        }
        else
        {
          _log.debug("rsa signature size:{}  expected size:{}", Long.valueOf(signatureFile.length()),
              Integer.valueOf(expectedSignatureSize));
        }
      } else if(publicKey instanceof ECPublicKey) {
        // an EC signature is an asn1 sequence with the two elements r and s
        try (InputStream inputStream =
            new BufferedInputStream(Files.newInputStream(signatureFile.toPath()));
            ASN1InputStream decoder = new ASN1InputStream(inputStream))
        {
          // Only the first ASN.1 object of the file is read, and it must be a SEQUENCE of exactly
          // two elements, r and s.
          ASN1Primitive  asn1Primitive = decoder.readObject();
          if (asn1Primitive instanceof ASN1Sequence) {
            int asn1ECSigSize = ((ASN1Sequence) asn1Primitive).size();
            if(2 == asn1ECSigSize)
            {
              sizeOk = true;
            }
            else
            {
              _log.debug("asn1 data sequence does not got 2 elements");
            }
          } else
          {
            _log.debug("asn1 primitive is not an ans1 sequence");
          }

        } 
        catch(final IOException e)
        {
          // An undecodable file only fails the check for this certificate. Other certificates may
          // still pass it.
          _log.debug("Signature is not in EC raw format");
        }
      }
    }

    if(!sizeOk)
    {
      throw new SignatureException(19007, "Signature is not in raw format");
    }

    boolean validSig = false;
    // Each certificate is tried in turn until one verifies the signature. Every attempt opens new
    // streams because the previous attempt has consumed them.
    Iterator<X509Certificate> certIterator = senderCerts.iterator();
    while(certIterator.hasNext() && !validSig)
    {
      X509Certificate cert = certIterator.next();
      PublicKey pub = cert.getPublicKey();
      try (InputStream contentStream =
          new BufferedInputStream(Files.newInputStream(contentFile.toPath())); InputStream signatureStream =
              new BufferedInputStream(Files.newInputStream(signatureFile.toPath())))
      {
        byte[] buffer = new byte[8192];
        // A new Signature instance per certificate keeps the state of a failed attempt from
        // carrying over into the next one.
        final Signature signature = Signature.getInstance(_usedAlgorithm, "BC");
        signature.initVerify(pub);

        int length;
        // The content is fed through the verifier in 8192-byte chunks, so large files are never
        // loaded whole.
        while((length = contentStream.read(buffer)) != -1)
        {
          signature.update(buffer, 0, length);
        }
        final byte[] signatureBytes = new byte[signatureStream.available()];
        signatureStream.read(signatureBytes);
        if(signature.verify(signatureBytes))
        {
          validSig = true;
          usedCert = CryptoUtil.createCertificateHolder(cert);
          // The key type of the accepted certificate is recorded for checkSignature's file
          // extension and directive.
          isECPublicKey = pub instanceof ECPublicKey;
          break;
        }
        _log.debug("invalid signature for certificate {}", cert.getSubjectX500Principal());
      }
      catch(final IOException | GeneralSecurityException e)
      {
        // Read or crypto errors with one certificate are logged, and the next certificate is
        // tried. Only when none verifies does 19007 follow.
        _log.debug("problem while validating signature using certificate {} :{}", cert.getSubjectX500Principal(), e);
      }
    }
    if(!validSig)
    {
      throw new SignatureException(19007, "Signature is not valid !");
    }
    return usedCert;
  }
}
