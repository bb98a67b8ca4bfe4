package de.seldadex.activation.security;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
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
 * Abstract class for storing keys and certificates.
 *
 */
public abstract class GenericKeyStore {

  /**
   * Stays null until load() succeeds in creating it; every other instance method uses it.
   */
  private KeyStore _keyStore; // The high level KeyStore

  /**
   * Loads the key store into memory.
   *
   * @throws java.security.GeneralSecurityException thrown when there is a general problem with security
   */
  public void load()
          throws GeneralSecurityException {

    // The type comes from the subclass, defaulting to JKS.
    _keyStore = KeyStore.getInstance(getKeyStoreType());

    char[] password = getKeyStorePassword();
    // A null or empty password is rejected here, even though KeyStore.load itself would accept
    // null.
    if (password == null || password.length == 0) {
      throw new KeyStoreException("Password for keystore required.");
    }

    try (InputStream in = getKeyStoreInputStream()) {
      // Any failure is rethrown as KeyStoreException carrying the original message and stack trace
      // but not the original exception as cause.
      _keyStore.load(in, password);
    } catch (Exception ex) {
      String msg = ex.getMessage();
      msg = msg != null && !msg.isEmpty() ? ": " + msg : ".";
      msg = "Unable to load keystore" + msg;

      KeyStoreException ke = new KeyStoreException(msg);
      ke.setStackTrace(ex.getStackTrace());
      throw ke;
    }
  }

  /**
   * Saves the keys and certificates into the key store.
   *
   * @throws java.security.KeyStoreException thrown when there is a problem with the key store
   */
  public void store()
          throws KeyStoreException {
    try (OutputStream out = getKeyStoreOutputStream()) {
      _keyStore.store(out, getKeyStorePassword());
    } catch (Exception ex) {
      String msg = ex.getMessage();
      msg = msg != null && !msg.isEmpty() ? ": " + msg : ".";
      msg = "Unable to store keystore" + msg;

      KeyStoreException ke = new KeyStoreException(msg);
      ke.setStackTrace(ex.getStackTrace());
      throw ke;
    }
  }

  /**
   * Returns the input stream from that the key store could be loaded.
   *
   * @return the input stream of the key store file
   */
  protected abstract InputStream getKeyStoreInputStream()
          throws FileNotFoundException;

  /**
   * Returns the output stream to that the input stream could be saved.
   *
   * @return the output stream of the key store file
   * @throws FileNotFoundException
   */
  protected abstract OutputStream getKeyStoreOutputStream()
          throws FileNotFoundException;

  /**
   * Returns the key store password.
   *
   * @return the password
   */
  protected abstract char[] getKeyStorePassword();

  /**
   * Returns the key store type
   *
   * @return the key store type. Default is {@code JKS}.
   */
  protected String getKeyStoreType() {
    return "JKS";
  }

  /**
   * Stores a private key and a certificate chain into a key store.
   *
   * @param privateKey the private key
   * @param password the key password
   * @param certificate the certificate
   * @param alias the alias
   * @param referencedate the reference date
   * @throws java.security.KeyStoreException thrown when the key store could not be accessed or saved
   * @throws java.security.cert.CertificateException thrown when certification path could not be built
   */
  public void addPrivateKey(PrivateKey privateKey, char[] password, X509Certificate certificate,
          String alias, Date referencedate)
          throws KeyStoreException, CertificateException {

    // The chain is built only from trusted certificate entries already in this store, so issuing
    // CAs must be imported first.
    X509Certificate[] certChain = getCertificateChain(certificate);
    storePrivateKey(privateKey, password, certChain, alias, referencedate);
  }

  /**
   * Stores a private key and a certificate chain into a key store.
   *
   * @param privateKey the private key
   * @param password the key password
   * @param certChain the certificate chain
   * @param alias the alias
   * @param referencedate the reference date
   * @throws java.security.KeyStoreException thrown when the key store could not be accessed or saved
   * @throws java.security.cert.CertificateException thrown when the certificate chain is not valid
   */
  private void storePrivateKey(PrivateKey privateKey, char[] password, X509Certificate[] certChain,
          String alias, Date referencedate)
          throws CertificateException, KeyStoreException {

    try {
      // Validation comes before setKeyEntry, so a rejected chain never enters the in-memory store.
      checkCertificate(certChain, referencedate);
    } catch (GeneralSecurityException ex) {
      CertificateException ce = new CertificateException(ex.getMessage());
      ce.setStackTrace(ex.getStackTrace());
      throw ce;
    }

    _keyStore.setKeyEntry(alias, privateKey, password, certChain);

    try {
      store();
    } catch (KeyStoreException ex) {
      // When saving fails, the alias is removed from memory again before the exception propagates.
      _keyStore.deleteEntry(alias); // rollback
      throw ex;
    }
  }

  /**
   * Validates a certificate from the key store.
   *
   * @param certificate the certificate to validate
   * @param referencedate the reference date
   * @throws java.security.GeneralSecurityException thrown when there is a general problem with security
   */
  public void checkCertificate(X509Certificate certificate, Date referencedate)
          throws GeneralSecurityException {
    X509Certificate[] certChain = getCertificateChain(certificate);
    checkCertificate(certChain, referencedate);
  }

  /**
   * Validates a certificate chain.
   *
   * @param certChain the certificate chain to validate
   * @param referencedate the reference date
   * @throws java.security.GeneralSecurityException thrown when certificate chain is not valid
   */
  public static void checkCertificate(X509Certificate[] certChain, Date referencedate)
          throws GeneralSecurityException {
    // The chain must be non-empty and ordered from end-entity to root. Each entry is checked
    // against its successor's key. The last entry's own signature is not verified, and a
    // one-element chain gets only its validity check.
    X509Certificate certificate = certChain[0];
    checkValidity(certificate, referencedate);

    for (int i = 1; i < certChain.length; i++) {
      certificate = certChain[i];
      checkValidity(certificate, referencedate);
      checkCertificate(certChain[i - 1], certificate);
    }
  }

