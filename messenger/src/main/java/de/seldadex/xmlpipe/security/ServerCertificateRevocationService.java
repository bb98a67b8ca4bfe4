/*
 * Re-checks each stored server certificate against its CRLs and records the result on the stored
 * record. A reload event that reports a messenger config change, or a maintenance switch that
 * reports started, runs validateCertificates. That method reads the check flag, gets one
 * RevocationVerifier from the factory and hands it to validateCertificate for each record the DAO
 * loads. validateCertificate decodes the certificate, stamps the reference time, sets a status and
 * CRL reason by outcome, and saves the record. validateCertificates is synchronized, so the two
 * triggers never run checks on one instance at the same time.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.events.ReloadConfiguration;
import de.seldadex.xmlpipe.messenger.IMaintenanceChangeListener;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.KnownServerCertificate;
import de.seldadex.xmlpipe.messenger.database.tables.KnownServerCertificateDAO;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateRevokedException;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationListener;

public class ServerCertificateRevocationService implements ApplicationListener<ReloadConfiguration>, IMaintenanceChangeListener
{
	private static final Logger LOG = LogManager.getLogger("Messenger." + ServerCertificateRevocationService.class.getName());
	private final RevocationVerifierFactory revocationVerifierFactory;
	private final MessengerConfig messengerConfig;
	private final CertificateUtility certificateUtility;
	private final ReferenceDateTask referenceDateTask;
	private final KnownServerCertificateDAO knownServerCertificateDAO;



	public ServerCertificateRevocationService(RevocationVerifierFactory revocationVerifierFactory, MessengerConfig messengerConfig, CertificateUtility certificateUtility, ReferenceDateTask referenceDateTask, KnownServerCertificateDAO knownServerCertificateDAO)
	{
		this.revocationVerifierFactory = revocationVerifierFactory;
		this.messengerConfig = messengerConfig;
		this.certificateUtility = certificateUtility;
		this.referenceDateTask = referenceDateTask;
		this.knownServerCertificateDAO = knownServerCertificateDAO;
	}

	@Override
	public void onApplicationEvent(ReloadConfiguration event)
	{
		if (event.isMessengerConfigChanged())
		{
			LOG.info("Server certificate check triggered by messenger config change");
			validateCertificates();
		}
	}

	@Override
	public void onMaintenanceChange(MaintenanceManager maintenanceManager)
	{
		if (maintenanceManager.isStarted())
		{
			LOG.info("Server certificate check triggered by maintenance switch");
			validateCertificates();
		}
	}

	public synchronized void validateCertificates()
	{
		boolean checkEnabled;
		try {
			// If the flag cannot be read, the whole run is skipped rather than assuming the check
			// is enabled.
			checkEnabled = messengerConfig.isSSLCertificateCheck();
		} catch (JAXBException e) {
			LOG.warn("Could not read server certificate check flag. Skipping revocation checks.");
			return;
		}
		if (!checkEnabled) {
			return;
		}
		// One verifier is created per run and shared by all certificates in that run.
		final RevocationVerifier revocationVerifier = revocationVerifierFactory.createRevocationVerifier();
		for (KnownServerCertificate knownServerCertificate : knownServerCertificateDAO.loadAllKnownServerCertificates())
		{
			// Interruption is tested between certificates. Records not yet reached keep their old
			// state, and the interrupt flag stays set because isInterrupted does not clear it.
			if (Thread.currentThread().isInterrupted())
			{
				return;
			}
			validateCertificate(knownServerCertificate, revocationVerifier);
		}
	}

	private void validateCertificate(final KnownServerCertificate knownServerCertificate, final RevocationVerifier revocationVerifier)
	{
		final String certificateId = knownServerCertificate.getId();
		final X509Certificate certificate;
		try
		{
			certificate = certificateUtility.getX509Certificate(knownServerCertificate.getCertificate());
		}
		catch (CertificateException | NoSuchProviderException | InstallCertException e)
		{
			LOG.error("Could not read known base64 certificate {} for revocation check: {}", certificateId, e);
			// Returning here, before setLastCheck, leaves the record unchanged and unsaved.
			return;
		}

		OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
		// lastCheck is set before verification so that every outcome below saves it.
		knownServerCertificate.setLastCheck(now);
		try
		{
			revocationVerifier.verifyCertificateCRLs(certificate);
			knownServerCertificate.setStatus(1);
			knownServerCertificate.setLastSuccessfulCheck(now);
			knownServerCertificate.setCrlReason(null);
		}
		catch (IOException e)
		{
			LOG.warn("Could not verify certificate {} for revocation check: {}", certificateId, e);
			// On an IO failure the status changes only if the last success is more than three days
			// old. With now at day 10 and a last success at day 6, day 7 is after day 6, so status
			// becomes 2. With a last success at day 8, only lastCheck is saved.
			if (now.minusDays(3).isAfter(knownServerCertificate.getLastSuccessfulCheck())) {
				LOG.warn("Server certificate {} was temporarily revoked because communication with CRL server did not work since {}.",
						certificateId, knownServerCertificate.getLastSuccessfulCheck());
				knownServerCertificate.setStatus(2);
				knownServerCertificate.setCrlReason(null);
			}
		}
		catch (CertificateRevokedException e)
		{
			LOG.warn("Server certificate {} was revoked with reason {}", certificateId, e.getRevocationReason());
			// A revoked certificate gets status 99 and keeps the CRL reason from the exception.
			knownServerCertificate.setStatus(99);
			knownServerCertificate.setCrlReason(e.getRevocationReason());
		}

		// Reached for success, IO failure and revocation alike, so each of these outcomes persists
		// lastCheck.
		knownServerCertificateDAO.save(knownServerCertificate);
	}
}
