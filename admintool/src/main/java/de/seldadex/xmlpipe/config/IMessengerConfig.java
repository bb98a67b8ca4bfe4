package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.messenger.MaintenanceService;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.xml.bind.JAXBException;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Common interface for the messenger configuration.
 * 
 */
public interface IMessengerConfig {

	/**
	 * The dummy hostname value to access the listener as callback.
	 */
	public static final String DUMMY_CALLBAK_SERVER_NAME = "listener-machine";

	/**
	 * The default scan time for the inbound queue scanner (ms). The default is
	 * 5 sec.
	 */
	public static final long DEFAULT_INBOUNDQUEUE_SCANTIME = 5000L;

	/**
	 * The default delivery timeout for notifications to be delivered (ms). The
	 * default is 5 min.
	 */
	public static final long DEFAULT_INBOUNDQUEUE_DELIVERYTIMEOUT = 300000L;

	/**
	 * The default retry count for notifications.
	 */
	public static final int DEFAULT_INBOUNDQUEUE_NOTIFICATION_RETRY = 1;

	/**
	 * Default pause before an inbound notification is retried. It is in milliseconds like the
	 * neighbouring queue defaults, so 60000L is one minute.
	 */
	public static final long DEFAULT_INBOUNDQUEUE_RETRYDELAY = 60000L;

	/**
	 * The default scan time for the outbound queue scanner (ms). The default
	 * is 5 sec.
	 */
	public static final long DEFAULT_OUTBOUNDQUEUE_SCANTIME = 5000L;

	/**
	 * Default for SSL client certificate check, this is disabled by default.
	 */
	public static final boolean DEFAULT_SSL_CERTCHECK = false;
	/**
	 * The default Value for the Variable in the Subject Elements which should
	 * be replaced by the actual time of sending the Message
	 */
	public static final String DEFAULT_SUBJECT_ELEMENT_VARIABLE = "MessageTime";

	/**
	 * (Re-)reads all configuration options.
	 */
	abstract public void update() throws JAXBException;

	/**
	 * Allows to send TTL on first send.
	 * 
	 * @return false -> send only TTL on (re)send; true -> allow TTL on first
	 *         send
	 */
	abstract public boolean isTtlOnFirstSend();

	/**
	 * Checks if the maintenance values received in HTTP headers should be
	 * ignored.
	 * 
	 * @return <code>true</code>, if received maintenance HTTP header values
	 *         should be ignored.
	 */
	abstract public boolean isIgnoreMaintenanceHttpHeader();

	/**
	 * if true will allow (retry) transmissions if the current trans mission is
	 * still ongoing
	 */
	abstract public boolean isTransmissionInsideFullInterval();

	/**
	 * If true only errors ending up in the detail section of the notification.
	 * 
	 * @return <code>true</code>, if only errors will be reported in the
	 *         detail-section of the notification.
	 */
	abstract public boolean isDetailLogOnlyErrors() throws JAXBException;

	/**
	 * The part of the message ID after the '@'.
	 * 
	 * @return The message ID domain.
	 */
	abstract public String getMessageIdDomain() throws JAXBException;

	/**
	 * Sets the MessageID-Domain part used to generate the part behind the @
	 * within the message ID.
	 * 
	 * @param domain
	 */
	abstract public void setMessageIdDomain(String domain);

	/**
	 * Hints to use SSL and check for valid client certificate.
	 * 
	 * @return The SSLCertCheck.
	 */
	abstract public boolean isSSLCertificateCheck() throws JAXBException;

	/**
	 * Sets whether the client SSL certificate should be checked.
	 * 
	 * @param certCheck
	 */
	abstract public void setSSLCertificateCheck(boolean certCheck);

	/**
	 * <code>true</code>, if messages from the same partner should be sent in
	 * loopback, <code>false</code> otherwise.
	 * 
	 * @return <code>true</code>, if messages from the same partner should be
	 *         sent in loopback.
	 */
	abstract public boolean isLoopback();

	/**
	 * Set to <code>true</code>, if messages from the same partner should be
	 * sent in loopback, <code>false</code> otherwise.
	 * 
	 * @param loopback
	 */
	abstract public void setLoopback(boolean loopback);

	/**
	 * Reports whether failed messages are requeued. The matching setter below is named without the
	 * Enabled suffix.
	 */
	abstract public boolean isRequeueFailedMessagesEnabled();

	/**
	 * Turns requeueing of failed messages on or off. The flag is read back through
	 * isRequeueFailedMessagesEnabled.
	 */
	abstract public void setRequeueFailedMessages(boolean On);

	/**
	 * Checks if ping messages should automatically be sent to all known
	 * partners.
	 * 
	 * @return <code>true</code>, if messages (Ping) should be <i>automatically</i>
	 *         sent to all known partners
	 */
	abstract public boolean isPingAllEnabled();

	/**
	 * Sets if ping messages should automatically be sent to all known
	 * partners.
	 * 
	 * @param set
	 *            <code>true</code> for send automatically Pings to all
	 *            known Partners.
	 */
	abstract public void setPingAllEnabled(boolean set);

