package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.messenger.MaintenanceService;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Most getters declare JAXBException because they read the JAXB-bound settings. Setters do not,
 * except setRegistryCleanUpEnabled, so a failed read surfaces at the getter call.
 */
public interface IMessengerConfig {

	String DUMMY_CALLBAK_SERVER_NAME = "listener-machine";

	/**
	 * Scan interval in milliseconds, as setInboundQueueScanTime states: 1000*5 = 5,000 ms, five
	 * seconds. The product is computed in int and only then widened to long.
	 */
	public static final long DEFAULT_INBOUNDQUEUE_SCANTIME = 1000*5;
	/**
	 * 1000*60*5 = 300,000, five minutes if read as milliseconds like the scan time. This still
	 * fits in int; factors past about 2.1 billion need a long literal to avoid overflow.
	 */
	public static final long DEFAULT_INBOUNDQUEUE_DELIVERYTIMEOUT = 1000*60*5;

	static final int DEFAULT_INBOUNDQUEUE_NOTIFICATION_RETRY = 1;
	/**
	 * 1000 * 60 = 60,000, one minute in milliseconds.
	 */
	static final long DEFAULT_INBOUNDQUEUE_RETRYDELAY = 1000 * 60;

	/**
	 * Same 5,000 ms default as the inbound scan.
	 */
	public static final long DEFAULT_OUTBOUNDQUEUE_SCANTIME = 1000*5;

	/**
	 * SSL certificate checking is off by default.
	 */
	static final boolean DEFAULT_SSL_CERTCHECK = false;
	static final String DEFAULT_SUBJECT_ELEMENT_VARIABLE = "MessageTime";


	void update() throws JAXBException;

	boolean isTtlOnFirstSend();

	boolean isIgnoreMaintenanceHttpHeader();

	boolean isTransmissionInsideFullInterval();

	boolean isDetailLogOnlyErrors() throws JAXBException;

	/**
	 * Liefert den Wert von Messenger.MessageidDomain in der settings.xml.
	 *
	 * @return Messenger.MessageidDomain
	 */
	String getMessageIdDomain() throws JAXBException;

	void setMessageIdDomain(String domain);

	/**
	 * Den Wert von Messenger.SSLCertificateCheck in den settings.xml liefern.
	 *
	 * @return Messenger.SSLCertificateCheck
	 */
	boolean isSSLCertificateCheck() throws JAXBException;

	void setSSLCertificateCheck(boolean certCheck);

	boolean isLoopback();

	void setLoopback(final boolean enable);

	boolean isRequeueFailedMessagesEnabled();

	void setRequeueFailedMessages(final boolean enable);

	boolean isPingAllEnabled();

	void setPingAllEnabled(boolean enable);

	int getPingAllInterval() throws JAXBException;

	void setPingAllInterval(int pingAllInterval);

	List<MaintenanceService> getMaintenanceServices();

	void removeOldMaintenanceServices(long now);

	void setMaintenanceServices(List<MaintenanceService> maintenanceServices);

	/**
	 * Its setter, setDatabaseMaxAge, sits with the cleanup settings further down.
	 */
	int getDatabaseMaxAge() throws JAXBException;

	/**
	 * The setter takes only the string form and is spelled setDatabaseCleanUpTime, with a capital
	 * U.
	 */
	XMLGregorianCalendar getDatabaseCleanupTime() throws JAXBException;

	/**
	 * @param systemEventReceivers
	 *            the systemEventReceivers to set
	 */
	void setSystemEventReceivers(List<SystemEventReceiver> systemEventReceivers);

	/**
	 * @return the systemEventReceivers
	 */
	List<SystemEventReceiver> getSystemEventReceivers() throws JAXBException;

	List<NotificationReceiver> getNotificationReceivers() throws JAXBException;

	List<EMailSendSetting> getEMailSendSettings() throws JAXBException;

	/**
	 * @param eMailSendSettings
	 *            the eMailSendSettings to set
	 */
	void setEMailSendSettings(List<EMailSendSetting> eMailSendSettings);

