package de.seldadex.xmlpipe.security;

import com.unboundid.ldap.sdk.LDAPException;

import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.transport.HttpProvider;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.messenger.transport.TransportException;
import de.seldadex.xmlpipe.security.ldap.LdapConnectionPool;

import jakarta.xml.bind.JAXBException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.cert.CRLException;
import java.security.cert.CRLReason;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateRevokedException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.security.auth.x500.X500Principal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * Checks certificates against the CRLs of their distribution points. Downloaded CRLs are cached
 * per distribution point string for DOWNLOAD_CACHE_EXPIRY_MINUTES, measured on the reference
 * clock.
 */
public class RevocationVerifier {

	/**
	 * Cache entry of a downloaded CRL. Entries will be removed after 30 minutes
	 * in order to avoid using outdated CRLs for the verification.
	 */
	private static class CrlCacheEntry {
		private X509CRL crl;
		private Instant timestamp;

		public CrlCacheEntry(X509CRL crl, Instant instant) {
			this.crl = crl;
			this.timestamp = instant;
		}

		public X509CRL getCrl() {
			return crl;
		}

		public Instant getTimestamp() {
			return timestamp;
		}

	}

	private static final Logger LOG = LogManager.getLogger("Messenger.RevocationVerifier");
	public static final int DOWNLOAD_TIMEOUT = 10;
	public static final int DOWNLOAD_CACHE_EXPIRY_MINUTES = 30;

	/**
	 * Guards only crlCache, a plain HashMap. The lock is fair, so waiting threads get it in
	 * arrival order.
	 */
	private final ReentrantLock lock = new ReentrantLock(true);

	private final TempFileCreator tempFileCreator;
	private final HttpProvider httpProvider;
	private final CertificateFactory certificateFactory;
	private final ReferenceDateTask referenceDateTask;
	private final Map<String, CrlCacheEntry> crlCache;
	private final LdapConnectionPool ldapConnectionPool;
	private final KeystoreBean keystoreBean;

	public RevocationVerifier(final TempFileCreator tempFileCreator,
							  final HttpProvider httpProvider,
							  final CertificateFactory certificateFactory,
							  final ReferenceDateTask referenceDateTask,
							  LdapConnectionPool ldapConnectionPool,
							  final KeystoreBean keystoreBean) {
		this.tempFileCreator = tempFileCreator;
		this.httpProvider = httpProvider;
		this.certificateFactory = certificateFactory;
		this.referenceDateTask = referenceDateTask;
		this.crlCache = new HashMap<>();
		this.ldapConnectionPool = ldapConnectionPool;
		this.keystoreBean = keystoreBean;
	}

	/**
	 * Retrieves the CRLs URLs from the certificate CRL points. For each of these sources, it checks
	 * if the certificate appears in the respective CRL (Certificate Revocation List). If any CRL
	 * includes the certificate, it is considered as revoked. A CRL that the certificate's issuer in the
	 * keystore did not sign counts as not retrieved. If none of the CRLs could be retrieved, an
	 * IOException is thrown.
	 *
	 * @param certificate the certificate to be verified.
	 * @throws IOException If an I/O error occurs during the verification process.
	 * @throws CertificateRevokedException If the certificate is marked as revoked.
	 */
	public void verifyCertificateCRLs(final X509Certificate certificate) throws IOException,
			CertificateRevokedException {
		LOG.trace("verifying certificate with subject '{}' and serial number '{}'...", certificate.getSubjectX500Principal(), certificate.getSerialNumber());
		List<String> distributionPoints = getCrlDistributionPoints(certificate);
		// With no distribution points the method returns normally, which callers treat as not
		// revoked.
		if (!distributionPoints.isEmpty()) {
			// Checks if at least one of the CRLs can be downloaded
			AtomicBoolean couldCheck = new AtomicBoolean(false);
			for(String distributionPoint : distributionPoints) {
				try {
					LOG.trace("... checking distribution point '{}'", distributionPoint);
					X509CRL crl = getCRL(distributionPoint);
					verifyCrlSignature(crl, certificate);
					// This is set once a CRL is obtained, before the revocation test, so one
					// reachable CRL is enough even if all other points fail.
					couldCheck.set(true);
					if (crl.isRevoked(certificate)) {
						X509CRLEntry crlEntry = crl.getRevokedCertificate(certificate);
						// A CRL entry without a reason code yields null here, hence the
						// UNSPECIFIED default.
						CRLReason reason = Objects.requireNonNullElse(crlEntry.getRevocationReason(), CRLReason.UNSPECIFIED);
						X500Principal issuer = Objects.requireNonNullElse(crl.getIssuerX500Principal(),
								new X500Principal("cn=unknown"));
						LOG.warn("certificate is revoked on '{}' by CRL at '{}' {} {}",
								crlEntry.getRevocationDate(),
								distributionPoint,
								reason,
								issuer);
						// This leaves the loop on the first revoking CRL, and no further
						// distribution points are consulted. None of the catch clauses below match
						// this exception type.
						throw new CertificateRevokedException(crlEntry.getRevocationDate(),
								reason, crl.getIssuerX500Principal(), Map.of());
					} else {
						LOG.trace("... certificate is not revoked by CRL at '{}'", distributionPoint);
					}
				} catch (InterruptedException i) {
					// The interrupt flag is restored and the loop goes on; callers can test the
					// flag afterwards.
					Thread.currentThread().interrupt();
				}
				catch (LDAPException | JAXBException | URISyntaxException | CRLException | TransportException | IOException e) {
					LOG.warn("... error while verifying against distribution point '{}': {}", distributionPoint, e.toString());
					//continue on exception, try next CRL
				} catch (RuntimeException e) {
					LOG.error("... unexpected error while checking:'{}'", distributionPoint, e);
				}

			}
			if (!couldCheck.get()) {
				// Callers read this IOException as "CRL server unreachable" rather than as
				// revoked.
				throw new IOException("Could not download CRLs for the given certificate.");
			}
		}
	}