	/**
	 * Interval between the automatic pings to all known partners. The setter's parameter is named
	 * sec, so 300 means five minutes.
	 */
	abstract public int getPingAllInterval() throws JAXBException;

	/**
	 * Takes the interval in seconds, as its parameter name says. It is the value
	 * getPingAllInterval returns.
	 */
	abstract public void setPingAllInterval(int sec);

	/**
	 * Gets the maintenance services.
	 * 
	 * @return The maintenance services.
	 */
	abstract public List<MaintenanceService> getMaintenanceServices();

	/**
	 * old services are removed after a time
	 * 
	 * @param timeout
	 *            millisecconds as positive value
	 */
	abstract public void removeOldMaintenanceServices(long timeout);

	/**
	 * Replaces the whole list returned by getMaintenanceServices. removeOldMaintenanceServices
	 * instead drops entries by age.
	 */
	abstract public void setMaintenanceServices(List<MaintenanceService> maintenanceServices);

	/**
	 * Gets the database file MaxAge. All files older than the given MaxAge will
	 * be deleted.
	 * 
	 * @return The MaxAge in days.
	 */
	abstract public int getDatabaseMaxAge() throws JAXBException;

	/**
	 * Gets the cleanup time.
	 * 
	 * @return The cleanup time.
	 */
	abstract public XMLGregorianCalendar getDatabaseCleanupTime() throws JAXBException;

	/**
	 * Replaces the system event receivers. This setter declares no JAXBException, while the getter
	 * below does.
	 */
	public abstract void setSystemEventReceivers(List<SystemEventReceiver> receivers);

	/**
	 * Reading the receivers can fail with JAXBException, so callers must handle a configuration
	 * read error.
	 */
	public abstract List<SystemEventReceiver> getSystemEventReceivers() throws JAXBException;

	/**
	 * Gets the notification receivers.
	 * 
	 * @return The notification receivers.
	 */
	abstract public List<NotificationReceiver> getNotificationReceivers() throws JAXBException;

	/**
	 * Gets the email send settings.
	 * 
	 * @return The email send settings.
	 */
	abstract public List<EMailSendSetting> getEMailSendSettings() throws JAXBException;

	/**
	 * Sets the email send settings.
	 * 
	 * @param emailSendSettings
	 */
	public abstract void setEMailSendSettings(List<EMailSendSetting> emailSendSettings) throws JAXBException;

	/**
	 * Gets the notification receiver for the given email.
	 * 
	 * @param email
	 * @return The notification receiver for the given email.
	 */
	abstract public NotificationReceiver getNotificationReceiverForEmail(String email);

	/**
	 * Creates or updates the NotificationReceiver for the given email with the
	 * given notification codes.
	 * 
	 * @param email
	 * @param notificationCodes
	 * @param successNote
	 *            Notification of success should be send to the NotificationReceiver
	 *            if given success has happened on the currently processed message.
	 * @param subjectElements
	 *            value set of subjectElemnts to set for notification receiver
	 */
	abstract public void setNotificationCodesForReceiver(String email, List<Integer> notificationCodes, boolean successNote,
	                                                     List<SubjectElement> subjectElements) throws JAXBException;

	/**
	 * Removes the notification receiver for the given email.
	 * 
	 * @param email
	 *            The email to use.
	 */
	abstract public void removeNotificationReceiver(String email);

	/**
	 * If set to <code>true</code> only errors will be reported in the
	 * detail-section of the notification.
	 * 
	 * @param logOnlyErrors
	 */
	abstract public void setDetailLogOnlyErrors(boolean logOnlyErrors) throws JAXBException;

	/**
	 * If set to <code>true</code> the payload will be archived.
	 * 
	 * @return <code>true</code>, if the payload should be archived,
	 *         <code>false</code> otherwise.
	 */
	abstract public boolean isArchivePayload() throws JAXBException;

	/**
	 * If set to <code>true</code> the encoded backend packet will be
	 * archived.
	 * 
	 * @return <code>true</code>, if the encoded backend packet should be
	 *         archived, <code>false</code> otherwise.
	 */
	abstract public boolean isArchiveBackendEnvelope() throws JAXBException;

	/**
	 * If set to <code>true</code> the ebXML will be archived.
	 * 
	 * @return <code>true</code>, if the ebXML should be archived,
	 *         <code>false</code> otherwise.
	 */
	abstract public boolean isArchiveEbXml() throws JAXBException;

	/**
	 * If set to <code>true</code> the client certificate will be archived.
	 * 
	 * @return <code>true</code>, if the certificate should be archived,
	 *         <code>false</code> otherwise.
	 */
	abstract public boolean isArchiveCertificate() throws JAXBException;

	/**
	 * If set to <code>true</code> the signature will be archived.
	 * 
	 * @return <code>true</code>, if the signature should be archived,
	 *         <code>false</code> otherwise.
	 */
	abstract public boolean isArchiveSignature() throws JAXBException;