	/**
	 * Liefert die Einstellungen für den angegebenen Receiver, wenn er eingetragen ist.
	 *
	 * @param receiverEmail
	 *            Die Emailadresse des Receivers, der gesuchten ist.
	 * @return Die Einstellungen des gesuchten Receivers oder {@code null} wenn der Receiver nicht
	 *         gefunden wurde.
	 */
	NotificationReceiver getNotificationReceiverForEmail(String receiverEmail);

	/**
	 * Updated den angegebenen Receiver mit den NotificationCodes und NotificationEnabled. Wenn der
	 * Receiver nich vorhanden ist wird er erzeugt.
	 *
	 * @param receiverEmail
	 *            Die Emailadresse des Receivers, der gesuchten ist.
	 * @param notificationCodes
	 *            Die zu setzenden NotificationCodes, für den gegebenen Receiver
	 * @param withAttachment
	 *            gibt an, ob der Receiver die Nachricht als Anhang erhält
	 * @param subjectElements
	 *            notwendig wenn der Receiver neu angelegt werden soll.
	 */
	void setNotificationCodesForReceiver(String receiverEmail, List<Integer> notificationCodes, boolean withAttachment,
			List<SubjectElement> subjectElements);

	/**
	 * Entfernt den NotificationReceiver mit der übergebenen Email-Adresse.
	 */
	void removeNotificationReceiver(String mailAddress);

	/**
	 * @param detailLogOnlyErrors
	 *            the detailLogOnlyErrors to set
	 */
	void setDetailLogOnlyErrors(boolean detailLogOnlyErrors);

	/**
	 * @return True wenn der Berechtigungsbaustein als Nutzdaten archiviert werden soll
	 * @throws JAXBException
	 */
	boolean isArchivePayload() throws JAXBException;

	boolean isArchiveBackendEnvelope() throws JAXBException;

	/**
	 * @return True wenn die EbXML Header Daten der versendeten Nachricht archiviert werden sollen
	 * @throws JAXBException
	 */
	boolean isArchiveEbXml() throws JAXBException;

	/**
	 * @return True wenn das eigene Zertifikat im Einstellungsverzeichnis gespeichert werden soll
	 * @throws JAXBException
	 */
	boolean isArchiveCertificate() throws JAXBException;

	/**
	 * @return True wenn die Signatur der Nachricht in XmlPipe/WorkingFolder/Signature gespeichert
	 *         werden soll
	 * @throws JAXBException
	 */
	boolean isArchiveSignature() throws JAXBException;

	/**
	 * @return True wenn Anhänge im Archiv abgelegt werden sollen
	 * @throws JAXBException
	 */
	boolean isArchiveAttachments() throws JAXBException;

	boolean isArchiveRenameAckFiles() throws JAXBException;

	/**
	 * @return True wenn die archivierte Nachricht komprimiert werden soll
	 */
	boolean isArchiveCompression() throws JAXBException;

	/**
	 * @param archivePayload
	 *            True wenn der Berechtigungsbaustein als Nutzdaten archiviert werden soll
	 */
	void setArchivePayload(boolean archivePayload);

	/**
	 * @param archiveBackendEnvelope
	 *            True wenn die Nutzdatan im Recovery Verzeichnis gelöscht werden sollen
	 */
	void setArchiveBackendEnvelope(boolean archiveBackendEnvelope);

	/**
	 * @param archiveEbXml
	 *            True wenn die EbXML Header Daten der versendeten Nachricht archiviert werden
	 *            sollen
	 */
	void setArchiveEbXml(boolean archiveEbXml);

	/**
	 * @param archiveCertificate
	 *            True Wenn das eigene Zertifikat im Einstellungsverzeichnis
	 *            gespeichert werden soll
	 */
	void setArchiveCertificate(boolean archiveCertificate);

	/**
	 * @param archiveSignature
	 *            True wenn die Signatur der Nachricht in XmlPipe/WorkingFolder/Signature
	 *            gespeichert werden soll
	 */
	void setArchiveSignature(boolean archiveSignature);

	/**
	 * @param archiveAttachments
	 *            True wenn Anhänge im Archiv abgelegt werden sollen
	 */
	void setArchiveAttachments(boolean archiveAttachments);