  /**
   * Validates a certificate by checking the signature.
   *
   * @param certificate the certificate to validate
   * @param caCertificate the signing certificate
   * @throws java.security.GeneralSecurityException the certificate is not signed by the given CA
   */
  public static void checkCertificate(X509Certificate certificate, X509Certificate caCertificate)
          throws GeneralSecurityException {

    try {
      // Only key and signature failures are reworded. Other GeneralSecurityExceptions from verify
      // propagate unchanged.
      certificate.verify(caCertificate.getPublicKey());
    } catch (InvalidKeyException | SignatureException ex) {
      String msg = ex.getMessage();
      msg = msg != null && !msg.isEmpty() ? ": " + msg : ".";
      msg = "Signing CA '" + caCertificate.getSubjectX500Principal().getName()
              + "' is not issuer of certificate '"
              + certificate.getSubjectX500Principal().getName() + "'"
              + msg;

      CertificateException ce = new CertificateException(msg);
      ce.setStackTrace(ex.getStackTrace());
      throw ce;
    }
  }

  /**
   * Validates a certificate by checking its validity period at the reference date.
   *
   * @param certificate the certificate to validate
   * @param referencedate the reference date
   * @throws java.security.cert.CertificateException the certificate is out of date or not yet valid
   */
  public static void checkValidity(X509Certificate certificate, Date referencedate)
          throws CertificateException {
    try {
      // Expired and not-yet-valid both become a plain CertificateException, so callers can tell
      // them apart only by message.
      certificate.checkValidity(referencedate);
    } catch (CertificateExpiredException ex) {
      String msg = ex.getMessage();
      msg = msg != null && !msg.isEmpty() ? ": " + msg : ".";
      msg = "Certificate '" + certificate.getSubjectX500Principal().getName()
              + "' is out of date" + msg;

      CertificateException ce = new CertificateException(msg);
      ce.setStackTrace(ex.getStackTrace());
      throw ce;
    } catch (CertificateNotYetValidException ex) {
      String msg = ex.getMessage();
      msg = msg != null && !msg.isEmpty() ? ": " + msg : ".";
      msg = "Certificate '" + certificate.getSubjectX500Principal().getName()
              + "' is not valid" + msg;
      
      CertificateException ce = new CertificateException(msg);
      ce.setStackTrace(ex.getStackTrace());
      throw ce;
    }
  }

  /**
   * Builds the certificate chain from the given certificate up to a self-signed certificate.
   *
   * @param cert the certificate
   * @return the certificate chain
   * @throws KeyStoreException it can not load from key store
   * @throws java.security.cert.CertificateException an issuer certificate is missing or out of date
   */
  public X509Certificate[] getCertificateChain(X509Certificate cert)
          throws KeyStoreException, CertificateException {

    Vector<Certificate> certList = new Vector<Certificate>();
    certList.add(cert);

    X500Principal subject = cert.getSubjectX500Principal();
    X500Principal issuer = cert.getIssuerX500Principal();

    // Stops at a certificate whose issuer name equals its subject name. Matching is by name only.
    while (!issuer.equals(subject)) {
      X509Certificate issuerCert = getIssuerCertificate(cert);

      if (issuerCert == null) {
        throw new CertificateException("No certificate for CA '"
                + issuer.getName() + "' found.");
      }

      try {
        // Issuers are checked against the current time, not a reference date. The starting
        // certificate is not checked here.
        issuerCert.checkValidity();
      } catch (GeneralSecurityException ex) {
        String msg = ex.getMessage();
        msg = msg != null && !msg.isEmpty() ? ": " + msg : ".";
        msg = "Certificate for '" + issuerCert.getIssuerX500Principal().getName()
                + "' is out of date" + msg;

        CertificateException ce = new CertificateException(msg);
        ce.setStackTrace(ex.getStackTrace());
        throw ce;
      }

      certList.add(issuerCert);
      subject = issuerCert.getSubjectX500Principal();
      issuer = issuerCert.getIssuerX500Principal();
      cert = issuerCert;
    }

    // Order is the starting certificate first and the self-signed one last, as
    // checkCertificate(X509Certificate[], Date) expects.
    X509Certificate[] chain =new X509Certificate[certList.size()];
    for(int i=0; i<certList.size(); i++) {
      chain[i]= (X509Certificate) certList.get(i);
    }
    return chain;
  }

  /**
   * Returns the certificate of that issuer.
   *
   * @param cert certificate that was signed by that issuer
   * @return the signature certificate
   */
  private X509Certificate getIssuerCertificate(X509Certificate cert) {
    // The first certificate whose subject matches the issuer name wins. Neither keys nor serial
    // numbers are compared.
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
   * Returns all certificates from the key store.
   *
   * @return certificates
   */
  public Enumeration<Certificate> certificates() {
    try {
      Vector<Certificate> certs = new Vector<>(_keyStore.size(), 1);
      Enumeration<String> aliases = _keyStore.aliases();

      while (aliases.hasMoreElements()) {
        String alias = aliases.nextElement();

        // Only trusted certificate entries are collected; certificates inside private key entries'
        // chains are not.
        if (_keyStore.isCertificateEntry(alias)) {
          certs.add(_keyStore.getCertificate(alias));
        }
      }

      return certs.elements();
    } catch (KeyStoreException ex) {
      // fall through and return an empty enumeration
    }

    // A created but unloaded key store throws KeyStoreException, which yields an empty enumeration
    // here.
    return new Vector<Certificate>().elements();
  }
}
