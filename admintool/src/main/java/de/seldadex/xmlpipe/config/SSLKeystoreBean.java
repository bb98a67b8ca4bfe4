/*
 * Manages the JKS keystores behind the server's SSL connectors: a key store holding private keys
 * and CA certificates, a companion temporary store, and a trust store for client certificates. The
 * constructor resolves the files named by each SSL connector through the server config and opens
 * them with initKeyStore, which writes an empty store to disk when the file is missing. Each add
 * or delete changes the in-memory store and then rewrites the whole file through storeKeyStore
 * while holding the store's monitor. Certificate checks first build a chain by looking up issuers
 * among the key store's trusted-certificate entries, then verify dates and signatures along that
 * chain.
 */
package de.seldadex.xmlpipe.config;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSLKeystoreBean implements ISSLKeystoreBean
{
    /* Logger */
    private static final Log _log = LogFactory.getLog( "Messenger.SSLKeystoreBean" );

    /* Keystore with SSL private keys and CA certificates */
    private KeyStore _sslKeyStore;
    /**
     * File behind _sslKeyStore; every write from storeKeyStore replaces its whole content.
     */
    private File _sslKeyStoreFile;
    /**
     * Used both to open the file and to write it back, so it has to match the password the file
     * was created with.
     */
    private final String _sslKeyStorePassword = "changeit";

    /* Keystore with temporary keys and certificates */
    private KeyStore _sslTempKeyStore;
    /**
     * Resolved from the connector's key store path with "-temp" appended, so the file sits beside
     * the main store.
     */
    private File _sslTempKeyStoreFile;
    private final String _sslTempKeyStorePassword = "changeit";

    /* Keystore for client certificate validation */
    private KeyStore _trustKeyStore;
    /**
     * Set only when some SSL connector needs or wants client certificates; otherwise this field
     * and _trustKeyStore stay null.
     */
    private File _trustKeyStoreFile;
    private final String _trustKeyStorePassword = "changeit";

    /* Reference to the Servers ConfigBean! */
    private final IServerConfigBean _config;

    /**
     * Set at the end of the constructor whether or not any store could be opened, so it marks that
     * construction finished, not that it succeeded.
     */
    boolean _initDone;

    public SSLKeystoreBean( final IServerConfigBean serverConfig )
    {
        _config = serverConfig;
        // Each SSL connector assigns the same fields, so with several SSL connectors the stores of
        // the one reached last in the map's iteration order are kept.
        Map<String, ServerSettings> list = _config.getConnectors();
        for ( Iterator<ServerSettings> iter = list.values().iterator(); iter.hasNext(); )
        {
            ServerSettings c = iter.next();
            if ( c.isSsl() )
            {
                try
                {
                    // The trust store is opened first; if that throws, the catch below also skips
                    // the key stores for this connector.
                    if ( c.isNeedClientCert() || c.isWantClientCert() )
                    {
                        _trustKeyStoreFile = _config.getRealFile( c.getTrustKeystore() );
                        _trustKeyStore = initKeyStore( _trustKeyStoreFile, _trustKeyStorePassword );
                    }
                    _sslKeyStoreFile = _config.getRealFile( c.getSslKeystore() );
                    _sslKeyStore = initKeyStore( _sslKeyStoreFile, _sslKeyStorePassword );
                    _sslTempKeyStoreFile = _config.getRealFile( c.getSslKeystore() + "-temp" );
                    _sslTempKeyStore = initKeyStore( _sslTempKeyStoreFile, _sslTempKeyStorePassword );

                }
                catch ( Exception e )
                {
                    // SSL not available for this connector
                    _log.error( "could not init SSL for server port " + c.getPort() + ": " + e );
                }
            }
        }
        _initDone = true;
    }

    private KeyStore initKeyStore( File keyStoreFile, String password ) throws GeneralSecurityException
    {
        if ( _log.isTraceEnabled() )
        {
            _log.trace( "Loading the keystore '" + keyStoreFile.getAbsolutePath() + "'" );
        }
        // The type is fixed to JKS whatever the file is named.
        KeyStore keyStore = KeyStore.getInstance( "JKS" );

        if ( password == null || password.length() == 0 )
        {
            throw new KeyStoreException( "Password for keystore required." );
        }

        // The folder has to exist already: a missing file is created further down, but no
        // directories are made.
        if ( !keyStoreFile.getParentFile().exists() )
        {
            throw new KeyStoreException( "Keystore Folder does not exist." );
        }

        if ( keyStoreFile.exists() )
        {
            loadKeyStore( keyStore, keyStoreFile, password );
        }
        else
        {
            // create an empty key store
            try
            {
                // Loading from a null stream yields an empty store, which is written out at once
                // so that later loads find a file.
                keyStore.load( null, password.toCharArray() );
                storeKeyStore( keyStore, keyStoreFile, password );
            }
            catch ( Exception e )
            {
                // Copies the message and stack trace of the original failure onto a
                // KeyStoreException so callers deal with a single exception type.
                KeyStoreException ke = new KeyStoreException( e.getMessage() );
                ke.setStackTrace( e.getStackTrace() );
                throw ke;
            }
        }
        return keyStore;
    }

    /**
     * Any failure, such as a wrong password or a corrupt file, becomes a KeyStoreException naming
     * the file; the stream is closed in every case.
     */
    private void loadKeyStore( KeyStore keyStore, File keyStoreFile, String password ) throws KeyStoreException
    {
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream( keyStoreFile );
            keyStore.load( fis, password.toCharArray() );
        }
        catch ( Exception e )
        {
            String msg = "Unable to load keystore " + keyStoreFile;
            throw new KeyStoreException( msg, e );
        }
        finally
        {
            closeQuietly( fis );
        }
    }

    private void storeKeyStore( KeyStore keyStore, File keyStoreFile, String password ) throws KeyStoreException
    {
        // Locking the store object lets this run inside the callers' synchronized blocks on the
        // same store, since Java monitors are reentrant, and keeps another change from
        // interleaving with serialization.
        synchronized ( keyStore )
        {
            FileOutputStream out = null;
            try
            {
                if ( _log.isDebugEnabled() )
                {
                    _log.debug( "Saving keystore to disk." );
                }
                // Opening the stream truncates the existing file before store writes the new
                // content.
                out = new FileOutputStream( keyStoreFile );
                keyStore.store( out, password.toCharArray() );
            }
            catch ( Exception e )
            {
                String msg = "Unable to store keystore " + keyStoreFile;
                throw new KeyStoreException( msg, e );
            }
            finally
            {
                closeQuietly( out );
            }
        }
    }

    /**
     * Close failures are swallowed so that they do not replace the outcome of the load or store.
     */
    private void closeQuietly( Closeable out )
    {
        if ( out != null )
        {
            try
            {
                out.close();
            }
            catch ( IOException e )
            {
                // ignored
            }
        }
    }

    /**
     * Null when no SSL connector asks for client certificates or when opening the trust store
     * failed.
     */
    @Override
    public KeyStore getSslTrustCertificateKeystore()
    {
        return _trustKeyStore;
    }

    @Override
    public KeyStore getSslCertificateKeystore()
    {
        return _sslKeyStore;
    }

    @Override
    public KeyStore getSslTempKeystore()
    {
        return _sslTempKeyStore;
    }

    /**
     * Returns null for an unknown alias; a certificate that is not X.509 would raise
     * ClassCastException.
     */
    @Override
    public X509Certificate getSslCertificate( String alias ) throws KeyStoreException
    {
        return (X509Certificate) _sslKeyStore.getCertificate( alias );
    }

    /**
     * Stores the key under localID with a one-element chain made of its self-signed certificate,
     * then writes the temp store to disk at once.
     */
    @Override
    public void addTempPrivateKey( String localID, PrivateKey privateKey, char[] password,
                                   X509Certificate selfCert ) throws KeyStoreException
    {
        synchronized ( _sslTempKeyStore )
        {
            _sslTempKeyStore.setKeyEntry( localID, privateKey, password, new Certificate[] { selfCert } );
            storeKeyStore( _sslTempKeyStore, _sslTempKeyStoreFile, _sslTempKeyStorePassword );
        }
    }

    /**
     * Returns null when no key entry exists for the alias; a wrong password gives
     * UnrecoverableKeyException.
     */
    @Override
    public PrivateKey getTempPrivateKey( String alias, char[] password )
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
    {
        return (PrivateKey) _sslTempKeyStore.getKey( alias, password );
    }

    @Override
    public PrivateKey getSslPrivateKey( String alias, char[] password )
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
    {
        return (PrivateKey) _sslKeyStore.getKey( alias, password );
    }

    @Override
    public Certificate[] getSslTempCertificateChain( String alias ) throws KeyStoreException
    {
        return _sslTempKeyStore.getCertificateChain( alias );
    }

    /**
     * Builds the issuer chain from the key store's trusted entries, then checks dates and
     * signatures along it; every failure surfaces as CertificateException.
     */
    @Override
    public void checkCertificate( X509Certificate certificate ) throws CertificateException
    {
        X509Certificate[] certChain = getSslCertificateChain( certificate );
        checkCertificateChain( certChain );
    }

    /**
     * Uses one timestamp for all certificates. For [leaf, intermediate, root] it checks the leaf's
     * dates, then the intermediate's dates and the leaf's signature against the intermediate's
     * key, then the root the same way against the intermediate; the root's self-signature is not
     * verified, and a one-element chain gets only a date check.
     */
    private void checkCertificateChain( X509Certificate[] certChain ) throws CertificateException
    {
        X509Certificate certificate = certChain[0];
        Date validationDate = new Date();
        checkValidity( certificate, validationDate );
        for ( int i = 1; i < certChain.length; i++ )
        {
            certificate = certChain[i];
            checkValidity( certificate, validationDate );
            checkCertificateSignature( certChain[i - 1], certificate );
        }
    }

    /**
     * The first argument must be signed by the second argument's key; a mismatch becomes a
     * CertificateException naming both subjects, while key, algorithm or provider problems are
     * logged and rethrown unchecked.
     */
    private void checkCertificateSignature( X509Certificate certificate, X509Certificate caCertificate ) throws CertificateException
    {
        try
        {
            certificate.verify( caCertificate.getPublicKey() );
        }
        catch ( SignatureException e )
        {
            String msg = "Signing CA '" + caCertificate.getSubjectX500Principal().getName() + "' is not issuer of certificate '" + certificate.getSubjectDN().getName() + "'";
            throw new CertificateException( msg, e );
        }
        catch ( InvalidKeyException e )
        {
            _log.error( "could not verify certificate signature.", e );
            throw new RuntimeException( e );
        }
        catch ( NoSuchAlgorithmException e )
        {
            _log.error( "could not verify certificate signature.", e );
            throw new RuntimeException( e );
        }
        catch ( NoSuchProviderException e )
        {
            _log.error( "could not verify certificate signature.", e );
            throw new RuntimeException( e );
        }
    }

    /**
     * A null date means the current time. The expired and not-yet-valid cases are rethrown as a
     * plain CertificateException carrying the subject name and the original stack trace.
     */
    private void checkValidity( X509Certificate certificate, Date validationDate ) throws CertificateException
    {
        try
        {
            _log.trace( "checks validity of the certificate: " + certificate.getSubjectDN().getName() );
            if ( validationDate == null )
            {
                certificate.checkValidity();
            }
            else
            {
                certificate.checkValidity( validationDate );
            }
        }
        catch ( CertificateExpiredException e )
        {
            String msg = e.getMessage();
            // Puts the cause text after a colon, or ends the sentence with a period when the cause
            // has no text.
            msg = ( msg == null || msg.length() == 0 ) ? "." : ": " + msg;
            msg = "Certificate '" + certificate.getSubjectX500Principal().getName() + "' is out of date" + msg;
            CertificateException ce = new CertificateException( msg );
            ce.setStackTrace( e.getStackTrace() );
            throw ce;
        }
        catch ( CertificateNotYetValidException e )
        {
            String msg = e.getMessage();
            msg = ( msg == null || msg.length() == 0 ) ? "." : ": " + msg;
            msg = "Certificate '" + certificate.getSubjectX500Principal().getName() + "' is not valid" + msg;
            CertificateException ce = new CertificateException( msg );
            ce.setStackTrace( e.getStackTrace() );
            throw ce;
        }
    }

    /**
     * Walks upward from cert, appending each issuer found among the key store's
     * trusted-certificate entries, until it reaches a certificate whose subject equals its issuer.
     * Example: a leaf issued by an intermediate that is issued by a self-signed root gives [leaf,
     * intermediate, root]; a self-signed cert alone gives [cert].
     */
    @Override
    public X509Certificate[] getSslCertificateChain( X509Certificate cert ) throws CertificateException
    {
        Vector<X509Certificate> chain = new Vector<X509Certificate>();
        chain.add( cert );
        X500Principal subject = cert.getSubjectX500Principal();
        X500Principal issuer = cert.getIssuerX500Principal();
        X509Certificate tempCert = cert;
        // The starting certificate is not date-checked here; only each issuer added after it is.
        while ( !issuer.equals( subject ) )
        {
            tempCert = getIssuerCertificate( tempCert, _sslKeyStore );

            if ( tempCert == null )
            {
                // Thrown when no trusted entry has a subject matching the needed issuer, which
                // includes the case where the key store cannot be listed.
                throw new CertificateException( "No certificate for CA '" + issuer.getName() + "' found." );
            }
            try
            {
                // check the issuer validity.
                tempCert.checkValidity();
            }
            catch ( GeneralSecurityException e )
            {
                String msg = e.getMessage();
                msg = ( msg == null || msg.length() == 0 ) ? "." : ": " + msg;
                msg = "Certificate for '" + tempCert.getIssuerX500Principal().getName() + "' is out of date" + msg;
                CertificateException ce = new CertificateException( msg );
                ce.setStackTrace( e.getStackTrace() );
                throw ce;
            }
            chain.add( tempCert );
            subject = tempCert.getSubjectX500Principal();
            issuer = tempCert.getIssuerX500Principal();
        }
        X509Certificate[] certChain = new X509Certificate[chain.size()];
        for ( int i = 0; i < chain.size(); i++ )
        {
            certChain[i] = chain.get( i );
        }
        return certChain;
    }

    /**
     * Returns the first match in alias enumeration order, or null; private key entries are never
     * searched because certificates() keeps only trusted-certificate entries.
     */
    private X509Certificate getIssuerCertificate( X509Certificate cert, KeyStore keyStore )
    {
        X500Principal issuer = cert.getIssuerX500Principal();

        for ( X509Certificate aCert : certificates( keyStore ) )
        {
            if ( aCert.getSubjectX500Principal().equals( issuer ) )
            {
                return aCert;
            }
        }
        return null;
    }

    /**
     * Any KeyStoreException, such as a store that was never loaded, yields an empty list instead
     * of an error.
     */
    private List<X509Certificate> certificates( KeyStore keyStore )
    {
        try
        {
            List<X509Certificate> certs = new ArrayList<X509Certificate>();
            for ( Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements() ;) {
                String alias = aliases.nextElement();
                if ( keyStore.isCertificateEntry( alias ) ) {
                    // Each certificate entry is cast to X509Certificate; another certificate type
                    // would raise ClassCastException.
                    certs.add( (X509Certificate) keyStore.getCertificate( alias ) );
                }
            }
            return certs;
        }
        catch ( KeyStoreException e )
        {
            return new ArrayList<X509Certificate>( 0 );
        }
    }

    /**
     * Removes the entry and rewrites the temp store file while holding the store's lock.
     */
    @Override
    public void deleteTempPrivateKey( String alias ) throws KeyStoreException
    {
        synchronized ( _sslTempKeyStore )
        {
            _sslTempKeyStore.deleteEntry( alias );
            storeKeyStore( _sslTempKeyStore, _sslTempKeyStoreFile, _sslTempKeyStorePassword );
        }
    }

    /**
     * KeyStore requires that a private key come with a chain whose first certificate certifies the
     * matching public key; the chain is stored as given and the file rewritten.
     */
    @Override
    public void addSslPrivateKey( String alias, PrivateKey privateKey, char[] password, X509Certificate[] chain ) throws KeyStoreException
    {
        synchronized ( _sslKeyStore )
        {
            _sslKeyStore.setKeyEntry( alias, privateKey, password, chain );
            storeKeyStore( _sslKeyStore, _sslKeyStoreFile, _sslKeyStorePassword );
        }
    }

    @Override
    public X509Certificate getSslCA( String alias ) throws KeyStoreException
    {
        return (X509Certificate) _sslKeyStore.getCertificate( alias );
    }

    /**
     * A trusted-certificate entry added here becomes available as an issuer to
     * getSslCertificateChain and is listed by getSslAliases.
     */
    @Override
    public void addSslCA( String alias, X509Certificate cert ) throws KeyStoreException
    {
        synchronized ( _sslKeyStore )
        {
            _sslKeyStore.setCertificateEntry( alias, cert );
            storeKeyStore( _sslKeyStore, _sslKeyStoreFile, _sslKeyStorePassword );
        }
    }

    @Override
    public void deleteSslCA( String alias ) throws KeyStoreException
    {
        synchronized ( _sslKeyStore )
        {
            _sslKeyStore.deleteEntry( alias );
            storeKeyStore( _sslKeyStore, _sslKeyStoreFile, _sslKeyStorePassword );
        }
    }

    /**
     * Lists only trusted-certificate entries and leaves out aliases holding private keys; the
     * result is a snapshot taken at call time.
     */
    @Override
    public Enumeration<String> getSslAliases() throws KeyStoreException
    {
        Vector<String> caIds = new Vector<String>();
        for ( Enumeration<String> allAliases = _sslKeyStore.aliases(); allAliases.hasMoreElements() ;)
        {
            String alias = allAliases.nextElement();
            if ( _sslKeyStore.isCertificateEntry( alias ) )
            {
                caIds.add( alias );
            }
        }
        return caIds.elements();
    }

}