	void setArchiveRenameAckFiles(boolean archiveRenameAckFiles);

	/**
	 * @param archiveCompression
	 *            True wenn die archivierte Nachricht komprimiert werden soll
	 */
	void setArchiveCompression(boolean archiveCompression);

	/**
	 * @return the archiveFolder
	 */
	String getArchiveFolder() throws JAXBException;

	/**
	 * @param archiveFolder
	 *            the archiveFolder to set
	 */
	void setArchiveFolder(String archiveFolder);

	/**
	 * @return the archiveFailedFolder
	 */
	String getArchiveFailedFolder() throws JAXBException;

	/**
	 * @param archiveFailedFolder
	 *            the archiveFailedFolder to set
	 */
	void setArchiveFailedFolder(String archiveFailedFolder);

	/**
	 * Den Listener aktivieren/deaktivieren.
	 *
	 * @param listenerEnabled
	 */
	void setListenerEnabled(boolean listenerEnabled);

	/**
	 * Den Wert von Listener.Enabled in den settings.xml liefern.
	 *
	 * @return True wenn der Listener benutzt werden soll, sonst false
	 */
	boolean isListenerEnabled() throws JAXBException;

	/**
	 * Den Wert von Listener.IP in den settings.xml liefern.
	 *
	 * @return Listener.IP
	 */
	String getListenerHost() throws JAXBException;

	void setListenerHost(String listenerHost);

	/**
	 * Den Wert von Listener.Port in den settings.xml liefern.
	 *
	 * @return Listener.Port
	 */
	int getListenerPort() throws JAXBException;

	void setListenerPort(int listenerPort);

	/**
	 * Liefert True wenn der Listener SSL unterstützt.
	 *
	 * @return True wenn der Listener SSL unterstützt, sonst False
	 * @throws JAXBException
	 */
	boolean isListenerSSL() throws JAXBException;

	void setListenerSSL(boolean listenerSSL);

	/**
	 * Liefert die E-Mail-Adresse, an die CSR-Dateien verschickt werden
	 * sollen.
	 */
	String getCertificateRequestEmail() throws JAXBException;

	/**
	 * @return the passwordEncryption
	 * @throws JAXBException
	 */
	String getPasswordEncryption() throws JAXBException;

	/**
	 * Liefert die Einstellung für DatabaseInit.Driver in den settings.xml.
	 *
	 * @return DatabaseInit.Driver
	 */
	String getDatabaseDriver() throws JAXBException;

	/**
	 * Liefert die Einstellung für Database.Password in den settings.xml.
	 *
	 * @return Database.Password
	 */
	String getDatabasePassword() throws JAXBException;

	/**
	 * Liefert die Einstellung für Messenger.Database.URL in den settings.xml.
	 *
	 * @return Messenger.Database.URL
	 */
	String getDatabaseURL() throws JAXBException;

	/**
	 * Liefert die Einstellung für Database.User in den settings.xml.
	 *
	 * @return Client.Database.User
	 */
	String getDatabaseUser() throws JAXBException;

	//DatabaseXml
	public String getDatabaseDialect() throws JAXBException;

	public List<String> getSupportedDialects();

	public List<String> getSupportedDatabases();

	/**
	 * DatabaseXml: Liefert die Verbindungseinstellung für MaxConnections in den Einstellungen
	 * zurück.
	 */
	public int getDatabaseMaxConnections() throws JAXBException;

	/**
	 * DatabaseXml: Liefert die Verbindungseinstellung für MinConnection in den Einstellungen
	 * zurück.
	 */
	public int getDatabaseMinConnections() throws JAXBException;

	/**
	 * DatabaseXml: Liefert True wenn der Eintrag Client.Database.LogSQL in der settings.xml auf
	 * True gesetzt ist.
	 */
	public boolean isDatabaseLogSQL() throws JAXBException;

	/**
	 * DatabaseXml: Liefert die Timeout-Einstellung für die Datenbank in Minuten.
	 */
	public int getDatabaseConnectionTimeout() throws JAXBException;

	/**
	 * Liefert, ob die zeilenweise Übertragung per HTTP verwendet wird.
	 */
	public boolean isHttpMultiLineUse() throws JAXBException;