	/**
	 * Verifies the CRL with the key of the certificate's issuer from the keystore; a self-signed
	 * certificate is its own issuer. Without the issuer in the keystore there is no key to verify
	 * with, and the CRL is used as it is.
	 */
	private void verifyCrlSignature(final X509CRL crl, final X509Certificate certificate) throws CRLException {
		final X509Certificate[] chain;
		try {
			chain = this.keystoreBean.getKeystore().getCertificateChain(certificate);
		} catch (CertificateException e) {
			return;
		}
		try {
			crl.verify(chain[Math.min(1, chain.length - 1)].getPublicKey());
		} catch (GeneralSecurityException e) {
			throw new CRLException("CRL is not signed by the issuer '" + certificate.getIssuerX500Principal() + "'", e);
		}
	}

	/**
	 * Checks whether a cache entry already exists for the given distribution point (CRL server or LDAP server).
	 * If it does, it checks if the cache entry has expired based on the cache validity period.
	 * If the cache entry has expired, it is removed, and the method proceeds to fetch the CRL either
	 * from an LDAP directory or an HTTP URL, depending on the protocol used. If the CRL is successfully
	 * fetched, it is stored in the cache. If there are still valid entries, they are retrieved from the cache.
	 *
	 * @param distributionPoint The URL of the distribution point from which the CRL should be fetched.
	 * @return The X.509 Certificate Revocation List (CRL) corresponding to the distribution point.
	 * @throws IOException If an I/O error occurs while fetching the CRL.
	 * @throws URISyntaxException If the distribution point URL has a syntax error.
	 * @throws CRLException If an error occurs while parsing the CRL.
	 * @throws TransportException If an error occurs during the data exchange.
	 * @throws InterruptedException If the thread is interrupted while fetching the CRL.
	 * @throws LDAPException If there is an error connecting to the LDAP server.
	 * @throws JAXBException If processing the retrieved data fails.
	 */
	private X509CRL getCRL(final String distributionPoint) throws IOException, URISyntaxException,
			CRLException, TransportException, InterruptedException, LDAPException, JAXBException {
		//CheckAndUpdate cache
		X509CRL crl;
		CrlCacheEntry cacheEntry;
		this.lock.lock();
		try {
			cacheEntry = this.crlCache.get(distributionPoint);
			// Is there already a cache entry and has it still not expired?
			if (cacheEntry != null) {
				// An entry expires strictly after 30 minutes. Example: stored 10:00:00.000, still
				// used at 10:30:00.000, downloaded again at 10:30:00.001.
				if (cacheEntry.getTimestamp().plus(DOWNLOAD_CACHE_EXPIRY_MINUTES, ChronoUnit.MINUTES)
						.isBefore(Instant.ofEpochMilli(this.referenceDateTask.getReferenceCurrentTimeMillis()))) {
					LOG.trace("cache entry for {} expired.", distributionPoint);
					//Outdated entry is deleted
					this.crlCache.remove(distributionPoint);
					cacheEntry = null;
				}
			}
		} finally {
			this.lock.unlock();
		}
		//If no or no valid cache exists, download CRL
		if (cacheEntry == null) {
			// This is a case-insensitive prefix test, so "ldaps" URLs also go to LDAP. Every other
			// scheme is fetched over HTTP.
			if (distributionPoint.toLowerCase().startsWith("ldap")) {
				crl = this.ldapConnectionPool.getX509CRL(distributionPoint);
			} else {
				crl = fromHttpURL(distributionPoint);
			}
			LOG.trace("... CRL downloaded from {} ", distributionPoint);
			//add CRL to cache
			this.lock.lock();
			try {
				// A failed download throws before this point, so failures are never cached and are
				// retried on the next call.
				this.crlCache.put(distributionPoint, new CrlCacheEntry(crl,
										Instant.ofEpochMilli(this.referenceDateTask.getReferenceCurrentTimeMillis())));
			} finally {
				this.lock.unlock();
			}
		} else {
			LOG.trace("... found cache for distribution point '{}'...", distributionPoint);
			crl = cacheEntry.getCrl();
		}
		return crl;
	}