	/**
	 * Whether attachments are archived, next to the payload, ebXML, certificate and signature
	 * flags above.
	 */
	abstract public boolean isArchiveAttachments() throws JAXBException;

	/**
	 * Archive option named RenameAckFiles. Like the other archive getters, it can fail with
	 * JAXBException.
	 */
	abstract public boolean isArchiveRenameAckFiles() throws JAXBException;

	/**
	 * Whether archived files are compressed, as the setter's parameter name compressArchiveFiles
	 * states.
	 */
	abstract public boolean isArchiveCompression() throws JAXBException;

	/**
	 * Each setter from here to setArchiveCompression stores one flag that is read by the matching
	 * isArchive getter above.
	 */
	abstract public void setArchivePayload(boolean archivePayload) throws JAXBException;

	/**
	 * This is the only archive setter that declares no JAXBException, so callers need no handler
	 * for it.
	 */
	abstract public void setArchiveBackendEnvelope(boolean archiveBackendEnvelope);

	abstract public void setArchiveEbXml(boolean archiveEbXml) throws JAXBException;

	abstract public void setArchiveCertificate(boolean archiveCertificate) throws JAXBException;

	abstract public void setArchiveSignature(boolean archiveSignature) throws JAXBException;

	abstract public void setArchiveAttachments(boolean archiveAttachments) throws JAXBException;

	abstract public void setArchiveRenameAckFiles(boolean archiveRenameAckFiles) throws JAXBException;

	abstract public void setArchiveCompression(boolean compressArchiveFiles) throws JAXBException;

	/**
	 * Gets the archive folder.
	 * 
	 * @return The archive folder.
	 */
	abstract public String getArchiveFolder() throws JAXBException;

	/**
	 * Gets the archive failed folder.
	 * 
	 * @return The archive failed folder.
	 */
	abstract public String getArchiveFailedFolder() throws JAXBException;

	/**
	 * Sets the folder returned by getArchiveFolder. Unlike the getter, it declares no
	 * JAXBException.
	 */
	abstract public void setArchiveFolder(String archiveFolder);

	/**
	 * Sets the folder returned by getArchiveFailedFolder. Unlike the getter, it declares no
	 * JAXBException.
	 */
	abstract public void setArchiveFailedFolder(String archiveFailedFolder);

	/**
	 * Gets the listener host.
	 * 
	 * @return The listener host.
	 */
	public abstract String getListenerHost() throws JAXBException;

	/**
	 * Sets the listener host.
	 * 
	 * @param listenerHost
	 */
	public abstract void setListenerHost(String listenerHost) throws JAXBException;

	/**
	 * Gets the listener port.
	 * 
	 * @return The listener port.
	 */
	public abstract int getListenerPort() throws JAXBException;

	/**
	 * Stores the port returned by getListenerPort. It can fail with JAXBException.
	 */
	public abstract void setListenerPort(int listenerPort) throws JAXBException;

	/**
	 * Whether the listener uses SSL. This is a separate setting from isSSLCertificateCheck, which
	 * covers the client certificate check.
	 */
	public abstract boolean isListenerSSL() throws JAXBException;

	/**
	 * Switches SSL on the listener on or off. The value is read back through isListenerSSL.
	 */
	public abstract void setListenerSSL(boolean enable) throws JAXBException;

	/**
	 * Address used for certificate requests, stored by setCertificateRequestEmail.
	 */
	public abstract String getCertificateRequestEmail() throws JAXBException;

	/**
	 * Password encryption setting as a String, stored by setPasswordEncryption.
	 */
	abstract public String getPasswordEncryption() throws JAXBException;

	/**
	 * JDBC driver of the database, stored by setDatabaseDriver.
	 */
	abstract public String getDatabaseDriver() throws JAXBException;

	/**
	 * Besides JAXBException, this declares the javax.crypto exceptions InvalidKeyException,
	 * BadPaddingException and IllegalBlockSizeException. Every caller must therefore handle a key
	 * or padding failure when the password is read.
	 */
	abstract public String getDatabasePassword() throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;

	/**
	 * Database URL, stored by setDatabaseURL.
	 */
	abstract public String getDatabaseURL() throws JAXBException;

	/**
	 * Database user, stored by setDatabaseUser.
	 */
	abstract public String getDatabaseUser() throws JAXBException;

	/**
	 * Database dialect, stored by setDatabaseDialect.
	 */
	abstract public String getDatabaseDialect() throws JAXBException;

	/**
	 * Declares no JAXBException, unlike the getter for the configured dialect above.
	 */
	abstract public List<String> getSupportedDialects();

	/**
	 * Return the complete List of Database names which are supported by this
	 * Application.
	 * 
	 * @return List of supported Database names.
	 */
	abstract public List<String> getSupportedDatabases();

	/**
	 * Gibt die maximale Anzahl der Datenbank Connections aus der
	 * Connection-Pool.
	 * 
	 * @return Maximale Anzahl der Connections
	 */
	abstract public int getDatabaseMaxConnections() throws JAXBException;