	/**
	 * Liefert die Einstellung für Client.ProxyHost in den settings.xml.
	 */
	String getProxyHost() throws JAXBException;

	/**
	 * Liefert die Einstellung fuer Client.ProxyPort in den settings.xml.
	 */
	int getProxyPort() throws JAXBException;

	/**
	 * Liefert die Einstellung für Client.ProxyPassword in den settings.xml.
	 *
	 * @return Client.ProxyPassword
	 */
	String getProxyPassword() throws JAXBException;

	/**
	 * Liefert die Einstellung für Client.ProxyUser in den settings.xml.
	 *
	 * @return Client.ProxyUser
	 */
	String getProxyUser() throws JAXBException;

	List<String> getProxyBypassList() throws JAXBException;

	/**
	 * Liefert die Einstellung für Client.FTPProxyHost in den settings.xml.
	 */
	String getFtpProxyHost() throws JAXBException;

	/**
	 * Liefert die Einstellung für Client.FTPProxyPort in den settings.xml.
	 */
	int getFtpProxyPort() throws JAXBException;

	/**
	 * Liefert die Einstellung für Client.FTPProxyPassword in den settings.xml.
	 *
	 * @return Client.FTPProxyPassword
	 */
	String getFtpProxyPassword() throws JAXBException;

	/**
	 * Liefert die Einstellung für Client.FTPProxyUser in den settings.xml.
	 *
	 * @return Client.FTPProxyUser
	 */
	String getFtpProxyUser() throws JAXBException;

	/**
	 * Liefert die Einstellung für Messenger.UDDI.URL in den settings.xml.
	 *
	 * @return Messenger.UDDI.URL
	 */
	String getRegistryURL() throws JAXBException;

	/**
	 * Liefert eine Kopie des Attributs Messenger/ServiceRegistry/ServiceRegistryDefinition/@UseDefault
	 */
	boolean useDefaultRegistryURL() throws JAXBException;

	void setRegistryURL(String registryURL);

	/**
	 * Checks if a registry is configured and can be used.
	 *
	 * @return True if both, <code>registryURL</code> and <code>username</code> in <code>Messenger.UDDI</code> of the settings.xml are
	 *         set, else False will be returned.
	 */
	boolean isRegistryConfigured();

	/**
	 * Liefert den Wert von Messenger.ServiceRegistry.User in der settings.xml.
	 */
	String getRegistryUsername() throws JAXBException;

	/**
	 * isRegistryConfigured needs both this user name and the registry URL to be set.
	 */
	void setRegistryUsername(String registryUsername);

	/**
	 * Liefert den Wert von Messenger.ServiceRegistry.Password in der settings.xml.
	 */
	String getRegistryPassword() throws JAXBException;

	void setRegistryPassword(String registryPassword);

	/**
	 * Liefert den Wert von Messenger.RegistryDownload.Enabled in den settings.xml. Dieser Parameter
	 * steuert, ob die Downloads von der Service Registry zu Beginn des Scheduled Tasks "UDDI
	 * Download" ausgeführt werden. Es können die Downloads von Update-News, Unternehmensprofilen und
	 * Messengerversionen ausgeführt werden.
	 */
	boolean isRegistryDownloadEnabled() throws JAXBException;

	boolean isAutomaticAgreementUpdateEnabled() throws JAXBException;

	void setRegistryDownloadEnabled(boolean registryDownloadEnabled);

	void setAutomaticAgreementUpdateEnabled(boolean automaticAgreementUpdateEnabled);

	/**
	 * Liefert den Wert von Messenger.RegistryDownload.IntervalInMinutes in den settings.xml.
	 */
	int getRegistryDownloadInterval() throws JAXBException;

	/**
	 * Two overloads; the second takes an extra create flag.
	 */
	void setRegistryDownloadInterval(int registryDownloadInterval);

	void setRegistryDownloadInterval(int registryDownloadInterval, boolean create);


	/**
	 * Liefert den Wert von Messenger.AS2.RetransmissionRetryInterval in den settings.xml.
	 *
	 * @return Messenger.AS2.RetransmissionRetryInterval
	 */
	int getDefaultRetransmissionRetryInterval() throws JAXBException;

