/*
 * Downloads Sub-CA certificates from the Root-CA LDAP server and imports them into the keystore,
 * optionally installing them on the listener as well. The Root-CA URL, base DN and numbered Sub-CA
 * CNs are read from the messenger configuration on every call. updateCertificates queries each
 * enabled Sub-CA by CN through the LDAP connection pool and passes each certificate found to
 * importCaCertificate. A failure on one certificate is logged and does not stop the others.
 */
package de.seldadex.xmlpipe.security.certificate;

import de.callalor.securelistener.administration.certs.Certificate;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.security.CallalorKeystore;
import de.seldadex.xmlpipe.security.ldap.LdapConnectionPool;
import de.seldadex.xmlpipe.security.ldap.LdapSSLSocketFactory;
import de.seldadex.xmlpipe.security.ldap.LdapServer;

import jakarta.persistence.PersistenceException;
import jakarta.xml.bind.JAXBException;

import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SubCAUpdateTask {

	private static final Logger LOG = LogManager.getLogger("Messenger.SubCAUpdateTask");
	static final String SUB_CA_CN_CONFIG_KEY = "ldap.certificateStore.%d.cn";
	static final String SUB_CA_ENABLED_CONFIG_KEY = "ldap.certificateStore.%d.enabled";
	private final LdapConnectionPool ldapConnectionPool;
	private final LdapSSLSocketFactory ldapSSLSocketFactory;
	private final MessengerConfig messengerConfig;
	private final KeystoreBean keystoreBean;
	private final ListenerConfig listenerConfig;

	public SubCAUpdateTask(LdapConnectionPool ldapConnectionPool, LdapSSLSocketFactory ldapSSLSocketFactory,
			MessengerConfig messengerConfig, KeystoreBean keystoreBean,
			ListenerConfig listenerConfig) {
		this.ldapConnectionPool = ldapConnectionPool;
		this.ldapSSLSocketFactory = ldapSSLSocketFactory;
		this.messengerConfig = messengerConfig;
		this.keystoreBean = keystoreBean;
		this.listenerConfig = listenerConfig;
	}

	/**
	 * Also requires hasClientAuthenticationCertificateCandidate, whereas updateCertificates checks
	 * hasUsableClientCertificate instead. A true result here therefore does not by itself mean an
	 * update will run.
	 */
	public boolean isEnabled() {
		String rootLdapUrl = this.messengerConfig.getProperty("ldap.rootCA.url");
		String rootLdapBaseDN = this.messengerConfig.getProperty("ldap.rootCA.baseDN");
		List<String> subCANames = getSubCANames();
		return isConfigured(rootLdapUrl, rootLdapBaseDN, subCANames) && this.ldapSSLSocketFactory.hasClientAuthenticationCertificateCandidate();
	}

	private boolean isConfigured(final String rootLdapUrl, final String rootLdapBaseDN, final List<String> subCANames) {
		if (Objects.isNull(rootLdapUrl)) {
			LOG.trace("No Root-CA LDAP url configured");
			return false;
		}
		if (Objects.isNull(rootLdapBaseDN)) {
			LOG.trace("No Root-CA LDAP BaseDN configured");
			return false;
		}
		if (subCANames.isEmpty()) {
			LOG.trace("No SubCA-CNs configured [{}]", SUB_CA_CN_CONFIG_KEY);
			return false;
		}
		return true;
	}

	/**
	 * Synchronized, so concurrent callers on one instance run the update one after another.
	 * Missing configuration or a missing client certificate ends the call quietly.
	 */
	public synchronized void updateCertificates() {
		String rootLdapUrl = this.messengerConfig.getProperty("ldap.rootCA.url");
		String rootLdapBaseDN = this.messengerConfig.getProperty("ldap.rootCA.baseDN");
		List<String> subCANames = getSubCANames();
		if (!isConfigured(rootLdapUrl, rootLdapBaseDN, subCANames)) {
			return;
		}
		if (!this.ldapSSLSocketFactory.hasUsableClientCertificate()) {
			LOG.trace("No usable TLS client certificate installed, which is required for connection to the Root-CA LDAP server");
			return;
		}

		try {
			// Decided once per run, so within one run either every imported certificate is also
			// offered to the listener or none is.
			boolean installOnListener = installCertificatesOnListenerToo();

			LOG.info("Start update of SubCA certificates from {}/{} {}", rootLdapUrl, rootLdapBaseDN,
					installOnListener ? "(with ListenerUpdate)" : "");

			LdapServer ldapServer = new LdapServer("Root-CA", rootLdapUrl, rootLdapBaseDN, true, 30000L);
			for (String subCAName : subCANames) {
				// An interrupt stops work between Sub-CAs, and below between certificates, without
				// throwing; the flag stays set.
				if (Thread.currentThread().isInterrupted()) {
					break;
				}
				Collection<X509Certificate> subCACerts = this.ldapConnectionPool.getCertificates(ldapServer, "EnergyCA", subCAName);
				if (subCACerts.isEmpty()) {
					LOG.warn("Found 0 certificates for SubCA '{}' to install", subCAName);
				} else {
					LOG.info("Found {} certificates for SubCA '{}' to install", subCACerts.size(), subCAName);
					subCACerts.stream()
							.takeWhile(cert -> !Thread.currentThread().isInterrupted())
							.forEach(cert -> importCaCertificate(cert, subCAName, installOnListener));
				}
			}
		}
		catch (URISyntaxException | JAXBException e) {
			LOG.error(String.format("Can't retrieve SubCA's certs from Root-CA [url=%s / baseDN=%s] due to a %s: %s",
					rootLdapUrl, rootLdapBaseDN, e.getClass().getSimpleName(), e.getMessage()), e);
		}
	}

	private List<String> getSubCANames() {
		List<String> subCANames = new ArrayList<>();
		// Scans every index from 1 to 99, so gaps are allowed. An entry counts when its CN is set
		// and its enabled flag is absent or anything but 'false' after trimming, ignoring case.
		// Example: cn.1=A, cn.3=B, enabled.3=' FALSE ' gives [A].
		for (int i = 1; i < 100; i++) {
			String subCACn = this.messengerConfig.getProperty(SUB_CA_CN_CONFIG_KEY.formatted(i));
			String subCAEnabled = this.messengerConfig.getProperty(SUB_CA_ENABLED_CONFIG_KEY.formatted(i));
			if (Objects.nonNull(subCACn) && !(Objects.nonNull(subCAEnabled) && "false".equalsIgnoreCase(subCAEnabled.trim()))) {
				subCANames.add(subCACn);
			}
		}
		return subCANames;
	}

	private void importCaCertificate(final X509Certificate x509Certificate, final String subCAName, boolean installOnListener) {
		try {
			CallalorKeystore keystore = this.keystoreBean.getKeystore();
			String keyStoreKey = keystore.addNewCA(x509Certificate);
			this.keystoreBean.saveListenerClientCACertificate(keyStoreKey, x509Certificate);
			LOG.info("Successfully imported certificate for SubCA '{}': {}", subCAName, keyStoreKey);
		}
		catch (GeneralSecurityException | PersistenceException e) {
			// The stack trace is attached only at debug level. Returning here skips the listener
			// step, so a certificate that failed to import is not installed on the listener.
			LOG.error(String.format("Can't import ca certificate for SubCA '%s': %s %s", subCAName, e.getMessage(), x509Certificate.getIssuerX500Principal()),
					LOG.isDebugEnabled() ? e : null);
			return;
		}

		if (installOnListener) {
			try {
				// The listener takes its own Certificate type, built from the certificate's DER
				// encoding.
				Certificate subCACertificate = new Certificate(x509Certificate.getEncoded());
				this.listenerConfig.installClientCACertificate(subCACertificate);
				LOG.info("Successfully installed certificate for SubCA '{}' on listener ", subCAName);
			}
			catch (CertificateEncodingException | ListenerConfigException e) {
				LOG.error(String.format("Can't install certificate for SubCA '%s' on listener: %s", subCAName, e.getMessage()), LOG.isDebugEnabled() ? e : null);
			}
		}
	}

	private boolean installCertificatesOnListenerToo() {
		try {
			// A configuration error counts as "do not install on listener", so the keystore import
			// still runs.
			return this.listenerConfig.canSynchronizePartnerCertificates();
		}
		catch (ListenerConfigException e) {
			LOG.error("Can't check configuration: {}", e.getMessage());
			return false;
		}
	}
}