	/**
	 * Gibt die minimale Anzahl der Datenbank Connections aus der
	 * Connection-Pool.
	 * 
	 * @return Minimale Anzahl der Connections
	 */
	abstract public int getDatabaseMinConnections() throws JAXBException;

	/**
	 * Whether SQL statements of the database are logged.
	 */
	abstract public boolean isDatabaseLogSQL() throws JAXBException;

	/**
	 * Database connection timeout. The setter has both an int overload and a boolean overload.
	 */
	abstract public int getDatabaseConnectionTimeout() throws JAXBException;

	/**
	 * Flag for HTTP multi-line use, stored by setHttpMultiLineUse.
	 */
	public abstract boolean isHttpMultiLineUse() throws JAXBException;

	/**
	 * Proxy host. The FTP proxy is configured separately through the getFtpProxy methods.
	 */
	abstract public String getProxyHost() throws JAXBException;

	/**
	 * Proxy port, stored by setProxyPort.
	 */
	abstract public int getProxyPort() throws JAXBException;

	/**
	 * Like the other password getters, this declares the javax.crypto exceptions besides
	 * JAXBException.
	 */
	abstract public String getProxyPassword() throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;

	/**
	 * Proxy user, stored by setProxyUser.
	 */
	abstract public String getProxyUser() throws JAXBException;

	/**
	 * Bypass entries for the proxy. setProxyBypassList replaces them as a whole list.
	 */
	abstract public List<String> getProxyBypassList() throws JAXBException;

	/**
	 * FTP proxy host, kept apart from getProxyHost.
	 */
	abstract public String getFtpProxyHost() throws JAXBException;

	/**
	 * FTP proxy port, kept apart from getProxyPort.
	 */
	abstract public int getFtpProxyPort() throws JAXBException;

	/**
	 * Declares the javax.crypto exceptions besides JAXBException, like the other password getters.
	 */
	abstract public String getFtpProxyPassword() throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;

	/**
	 * FTP proxy user, stored by setFtpProxyUser.
	 */
	abstract public String getFtpProxyUser() throws JAXBException;

	/**
	 * Registry URL. useDefaultRegistryURL below is a separate flag that is read alongside this
	 * value.
	 */
	abstract public String getRegistryURL() throws JAXBException;

	/**
	 * Flag for using the default registry URL. Like the URL getter, it can fail with
	 * JAXBException.
	 */
	abstract public boolean useDefaultRegistryURL() throws JAXBException;

	/**
	 * Sets the URL returned by getRegistryURL.
	 */
	abstract public void setRegistryURL(String registryURL);

	/**
	 * Declares no JAXBException, unlike the other registry getters.
	 */
	abstract public boolean isRegistryConfigured();

	/**
	 * Registry user name, stored by setRegistryUsername.
	 */
	abstract public String getRegistryUsername() throws JAXBException;

	/**
	 * Stores the user name returned by getRegistryUsername, even though the parameter is named
	 * partnerName.
	 */
	abstract public void setRegistryUsername(String partnerName);

	/**
	 * Declares the javax.crypto exceptions besides JAXBException.
	 */
	abstract public String getRegistryPassword() throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;

	/**
	 * Declares the javax.crypto exceptions but no JAXBException, so a key or padding failure can
	 * surface while the password is being set.
	 */
	abstract public void setRegistryPassword(String registryPassword) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException;

	/**
	 * Whether registry downloads are enabled. The setter's description ties this to the download
	 * of the UDDI agreements.
	 */
	abstract public boolean isRegistryDownloadEnabled() throws JAXBException;

	/**
	 * Whether agreements are updated automatically, stored by setAutomaticAgreementUpdateEnabled.
	 */
	public abstract boolean isAutomaticAgreementUpdateEnabled() throws JAXBException;

	/**
	 * Sets the flag, indicating whether the download of the UDDI agreements is
	 * enabled or not.
	 * 
	 * @param registryDownloadEnabled
	 */
	abstract public void setRegistryDownloadEnabled(boolean registryDownloadEnabled);

	/**
	 * Stores the flag read by isAutomaticAgreementUpdateEnabled.
	 */
	public abstract void setAutomaticAgreementUpdateEnabled(boolean enabled);

	/**
	 * Interval between registry downloads.
	 */
	abstract public int getRegistryDownloadInterval() throws JAXBException;

	/**
	 * Sets the registry download interval. The overload below also takes a timer flag.
	 */
	abstract public void setRegistryDownloadInterval(int scanTime);

	/**
	 * Overload of setRegistryDownloadInterval that takes a boolean timer flag besides the
	 * interval.
	 */
	abstract public void setRegistryDownloadInterval(int interval, boolean timer);

	/**
	 * Single default retry interval, in seconds according to the setter's description.
	 * getDefaultRetransmissionRetryIntervals returns a list of intervals instead.
	 */
	abstract public int getDefaultRetransmissionRetryInterval() throws JAXBException;

	/**
	 * Default retry intervals as a list of integers, next to the single value from
	 * getDefaultRetransmissionRetryInterval.
	 */
	abstract public List<Integer> getDefaultRetransmissionRetryIntervals() throws JAXBException;

