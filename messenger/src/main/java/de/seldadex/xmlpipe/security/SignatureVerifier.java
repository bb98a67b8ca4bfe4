/*
 * Checks that a payload file was signed by the holder of one given certificate, using one of three
 * modes chosen once from the algorithm string. With "smime", the signature file is read as a MIME
 * message and handed to the S/MIME verifier. With "pkcs7", the signature file is parsed as
 * detached CMS signed data over the payload. Any other value is treated as a Bouncy Castle
 * signature algorithm name for a raw signature over the payload bytes. The constructor loads the
 * certificate and prepares the provider objects, then verify() dispatches to the matching mode.
 * Files may be TrueZIP TFiles inside archives, and their parent archives are unmounted after the
 * certificate is read and after each verification.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.security.smime.SMIMEVerifier;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TVFS;
import de.schlichtherle.truezip.fs.FsSyncException;

import jakarta.mail.internet.MimeMessage;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Verifies the signature of a payload file (raw signature, PKCS#7 or S/MIME).
 */
public class SignatureVerifier
{
    /**
     * These strings select the CMS and S/MIME modes. They are compared case-sensitively, so
     * "PKCS7" would be taken as a raw algorithm name.
     */
    public static final String PKCS7 = "pkcs7";
    public static final String SMIME = "smime";

    private final File                _payloadFile;
    private final File                _signatureFile;
    /**
     * This field is set only in raw mode. It stays null for the S/MIME and PKCS#7 modes, which
     * never use it.
     */
    private Signature                 _signature;
    private final X509Certificate     _cert;
    private final PublicKey           _publicKey;
    private final boolean             _smime;
    private final boolean             _pkcs7;
    private final SMIMEVerifier _smimeVerifier;


    /**
     * The constructor attempts to find the appropriate Crypto provider and
     * loads the signers certificate.
     * 
     * @param smimeVerifier
     *            verifier used for S/MIME signatures
     * @param payloadFile
     *            the file whose signature is verified
     * @param signatureFile
     *            signature file
     * @param certFile
     *            signers certificate file
     * @param signatureAlgorithm
     *            signature algorithm name, or "smime" / "pkcs7"
     * @throws SecurityException
     *             if something goes wrong
     */
    public SignatureVerifier(final SMIMEVerifier smimeVerifier,
                             final File payloadFile,
                             final File signatureFile,
                             final File certFile,
                             final String signatureAlgorithm) throws SecurityException
    {
    	this._smimeVerifier = smimeVerifier;
        _payloadFile = payloadFile;
        _signatureFile = signatureFile;
        _signature = null;
        CertificateFactory certFactory = null;
        // At most one of these flags can be true. When neither is, the algorithm string must name
        // a signature algorithm that the BC provider knows.
        _smime = SMIME.equals(signatureAlgorithm);
        _pkcs7 = PKCS7.equals(signatureAlgorithm);

        // See if the given algorithm is supported by the BC provider
        try
        {
            if (!_smime && !_pkcs7)
            {
                // This needs the Bouncy Castle provider registered under the name "BC". A missing
                // provider leads to error 41002, and an unknown algorithm name leads to 41001.
                _signature = Signature.getInstance(signatureAlgorithm, "BC");
            }
            certFactory = CertificateFactory.getInstance("X.509", "BC");
        }
        catch (final NoSuchAlgorithmException nsae)
        {
            throw new SecurityException(41001, "Signature algorithm not found.", nsae);
        }
        catch (final CertificateException ce)
        {
            throw new SecurityException(41002, ce);
        }
        catch (final NoSuchProviderException nspe)
        {
            throw new SecurityException(41002, nspe);
        }

        // The certificate file is read through TrueZIP, so it may sit inside an archive. Only the
        // first certificate in the file is parsed.
        try (BufferedInputStream in = new BufferedInputStream(new TFileInputStream(certFile)))
        {
            _cert = (X509Certificate) certFactory.generateCertificate(in);
        }
        catch (final IOException ioe)
        {
            throw new SecurityException(41003, ioe);
        }
        catch (final CertificateException ce)
        {
            throw new SecurityException(41003, ce);
        }
        finally
        {
            // This runs whether or not parsing succeeded, so the archive holding the certificate
            // is released even when loading fails.
            if (certFile instanceof TFile)
            {
                try
                {
                    unmountFile((TFile) certFile.getParentFile());
                }
                catch (final FsSyncException e)
                {
                    throw new SecurityException(41003, e);
                }
            }
        }

        // The key is cached for raw verification. If it is null, verifyRaw returns false without
        // reading any file.
        _publicKey = _cert.getPublicKey();
    }


    /**
     * @return the X509Certificate SignatureVerifier is using
     */
    public X509Certificate getCertificate()
    {
        return _cert;
    }


    /**
     * returns true if the signature can be verified
     * 
     * @return true if ok
     * @throws SecurityException
     *             if not ok
     */
    public boolean verify() throws SecurityException
    {
        try
        {
            // Dispatch follows the flags set in the constructor. The finally block unmounts the
            // payload's parent whatever the outcome.
            if (_smime)
            {
                return verifySmime();
            }
            else if (_pkcs7)
            {
                return verifyPkcs7();
            }
            else
            {
                return verifyRaw();
            }
        }
        finally
        {
            if (_payloadFile instanceof TFile)
            {
                try
                {
                    unmountFile((TFile) _payloadFile.getParentFile());
                }
                catch (final FsSyncException e)
                {
                    throw new SecurityException(41003, e);
                }
            }
        }
    }


