/*
 * Runs a revocation sweep over the certificates of every remote partner. validateCertificates
 * holds a lock for the whole run and creates a single RevocationVerifier. For each partner id from
 * Profiles it calls updateStatus, then refreshes that partner's certificates over LDAP.
 * updateStatus reads the partner's stored certificates from the DAO and asks checkStatus for an
 * optional result for each one. It then writes all collected results back in a single DAO call,
 * using one reference time per partner.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerCertificateData;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.security.ldap.LdapServerQueryService;

import java.io.IOException;
import java.security.cert.CertificateRevokedException;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Verifies if any of the certificates of the remote partners is revoked and if so updates
 * the revocation status in the database.
 *
 */
public class RemotePartnerCertificateTrustManager {

	private static final Logger LOG = LogManager.getLogger("Messenger." + RemotePartnerCertificateTrustManager.class.getSimpleName());
	private final MessengerConfig messengerConfig;
	private final Profiles profiles;
	private final PartnerProfileDAO partnerProfileDAO;
	private final CertificateUtility certificateUtility;
	/**
	 * Serialises calls to validateCertificates, so a second caller waits for the running sweep
	 * instead of checking partners in parallel.
	 */
	private final Lock partnerCheckLock;
	private final RevocationVerifierFactory revocationVerifierFactory;
	private final ReferenceDateTask referenceDateTask;
	private final LdapServerQueryService ldapServerQueryService;

	public RemotePartnerCertificateTrustManager(RevocationVerifierFactory revocationVerifierFactory, MessengerConfig messengerConfig,
												Profiles profiles, PartnerProfileDAO partnerProfileDAO, CertificateUtility certificateUtility,
												ReferenceDateTask referenceDateTask, LdapServerQueryService ldapServerQueryService) {
		this.revocationVerifierFactory = revocationVerifierFactory;
		this.messengerConfig = messengerConfig;
		this.profiles = profiles;
		this.partnerProfileDAO = partnerProfileDAO;
		this.certificateUtility = certificateUtility;
		this.referenceDateTask = referenceDateTask;
		this.ldapServerQueryService = ldapServerQueryService;
		this.partnerCheckLock = new ReentrantLock();
	}


	public void validateCertificates() {
		this.partnerCheckLock.lock();
		try {
			LOG.info("start remote partner certificate check");
			if (messengerConfig.isPartnerCertificateRevocationCheckEnabled()) {
				List<String> allRemoteProfileIds = profiles.getRemoteLocalIds();
				// One verifier serves the whole sweep, so a CRL downloaded for one partner is
				// taken from the verifier's cache for later partners within its expiry window.
				RevocationVerifier revocationVerifier = revocationVerifierFactory.createRevocationVerifier();
				for (String partnerId : allRemoteProfileIds) {
					// Interruption stops the sweep with the remaining partners unchecked; the
					// finally block still releases the lock.
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					// A failure for one partner is logged and the loop moves on; the revocation
					// update runs before the LDAP refresh, so an LDAP failure does not stop that
					// partner's status from being stored.
					try {
						updateStatus(revocationVerifier, partnerId);
						CppPartner partner = profiles.getProfileForLocalId(partnerId, false);
						//update certificates via ldap
						ldapServerQueryService.updatePartnerCertificatesFromLDAP(partner);
					} catch (Exception e) {
						LOG.error("Error during the certificate check of partner {}", partnerId, e);
					}
				}
				LOG.info("remote partner certificate check finished");
			}
		} catch (Exception e) {
			LOG.error("Error during validateCertificates", e);
		} finally {
			this.partnerCheckLock.unlock();
		}
	}


	private void updateStatus(RevocationVerifier revocationVerifier, String partnerId) {
		OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
		List<PartnerProfileDAO.RevocationCheckResult> results = new ArrayList<>();
		for (PartnerCertificateData certificateData : partnerProfileDAO.getAllPartnerCertificatesForPartnerId(partnerId)) {
			checkStatus(revocationVerifier, certificateData, now).ifPresent(results::add);
		}
		// A true result is what triggers the log line about a status change.
		if (partnerProfileDAO.updateRevocationStatus(partnerId, results)) {
			LOG.info("revocation status of certificates of partner {} changed", partnerId);
		}
	}

	/**
	 * An empty result leaves the stored record of that certificate as it is; an unreadable
	 * certificate always gives empty.
	 */
	private Optional<PartnerProfileDAO.RevocationCheckResult> checkStatus(RevocationVerifier revocationVerifier, PartnerCertificateData certificateData, OffsetDateTime now) {
		long id = certificateData.getPartnerCertificateDataId();
		final X509Certificate certificate;
		try {
			//read the X509 certificate from partner
			certificate = certificateUtility.getX509Certificate(certificateData.getCertificate());
		} catch (Exception e) {
			LOG.warn("Certificate {} of partner {} could not be read: {}", certificateData.getInternalCertId(), certificateData.getPartnerId(), e.toString());
			return Optional.empty();
		}
		OffsetDateTime lastSuccessfulCheck = certificateData.getLastSuccessfulRevocationCheck();
		try {
			//verify the certificates via CRL server
			revocationVerifier.verifyCertificateCRLs(certificate);
			// A successful CRL check stores not revoked with now as its time, which also lifts a
			// revocation set earlier by the three-day rule below.
			return Optional.of(new PartnerProfileDAO.RevocationCheckResult(id, false, now));
		} catch (IOException e) {
			// IOException means no CRL could be retrieved and verified; without any earlier
			// successful check the stored revoked flag is kept and now is recorded.
			if (lastSuccessfulCheck == null) {
				return Optional.of(new PartnerProfileDAO.RevocationCheckResult(id, certificateData.isRevoked(), now));
			}
			// With the last success at 12:00 on day 0 and now at 12:01 on day 3, now minus three
			// days is past it, so the certificate counts as revoked and keeps the old timestamp.
			// Before that point the result is empty.
			if (now.minusDays(3).isAfter(lastSuccessfulCheck)) {
				LOG.warn("Certificate {} was temporarily revoked because communication with CRL server did not work since {}.", certificate.getSubjectX500Principal().getName(), lastSuccessfulCheck);
				return Optional.of(new PartnerProfileDAO.RevocationCheckResult(id, true, lastSuccessfulCheck));
			} else {
				return Optional.empty();
			}
		} catch (CertificateRevokedException e) {
			LOG.warn("Certificate {} was revoked with reason {}", certificate.getSubjectX500Principal().getName(), e.getRevocationReason());
			// A listed certificate is stored as revoked with now as its time.
			return Optional.of(new PartnerProfileDAO.RevocationCheckResult(id, true, now));
		}
	}


}