	/**
	 * Liefert den Wert von Messenger.AS2.RetransmissionRetryIntervals in den settings.xml.
	 *
	 * @return Messenger.AS2.RetransmissionRetryIntervals
	 */
	List<Integer> getDefaultRetransmissionRetryIntervals() throws JAXBException;

	/**
	 * Liefert den Wert von Messenger.AS2.RetransmissionRetries in den settings.xml.
	 *
	 * @return Messenger.AS2.RetransmissionRetries
	 */
	int getDefaultRetransmissionRetries() throws JAXBException;

	/**
	 * Liefert den Wert von Messenger.AS2.DefaultTestAdapter in den settings.xml.
	 */
	String getDefaultAdapterId() throws JAXBException;


	void setDefaultAdapterId(String defaultAdapterId);


	/**
	 * Liefert den Wert von Messenger.MailServer.Password in der settings.xml. Das geschieht
	 * entschlüsselt um dem Benutzer bei Fehlern den Inhalt der Datenfelder zurückliefern zu können.
	 */
	String getMailServerPassword() throws JAXBException;

	/**
	 * Liefert den Wert von Messenger.MailServer.Host in der settings.xml.
	 */
	String getMailServerHost() throws JAXBException;

	/**
	 * Liefert den Wert von Messenger.MailServer.Protocol in der settings.xml.
	 */
	String getMailServerProtocol() throws JAXBException;

	/**
	 * Liefert den Wert von Messenger.MailServer.ProtocolName in der settings.xml.
	 */
	String getMailServerProtocolName() throws JAXBException;

	/**
	 * Liefert den Wert von Messenger.MailServer.User in der settings.xml.
	 */
	String getMailServerUser() throws JAXBException;

	/**
	 * Liefert den Wert von Messenger.MailServer.PollInterval in der settings.xml.
	 */
	int getMailPollInterval() throws JAXBException;

	/**
	 * Liefert den Wert von Messenger.MailServer.Inbox.Folder in den settings.xml.
	 */
	String getMailInboxFolder() throws JAXBException;

	/**
	 * Liefert den unverschlüsselten Wert von Messenger.SMIMEPassword in der settings.xml.
	 */
	byte[] getSmimePassword() throws JAXBException;

	/**
	 * Liefert den Wert von Messenger.SMTPFromAddress in den settings.xml.
	 */
	String getSmtpFromAddress() throws JAXBException;

	/**
	 * Liefert den Wert von Messenger.SMTPPassword in den settings.xml. Das geschieht entschlüsselt
	 * um dem Benutzer bei Fehlern den Inhalt der Datenfelder zurückliefern zu können.
	 */
	String getSmtpPassword() throws JAXBException;

	/**
	 * Liefert den Wert von Messenger.SMTPServer.Server in der settings.xml.
	 */
	String getSmtpServerHost() throws JAXBException;

	/**
	 * Liefert den Wert von Messenger.SMTPServer.Protocol in der settings.xml. Das muss "TLS",
	 * "SSL" oder "none" sein.
	 */
	String getSmtpServerProtocol() throws JAXBException;

	/**
	 * Liefert den lesbaren Wert von Messenger.SMTPServer.Protocol in der settings.xml.
	 */
	String getSmtpServerProtocolName() throws JAXBException;


	/**
	 * Liefert den Wert von Messenger.SMTPServer.User in der settings.xml.
	 */
	String getSmtpUser() throws JAXBException;



	void setCertificateRequestEmail(String certificateRequestEmail);

	void setPasswordEncryption(String passwordEncryption);

	/**
	 * Schreibt die übergebene DatabaseDriver in die settings.xml.
	 *
	 * @param databaseDriver
	 */
	void setDatabaseDriver(String databaseDriver);

	/**
	 * Schreibt das übergebene Password in die settings.xml. Das Passwort wird verschlüsselt
	 * gespeichert.
	 *
	 * @param databasePassword
	 */
	void setDatabasePassword(String databasePassword);