	/**
	 * Downloads a x509 CRL file (byte array) from the given server url.
	 *
	 * @param crlURL the url of the CRL server
	 * @return the x509 CRL
	 * @throws URISyntaxException if the URL is not a valid URI
	 */
	private X509CRL fromHttpURL(final String crlURL) throws CRLException, IOException, URISyntaxException,
			TransportException, InterruptedException {
		X509CRL crl;
		// The temporary file is removed in finally, even when the download or parsing fails.
		File crlFile = tempFileCreator.createTempFile("crl_", ".crl");
		try {
			ProviderResponse providerResponse = this.httpProvider.getData(crlFile, null, new URL(crlURL).toURI(), null, null, null, null, DOWNLOAD_TIMEOUT);
			// Download not successful
			if (providerResponse.isFailed()) {
				if (providerResponse.getResponseMessage() == null) {
					throw new IOException("Could not download CRL from " + crlURL);
				} else {
					// The server's response bytes, decoded as UTF-8, become the exception message.
					throw new IOException(new String(providerResponse.getResponseMessage(), StandardCharsets.UTF_8));
				}
			}
			try (InputStream inputStream = new BufferedInputStream(Files.newInputStream(crlFile.toPath()))) {
				crl = (X509CRL) this.certificateFactory.generateCRL(inputStream);
			}
		} finally {
			//delete the temporary CRL file
			Files.deleteIfExists(crlFile.toPath());
		}

		return crl;
	}

	/**
	 * Extracts the CRL server URLs from the certificate CRL points.
	 *
	 * @param certificate the X509 certificate
	 * @return list of distribution points
	 * @throws IOException if a parse exception occurs.
	 */
	@SuppressWarnings("CyclomaticComplexity")
	List<String> getCrlDistributionPoints(final X509Certificate certificate) throws IOException {
		List<String> urls = new ArrayList<>();
		// The returned bytes are the DER OCTET STRING wrapping the extension value, hence the
		// two-stage parse below.
		byte[] extension = certificate.getExtensionValue(Extension.cRLDistributionPoints.getId());

		if (extension == null) {
			return urls;
		}

		try (ASN1InputStream oAsnInStream = new ASN1InputStream(new ByteArrayInputStream(extension))) {

			byte[] crlDpExtOctets = ((DEROctetString) oAsnInStream.readObject()).getOctets();
			try (ASN1InputStream oAsnInStream2 = new ASN1InputStream(new ByteArrayInputStream(crlDpExtOctets))) {
				for (DistributionPoint distributionPoint: CRLDistPoint.getInstance(oAsnInStream2.readObject())
						.getDistributionPoints()) {
					DistributionPointName name = distributionPoint.getDistributionPoint();

					// Look for URIs in fullName
					if (name != null && name.getType() == DistributionPointName.FULL_NAME) {
						// Look for an LDAP or HTTP URI
						for (GeneralName generalName : GeneralNames.getInstance(name.getName()).getNames()) {
							// Tag 6 is uniformResourceIdentifier. Other name forms and relative
							// names are ignored, while duplicates and order are kept.
							if (generalName.getTagNo() == 6) {
								String url = ASN1IA5String.getInstance(generalName.getName()).getString();
								urls.add(url);
							}
						}
					}
				}
			}
		}
		return urls;
	}
}
