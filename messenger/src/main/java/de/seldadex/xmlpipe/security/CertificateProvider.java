/*
 * Keeps in-memory lookup tables of partner certificate chains and local private keys, so that
 * signing and encryption lookups never touch the partner profiles directly. Every table is rebuilt
 * by initMaps. That happens when the startup event for this service's level arrives and whenever a
 * partner is added, deleted or has its certificates updated. initMaps fills fresh maps and then
 * assigns them to the volatile fields, so a lookup running meanwhile keeps reading the previous
 * maps. The find methods are plain map reads that return null on a miss, and CA certificates are
 * read straight from the keystore.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownCompleted;
import de.seldadex.xmlpipe.events.ShutdownService;
import de.seldadex.xmlpipe.events.StartupCompleted;
import de.seldadex.xmlpipe.events.StartupService;
import de.seldadex.xmlpipe.messenger.IServiceProvider;
import de.seldadex.xmlpipe.messenger.adapter.IPartnerUpdateListener;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import jakarta.annotation.PostConstruct;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;

public class CertificateProvider implements IPartnerUpdateListener, IServiceProvider {

	private static final Logger LOGGER = LogManager.getLogger("Messenger." + CertificateProvider.class.getName());

	/**
	 * Chains for remote and local certificates, keyed by the alias that
	 * CertificateUtility.buildAlias derives from the leaf certificate.
	 */
	private volatile Map<String, X509Certificate[]> certificateIdentifiers = new HashMap<>();

	/**
	 * Keyed by ByteBuffer rather than byte[] because a wrapped buffer compares by content, while
	 * arrays compare by identity and would never match a lookup key.
	 */
	private volatile Map<ByteBuffer, X509Certificate[]> skiBytesMap = new HashMap<>();

	/**
	 * Chains keyed by issuer name plus serial number, used to resolve issuer/serial references
	 * from incoming messages.
	 */
	private volatile Map<IssuerAndSerial, X509Certificate[]> issuerAndSerial = new HashMap<>();

	/**
	 * Holds only keys of local partners, under the same alias as their chain in
	 * certificateIdentifiers.
	 */
	private volatile Map<String, PrivateKey> privateKeys = new HashMap<>();

	private final Profiles profiles;
	private final KeystoreBean keystoreBean;
	private final CertificateUtility _certificateUtility;

	private final ApplicationEventPublisher applicationEventPublisher;

	public CertificateProvider(final Profiles p_profiles, final CertificateUtility p_certificateUtility,
			final KeystoreBean keystoreBean, final ApplicationEventPublisher applicationEventPublisher) {
		this.profiles = p_profiles;
		_certificateUtility = p_certificateUtility;
		this.applicationEventPublisher = applicationEventPublisher;
		this.keystoreBean = keystoreBean;
	}

	@PostConstruct
	public void init() {
		// Until the startup event or a partner change calls initMaps, all four maps stay empty and
		// every find returns null.
		profiles.addPartnerEventListener(this);
	}

	public X509Certificate[] find(final String issuer, final BigInteger serial) {
		// Returns null when no chain was cached for this issuer and serial.
		return this.issuerAndSerial.get(new IssuerAndSerial(issuer, serial));
	}

	public X509Certificate[] find(final String identifier) {
		return this.certificateIdentifiers.get(identifier);
	}

	/**
	 * Not cached: the keystore is enumerated on each call, so CA changes in the keystore are seen
	 * immediately.
	 */
	public X509Certificate[] getAllCaCertificates() throws KeyStoreException {
		final List<X509Certificate> certificateList = new ArrayList<>();
		final CallalorKeystore keystore = keystoreBean.getKeystore();
		final Enumeration<String> ids = keystore.caCertificateIds();
		while (ids.hasMoreElements()) {
			certificateList.add(keystore.getCA(ids.nextElement()));
		}
		return certificateList.toArray(new X509Certificate[0]);
	}

	public X509Certificate[] find(final byte[] skiBytesToFind) {
		// Wrapping the caller's array makes its content comparable with the stored keys; for
		// example, two distinct arrays holding the same SKI bytes find the same chain.
		return this.skiBytesMap.get(ByteBuffer.wrap(skiBytesToFind));
	}

	public PrivateKey findPrivateKey(final String certificateAlias) {
		return this.privateKeys.get(certificateAlias);
	}

	@Override
	public void partnerAdded(final String partnerId, final String displayName, final boolean isLocalPartner) {
		initMaps();
	}

	@Override
	public void partnerDeleted(final String partnerId, final String displayName, final boolean isLocalPartner) {
		initMaps();
	}

	/**
	 * Leaves the maps untouched; only additions, deletions and certificate updates trigger a
	 * rebuild.
	 */
	@Override
	public void partnerModified(final String partnerId, final String oldPartnerId, final String displayName,
			final boolean isLocalPartner) {
	}

	@Override
	public void partnerCertificateUpdated(final String partnerId, final String displayName,
			final boolean isLocalPartner) {
		initMaps();
	}

	/**
	 * Reacts only to events whose service level equals this class's level; startup builds the maps
	 * before announcing completion, so dependants never see empty maps after StartupCompleted.
	 */
	public void onApplicationEvent(final ApplicationEvent event) {
		if (event instanceof StartupService startupEvent && this.getServiceLevel() == startupEvent.getServiceLevel()) {
			this.initMaps();
			this.applicationEventPublisher.publishEvent(new StartupCompleted(this));
		}

		if (event instanceof ShutdownService
				&& this.getServiceLevel() == ((ShutdownService) event).getServiceLevel()) {
			this.applicationEventPublisher.publishEvent(new ShutdownCompleted(this));
		}
	}

	@Override
	public ServiceLevel getServiceLevel() {
		return ServiceLevel.getServiceLevel(this.getClass());
	}

	@Override
	public String getServiceName() {
		return "CertificateProvider";
	}

	/**
	 * Rebuilds all lookup maps from the current partner profiles; on any unexpected exception the
	 * previous maps stay in place.
	 */
	private void initMaps() {
		final Map<String, X509Certificate[]> tempCertificateIdentifiers = new HashMap<>();
		final Map<String, PrivateKey> tempPrivateKeys = new HashMap<>();
		final Map<ByteBuffer, X509Certificate[]> tempSkiBytes = new HashMap<>();
		final Map<IssuerAndSerial, X509Certificate[]> tempIssuerAndSerial = new HashMap<>();
		try {
			// Remote partners contribute certificate chains only, never private keys.
			for (String remoteId : profiles.getRemoteLocalIds()) {
				final CppPartner remotePartner = profiles.getProfileForLocalId(remoteId, false);

				Set<X509Certificate> certificates = remotePartner.getAllCertificates();
				for (X509Certificate x509Certificate : certificates) {
					X509Certificate[] x509CertificateChain;
					try {
						// The keystore builds the full chain up to a known CA where it can.
						x509CertificateChain = keystoreBean.getKeystore().getCertificateChain(x509Certificate);
					}
					catch (CertificateException e) {
						LOGGER.trace("could not create certificate chain for {}",
								x509Certificate.getSubjectX500Principal().getName());
						// Without a buildable chain, the leaf alone is cached so that lookups
						// still succeed.
						x509CertificateChain = new X509Certificate[]{ x509Certificate};
					}

					try {
						// The three puts run in order; if getSKIBytesFromCert throws, the alias
						// and issuer/serial entries are already stored and only the SKI entry is
						// missing.
						tempCertificateIdentifiers.put(_certificateUtility.buildAlias(x509Certificate), x509CertificateChain);
						tempIssuerAndSerial.put(new IssuerAndSerial(x509Certificate), x509CertificateChain);

						byte[] skiBytes = _certificateUtility.getSKIBytesFromCert(x509Certificate);
						tempSkiBytes.put(ByteBuffer.wrap(skiBytes), x509CertificateChain);
					}
					catch (WSSecurityException e) {
						LOGGER.warn("Could not build caching id for certificate '{}': {}",
								x509Certificate.getSubjectX500Principal().getName(), e.toString());
					}
				}
			}

			// Local partners are processed after remote ones, so on an equal alias, issuer/serial
			// or SKI the local chain overwrites the remote entry.
			for (String localId : profiles.getLocalLocalIds()) {
				final CppPartner localPartner = profiles.getProfileForLocalId(localId, false);
				List<SignCertInfo> keys = localPartner.getAllKeys();
				for (SignCertInfo signCertInfo : keys) {
					PrivateKey privateKey = signCertInfo.getPrivateKey();
					X509Certificate[] chain = signCertInfo.getCertificateChain();
					// The first chain element is treated as the leaf certificate that identifies
					// the key.
					X509Certificate x509Certificate = chain[0];
					try {
						tempPrivateKeys.put(_certificateUtility.buildAlias(x509Certificate), privateKey);
						tempCertificateIdentifiers.put(_certificateUtility.buildAlias(x509Certificate), chain);
						tempIssuerAndSerial.put(new IssuerAndSerial(x509Certificate), chain);

						byte[] skiBytes = _certificateUtility.getSKIBytesFromCert(x509Certificate);
						tempSkiBytes.put(ByteBuffer.wrap(skiBytes), chain);
					}
					catch (WSSecurityException e) {
						LOGGER.warn("Could not build caching id for certificate '{}': {}",
								x509Certificate.getSubjectX500Principal().getName(), e.toString());
					}
				}
			}

			// Each field is swapped separately, so a concurrent reader may briefly see new
			// identifiers alongside old SKI or issuer/serial maps.
			this.certificateIdentifiers = tempCertificateIdentifiers;
			this.privateKeys = tempPrivateKeys;
			this.skiBytesMap = tempSkiBytes;
			this.issuerAndSerial = tempIssuerAndSerial;

		}
		catch (final Exception e2) {
			// The old maps stay active, so lookups keep answering from the last successful build.
			LOGGER.error("Could not rebuild certificate cache.", e2);
		}
	}
}
