package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Reads a given Stream for security-token (private keys, certificates) and can be used to get the
 * Objects relative to the content of the given Stream with or without a correct password.
 *
 *
 */
public class SecurityFileReader
{
    private static final String KEY = ".key";

    private static final String DER = ".der";

    private static final String CER = ".cer";

    private static final String PFX = ".pfx";

    private static final String P12 = ".p12";

    private static final String PKCS12 = "PKCS12";

    private static final String RSA = "RSA";

    private static final String X_509 = "X.509";

    private static final String BC = "BC";

    /**
     * Creates a instance of this class and enables the Bouncy Castle Provider.
     */
    public SecurityFileReader()
    {
        final BouncyCastleProvider bc = new BouncyCastleProvider();
        // defines aliases for the PBEWithSHAAnd3KeyTripleDES algorithm
        bc.put("Alg.Alias.Cipher.PBEWithSHAAnd3KeyTripleDES", "PBEWITHSHAAND3-KEYTRIPLEDES-CBC");
        bc.put("Alg.Alias.SecretKeyFactory.PBEWithSHAAnd3KeyTripleDES", "PBE/PKCS12");
        bc.put("Alg.Alias.AlgorithmParameters.PBEWithSHAAnd3KeyTripleDES", "PKCS12PBE");
        Security.addProvider(bc);

    }

    /**
     * Get the List with all Objects depending on the Content of given Stream And if the given Password is correct or not.
     *
     * @param mainFileName
     *            the file type / extension use for the given main InputStream
     * @param mainInputStream
     *            the Stream to read and extract the content (Certificates, Private Keys)
     * @param password
     *            password must be defined but can be empty or not working
     * @param secondInputStream
     *            in combination with the mainInputStream (for the private key)
     * @return the list of certificates and private keys read from the given Stream
     * @throws IOException
     *             if the Stream was not working
     * @throws GeneralSecurityException
     *             if get a security problem on provider handling
     * @throws SecurityException
     *             if the given File Type / Extension is not known by this method
     */
    public List<Object> getSecurityObjects(String mainFileName, final InputStream mainInputStream, final String password,
            final InputStream secondInputStream) throws IOException, GeneralSecurityException, SecurityException
    {
        final List<Object> result = new ArrayList<>();
        mainFileName = mainFileName.toLowerCase();
        if (mainFileName.endsWith(P12) || mainFileName.endsWith(PFX))
            result.addAll(getPKCS12(mainInputStream, password));
        else if (mainFileName.endsWith(CER) || mainFileName.endsWith(DER))
            result.add(getCER(mainInputStream));
        else if (mainFileName.endsWith(KEY))
            result.add(getPrivateKey(mainInputStream, secondInputStream, password));
        else
            throw new SecurityException(41006, "Unknown file type.");
        return result;
    }

    /**
     * Get the SignCertInfo depending by the Content of the given Stream And if the given Password is correct or not!
     *
     * @param inputStream
     *            the Stream to read and extract the content (Certificates, Private Keys)
     * @param password
     *            password must be defined but can be empty or not working
     * @return the initialized SignCertInfo if get useful content of the given Stream
     * @throws IOException
     *             if the Stream was not working
     * @throws GeneralSecurityException
     *             if get a security problem on provider handling
     */
    public SignCertInfo getSignCertInfo(final InputStream inputStream, final String password)
            throws IOException, GeneralSecurityException
    {
        final List<Object[]> objectList = getPKCS12(inputStream, password);
        return new SignCertInfo(
                password,
                (PrivateKey) objectList.get(0)[1],
                Arrays.stream((Object[]) objectList.get(0)[0]).map(e -> ((X509Certificate) e))
                        .collect(Collectors.toList()).toArray(new X509Certificate[0]));
    }

    /**
     * Get the One private Key and its Certificate.
     *
     * @param keyFile
     *            a private key in a file
     * @param certFile
     *            the certificate which contains the public key from the given private key
     * @param password
     *            password must be defined but can be empty or not working
     * @return the initialized certificate and private key if get useful content of the given Streams
     * @throws IOException
     *             if the Stream was not working
     * @throws GeneralSecurityException
     *             if get a security problem on provider handling
     */
    private Object[] getPrivateKey(final InputStream keyFile, final InputStream certFile, final String password)
            throws IOException, GeneralSecurityException
    {
        final Object[] result = new Object[2];

        final byte[] encKey = keyFile.readAllBytes();

        final EncryptedPrivateKeyInfo pInfo = new EncryptedPrivateKeyInfo(encKey);
        final SecretKeyFactory keyFact = SecretKeyFactory.getInstance(pInfo.getAlgName(), BC);
        final char[] pass = (password != null ? password.toCharArray() : null);
        final PBEKeySpec pbeSpec = new PBEKeySpec(pass);
        final Cipher cipher = Cipher.getInstance(pInfo.getAlgName(), BC);
        cipher.init(Cipher.DECRYPT_MODE, keyFact.generateSecret(pbeSpec), pInfo.getAlgParameters());
        final PKCS8EncodedKeySpec keySpec = pInfo.getKeySpec(cipher);
        final PrivateKey privKey = KeyFactory.getInstance(RSA, BC).generatePrivate(keySpec);
        result[1] = privKey;

        final CertificateFactory certfact = CertificateFactory.getInstance(X_509, BC);
        final X509Certificate cert = (X509Certificate) certfact.generateCertificate(certFile);
        final X509Certificate[] certs = new X509Certificate[1];

        certs[0] = cert;

        result[0] = certs;

        return result;
    }

    /**
     * Get the One Certificate.
     *
     * @param fileInputStream
     *            a Stream which contains a Certificate or a Certificate Chain
     * @return the initialized certificate if get a useful content of the given Streams
     * @throws IOException
     *             if the Stream was not working
     * @throws GeneralSecurityException
     *             if get a security problem on provider handling
     */
    private Object[] getCER(final InputStream fileInputStream) throws IOException, GeneralSecurityException
    {
        final Object[] result = new Object[2];
        final CertificateFactory fact = CertificateFactory.getInstance(X_509, BC);
        final X509Certificate cert = (X509Certificate) fact.generateCertificate(fileInputStream);
        final X509Certificate[] certs = new X509Certificate[1];
        certs[0] = cert;
        result[0] = certs;
        return result;
    }

    /**
     * Get all readable private and public Objects.
     *
     * @param fileInputStream
     *            the stream (normal data from a file) of a PKCS12 file with certificates and private keys
     * @param password
     *            password must be defined but can be empty or not working
     * @return the initialized List of certificates and private keys if get a useful content of the given Stream
     * @throws IOException
     *             if the Stream was not working
     * @throws GeneralSecurityException
     *             if get a security problem on provider handling
     */
    private List<Object[]> getPKCS12(final InputStream fileInputStream, final String password)
            throws IOException, GeneralSecurityException
    {
        final List<Object[]> result = new ArrayList<>();
        final KeyStore p12store = KeyStore.getInstance(PKCS12, BC);
        final char[] pass = (password != null ? password.toCharArray() : new char[0]);
        p12store.load(fileInputStream, pass);
        final Enumeration<String> alias = p12store.aliases();
        while (alias.hasMoreElements())
        {
            final String element = alias.nextElement();
            final Certificate[] certs = p12store.getCertificateChain(element);
            if (certs != null)
            {
                final Object[] temp = new Object[2];
                final PrivateKey key = (PrivateKey) p12store.getKey(element, pass);
                temp[0] = certs;
                temp[1] = key;
                result.add(temp);
            }
        }
        return result;
    }

}