	/**
	 * Default number of retransmission retries, stored by setDefaultRetransmissionRetries.
	 */
	abstract public int getDefaultRetransmissionRetries() throws JAXBException;

	/**
	 * Id of the default adapter, stored by setDefaultAdapterId.
	 */
	abstract public String getDefaultAdapterId() throws JAXBException;

	/**
	 * Sets the default adapter to use.
	 * 
	 * @param defaultAdapterId
	 */
	abstract public void setDefaultAdapterId(String defaultAdapterId);

	/**
	 * Mail server password. Declares the javax.crypto exceptions besides JAXBException.
	 */
	abstract public String getMailServerPassword() throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;

	/**
	 * Gibt den Namen des Mail-Servers aus (DNS).
	 * 
	 * @return Name des Mail-Servers (DNS)
	 */
	abstract public String getMailServerHost() throws JAXBException;

	/**
	 * Gibt den Typ des Mail-Server Protokolls aus.
	 * 
	 * @return Typ des Mail-Server Protokolls (pop, imap, pops, imaps, etc.)
	 */
	abstract public String getMailServerProtocol() throws JAXBException;

	/**
	 * Gibt den User des Mail-Servers aus.
	 * 
	 * @return User des Mail-Servers
	 */
	abstract public String getMailServerUser() throws JAXBException;

	/**
	 * Liefert das Zeit-Intervall an, in dem nach neuen eingegangenen Nachrichen
	 * auf dem Mail-Server gesucht wird.
	 * 
	 * @return Scan-Time in Sekunden
	 */
	abstract public int getMailPollInterval() throws JAXBException;

	/**
	 * Gibt den Namen des INBOX-Folders im Mailserver zurueck.
	 * 
	 * @return Name des INBOX-Folders im Mailserver
	 */
	abstract public String getMailInboxFolder() throws JAXBException;

	/**
	 * Returns the S/MIME password as a byte array. Unlike the String password getters, it declares
	 * no cipher exceptions.
	 */
	abstract public byte[] getSmimePassword() throws JAXBException;

	/**
	 * The email address used to send any emails from.
	 * 
	 * @return The email address to use for From: header.
	 */
	abstract public String getSmtpFromAddress() throws JAXBException;

	/**
	 * SMTP password. Declares the javax.crypto exceptions besides JAXBException.
	 */
	abstract public String getSmtpPassword() throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;

	/**
	 * Gets the SMTP server to send notifications to others from.
	 * 
	 * @return The SMTP server.
	 */
	abstract public String getSmtpServerHost() throws JAXBException;

	/**
	 * Gets the protocol to use to send mails via SMTP.
	 * 
	 * @return The SMTP protocol.
	 */
	abstract public String getSmtpServerProtocol() throws JAXBException;

	/**
	 * Gibt den Usernamen des SMTP-Servers zurueck, der zum Versand der E-Mails
	 * benutzt werden soll.
	 * 
	 * @return Username des SMTP-Servers zurueck, der zum Versand der E-Mails
	 *         benutzt wird
	 */
	abstract public String getSmtpUser() throws JAXBException;

	/**
	 * Stores the address returned by getCertificateRequestEmail.
	 */
	abstract public void setCertificateRequestEmail(String requestEmail);

	/**
	 * Stores the value returned by getPasswordEncryption.
	 */
	abstract public void setPasswordEncryption(String passwordEncryption);

	/**
	 * <code>setDatabaseDriver</code> setzt den JDBC-Treiber der Datenbank .
	 * 
	 * @param driver
	 *            Datenbanktreiber
	 */
	abstract public void setDatabaseDriver(String driver);

	/**
	 * <code>setDatabasePassword</code> Setzt das Passwort, welches fuer den
	 * Datenbankzugriff genutzt wird.
	 * 
	 * @param password
	 *            Datenbankpasswort
	 */
	abstract public void setDatabasePassword(String password) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException;

	/**
	 * <code>setDatabaseURL</code> setzt die URL, ueber die der Datenbank-Server
	 * ereichbar ist.
	 * 
	 * @param url
	 *            URL zum DB-Server
	 */
	abstract public void setDatabaseURL(String url);

	/**
	 * <code>setDatabaseUser</code> setzt den Benutzer, mit dem auf die Datenbank
	 * zugegriffen wird.
	 * 
	 * @param user
	 *            Datenbankuser
	 */
	abstract public void setDatabaseUser(String user);

	/**
	 * Stores the dialect returned by getDatabaseDialect.
	 */
	abstract public void setDatabaseDialect(String dialect);

	/**
	 * <code>setDatabaseMaxConnections</code> setzt die maximale Anzahl der
	 * Datenbank Connections in der Connection-Pool.
	 * 
	 * @param maxConnections
	 *            Maximale Anzahl der Connections
	 */
	abstract public void setDatabaseMaxConnections(int maxConnections);

