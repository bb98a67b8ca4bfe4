/*
 * Gives access to three KeyStores, named for trusted certificates, SSL certificates and temporary
 * entries, plus alias-based operations on them. Private keys are added with a name, a key password
 * and a certificate or chain, and are read back by alias and password. CA certificates are added,
 * read and deleted by alias. Checking a certificate and building its chain both take an
 * X509Certificate and report failure with CertificateException.
 */
package de.seldadex.xmlpipe.config;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public interface ISSLKeystoreBean {

	// !!! Nur zum internen Gebrauch von XmlPipeSecurityModule, XmlPipeSecurityAdapter und
	// CallalorKeystore
	KeyStore getSslTrustCertificateKeystore();

	KeyStore getSslCertificateKeystore();

	KeyStore getSslTempKeystore();

	X509Certificate getSslCertificate(String alias) throws KeyStoreException;

	void checkCertificate(X509Certificate cert) throws CertificateException;

	/**
	 * Pairs with getTempPrivateKey, getSslTempCertificateChain and deleteTempPrivateKey, which
	 * each take an alias.
	 */
	void addTempPrivateKey(String name, PrivateKey privateKey, char[] keyPassword, X509Certificate cert) throws KeyStoreException;

	PrivateKey getTempPrivateKey(String alias, char[] password) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException;

	PrivateKey getSslPrivateKey(String alias, char[] password) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException;

	Certificate[] getSslTempCertificateChain(String alias) throws KeyStoreException;

	X509Certificate[] getSslCertificateChain(X509Certificate cert) throws CertificateException;

	void deleteTempPrivateKey(String alias) throws KeyStoreException;

	void addSslPrivateKey(String name, PrivateKey key, char[] password, X509Certificate[] chain) throws KeyStoreException;

	X509Certificate getSslCA(String alias) throws KeyStoreException;

	void addSslCA(String alias, X509Certificate cert) throws KeyStoreException;

	void deleteSslCA(String alias) throws KeyStoreException;

	Enumeration<String> getSslAliases() throws KeyStoreException;

}
