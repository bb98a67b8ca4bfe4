package de.seldadex.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

/**
 * Subclasses supply the streams, password and type. load() must run before any other method,
 * because _keyStore is assigned only there.
 */
public abstract class GenericKeyStore {

    private KeyStore _keyStore;

    /**
     * Loads the keystore via the callbacks
     * {@link #getKeyStoreInputStream} and {@link #getKeyStorePassword}
     * 
     * @throws GeneralSecurityException
     */
    public void load() throws GeneralSecurityException {
        _keyStore = KeyStore.getInstance(getKeyStoreType());
        char[] password = getKeyStorePassword();
        // A null or empty password is rejected before any stream is opened.
        if (password == null || password.length == 0) {
            throw new KeyStoreException("Password for keystore required.");
        }
        try (InputStream in = getKeyStoreInputStream()) {
            _keyStore.load(in, password);
        } catch (Exception e) {
            String msg = e.getMessage();
            msg = (msg != null && msg.length() != 0) ? ": " + msg : ".";
            msg = "Unable to load keystore" + msg;
            // Any load failure becomes a KeyStoreException with the cause's message appended and
            // its stack trace copied. The cause itself is not chained.
            KeyStoreException ke = new KeyStoreException(msg);
            ke.setStackTrace(e.getStackTrace());
            throw ke;
        }
    }

    /**
     * Stores the keystore via the callbacks
     * {@link #getKeyStoreOutputStream} and {@link #getKeyStorePassword}
     * 
     * @throws KeyStoreException
     */
    public void store() throws KeyStoreException {
        // Every store obtains a fresh stream from getKeyStoreOutputStream() and uses the same
        // password callback as load.
        try (OutputStream out = getKeyStoreOutputStream()) {
            _keyStore.store(out, getKeyStorePassword());
        } catch (Exception e) {
            String msg = e.getMessage();
            msg = (msg != null && msg.length() != 0) ? ": " + msg : ".";
            msg = "Unable to store keystore" + msg;
            KeyStoreException ke = new KeyStoreException(msg);
            ke.setStackTrace(e.getStackTrace());
            throw ke;
        }
    }

    /**
     * Returns the inputstream of the keystore
     * 
     * @return
     * @throws FileNotFoundException
     */
    protected abstract InputStream getKeyStoreInputStream() throws FileNotFoundException;
    
    /**
     * Returns the outputstream of the keystore
     * 
     * @throws FileNotFoundException
     */
    protected abstract OutputStream getKeyStoreOutputStream() throws FileNotFoundException;

    /**
     * Returns the password of the keystore
     * 
     * @return
     */
    protected abstract char[] getKeyStorePassword();

    /**
     * Returns the type of the keystore
     * 
     * @see KeyStore#getType()
     * @return
     */
    protected String getKeyStoreType() {
        // The default type is JKS. Override this to load another format, since load() asks for the
        // type here.
        return "JKS";
    }

    /**
     * Adds a private key to the keystore. First it builds the certificate chain
     * of the certificate and checks it against the reference date. After adding
     * the key the keystore is stored; if storing fails the previous entry is restored.
     * 
     * @param privateKey
     *            entry for the keystore
     * @param password
     *            entry for the keystore
     * @param certificate
     *            entry for the keystore
     * @param alias
     *            for the private key in the keystore
     * @param referenceDate
     *            to check validity of the certificate chain
     * @throws KeyStoreException
     * @throws CertificateException
     */
    public void addPrivateKey(PrivateKey privateKey, char[] password, X509Certificate certificate, String alias,
                              Date referenceDate) throws KeyStoreException, CertificateException {
        // The chain is built only from certificate entries already in this keystore, so an unknown
        // issuer fails with CertificateException before anything is added.
        X509Certificate[] certChain = getCertificateChain(certificate);
        storePrivateKey(privateKey, password, certChain, alias, referenceDate);
    }