    /**
     * @return true if ok
     * @throws SecurityException
     *             if not ok
     */
    private boolean verifyPkcs7() throws SecurityException
    {
        boolean signatureIsOk = false;
        try (InputStream sigStream = new BufferedInputStream(new TFileInputStream(_signatureFile)))
        {
            try (InputStream dataStream = new BufferedInputStream(new TFileInputStream(_payloadFile)))
            {
                final CMSTypedStream cmsDataStream = new CMSTypedStream(dataStream);
                final CMSSignedDataParser sp = new CMSSignedDataParser(
                    new JcaDigestCalculatorProviderBuilder().setProvider("BC").build(),
                    cmsDataStream,
                    sigStream);
                // The detached content must be read to its end before the signer infos are used.
                // The parser computes the message digests only while the content stream is
                // consumed.
                sp.getSignedContent().drain();
                sp.getCertificates();
                final SignerInformationStore signers = sp.getSignerInfos();
                final Collection<?> c = signers.getSigners();
                final Iterator<?> it = c.iterator();

                while (it.hasNext())
                {
                    final SignerInformation signer = (SignerInformation) it.next();
                    final SignerId id = signer.getSID();
                    // A signer is matched by comparing its serial number with the loaded
                    // certificate's serial number. The first match decides the result and stops
                    // the loop. If no signer matches, signatureIsOk stays false.
                    if (_cert.getSerialNumber().equals(id.getSerialNumber()))
                    {
                        signatureIsOk = (signer.verify(
                            new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(_cert)));
                        break;
                    }
                }
            }
            return signatureIsOk;
        }
        catch (final CMSException cms)
        {
            throw new SecurityException(41005, cms);
        }
        catch (final IOException io)
        {
            throw new SecurityException(41004, io);
        }
        catch (final Exception se)
        {
            // Any other failure, such as building the verifier from the certificate, gets the same
            // code 41005 as a CMS error. I/O problems get 41004.
            throw new SecurityException(41005, se);
        }
    }


    /**
     * @return true if ok
     */
    private boolean verifySmime()
    {
        // In this mode the signature file holds the whole MIME message, and the payload file is
        // not opened here.
        try (final TFileInputStream in = new TFileInputStream(_signatureFile))
        {
            final MimeMessage msg = new MimeMessage(null, in);
            _smimeVerifier.verifySignature(msg, _cert);
            return true;
        }
        catch (final Exception e)
        {
            // Any exception, including one that reports a bad signature, is turned into false.
            // This mode therefore never throws a SecurityException, and callers see only the
            // boolean.
            return false;
        }
    }


    /**
     * @return true if ok
     * @throws SecurityException
     *             if not ok
     */
    private boolean verifyRaw() throws SecurityException
    {
        if (_publicKey != null)
        {
            try (TFileInputStream payloadIn = new TFileInputStream(_payloadFile);
                            TFileInputStream sigIn = new TFileInputStream(_signatureFile))
            {
                // initVerify resets the Signature object, so each call starts digesting from a
                // clean state even when the same verifier is reused.
                _signature.initVerify(_publicKey);

                // Read in the payload and compute the digest
                int length = 0;
                // One 8192-byte buffer serves both loops. The payload is hashed in chunks of at
                // most that size, while the whole signature is collected in memory.
                byte[] buffer = new byte[8192];
                while ((length = payloadIn.read(buffer)) != -1)
                {
                    _signature.update(buffer, 0, length);
                }

                // Read in the signature
                final ByteArrayOutputStream sigData = new ByteArrayOutputStream();
                while ((length = sigIn.read(buffer)) != -1)
                {
                    sigData.write(buffer, 0, length);
                }

                // Now compare the given signature with the computed one
                if (_signature.verify(sigData.toByteArray()) != true)
                {
                    // throw the exception with the error message
                    throw new SecurityException(41005, "Signature is not valid.");
                }

                // Raw mode returns true only here. An invalid signature throws with code 41005
                // instead of returning false.
                return true;
            }
            catch (final InvalidKeyException ike)
            {
                throw new SecurityException(41001, ike);
            }
            catch (final IOException ioe)
            {
                throw new SecurityException(41004, ioe);
            }
            catch (final SignatureException se)
            {
                throw new SecurityException(41005, se);
            }
        }

        // This line is reached only when the certificate gave no public key.
        return false;
    }

    /**
     * Unmounts the given archive, or the archives directly inside the given directory.
     * 
     * @param sourceFile
     *            archive or directory
     * @throws FsSyncException
     *             if unmounting fails
     */
    private void unmountFile(final TFile sourceFile) throws FsSyncException
    {
        // Only one level is handled. Either the given archive itself is unmounted, or each archive
        // lying directly in the given directory is unmounted. Deeper archives and plain files are
        // left alone.
        if (sourceFile.isArchive())
        {
            TVFS.umount(sourceFile);
        }
        else if (sourceFile.isDirectory())
        {
            final TFile[] files = sourceFile.listFiles();
            for (final TFile file : files)
            {
                if (file.isArchive())
                {
                    TVFS.umount(file);
                }
            }
        }
    }
}