	/**
	 * <code>setDatabaseMinConnections</code> setzt die minimale Anzahl der
	 * Datenbank Connections in der Connection-Pool.
	 * 
	 * @param minConnections
	 *            Minimale Anzahl der Connections
	 */
	abstract public void setDatabaseMinConnections(int minConnections);

	/**
	 * Sets the timeout value read by getDatabaseConnectionTimeout.
	 */
	abstract public void setDatabaseConnectionTimeout(int connectionTimeout);

	/**
	 * Overload that takes only a boolean enable flag instead of a timeout value.
	 */
	abstract public void setDatabaseConnectionTimeout(boolean enable);

	/**
	 * Stores the flag read by isHttpMultiLineUse.
	 */
	public abstract void setHttpMultiLineUse(boolean enabled);

	/**
	 * <code>setProxyHost</code> Setzt den Proxy Host des Proxy Servers.
	 * 
	 * @param host
	 *            Host des Proxy Servers
	 */
	abstract public void setProxyHost(String host);

	/**
	 * <code>setProxyPort</code> Setzt den Proxy Port des Proxy Servers.
	 * 
	 * @param port
	 *            Port des Proxy Servers
	 */
	abstract public void setProxyPort(int port);

	/**
	 * <code>setProxyPassword</code> Setzt das Proxy Passwort des Proxy Servers.
	 * 
	 * @param password
	 *            Proxy Passwort des Proxy Servers
	 */
	abstract public void setProxyPassword(String password) throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;

	/**
	 * <code>setProxyUser</code> Setzt den Proxy User des Proxy Servers.
	 * 
	 * @param user
	 *            Proxy User des Proxy Servers
	 */
	abstract public void setProxyUser(String user) throws JAXBException;

	/**
	 * Sets the proxy bypass list to use.
	 * 
	 * @param proxyBypassList
	 */
	abstract public void setProxyBypassList(List<String> proxyBypassList) throws JAXBException;

	/**
	 * FTP proxy host, kept apart from setProxyHost.
	 */
	abstract public void setFtpProxyHost(String host);

	/**
	 * FTP proxy port, kept apart from setProxyPort.
	 */
	abstract public void setFtpProxyPort(int port);

	/**
	 * Declares the javax.crypto exceptions besides JAXBException, like the other password setters.
	 */
	abstract public void setFtpProxyPassword(String password) throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;

	/**
	 * FTP proxy user. It can fail with JAXBException.
	 */
	abstract public void setFtpProxyUser(String user) throws JAXBException;

	/**
	 * Setzt das Wiederholungsintervall (in Sekunden) fuer Zustellungsversuche.
	 * 
	 * @param retryInterval
	 */
	abstract public void setDefaultRetransmissionRetryInterval(int retryInterval);

	/**
	 * Setzt die Anzahl der Wiederholungsversuche.
	 * 
	 * @param retryCount
	 */
	abstract public void setDefaultRetransmissionRetries(int retryCount);

	/**
	 * <code>setSmtpFromAddress</code> setzt die Email-Absenderadresse
	 * 
	 * @param fromAddress
	 *            Absenderadresse der EMails
	 */
	abstract public void setSmtpFromAddress(String fromAddress);

	/**
	 * <code>setSmtpPassword</code> setzt das Passwort des Users, mit dem sich
	 * ueber SMTP angemeldet wird.
	 * 
	 * @param password
	 *            Passwort fuer SMTP
	 */
	abstract public void setSmtpPassword(String password) throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;

	/**
	 * <code>setSmtpServerHost</code> setzt den Namen oder die IP des
	 * SMTP-Servers.
	 * 
	 * @param smtpServer
	 *            Name des SMTP-Servers
	 */
	abstract public void setSmtpServerHost(String smtpServer);

	/**
	 * <code>setSmtpServerProtocol</code> setzt das Protokoll des SMTP-Servers.
	 * 
	 * @param smtpServerProtocol
	 *            Protokoll des SMTP-Servers (smtp, smtps)
	 */
	abstract public void setSmtpServerProtocol(String smtpServerProtocol);

	/**
	 * <code>setSmtpUser</code> setzt den Benutzer, mit dem sich ueber SMTP
	 * angemeldet wird.
	 * 
	 * @param user
	 *            Benutzer fuer SMTP
	 */
	abstract public void setSmtpUser(String user) throws JAXBException;

	/**
	 * <code>setMailServerPassword</code> setzt das Passwort des Users, mit dem
	 * sich am Mail-Server angemeldet wird.
	 * 
	 * @param password
	 *            Passwort fuer den Mail-Server
	 */
	abstract public void setMailServerPassword(String password) throws JAXBException, InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException;

	/**
	 * <code>setMailServerHost</code> setzt den Namen oder die IP des
	 * Mail-Servers.
	 * 
	 * @param mailServer
	 *            Name des Mail-Servers
	 */
	abstract public void setMailServerHost(String mailServer);

	/**
	 * <code>setMailServerProtocol</code> setzt das Protokoll des Mail-Servers.
	 * 
	 * @param mailServerProtocol
	 *            Protokoll des Mail-Servers
	 */
	abstract public void setMailServerProtocol(String mailServerProtocol);