    /**
     * Adds a private key to the keystore. First it checks the certificate chain
     * against the reference date. After adding the key the keystore is stored;
     * if storing fails the previous entry is restored.
     * 
     * @param privateKey
     *            entry for the keystore
     * @param password
     *            entry for the keystore
     * @param certChain
     *            entry for the keystore
     * @param alias
     *            for the private key in the keystore
     * @param referenceDate
     *            to check validity of the certificate chain
     * @throws CertificateException
     * @throws KeyStoreException
     */
    private void storePrivateKey(PrivateKey privateKey, char[] password, X509Certificate[] certChain, String alias,
                                 Date referenceDate) throws CertificateException, KeyStoreException {
        try {
            checkCertificate(certChain, referenceDate);
        } catch (GeneralSecurityException e) {
            CertificateException ce = new CertificateException(e.getMessage());
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        }
        // The entry is set only after the chain check passes. An entry it replaces is kept in a
        // copy of the keystore, since a key entry cannot be read back without its own password.
        byte[] previous = null;
        if (_keyStore.containsAlias(alias)) {
            ByteArrayOutputStream copy = new ByteArrayOutputStream();
            try {
                _keyStore.store(copy, getKeyStorePassword());
            } catch (IOException | NoSuchAlgorithmException e) {
                throw new KeyStoreException(e);
            }
            previous = copy.toByteArray();
        }
        _keyStore.setKeyEntry(alias, privateKey, password, certChain);
        try {
            store();
        } catch (KeyStoreException e) {
            // Removing the new alias, or reloading the copy, keeps the in-memory keystore in step
            // with what was last written, then the store failure is rethrown.
            if (previous == null) {
                _keyStore.deleteEntry(alias);
            } else {
                try {
                    _keyStore.load(new ByteArrayInputStream(previous), getKeyStorePassword());
                } catch (IOException | GeneralSecurityException le) {
                    e.addSuppressed(le);
                }
            }
            throw e;
        }
    }

    /**
     * Adds a certificate to the keystore. First it checks the certificate with
     * its certificate chain against the reference date. After adding the
     * certificate the keystore is stored; if storing fails the previous entry is restored.
     * 
     * @param alias
     * @param cert
     * @param referenceDate
     * @throws CertificateException
     * @throws KeyStoreException
     */
    public void addCertificate(String alias, X509Certificate cert, Date referenceDate) throws CertificateException,
                                                                                      KeyStoreException {
        try {
            checkCertificate(cert, referenceDate);
        } catch (GeneralSecurityException e) {
            CertificateException ce = new CertificateException(e.getMessage());
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        }

        // As with key entries, the certificate is added only after its chain has been checked
        // against referenceDate.
        Certificate previous = _keyStore.isCertificateEntry(alias) ? _keyStore.getCertificate(alias) : null;
        _keyStore.setCertificateEntry(alias, cert);
        try {
            store();
        } catch (KeyStoreException e) {
            if (previous != null) {
                _keyStore.setCertificateEntry(alias, previous);
            } else {
                _keyStore.deleteEntry(alias);
            }
            throw e;
        }
    }

    /**
     * Checks the certificate with its certificate chain against a reference
     * date.
     * 
     * @param certificate
     * @param referencedate
     * @throws CertificateException
     * @throws GeneralSecurityException
     */
    public void checkCertificate(X509Certificate certificate, Date referencedate) throws CertificateException,
                                                                                 GeneralSecurityException {
        X509Certificate[] certChain = getCertificateChain(certificate);
        checkCertificate(certChain, referencedate);
    }

    /**
     * Checks a certificate chain against a reference date.
     * 
     * @param certChain
     * @param referenceDate
     * @throws CertificateException
     * @throws GeneralSecurityException
     */
    public static void checkCertificate(X509Certificate[] certChain, Date referenceDate) throws CertificateException,
                                                                                           GeneralSecurityException {
        // certChain must hold at least one certificate and be ordered from leaf to root. Each
        // certificate is checked against referenceDate, and each one is verified with the public
        // key of the next.
        X509Certificate certificate = certChain[0];
        checkValidity(certificate, referenceDate);
        for (int i = 1; i < certChain.length; i++) {
            certificate = certChain[i];
            checkValidity(certificate, referenceDate);
            // The last certificate is checked only for validity; its own signature is not verified
            // here.
            checkCertificate(certChain[i - 1], certificate);
        }
    }

    /**
     * 
     * Verifies the certificate with the specified public key of the caCertificate.
     * Throws a {@link CertificateException}, if the verification fails.
     * 
     * @param certificate the certificate that is being verified with the caCertificate
     * @param caCertificate the certificate authorities certificate
     * @throws CertificateException thrown if the given certificate fails
     * @throws GeneralSecurityException
     */
    public static void checkCertificate(X509Certificate certificate, X509Certificate caCertificate)
        throws CertificateException, GeneralSecurityException {
        try {
            // Only InvalidKeyException and SignatureException are rewrapped. Other exceptions from
            // verify, such as an unknown algorithm or provider, propagate unchanged.
            certificate.verify(caCertificate.getPublicKey());
        } catch (InvalidKeyException e) {
            String msg = e.getMessage();
            msg = (msg != null && msg.length() != 0) ? ": " + msg : ".";
            msg = "Signing CA '" + caCertificate.getSubjectX500Principal().getName() + "' is not issuer of certificate '"
                + certificate.getSubjectDN().getName() + "'" + msg;
            CertificateException ce = new CertificateException(msg);
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        } catch (SignatureException e) {
            String msg = e.getMessage();
            msg = (msg != null && msg.length() != 0) ? ": " + msg : ".";
            msg = "Signing CA '" + caCertificate.getSubjectX500Principal().getName() + "' is not issuer of certificate '"
                + certificate.getSubjectDN().getName() + "'" + msg;
            CertificateException ce = new CertificateException(msg);
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        }
    }