	/**
	 * Setzt die URL für den Datenbank-Connector.
	 *
	 * @param databaseURL
	 */
	void setDatabaseURL(String databaseURL);

	/**
	 * Setzt den User für den Datenbank-Connector.
	 *
	 * @param databaseUser
	 */
	void setDatabaseUser(String databaseUser);

	void setDatabaseDialect(String databaseDialect);

	void setDatabaseMaxConnections(int maxConnections);

	void setDatabaseMinConnections(int minConnections);

	/**
	 * Setzt die Timeout-Einstellung für die Datenbank.
	 *
	 * @param minutes
	 *            Timeout-Einstellung für die Datenbank in Minuten
	 */
	void setDatabaseConnectionTimeout(int minutes);

	/**
	 * Overload of the minutes setter. Java picks this one for a boolean argument, so
	 * setDatabaseConnectionTimeout(true) and setDatabaseConnectionTimeout(5) call different
	 * methods.
	 */
	void setDatabaseConnectionTimeout(boolean useDefault);

	void setHttpMultiLineUse(boolean multiLineUse);

	void setProxyHost(String host);

	void setProxyPort(int port);

	void setProxyPassword(String proxyPassword);

	void setProxyUser(String proxyUser);

	void setProxyBypassList(List<String> proxyBypassList);

	void setFtpProxyHost(String host);

	void setFtpProxyPort(int port);

	void setFtpProxyPassword(String proxyPassword);

	void setFtpProxyUser(String proxyUser);

	/**
	 * Only the single interval and the retry count have setters. The interval list returned by
	 * getDefaultRetransmissionRetryIntervals cannot be set through this interface.
	 */
	void setDefaultRetransmissionRetryInterval(int interval);

	void setDefaultRetransmissionRetries(int retransmissionRetries);

	/**
	 * Sollte nur über SetMailProtocolCommand aufgerufen werden
	 *
	 * @param protocol
	 */
	void setMailServerProtocol(String protocol);

	void setSmtpFromAddress(String smtpFromAddress);

	void setSmtpPassword(String smtpPassword);

	/**
	 * Sollte nur über SetSMTPServerCommand aufgerufen werden
	 *
	 * @param host
	 */
	void setSmtpServerHost(String host);

	/**
	 * Sollte nur über SetSMTPProtocolCommand aufgerufen werden
	 *
	 * @param protocol
	 */
	void setSmtpServerProtocol(String protocol);

	void setSmtpUser(String smtpUser);

	void setMailServerPassword(String mailPassword);

	/**
	 * Sollte nur über SetMailServerCommand aufgerufen werden
	 *
	 * @param host
	 */
	void setMailServerHost(String host);

	void setMailServerUser(String mailUser);

	void setMailPollInterval(int pollIntervall);

	void setMailInboxFolder(String inboxFolder);

	void setSmimePassword(byte[] smimePassword);

	/**
	 * @param scanTime
	 *            in Millisekunden
	 */
	void setInboundQueueScanTime(long scanTime);

	/**
	 * In milliseconds, as set by setInboundQueueScanTime. Unlike most getters it declares no
	 * JAXBException.
	 */
	long getInboundQueueScanTime();

	void setInboundQueueDeliveryTimeout(long deliveryTimeout);

	/**
	 * @return the deliveryTimeout
	 */
	long getInboundQueueDeliveryTimeout() throws JAXBException;

	int getInboundQueueNotificationRetry() throws JAXBException;

	/**
	 * Default value is DEFAULT_INBOUNDQUEUE_NOTIFICATION_RETRY, which is 1.
	 */
	void setInboundQueueNotificationRetry(int notificationRetry);

	long getInboundQueueRetryDelay();

	void setInboundQueueRetryDelay(long retryDelay);

	/**
	 * @return the outboundQueueScanTime
	 */
	long getOutboundQueueScanTime();

	/**
	 * @param outboundQueueScanTime
	 *            the outboundQueueScanTime to set
	 */
	void setOutboundQueueScanTime(long outboundQueueScanTime);

	/**
	 * Liefert den Wert von Messenger.NTP.Enabled in den settings.xml.
	 *
	 * @return Messenger.NTP.Enabled
	 */
	boolean isNtpEnabled() throws JAXBException;