	/**
	 * <code>setMailServerUser</code> setzt den Benutzer, mit dem sich am
	 * Mail-Server angemeldet wird.
	 * 
	 * @param user
	 *            Benutzer fuer den Mail-Server
	 */
	abstract public void setMailServerUser(String user) throws JAXBException;

	/**
	 * <code>setMailPollInterval</code> setzt das Intervall, in dem auf dem
	 * Mail-Server nach neuen Nachrichten gesucht wird.
	 * 
	 * @param mailPollInterval
	 */
	abstract public void setMailPollInterval(int mailPollInterval);

	/**
	 * Setzt den Namen des INBOX-Folders des Mailservers.
	 * 
	 * @param mailInboxFolder
	 */
	abstract public void setMailInboxFolder(String mailInboxFolder);

	/**
	 * Takes the S/MIME password as a byte array, matching getSmimePassword.
	 */
	abstract public void setSmimePassword(byte[] bytes);

	/**
	 * <code>getInboundQueueScanTime</code> gibt das Intervall in Millisekunden
	 * an, in dem die Inbound Queue nach Ereignissen durchsucht werden soll.
	 * 
	 * @return Intervall des Durchsuchens der Inbound Queue nach Ereignissen.
	 */
	abstract public long getInboundQueueScanTime() throws JAXBException;

	/**
	 * <code>setInboundQueueScanTime</code> setzt das Interval der
	 * Inbound-Queue, in dem sie nach Ereignissen durchsucht werden soll.
	 * 
	 * @param scanTime
	 *            Interval der Durchsuchung
	 */
	abstract public void setInboundQueueScanTime(long scanTime) throws JAXBException;

	/**
	 * Delivery timeout for inbound notifications in milliseconds.
	 * DEFAULT_INBOUNDQUEUE_DELIVERYTIMEOUT of 300000 is five minutes.
	 */
	abstract public long getInboundQueueDeliveryTimeout() throws JAXBException;

	/**
	 * Stores the timeout read by getInboundQueueDeliveryTimeout, in milliseconds.
	 */
	abstract public void setInboundQueueDeliveryTimeout(long deliveryTimeout) throws JAXBException;

	/**
	 * Retry count for inbound notifications. DEFAULT_INBOUNDQUEUE_NOTIFICATION_RETRY is 1.
	 */
	abstract public int getInboundQueueNotificationRetry() throws JAXBException;

	/**
	 * Stores the retry count read by getInboundQueueNotificationRetry.
	 */
	abstract public void setInboundQueueNotificationRetry(int inboundQueueNotificationRetry) throws JAXBException;

	/**
	 * Delay before an inbound retry. DEFAULT_INBOUNDQUEUE_RETRYDELAY of 60000 is one minute.
	 */
	abstract public long getInboundQueueRetryDelay() throws JAXBException;

	/**
	 * Stores the delay read by getInboundQueueRetryDelay.
	 */
	abstract public void setInboundQueueRetryDelay(long inboundQueueRetryDelay) throws JAXBException;

	/**
	 * <code>getOutboundQueueScanTime</code> gibt das Intervall in Millisekunden
	 * an, in dem die Outbound Queue nach zu versendenen Nachrichten durchsucht
	 * wird.
	 * 
	 * @return Intervall des Durchsuchens der Outbound Queue nach zu versendenen
	 *         Nachrichten
	 */
	abstract public long getOutboundQueueScanTime() throws JAXBException;

	/**
	 * <code>setOutboundQueueScanTime</code> setzt das Interval der
	 * Outbound-Queue, in dem sie nach zu versendenen Nachrichten durchsucht
	 * werden soll.
	 * 
	 * @param scanTime
	 *            Interval der Durchsuchung
	 */
	abstract public void setOutboundQueueScanTime(long scanTime) throws JAXBException;

	/**
	 * <code>isNtpEnabled</code> gibt an, ob die Synchronisation mit NTP-Servern
	 * aktiviert ist.
	 * 
	 * @return boolean (synchronisieren aktiv oder nicht)
	 */
	abstract public boolean isNtpEnabled() throws JAXBException;

	/**
	 * <code>setNtpEnabled</code> schaltet die Synchronisation mit NTP-Servern
	 * ein- oder aus.
	 * 
	 * @param ntpEnabled
	 *            <code>true</code>, um die Synchronisation zu aktivieren
	 */
	abstract public void setNtpEnabled(boolean ntpEnabled) throws JAXBException;

	/**
	 * <code>getNtpServerSynchronizeIntervalHours</code> gibt das
	 * Synchronisationintervall mit den NTP-Servern an.
	 * 
	 * @return Intervall der Synchronisation in Stunden
	 */
	abstract public int getNtpServerSynchronizeIntervalHours() throws JAXBException;

	/**
	 * Stellt das Intervall in Stunden fuer die Synchronisation mit den
	 * NTP-Servern ein.
	 * 
	 * @param ntpServerSynchronizeIntervalHours
	 */
	abstract public void setNtpServerSynchronizeIntervalHours(int ntpServerSynchronizeIntervalHours) throws JAXBException;

