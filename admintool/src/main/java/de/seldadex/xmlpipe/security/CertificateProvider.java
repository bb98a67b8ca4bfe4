/*
 * Keeps in-memory lookup tables of certificates and local private keys, so callers can find a
 * certificate by alias, by subject key identifier bytes or by issuer and serial, and a private key
 * by alias. The tables are rebuilt from the profiles on startup at this service's level, and when
 * a partner is added, deleted or has its certificates updated. Each rebuild fills fresh maps and
 * then assigns them to volatile fields, so a lookup reads either a complete old map or a complete
 * new one. The four fields are replaced one after another, not together.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownCompleted;
import de.seldadex.xmlpipe.events.ShutdownService;
import de.seldadex.xmlpipe.events.StartupCompleted;
import de.seldadex.xmlpipe.events.StartupService;
import de.seldadex.xmlpipe.messenger.IServiceProvider;
import de.seldadex.xmlpipe.messenger.adapter.IPartnerUpdateListener;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;

public class CertificateProvider implements ICertificateProvider, IPartnerUpdateListener, IServiceProvider {

	private static final Log LOGGER = LogFactory.getFactory().getInstance("Messenger.CertificateProvider");
	/**
	 * Keyed by CertificateUtility.buildAlias; holds certificates of both remote and local
	 * partners.
	 */
	private volatile Map<String,X509Certificate> certificateIdentifiers = new HashMap<>();
	/**
	 * ByteBuffer keys because byte[] compares by identity, while ByteBuffer compares remaining
	 * content.
	 */
	private volatile Map<ByteBuffer, X509Certificate> skiBytes = new HashMap<>();
	private volatile Map<IssuerAndSerial, X509Certificate> issuerAndSerial = new HashMap<>();
	/**
	 * Filled only from local partners' key entries.
	 */
	private volatile Map<String, PrivateKey> privateKeys = new HashMap<>();
	
	private final IProfiles profiles;
	private final CertificateUtility _certificateUtility;
	private final ApplicationEventPublisher applicationEventPublisher;
	
	public CertificateProvider(IProfiles profiles, CertificateUtility certificateUtility, ApplicationEventPublisher applicationEventPublisher) {
		this.profiles = profiles;
		this._certificateUtility = certificateUtility;
		this.applicationEventPublisher = applicationEventPublisher;
	}
	
	@PostConstruct
  public void init() {
    // Until the matching StartupService event arrives, the maps stay empty and every find returns
    // null.
    profiles.addPartnerEventListener(this);
  }
	
	@Override
	public X509Certificate find(String issuer, BigInteger serial) {
		return issuerAndSerial.get(new IssuerAndSerial(issuer, serial));
	}

  @Override
  public X509Certificate find(final String alias) {
    return certificateIdentifiers.get(alias);
  }
  
  @Override
  public X509Certificate find(final byte[] skiBytesToFind) {
    // The wrap shares the caller's array, and the lookup compares its content.
    return skiBytes.get(ByteBuffer.wrap(skiBytesToFind));
  }
  
  @Override
	public PrivateKey findPrivateKey(String alias) {
	  return privateKeys.get(alias);
	}

  @Override
  public void partnerAdded(String partnerId, String displayName,
      boolean isLocalPartner) {
    initMaps();
  }

  @Override
  public void partnerDeleted(String partnerId, String displayName,
      boolean isLocalPartner) {
    initMaps();
  }

  @Override
  public void partnerModified(String partnerId, String oldPartnerId,
      String displayName, boolean isLocalPartner) {
  }

  @Override
  public void partnerCertificateUpdated(String partnerId, String displayName,
      boolean isLocalPartner) {
    initMaps();
  }

  public void onApplicationEvent(ApplicationEvent event) {
    if (event instanceof StartupService) {
      StartupService startupEvent = (StartupService) event;
      if (getServiceLevel()==startupEvent.getServiceLevel()) {
          initMaps();
      // The maps are built synchronously, so StartupCompleted means the lookups are ready.
      applicationEventPublisher.publishEvent(new StartupCompleted(this));
      }
    }

    if (event instanceof ShutdownService) {
      ShutdownService shutdownEvent = (ShutdownService) event;
      if (getServiceLevel()==shutdownEvent.getServiceLevel()) {
          // Nothing is held that needs releasing, so shutdown completes at once.
          applicationEventPublisher.publishEvent(new ShutdownCompleted(this));
      }
    }
  }

  @Override
  public ServiceLevel getServiceLevel() {
    return ServiceLevel.getServiceLevel(getClass());
  }

  @Override
  public String getServiceName() {
    return "CertificateProvider";
  }
  
  /**
   * Remote certificates are added first, then local key chains, so a local entry with the same
   * alias, SKI or issuer and serial overwrites the remote one.
   */
  private void initMaps() {
		final Map<String, X509Certificate> tempCertificateIdentifiers = new HashMap<>();
		final Map<String, PrivateKey> tempPrivateKeys = new HashMap<>();
		final Map<ByteBuffer, X509Certificate> tempSkiBytes = new HashMap<>();
		final Map<IssuerAndSerial, X509Certificate> tempIssuerAndSerial = new HashMap<>();
		
		try {
			final ICppPartner[] allRemoteProfiles = profiles.getAllRemoteProfiles();
			for (final ICppPartner remotePartner : allRemoteProfiles) {
				final Set<X509Certificate> certificates = remotePartner.getAllCertificates();
				for (final X509Certificate x509Certificate : certificates) {
					try {
						// A certificate that fails (for example, one without an SKI) is logged and
						// skipped, but any entry already put for it, such as its alias, stays.
						tempCertificateIdentifiers.put(_certificateUtility.buildAlias(x509Certificate), x509Certificate);

						byte[] skiBytes = _certificateUtility.getSKIBytesFromCert(x509Certificate);
						tempSkiBytes.put(ByteBuffer.wrap(skiBytes), x509Certificate);

						tempIssuerAndSerial.put(new IssuerAndSerial(x509Certificate), x509Certificate);
					} catch (final Exception e) {
						LOGGER.warn("Could not build caching id for certificate '"+ x509Certificate.getSubjectX500Principal().getName() + "': " + e.toString());
					}
				}
			}
		
			final ICppPartner[] allLocalProfiles = profiles.getAllLocalProfiles();
			for (final ICppPartner localPartner : allLocalProfiles) {
				final List<SignCertInfo> keys = localPartner.getAllKeys();
				for (final SignCertInfo signCertInfo : keys) {
					final PrivateKey privateKey = signCertInfo.getPrivateKey();
					final java.security.cert.Certificate[] chain = signCertInfo.getCertificateChain();
					// The first chain element is taken as the key's own certificate. An empty
					// chain or a non-X.509 entry throws here, outside the per-certificate try,
					// which ends the whole rebuild and keeps the old maps.
					X509Certificate x509Certificate = (X509Certificate) chain[0];
					try {
						// Key and certificate share one alias, so findPrivateKey(alias) pairs with
						// find(alias).
						tempPrivateKeys.put(_certificateUtility.buildAlias(x509Certificate), privateKey);
						tempCertificateIdentifiers.put(_certificateUtility.buildAlias(x509Certificate), x509Certificate);

						byte[] skiBytes = _certificateUtility.getSKIBytesFromCert(x509Certificate);
						tempSkiBytes.put(ByteBuffer.wrap(skiBytes), x509Certificate);

						tempIssuerAndSerial.put(new IssuerAndSerial(x509Certificate), x509Certificate);
					} catch (Exception e) {
						LOGGER.warn("Could not build caching id for certificate '"+ x509Certificate.getSubjectX500Principal().getName() + "': " + e.toString());
					}
					
				}
			}		
		
			// Reached only when both loops finish; a concurrent reader may briefly see the new
			// alias map alongside the old other maps.
			certificateIdentifiers = tempCertificateIdentifiers;
			privateKeys = tempPrivateKeys;
			skiBytes = tempSkiBytes;
			issuerAndSerial = tempIssuerAndSerial;
		} catch (Exception e) {
			// do store nothing here
			LOGGER.error("Could not rebuild certificate cache.", e);
		}
	}
}