	/**
	 * @param ntpEnabled
	 *            the ntpEnabled to set
	 */
	void setNtpEnabled(boolean ntpEnabled);

	/**
	 * @return the ntpServerSynchronizeIntervalHours
	 */
	int getNtpServerSynchronizeIntervalHours() throws JAXBException;

	/**
	 * @param ntpServerSynchronizeIntervalHours
	 *            the ntpServerSynchronizeIntervalHours to set
	 */
	void setNtpServerSynchronizeIntervalHours(int ntpServerSynchronizeIntervalHours);

	/**
	 * Liefert eine ArrayList aller eingetragenen NTP Server.
	 *
	 * @return ArrayList aller eingetragenen NTP Server.
	 */
	ArrayList<NtpServer> getNtpServers() throws JAXBException;

	void setNtpServers(List<NtpServer> ntpServers);

	/**
	 * Liefert den Wert von Messenger.ManageJournal.OKEventAge in den settings.xml.
	 *
	 * @return gewünschte Anzahl OK-Einträge, die jeweils gleichartig für einen bestimmten Zeitraum
	 *         zusammengefasst werden.
	 */
	int getOkEventAge() throws JAXBException;

	void setOkEventAge(int _okEventAge);

	void setProxyDomain(String domain);

	/**
	 * Liefert die Einstellung für die Proxy-Domain in den settings.xml.
	 */
	String getProxyDomain() throws JAXBException;

	/**
	 * Liefert den Wert von Messenger.FileSystem.WorkingFolder in den settings.xml.
	 *
	 * @return Messenger.FileSystem.WorkingFolder
	 */
	String getWorkFolder() throws JAXBException;

	void setWorkFolder(String _workingDirectory);

	void forceReload() throws JAXBException;

	/**
	 * Cluster settings have getters only. When the listener takes part in a cluster,
	 * getListenerDataConnectionCount returns its fixed value instead of the one set.
	 */
	boolean isClusterEnabled();

	int getClusterId();

	String getClusterMulticastIp();

	int getClusterMulticastPort();

	/**
	 * @param databaseJournalMaxAge
	 *            the databaseJournalMaxAge to set
	 */
	public void setDatabaseMaxAge(int databaseJournalMaxAge);

	boolean isDeleteDatabase() throws JAXBException;

	void setDeleteDatabase(boolean deleteDatabase);

	int getFileMaxAge() throws JAXBException;

	boolean isDeleteFiles() throws JAXBException;

	void setDeleteFiles(boolean deleteFiles);

	void setFileMaxAge(int fileJournalMaxAge);

	/**
	 * String form of getDatabaseCleanupTime; setDatabaseCleanUpTime accepts only this form.
	 */
	String getDatabaseCleanupTimeAsString() throws JAXBException;

	void setDatabaseCleanUpTime(String databaseCleanupTime);

	boolean isRegistryPartnerCreationEnabled();

	void setRegistryPartnerCreationEnabled(boolean enabled);

	boolean isRegistryCleanUpEnabled() throws JAXBException;

	/**
	 * The only setter in this interface that declares JAXBException.
	 */
	void setRegistryCleanUpEnabled(boolean registryCleanUpEnabled) throws JAXBException;

	/**
	 * @return the reconnectDelay
	 */
	int getReconnectDelay();

	/**
	 * An einen MessengerService können parallel mehrere Datenverbindungen aufgebaut werden. Dieser
	 * Wert ist der Wert, der geliefert wird, wenn kein Wert gesetzt ist oder der Listener an einem
	 * Cluster teilnimmt.
	 */
	int getListenerDataConnectionCount() throws JAXBException;

	/**
	 * An einen MessengerService können parallel mehrere Datenverbindungen aufgebaut werden.
	 *
	 * @param dataConnectionCount
	 *            Anzahl der gültigen Datenverbindungen (wird nur verwendet, wenn der Listener nicht
	 *            an einem Computercluster teilnimmt und dataConnectionCount>0 ist)
	 */
	void setListenerDataConnectionCount(int dataConnectionCount);

}