    /**
     * Checks the certificate against the reference date. Throws a
     * {@link CertificateException} if the validity test fails.
     * 
     * @param certificate the certificate to be validated
     * @param referenceDate the reference date to validate against
     * @throws CertificateException thrown if the given certificate fails
     */
    public static void checkValidity(X509Certificate certificate, Date referenceDate) throws CertificateException {
        try {
            // Expired and not-yet-valid certificates give separate messages. Both are rethrown as
            // plain CertificateException.
            certificate.checkValidity(referenceDate);
        } catch (CertificateExpiredException e) {
            String msg = e.getMessage();
            msg = (msg != null && msg.length() != 0) ? ": " + msg : ".";
            msg = "Certificate '" + certificate.getSubjectX500Principal().getName() + "' is out of date" + msg;
            CertificateException ce = new CertificateException(msg);
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        } catch (CertificateNotYetValidException e) {
            String msg = e.getMessage();
            msg = (msg != null && msg.length() != 0) ? ": " + msg : ".";
            msg = "Certificate '" + certificate.getSubjectX500Principal().getName() + "' is not valid" + msg;
            CertificateException ce = new CertificateException(msg);
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        }
    }

    /**
     * Get certificate chain for the given certificate. The chain starts with
     * the certificate followed by certificate of higher level CA until it ends
     * up with the certificate of the root CA.
     * 
     * @param cert
     *            certificate for which the certificate chain has to be build
     *            for
     * @return certificate chain of the given certificate
     * @throws KeyStoreException
     */
    public X509Certificate[] getCertificateChain(X509Certificate cert) throws KeyStoreException,
                                                                      CertificateException {
        Vector<Certificate> chain = new Vector<Certificate>();
        chain.add(cert);
        X500Principal subject = cert.getSubjectX500Principal();
        X500Principal issuer = cert.getIssuerX500Principal();

        // The walk stops at a self-issued certificate, where issuer and subject names are equal.
        // Issuers are matched by name only.
        while (!issuer.equals(subject)) {
            X509Certificate issuerCert = getIssuerCertificate(cert);

            if (issuerCert == null) {
                // issuer not trusted
                throw new CertificateException("No certificate for CA '" + issuer.getName() + "' found.");
            }

            // check validity
            try {
                // Issuer certificates are checked against the current time, not a reference date,
                // and the starting certificate is not checked here.
                issuerCert.checkValidity();
            } catch (GeneralSecurityException e) {
                String msg = e.getMessage();
                msg = (msg != null && msg.length() != 0) ? ": " + msg : ".";
                msg = "Certificate for '" + issuerCert.getSubjectX500Principal().getName() + "' is out of date" + msg;
                CertificateException ce = new CertificateException(msg);
                ce.setStackTrace(e.getStackTrace());
                throw ce;
            }

            chain.add(issuerCert);
            subject = issuerCert.getSubjectX500Principal();
            issuer = issuerCert.getIssuerX500Principal();
            cert = issuerCert;
        }

        X509Certificate[] certChain = new X509Certificate[chain.size()];
        for (int i = 0; i < chain.size(); i++) {
            certChain[i] = (X509Certificate) (chain.get(i));
        }
        return certChain;
    }

    /**
     * Gets the issuer certificate for the given certificate
     * 
     * @param cert
     * @return
     */
    private X509Certificate getIssuerCertificate(X509Certificate cert) {
        // Searches certificate entries only and returns the first whose subject equals the issuer
        // name. Enumeration order decides among duplicates, and no signature is checked.
        X500Principal issuer = cert.getIssuerX500Principal();

        Enumeration<Certificate> certificates = certificates();
        while (certificates.hasMoreElements()) {

            X509Certificate aCert = (X509Certificate) certificates.nextElement();
            if (aCert.getSubjectX500Principal().equals(issuer)) {
                return aCert;
            }
        }
        return null;
    }

    /**
     * Enumerations over all certificates in the keystore
     * 
     * @return
     */
    public Enumeration<Certificate> certificates() {
        try {
            // Key entries are skipped even though they hold certificates. Any KeyStoreException,
            // such as an unloaded keystore, gives an empty enumeration.
            Vector<Certificate> certs = new Vector<Certificate>(_keyStore.size(), 1);
            Enumeration<String> aliases = _keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                // only return certificate entries
                if (_keyStore.isCertificateEntry(alias)) {
                    certs.add(_keyStore.getCertificate(alias));
                }
            }
            return certs.elements();
        } catch (KeyStoreException e) {
            return new Vector<Certificate>().elements();
        }
    }
}
