package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerCertificate;
import de.seldadex.xmlpipe.messenger.database.tables.ListenerConfigDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;
import de.seldadex.xmlpipe.security.CertificateReader;
import de.seldadex.xmlpipe.security.CallalorKeystore;

import java.io.File;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Kapselt einen Keystore, in dem alle zertifikatsrelevanten Informationen für den Server gespeichert sind. Der
 * Keystore wird in der Datenbank gespeichert, Änderungen werden für andere Instanzen erkannt und der Keystore wird
 * entsprechend neu geladen.
 */
public class KeystoreBean {

	protected static final String KEYSTORE_PASSWORD = "randomPassword";
	protected static final String KEYSTORE_NAME = "keystore";

	private final IServerConfigBean _serverConfig;

	private final CertificateReader _certificate;

	private final ReferenceDateTask referenceDateTask;
	private final MessengerConfigDAO messengerConfigDAO;

	private long lastModified = 0;
	private final CallalorKeystore callalorKeystore;
	private final ListenerConfigDAO listenerConfigDAO;

	private final ReadWriteLock rwLockForKeyStore = new ReentrantReadWriteLock();
	private final Lock readLock = rwLockForKeyStore.readLock();
	private final Lock writeLock = rwLockForKeyStore.writeLock();

	/**
	 * Erzeugt eine Bean für den Keystore. Ein im Konfigurationsordner vorhandener Keystore wird in die Datenbank
	 * übernommen und die Datei anschließend gelöscht.
	 * @param serverConfig Konfigurationsdaten des Servers
	 * @param certificate Speicher für Zertifikate, wird für CallalorKeystore gebraucht
	 * @throws Exception falls beim Laden des Keystores ein Fehler auftritt
	 */
	public KeystoreBean(final IServerConfigBean serverConfig, final CertificateReader certificate,
			ReferenceDateTask referenceDateTask, MessengerConfigDAO messengerConfigDAO,
			ListenerConfigDAO listenerConfigDAO) throws Exception {
		_serverConfig = serverConfig;
		_certificate = certificate;
		this.referenceDateTask = referenceDateTask;
		this.messengerConfigDAO = messengerConfigDAO;
		this.listenerConfigDAO = listenerConfigDAO;

		// One-time migration. A keystore file is moved into the database only if the database
		// holds no keystore yet. If one already exists, the file is left in place and ignored.
		File keystoreFile = new File(_serverConfig.getConfigFolder(), KEYSTORE_NAME);
		if (keystoreFile.exists() && !messengerConfigDAO.doesMessengerConfigExist(KEYSTORE_NAME)) {
			lastModified = messengerConfigDAO.storeMessengerConfig(Files.readAllBytes(keystoreFile.toPath()),
					KEYSTORE_NAME, "SYSTEM");
			Files.delete(keystoreFile.toPath());
		}

		de.seldadex.xmlpipe.messenger.database.hibernate.MessengerConfig messengerConfig = messengerConfigDAO
				.loadMessengerConfig(KEYSTORE_NAME);
		// The database timestamp is taken after loading. This overwrites the value returned by the
		// migration store above.
		lastModified = messengerConfig.getTimestamp().toInstant().toEpochMilli();

		// saveKeystore is the write-back callback. It does not update lastModified, so the next
		// getKeystore call sees a newer database timestamp and reloads.
		callalorKeystore = new CallalorKeystore(messengerConfig.getData(), KEYSTORE_PASSWORD, _certificate,
				referenceDateTask::getReferenceDate, this::saveKeystore);
	}

	/**
	 * Gibt das Keystore-Objekt zurück.
	 *
	 * @return Keystore-Objekt
	 */
	public CallalorKeystore getKeystore() {
		// Checks freshness under the read lock. The read lock must be released before
		// reloadKeystore takes the write lock, because ReentrantReadWriteLock cannot upgrade a
		// read lock and would block forever.
		readLock.lock();
		try {
			long timestampByConfigType = messengerConfigDAO.getTimestampAsLongByConfigType(KEYSTORE_NAME);
			if (timestampByConfigType == lastModified) {
				return callalorKeystore;
			}
		} finally {
			readLock.unlock();
		}
		// Several callers can reach this point at the same time, and each reloads in turn.
		return reloadKeystore();
	}

	/**
	 * Speichert ein Client-CA-Zertifikat als vertrauenswürdiges Listener-Zertifikat.
	 * @param alias Zertifikatsalias
	 * @param certificate Zertifikat
	 * @throws GeneralSecurityException wenn das Zertifikat nicht kodiert werden konnte
	 */
	public void saveListenerClientCACertificate(final String alias, final X509Certificate certificate)
			throws GeneralSecurityException {
		OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
		ListenerCertificate listenerCertificate = new ListenerCertificate();
		listenerCertificate.setAliasAndType(alias, ListenerCertificate.Type.CLIENT_CA);
		listenerCertificate.setCertificate(certificate.getEncoded());
		listenerCertificate.setStatus(ListenerCertificate.Status.TRUSTED);
		// Both check times are set to the same reference time, so the certificate starts out as
		// freshly and successfully checked.
		listenerCertificate.setLastCheck(now);
		listenerCertificate.setLastSuccessfulCheck(now);
		listenerConfigDAO.saveListenerCertificate(listenerCertificate);
	}

	private CallalorKeystore reloadKeystore() {
		writeLock.lock();
		try {
			de.seldadex.xmlpipe.messenger.database.hibernate.MessengerConfig messengerConfig = messengerConfigDAO
					.loadMessengerConfig(KEYSTORE_NAME);
			// The existing instance is refilled rather than replaced. References already handed
			// out see the new contents.
			callalorKeystore.reloadKeystore(messengerConfig.getData());
			// Wir merken uns wann wir zuletzt geladen wurde
			lastModified = messengerConfig.getTimestamp().toInstant().toEpochMilli();
			return callalorKeystore;
		} catch (GeneralSecurityException e) {
			// Wrapped because getKeystore declares no checked exceptions.
			throw new RuntimeException(e);
		} finally {
			writeLock.unlock();
		}
	}

	private void saveKeystore(byte[] bytes) {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		// Records the authenticated user as author. Without a security context, such as in
		// background tasks, it records "SYSTEM".
		messengerConfigDAO.storeMessengerConfig(bytes, KEYSTORE_NAME,
				authentication != null ? authentication.getName() : "SYSTEM");
	}
}