	/**
	 * <code>getNtpServers</code> gibt eine Liste mit den NTP-Servern zurueck.
	 * 
	 * @return Liste der NTP-Server
	 */
	abstract public ArrayList<NtpServer> getNtpServers() throws JAXBException;

	/**
	 * Accepts any List, while getNtpServers returns an ArrayList.
	 */
	abstract public void setNtpServers(List<NtpServer> ntpServers) throws JAXBException;

	/**
	 * <code>getOkEventAge</code> gibt das Alter der OkEventsDeleters
	 * 
	 * @return Alter der OkEventsDeleters
	 */
	abstract public int getOkEventAge() throws JAXBException;

	/**
	 * Stores the age read by getOkEventAge.
	 */
	abstract public void setOkEventAge(int okEventAge);

	/**
	 * Setzt die Proxy-Domain.
	 * 
	 * @param proxyDomain
	 */
	abstract public void setProxyDomain(String proxyDomain);

	/**
	 * Proxy domain, stored by setProxyDomain.
	 */
	abstract public String getProxyDomain() throws JAXBException;

	/**
	 * Gibt das Ausgangsverzeichnis an. Die Dateien, die verarbeitet werden,
	 * liegen in diesem Verzeichnis.
	 * 
	 * @return Pfad des Verzeichnisses
	 */
	public abstract String getWorkFolder() throws JAXBException;

	/**
	 * Setzt das Ausgangsverzeichnis.
	 * 
	 * @param workFolder
	 *            Das Verzeichnis.
	 */
	abstract public void setWorkFolder(String workFolder);

	/**
	 * Forces the configuration reload. Do this, if there were write/change
	 * commands for configuration and one want to directly proceed with actions
	 * being based on new configuration.
	 * 
	 * @throws JAXBException
	 */
	abstract void forceReload() throws JAXBException;

	/**
	 * Whether clustering is enabled. None of the cluster getters declares JAXBException.
	 */
	boolean isClusterEnabled();

	/**
	 * Cluster id.
	 */
	int getClusterId();

	/**
	 * Multicast IP of the cluster, returned as a String and paired with getClusterMulticastPort.
	 */
	String getClusterMulticastIp();

	/**
	 * Multicast port of the cluster, paired with getClusterMulticastIp.
	 */
	int getClusterMulticastPort();

	/**
	 * Set the database file MaxAge. All files older than the given MaxAge will
	 * be deleted.
	 */
	void setDatabaseMaxAge(int maxAge) throws JAXBException;

	/**
	 * Delete flag for the database cleanup, read next to getDatabaseMaxAge and the cleanup time.
	 */
	boolean isDeleteDatabase() throws JAXBException;

	/**
	 * Stores the flag read by isDeleteDatabase.
	 */
	void setDeleteDatabase(boolean deleteDatabase) throws JAXBException;

	/**
	 * Gibt das Alter der alten Transmissions Events an, die gelöscht werden
	 * sollen
	 * 
	 * @return Alter der Transmission Logs in Tagen
	 */
	public abstract int getFileMaxAge() throws JAXBException;

	/**
	 * Delete flag for files, read next to getFileMaxAge.
	 */
	boolean isDeleteFiles() throws JAXBException;

	/**
	 * Stores the flag read by isDeleteFiles.
	 */
	void setDeleteFiles(boolean deleteFiles) throws JAXBException;

	/**
	 * Stores the age in days read by getFileMaxAge.
	 */
	void setFileMaxAge(int fileMaxAge) throws JAXBException;

	/**
	 * Cleanup time as a String, while getDatabaseCleanupTime returns an XMLGregorianCalendar.
	 */
	String getDatabaseCleanupTimeAsString() throws JAXBException;

	/**
	 * Takes the cleanup time as a String. This name is spelled CleanUp, while the getters spell it
	 * Cleanup.
	 */
	public void setDatabaseCleanUpTime(String time) throws JAXBException;

	/**
	 * Flag for partner creation from the registry. It declares no JAXBException.
	 */
	public boolean isRegistryPartnerCreationEnabled();

	/**
	 * Stores the flag read by isRegistryPartnerCreationEnabled.
	 */
	public void setRegistryPartnerCreationEnabled(boolean registryPartnerCreationEnabled);

	/**
	 * Flag for registry cleanup. It can fail with JAXBException.
	 */
	public boolean isRegistryCleanUpEnabled() throws JAXBException;

	/**
	 * Stores the flag read by isRegistryCleanUpEnabled.
	 */
	public void setRegistryCleanUpEnabled(boolean registryCleanUpEnabled) throws JAXBException;

	/**
	 * Reconnect delay. It declares no JAXBException.
	 */
	public int getReconnectDelay();

	/**
	 * Number of listener data connections.
	 */
	public int getListenerDataConnectionCount() throws JAXBException;

	/**
	 * Stores the count read by getListenerDataConnectionCount.
	 */
	public void setListenerDataConnectionCount(int i) throws JAXBException;

}
