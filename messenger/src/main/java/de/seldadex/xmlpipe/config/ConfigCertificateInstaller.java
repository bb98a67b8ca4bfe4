/*
 * Installs X.509 certificates from configuration resources into the partner CA keystore, the SSL
 * CA keystore and the listener certificate store. It records what it installed so that a
 * certificate an operator later removes is not put back. installCertificates() runs five passes,
 * each with a resource pattern, an installer and a presence check. Each pass first parses and
 * validity-checks every certificate, then installs them one by one. The history is a JSON map from
 * pattern to alias/serial pairs, kept in the CERT_INSTALLATIONS messenger config row and updated
 * under a lock after each install.
 */
package de.seldadex.xmlpipe.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.callalor.xmlpipe.rest.listener.ListenerClientCertificateService;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerCertificate;
import de.seldadex.xmlpipe.messenger.database.tables.ListenerConfigDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CallalorKeystore;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigCertificateInstaller {

	private static final Logger LOG = LogManager.getLogger("Messenger.ConfigCertificateInstaller");

	static final String CERT_INSTALLATIONS = "config-cert-installations.json";
	/**
	 * Used when no history row exists yet; it parses to a history with no patterns.
	 */
	private static final byte[] EMPTY_HISTORY = "{\"certificates\":{}}".getBytes(StandardCharsets.UTF_8);

	private final ConfigResourceService configResourceService;
	private final KeystoreBean keystoreBean;
	private final SSLKeystoreBean sslKeystoreBean;
	private final ListenerConfigService listenerConfigService;
	private final ListenerConfigDAO listenerConfigDAO;
	private final ListenerClientCertificateService listenerClientCertificateService;
	private final CertificateUtility certificateUtility;
	private final ReferenceDateTask referenceDateTask;
	private final MessengerConfigDAO messengerConfigDAO;
	private final ObjectMapper objectMapper;

	public ConfigCertificateInstaller(ConfigResourceService configResourceService, KeystoreBean keystoreBean,
			SSLKeystoreBean sslKeystoreBean, ListenerConfigService listenerConfigService,
			ListenerConfigDAO listenerConfigDAO, ListenerClientCertificateService listenerClientCertificateService,
			CertificateUtility certificateUtility, ReferenceDateTask referenceDateTask,
			MessengerConfigDAO messengerConfigDAO, ObjectMapper objectMapper) {
		this.configResourceService = configResourceService;
		this.keystoreBean = keystoreBean;
		this.sslKeystoreBean = sslKeystoreBean;
		this.listenerConfigService = listenerConfigService;
		this.listenerConfigDAO = listenerConfigDAO;
		this.listenerClientCertificateService = listenerClientCertificateService;
		this.certificateUtility = certificateUtility;
		this.referenceDateTask = referenceDateTask;
		this.messengerConfigDAO = messengerConfigDAO;
		this.objectMapper = objectMapper;
	}

	public void installCertificates() {
		installCertificates(
				"ca/partner/*",
				this::installPartnerCa,
				certificate -> hasSameSerial(keystoreBean.getKeystore().getCA(certificateUtility.buildAliasForCA(certificate)), certificate)
		);
		installCertificates(
				"ca/server/*",
				this::installServerCa,
				certificate -> hasSameSerial(sslKeystoreBean.getSslCA(certificateUtility.buildAliasForCA(certificate)), certificate)
		);
		// The listener passes check presence through the DAO, using the client alias for CLIENT
		// and the CA alias for the other types.
		installCertificates("ca-listener/partner/*", certificate -> this.installListenerCertificate(ListenerCertificate.Type.CLIENT_CA, certificate), certificate -> this.listenerCertificateExists(ListenerCertificate.Type.CLIENT_CA, certificate));
		installCertificates("ca-listener/server/*", certificate -> this.installListenerCertificate(ListenerCertificate.Type.SERVER_CA, certificate), certificate -> this.listenerCertificateExists(ListenerCertificate.Type.SERVER_CA, certificate));
		installCertificates("listener/tls-client/*", certificate -> this.installListenerCertificate(ListenerCertificate.Type.CLIENT, certificate), certificate -> this.listenerCertificateExists(ListenerCertificate.Type.CLIENT, certificate));
	}

	private void installCertificates(String pattern, CertificateInstaller installer, CertificatePresence presence) {
		List<ConfiguredCertificate> pending = new ArrayList<>();
		for (Map.Entry<URI, InputStream> resource : configResourceService.getResources(pattern).entrySet()) {
			try (InputStream input = resource.getValue()) {
				// generateCertificates reads every certificate in the stream, so one file may hold
				// a bundle, and each certificate is handled on its own.
				for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(input)) {
					X509Certificate x509Certificate = (X509Certificate) certificate;
					try {
						// Validity is checked against the ReferenceDateTask date rather than the
						// clock. An expired or not-yet-valid certificate is skipped while the
						// others in the same file are still queued.
						x509Certificate.checkValidity(referenceDateTask.getReferenceDate());
						pending.add(new ConfiguredCertificate(resource.getKey(), x509Certificate));
					} catch (CertificateException e) {
						LOG.warn("Skipping certificate from {}: {}", resource.getKey(), e.getMessage());
					}
				}
			} catch (Exception e) {
				LOG.error("Could not read certificates from {}", resource.getKey(), e);
			}
		}

		// Installation starts only after all resources are parsed, and each install is isolated,
		// so one failing certificate does not stop the rest.
		for (ConfiguredCertificate configured : pending) {
			try {
				installConfiguredCertificate(pattern, configured.certificate(), installer, presence);
			} catch (Exception e) {
				LOG.error("Could not install certificate from {} (subject: {})", configured.source(), configured.certificate().getSubjectX500Principal(), e);
			}
		}
	}

	private void installConfiguredCertificate(String pattern, X509Certificate certificate, CertificateInstaller installer, CertificatePresence presence) throws Exception {
		// The history is reloaded for each certificate, so entries written earlier in the same
		// pass are seen.
		de.seldadex.xmlpipe.messenger.database.hibernate.MessengerConfig config = messengerConfigDAO.loadMessengerConfig(CERT_INSTALLATIONS);
		InstallationHistory history = readHistory(config == null ? EMPTY_HISTORY : config.getData());
		InstalledCertificate identity = new InstalledCertificate(certificateUtility.buildAliasForCA(certificate), certificate.getSerialNumber());
		// A certificate installed before and removed since is not installed again
		if (history.certificates().getOrDefault(pattern, Set.of()).contains(identity) && !presence.exists(certificate)) {
			return;
		}

		installer.install(certificate);
		// The history is re-read under the lock, so entries added by concurrent writers are kept.
		// EMPTY_HISTORY is given as the initial data for a new row.
		messengerConfigDAO.withLockedMessengerConfig(CERT_INSTALLATIONS, EMPTY_HISTORY, lockedConfig -> {
			InstallationHistory current = readHistory(lockedConfig.getData());
			Set<InstalledCertificate> installed = current.certificates().computeIfAbsent(pattern, key -> new LinkedHashSet<>());
			// Record equality compares alias and serial, so a duplicate identity leaves the row
			// and its timestamp unwritten.
			if (installed.add(identity)) {
				lockedConfig.setData(objectMapper.writeValueAsBytes(current));
				lockedConfig.setUsername("SYSTEM");
				lockedConfig.setTimestamp(OffsetDateTime.now(ZoneOffset.UTC));
			}
		});
	}

	/**
	 * A JSON null or a missing certificates field throws, which aborts that certificate's install;
	 * the caller logs the failure.
	 */
	private InstallationHistory readHistory(byte[] data) throws Exception {
		InstallationHistory history = objectMapper.readValue(data, InstallationHistory.class);
		if (history == null || history.certificates() == null) {
			throw new IllegalStateException("Invalid configured CA installation history");
		}
		return history;
	}

	private static boolean hasSameSerial(X509Certificate installed, X509Certificate configured) {
		// A missing entry counts as absent; only serial numbers are compared.
		return installed != null && installed.getSerialNumber().equals(configured.getSerialNumber());
	}

	private boolean listenerCertificateExists(ListenerCertificate.Type type, X509Certificate certificate) throws Exception {
		// Uses the same alias choice as installListenerCertificate, so presence is checked under
		// the alias the install would use.
		String alias = type == ListenerCertificate.Type.CLIENT ? certificateUtility.buildAliasForClient(certificate)
				: certificateUtility.buildAliasForCA(certificate);
		ListenerCertificate installed = listenerConfigDAO.loadListenerCertificate(alias, type);
		return installed != null
				&& hasSameSerial(certificateUtility.getX509Certificate(installed.getCertificate()), certificate);
	}

	private void installPartnerCa(X509Certificate certificate) throws Exception {
		CallalorKeystore keystore = keystoreBean.getKeystore();
		String alias = certificateUtility.buildAliasForCA(certificate);
		// Certificate equality compares encoded forms, so a different certificate under the same
		// alias is passed to addCA.
		if (!certificate.equals(keystore.getCA(alias))) {
			keystore.addCA(certificate);
			LOG.info("Installed configured Partner CA certificate '{}'", alias);
		}
	}

	private void installServerCa(X509Certificate certificate) throws Exception {
		String alias = certificateUtility.buildAliasForCA(certificate);
		if (!certificate.equals(sslKeystoreBean.getSslCA(alias))) {
			sslKeystoreBean.addSslCA(alias, certificate);
			LOG.info("Installed configured Server CA certificate '{}'", alias);
		}
	}

	private void installListenerCertificate(ListenerCertificate.Type type, X509Certificate certificate) throws Exception {
		String alias = type == ListenerCertificate.Type.CLIENT ? certificateUtility.buildAliasForClient(certificate)
				: certificateUtility.buildAliasForCA(certificate);
		ListenerCertificate existing = listenerConfigDAO.loadListenerCertificate(alias, type);
		byte[] encoded = certificate.getEncoded();
		// Identical DER bytes under the same alias and type mean the certificate is already
		// installed, so the service is not called.
		if (existing != null && Arrays.equals(existing.getCertificate(), encoded)) {
			return;
		}
		switch (type) {
			case CLIENT_CA:
				listenerConfigService.installClientCaCertificate(encoded, alias);
				break;
			case SERVER_CA:
				listenerConfigService.installOrReplaceServerCaCertificate(encoded, alias);
				break;
			case CLIENT:
				// The client service takes the certificate as Base64 of its DER encoding rather
				// than raw bytes plus an alias.
				listenerClientCertificateService.installClientCertificates(Base64.getEncoder().encodeToString(encoded));
				break;
			default:
				// Only the three types passed by installCertificates() are handled; any other type
				// throws.
				throw new IllegalArgumentException("Unsupported configured Listener certificate type: " + type);
		}
		LOG.info("Installed configured Listener {} certificate '{}'", type, alias);
	}

	private record ConfiguredCertificate(URI source, X509Certificate certificate) {}

	private record InstallationHistory(Map<String, Set<InstalledCertificate>> certificates) {}

	/**
	 * The identity of an installed certificate within a pattern; a new serial under the same alias
	 * is a new identity.
	 */
	private record InstalledCertificate(String alias, BigInteger serialNumber) {}

	@FunctionalInterface
	private interface CertificateInstaller {
		void install(X509Certificate certificate) throws Exception;
	}

	@FunctionalInterface
	private interface CertificatePresence {
		boolean exists(X509Certificate certificate) throws Exception;
	}
}
