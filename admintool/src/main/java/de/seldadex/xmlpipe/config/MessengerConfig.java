/*
 * Keeps messenger.xml loaded as one JAXB tree (_messenger) and serves IMessengerConfig from it.
 * Most getters first refresh through loadConfigToMemory, then read the tree and supply defaults
 * for absent elements. Setters edit the same tree and create missing elements through _factory.
 * saveConfigFromMemory writes the file, re-reads it and, once onMaintenanceChange has enabled
 * events, publishes ReloadConfiguration. The constructor and init() must run in that order: load,
 * seed NTP defaults, read fixed property settings, then pass every stored password through its
 * getter so plain-text ones are stored encrypted. Passwords use getEncryptedPassword and
 * getRealPassword, which must agree on CRYPTED_PW_IDENTIFIER.
 */
package de.seldadex.xmlpipe.config;

import de.seldadex.common.encoding.Base64Decoder;
import de.seldadex.common.encoding.Base64Encoder;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.config.messenger.ArchiveSetting;
import de.seldadex.xmlpipe.config.messenger.AuthenticationType;
import de.seldadex.xmlpipe.config.messenger.DownloadIntervalType;
import de.seldadex.xmlpipe.config.messenger.MailServerType;
import de.seldadex.xmlpipe.config.messenger.Messenger;
import de.seldadex.xmlpipe.config.messenger.NotificationSubjectElementType;
import de.seldadex.xmlpipe.config.messenger.ObjectFactory;
import de.seldadex.xmlpipe.config.messenger.PasswordEncryptionType;
import de.seldadex.xmlpipe.config.messenger.SmtpServerType;
import de.seldadex.xmlpipe.events.ReloadConfiguration;
import de.seldadex.xmlpipe.messenger.IMaintenanceChangeListener;
import de.seldadex.xmlpipe.messenger.IMaintenanceManager;
import de.seldadex.xmlpipe.messenger.MaintenanceService;
import de.seldadex.xmlpipe.util.XMLGregorianCalendarConverter;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.ApplicationEventPublisher;

/**
 * Holds messenger.xml as a JAXB tree. Getters that call loadConfigToMemory(false) re-read the file
 * when its modification time has changed, at most once per 5 s. Setters only change the in-memory
 * tree, and nothing is written until update() or an internal save. A reload triggered by an
 * external file change replaces _messenger and drops setter changes that were not yet saved.
 */
public class MessengerConfig implements IMessengerConfig, IMaintenanceChangeListener {

    /**
     * Each PROPERTY_ key is read once in the constructor, with the DEFAULT_ value next to it used
     * when the key is absent.
     */
    private static final String DEFAULT_PARTNER_REGISTRY_URI = "https://partners.example/registry/files/";
    
    /**
     * Its value, or the default above, becomes defaultRegistryURL. getRegistryURL returns that
     * whenever the file holds no non-blank registry URL.
     */
    private static final String PROPERTY_PARTNER_REGISTRY_URI = "callalor.messenger.partnerregistry";
    
    private static final String DEFAULT_CSR_EMAIL = "certificates@company.example";
    
    /**
     * The value becomes defaultCertificateRequestEmail, the fallback for
     * getCertificateRequestEmail.
     */
    private static final String PROPERTY_CSR_EMAIL = "callalor.messenger.csr.email";
    
    private static final String DEFAULT_TRANSMISSION_INSIDE_FULL_INTERVAL = "false";
    
    /**
     * Parsed with Boolean.parseBoolean, so only a case-insensitive "true" turns it on. A value
     * such as "yes" or "1" gives false.
     */
    private static final String PROPERTY_TRANSMISSION_INSIDE_FULL_INTERVAL = "callalor.messenger.transmission_inside_full_interval";
    
    private static final String DEFAULT_IGNORE_MAINTENANCE_HTTP_HEADER = "false";
    
    /**
     * Parsed the same way as the flag above. Any unrecognised value counts as false.
     */
    private static final String PROPERTY_IGNORE_MAINTENANCE_HTTP_HEADER = "callalor.messenger.ignore_maintenance_http_header";
    
    private static final String DEFAULT_TTL_ON_FIRST_SEND = "true";
    
    /**
     * Its default is "true", so this flag stays on unless the property holds something other than
     * a case-insensitive "true".
     */
    private static final String PROPERTY_TTL_ON_FIRST_SEND = "callalor.messenger.ttl_on_first_send";
    
    private static final String DEFAULT_CLUSTER_UDP_PORT = "4471";
    
    /**
     * Parsed with Integer.parseInt in the constructor, so the value must be a plain decimal
     * integer or construction fails.
     */
    private static final String PROPERTY_CLUSTER_UDP_PORT = "callalor.messenger.cluster.udp.port";
    
    private static final String DEFAULT_CLUSTER_UDP_IP = "224.0.0.1";
    
    /**
     * Stored and returned by getClusterMulticastIp as a string. The address is not checked or
     * parsed here.
     */
    private static final String PROPERTY_CLUSTER_UDP_IP = "callalor.messenger.cluster.udp.ip";
    
    private static final String DEFAULT_CLUSTER_MACHINEID = "1";
    
    /**
     * Parsed into _clusterId. A null result instead takes the constructor's fallback branch, which
     * also switches clustering off.
     */
    private static final String PROPERTY_CLUSTER_MACHINEID = "callalor.messenger.cluster.machineid";
    
    private static final String DEFAULT_CLUSTER = "false";
    
    /**
     * Even when this reads true, a null machine id in the constructor forces _clusterEnabled back
     * to false.
     */
    private static final String PROPERTY_CLUSTER = "callalor.messenger.cluster";
    
    /**
     * Static and shared by all instances. Several lenient paths, such as checkForNtpServers and
     * the registry setters, report failures only through this log instead of throwing.
     */
    private static Log _log = new Log("Messenger.MessengerConfig");

    /**
     * JAXB context path; the generated messenger binding classes must live in this package.
     */
    private static final String MESSENGER_CONFIG_CLASSES = "de.seldadex.xmlpipe.config.messenger";

    // Prefix that marks a stored password as encrypted (before Base64 encoding)
    private static final byte[] CRYPTED_PW_IDENTIFIER = new byte[] { 0, -1, 0 };

    /**
     * Resolved once from the server's config folder. Every load, save and timestamp check uses
     * this same path.
     */
    private final File _configFile;


    /**
     * Modification time of messenger.xml at the last successful load. Used to detect external
     * changes both when loading and when saving.
     */
    private long _timestampOflastChange;

    /**
     * Replaced by every successful unmarshal, so any reference to a sub-object taken before a
     * reload or save is no longer part of the live configuration.
     */
    private Messenger _messenger;
    /**
     * Used by getEncryptedPassword to encrypt and by getRealPassword to decrypt. The same instance
     * must handle both directions, or stored passwords cannot be read back.
     */
    private final IPasswordCrypt _passwordCrypt;
    /**
     * Consulted only in the constructor. Later changes to these properties are not picked up by
     * this object.
     */
    private final IMessengerProperties _messengerProperties;
    /**
     * Time of the last file check, used for the 5 s throttle.
     */
    private long _lastFileCheck;
    /**
     * Used only by saveConfigFromMemory, and only once _sendEvents is true.
     */
    private final ApplicationEventPublisher applicationEventPublisher;
    /**
     * Not final because the constructor may first set it from the property and then clear it when
     * no machine id is available.
     */
    private boolean _clusterEnabled;
    private int _clusterId;
    /**
     * Stays null, and the port stays 0, when the machine id is null.
     */
    private String _clusterMulticastIp;
    private int _clusterMulticastPort;
    /**
     * The three flags and two defaults below are final and taken from properties once. Unlike the
     * file-based settings, they do not change on reload.
     */
    private final boolean _setTtlOnFirstSend;
    private final boolean _ignoreMaintenanceHttpHeader;
    private final boolean _transmissionInsideFullInterval;
    private final String defaultCertificateRequestEmail;
    private final String defaultRegistryURL;

    /**
     * Creates every element that a setter adds to the tree when it is missing.
     */
    private final ObjectFactory _factory;

    /**
     * Built once from the package name and reused for every marshaller and unmarshaller this class
     * creates.
     */
    private final JAXBContext jc;

    /**
     * Stays false until the maintenance manager reports it started.
     */
    private boolean _sendEvents;

    /**
     * Fails with JAXBException if messenger.xml is missing from the config folder. The file must
     * be loaded before checkForNtpServers, which reads and may write _messenger. The
     * property-based settings are read only here, so they stay fixed for the lifetime of this
     * object.
     */
    public MessengerConfig(IServerConfigBean serverConfig, IPasswordCrypt passwordCrypt, IMessengerProperties messengerProperties, ApplicationEventPublisher applicationEventPublisher) throws JAXBException {
        // Created before the first setter or NTP default could need it.
        _factory = new ObjectFactory();

        // Only the folder comes from serverConfig. The file name is fixed.
        _configFile = new File(serverConfig.getConfigFolder(), "messenger.xml");
        this.applicationEventPublisher = applicationEventPublisher;

        // The existence check is needed because lastModified on a missing file reports 0, and the
        // load below would then find nothing to compare against.
        if (!_configFile.exists()) {
            throw new JAXBException("File not found:" + _configFile);
        }
        // Created only after the file check, so a missing file fails before the context is built.
        jc = JAXBContext.newInstance(MESSENGER_CONFIG_CLASSES);
        _passwordCrypt = passwordCrypt;
        _messengerProperties = messengerProperties;

        // Forced, because _lastFileCheck and _timestampOflastChange both start at 0. The timestamp
        // differs from the file's, so the tree is unmarshalled here.
        loadConfigToMemory(true);
        // Runs after the load because it reads _messenger. Any save it triggers sends no event,
        // since _sendEvents is still false.
        checkForNtpServers();
        // Example: property "TRUE" gives true, property "on" gives false.
        _clusterEnabled = Boolean.parseBoolean(_messengerProperties.getProperty(PROPERTY_CLUSTER, DEFAULT_CLUSTER));
        String clusterMachineId = _messengerProperties.getProperty(PROPERTY_CLUSTER_MACHINEID, DEFAULT_CLUSTER_MACHINEID);
        // Without a machine id, clustering is switched off and id 1 is used. The multicast address
        // and port stay null and 0.
        if (clusterMachineId == null) {
            _clusterEnabled = false;
            _clusterId = 1;
        } else {
            // A non-numeric machine id or port throws NumberFormatException and aborts
            // construction.
            _clusterId = Integer.parseInt(clusterMachineId);
            // Multicast address and port are read only when a machine id exists. A non-numeric
            // port fails construction just as a bad id does.
            _clusterMulticastIp = _messengerProperties.getProperty(PROPERTY_CLUSTER_UDP_IP, DEFAULT_CLUSTER_UDP_IP);
            String portStr = _messengerProperties.getProperty(PROPERTY_CLUSTER_UDP_PORT, DEFAULT_CLUSTER_UDP_PORT);
            _clusterMulticastPort = Integer.parseInt(portStr);
        }
        // The remaining fixed settings are read regardless of the cluster branch.
        _setTtlOnFirstSend = Boolean.parseBoolean(_messengerProperties.getProperty(PROPERTY_TTL_ON_FIRST_SEND, DEFAULT_TTL_ON_FIRST_SEND));
        _ignoreMaintenanceHttpHeader = Boolean.parseBoolean(_messengerProperties.getProperty(PROPERTY_IGNORE_MAINTENANCE_HTTP_HEADER, DEFAULT_IGNORE_MAINTENANCE_HTTP_HEADER));
        _transmissionInsideFullInterval = Boolean.parseBoolean(_messengerProperties.getProperty(PROPERTY_TRANSMISSION_INSIDE_FULL_INTERVAL, DEFAULT_TRANSMISSION_INSIDE_FULL_INTERVAL));

        // These defaults are the fallbacks used by getCertificateRequestEmail and getRegistryURL.
        defaultCertificateRequestEmail = _messengerProperties.getProperty(PROPERTY_CSR_EMAIL, DEFAULT_CSR_EMAIL);
        defaultRegistryURL = _messengerProperties.getProperty(PROPERTY_PARTNER_REGISTRY_URI, DEFAULT_PARTNER_REGISTRY_URI);
        
    }

    /**
     * Runs after construction. Any exception from a password getter, including a refused save,
     * propagates and fails initialisation.
     */
    @PostConstruct
    public void init() throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Reading each password stores any still unencrypted one in encrypted form
        getDatabasePassword();
        // Each getter that finds plain text saves on its own. With several plain-text passwords
        // the file is written several times, and each write is followed by a forced re-read that
        // replaces _messenger.
        getProxyPassword();
        getFtpProxyPassword();
        getSmtpPassword();
        getMailServerPassword();
        // Registry credentials are read through getCallalorRegistryAuthenticationType(false), so a
        // missing registry element returns null without creating anything.
        getRegistryPassword();
    }

    /**
     * Throttled to one file check per 5000 ms unless forced. Example: checks at t=0 and t=3000 ms
     * skip the second, and t=6000 ms checks again. _lastFileCheck is set before parsing, so a
     * broken file is retried only after the next 5 s window. On a parse error the previous
     * _messenger and timestamp stay in place.
     */
    private void loadConfigToMemory(boolean forcedReload) throws JAXBException {
        long now = System.currentTimeMillis();
        // _lastFileCheck starts at 0, so the first unforced call after construction compares
        // normally. A forced call ignores the window but still skips parsing when the timestamp is
        // unchanged.
        if (now - _lastFileCheck > 5000 || forcedReload) {
            _lastFileCheck = now;
            // Only a modification-time change triggers parsing, so an unchanged file costs one
            // lastModified call. Equal times also mean in-memory setter changes survive the check.
            if (_timestampOflastChange != _configFile.lastModified()) {
                Unmarshaller u = jc.createUnmarshaller();
                // A new handler for each parse, so the line, column and message it reports belong
                // to this attempt only.
                XpValidationEventHandler validation = new XpValidationEventHandler();
                try {
                    u.setEventHandler(validation);
                    // The previous tree is dropped here, together with any unsaved setter changes.
                    _messenger = (Messenger) u.unmarshal(_configFile);
                    // The timestamp is recorded only after a successful unmarshal, so a failed
                    // load is attempted again on the next check.
                    _timestampOflastChange = _configFile.lastModified();
                } catch (JAXBException e) {
                    JAXBException jaxb = e;
                    // Without a recorded validation message the original exception is rethrown
                    // unchanged. With one, the message gains file, line and column.
                    if (validation.getMessage() != null) {
                        jaxb = new JAXBException("Xml Error in " + _configFile + " (Line:" + validation.getLine() + " / Column:" + validation.getColumn() + ") " + validation.getMessage());
                    }
                    throw jaxb;
                }
            }
        }
    }

    /**
     * getNtpServers returns null only when the NtpServers element is absent. Only in that case are
     * the interval (24 if not positive) and six default hosts filled in and saved. An element
     * present with an empty list is left as it is. Every failure is only logged as a warning, so
     * construction continues.
     */
    private void checkForNtpServers() {
        try {
            // Goes through the public getter, which reloads under the throttle. Shortly after the
            // forced load, this reads the tree just parsed.
            ArrayList<NtpServer> ntpServers = getNtpServers();

            if (ntpServers == null) {
                // With the NtpServers element absent, the getter returns 0, so this branch sets
                // the interval to 24. Setting it also creates the element.
                int interval = getNtpServerSynchronizeIntervalHours();
                if (interval <= 0) {
                    setNtpServerSynchronizeIntervalHours(24);
                }
                // The defaults are only seeded into memory here. The save below persists them
                // together with the interval.
                ntpServers = new ArrayList<>();
                ntpServers.add(new NtpServer("clock.isc.org"));
                ntpServers.add(new NtpServer("tick.usno.navy.mil"));
                ntpServers.add(new NtpServer("bonehed.lcs.mit.edu"));
                ntpServers.add(new NtpServer("ptbtime1.ptb.de"));
                ntpServers.add(new NtpServer("ntps1-0.cs.tu-berlin.de"));
                ntpServers.add(new NtpServer("ntp0.fau.de"));
                // setNtpServers replaces the element's list and omits a port equal to 123 when
                // converting.
                setNtpServers(ntpServers);
                // Saved at once so the seeded element exists in the file. The next construction
                // then finds it and skips seeding.
                saveConfigFromMemory();
            }
        } catch (Exception e) {
            // Only the exception message is logged, not its stack trace. The configuration stays
            // loaded even if seeding or saving failed.
            _log.warn(null, e.getMessage());
        }
    }

    /**
     * Writes all pending in-memory changes to messenger.xml.
     */
    @Override
    public void update() throws JAXBException {
        // May throw the external-change JAXBException. In that case nothing is written and the
        // in-memory changes remain unsaved.
        saveConfigFromMemory();
    }

    /**
     * Optimistic check: if the file's modification time differs from the one recorded at the last
     * load, the save is refused rather than overwriting the other writer's edits. Validation
     * errors are rethrown with line and column when the handler recorded them.
     */
    private void saveConfigFromMemory() throws JAXBException {
        // Example: loaded at modification time T1, another process rewrites the file at T2. T2
        // differs from T1, so this throws. The in-memory edits remain until a reload replaces
        // them, and forceReload would do so.
        if (_timestampOflastChange != _configFile.lastModified()) {
            throw new JAXBException("Update failed. Configuration has been changed by other application.");
        }
        Marshaller m = jc.createMarshaller();
        // Formatted output keeps the written file readable for manual edits.
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // The declared encoding must match the bytes the marshaller produces, so both are set to
        // UTF-8 here.
        m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        // A fresh handler per save, so reported positions refer to this marshalling only.
        XpValidationEventHandler validationEventHandler = new XpValidationEventHandler();
        try {
            m.setEventHandler(validationEventHandler);
            // Marshalling into memory first means a JAXBException leaves the file untouched. The
            // file is opened only once the complete XML exists.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            m.marshal(_messenger, buffer);
            // FileOutputStream truncates the file when it opens. Try-with-resources flushes and
            // closes the buffered stream before the re-read below.
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(_configFile))) {
                buffer.writeTo(bos);
            }
        } catch (FileNotFoundException e) {
            // A missing or unwritable path is reported as a JAXBException, so callers handle a
            // single checked type.
            throw new JAXBException("Configuration file '" + _configFile + "' not found: " + e.getMessage());
        } catch (JAXBException e) {
            if (validationEventHandler.getMessage() != null) {
                JAXBException je = new JAXBException("Xml Error in " + _configFile.getAbsolutePath() + " (" + validationEventHandler.getLine() + ", " + validationEventHandler.getColumn() + "): " + validationEventHandler.getMessage());
                // The original stack trace is copied onto the new exception, so the log still
                // points to where marshalling failed.
                je.setStackTrace(e.getStackTrace());
                throw je;
            } else {
                throw e;
            }
        } catch (IOException e) {
            // Any other I/O failure during the write is also turned into a JAXBException. The file
            // may be partly written at that point.
            throw new JAXBException("Configuration file '" + _configFile + "' could not be written: " + e.getMessage());
        }
        // The forced reload records the new modification time of the file just written. Without
        // it, the next save would see a mismatch and throw.
        loadConfigToMemory(true);
        // ReloadConfiguration is published only after the maintenance manager has reported it
        // started. Saves made during construction and init() send no event.
        if (_sendEvents) {
            // The boolean passed with the event is always true here.
            this.applicationEventPublisher.publishEvent(new ReloadConfiguration(this, true));
        }
    }

    @Override
    public boolean isTtlOnFirstSend() {
        // Fixed at construction. No reload is involved for this and the two flags that follow.
        return _setTtlOnFirstSend;
    }

    @Override
    public boolean isIgnoreMaintenanceHttpHeader() {
        return _ignoreMaintenanceHttpHeader;
    }

    @Override
    public boolean isTransmissionInsideFullInterval() {
        return _transmissionInsideFullInterval;
    }

    /**
     * A missing detail-log element means all entries are logged, not only errors.
     */
    @Override
    public boolean isDetailLogOnlyErrors() throws JAXBException {
        loadConfigToMemory(false);
        // LogSettings must exist. Only the DetailLog child may be absent.
        Messenger.LogSettings.DetailLog detail = _messenger.getLogSettings().getDetailLog();

        if (detail == null) {
            return false;
        } else {
            return detail.isOnlyErrors();
        }
    }

    @Override
    public String getMessageIdDomain() throws JAXBException {
        loadConfigToMemory(false);
        return _messenger.getMessageIdDomain();
    }

    @Override
    public void setMessageIdDomain(String domain) {
        // Like every setter that skips loadConfigToMemory, this change lives only in memory until
        // update(). It is lost if a getter detects an external file change first.
        _messenger.setMessageIdDomain(domain);
    }

    /**
     * An unset flag counts as no certificate check.
     */
    @Override
    public boolean isSSLCertificateCheck() throws JAXBException {
        loadConfigToMemory(false);
        Boolean bool = _messenger.isSSLCertificateCheck();
        if (bool == null) {
            return false;
        } else {
            return bool;
        }
    }

    @Override
    public void setSSLCertificateCheck(boolean certCheck) {
        // Stores a non-null value, so afterwards isSSLCertificateCheck no longer takes its null
        // branch.
        _messenger.setSSLCertificateCheck(certCheck);
    }

    @Override
    public int getDatabaseMaxAge() throws JAXBException {
        loadConfigToMemory(false);
        // Both LogSettings and its MaximumAge element must exist. No default is supplied here.
        return _messenger.getLogSettings().getMaximumAge().getValue();
    }

    @Override
    public XMLGregorianCalendar getDatabaseCleanupTime() throws JAXBException {
        loadConfigToMemory(false);
        // Returned as stored, possibly null. getDatabaseCleanupTimeAsString is the variant that
        // supplies a default.
        return _messenger.getLogSettings().getCleanupTime();
    }

    /**
     * Without a configured time, "03:00:00" is returned. Otherwise the time is formatted as
     * 24-hour HH:mm:ss, e.g. 15:30:00.
     */
    @Override
    public String getDatabaseCleanupTimeAsString() throws JAXBException {
        loadConfigToMemory(false);
        XMLGregorianCalendar cleanupTime = _messenger.getLogSettings().getCleanupTime();
        if (cleanupTime == null) {
            return "03:00:00";
        } else {
            // A new SimpleDateFormat is created per call. It formats the converted Date in the
            // JVM's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            return format.format(cleanupTime.toGregorianCalendar().getTime());
        }
    }

    /**
     * A blank value is ignored. Log settings are created if missing. An unparsable time is only
     * logged, and the previous cleanup time is kept.
     */
    @Override
    public void setDatabaseCleanUpTime(String deleteTime) throws JAXBException {
        loadConfigToMemory(false);
        // Checked before any element is created, so a blank argument leaves the tree exactly as it
        // was.
        if (StringUtils.isBlank(deleteTime)) {
            return;
        }

        if (_messenger.getLogSettings() == null) {
            // Created only for a non-blank value. A later parse failure still leaves this new,
            // empty LogSettings in memory.
            _messenger.setLogSettings(_factory.createMessengerLogSettings());
        }
        try {
            XMLGregorianCalendar cleanupTime = XMLGregorianCalendarConverter.asXMLGregorianCalendar(deleteTime);
            _messenger.getLogSettings().setCleanupTime(cleanupTime);
        } catch (DatatypeConfigurationException ex) {
            _log.error(null, ex.getMessage());
        }
    }

    @Override
    public void setDatabaseMaxAge(int days) throws JAXBException {
        // No reload and no element creation: LogSettings and its MaximumAge must already exist.
        _messenger.getLogSettings().getMaximumAge().setValue(days);
    }

    /**
     * The archiving max-age element takes precedence. Without it, the log-settings deleteFiles
     * flag is used, and with neither element the answer is true.
     */
    @Override
    public boolean isDeleteFiles() throws JAXBException {
        loadConfigToMemory(false);
        Messenger.Archiving.MaximumAge maximumAge = _messenger.getArchiving().getMaximumAge();
        // Example: archiving has no MaximumAge and log settings carry one with deleteFiles false,
        // so false is returned. With archiving MaximumAge enabled, true is returned regardless of
        // the log settings.
        if (maximumAge == null) {
            Messenger.LogSettings.MaximumAge maximumAgeLS = _messenger.getLogSettings().getMaximumAge();
            if (maximumAgeLS == null) {
                return true;
            } else {
                return maximumAgeLS.isDeleteFiles();
            }
        } else {
            return maximumAge.isEnabled();
        }
    }

    /**
     * Creates the archiving max-age element if missing, so from then on isDeleteFiles no longer
     * consults the log settings.
     */
    @Override
    public void setDeleteFiles(boolean flag) throws JAXBException {
        loadConfigToMemory(false);
        Messenger.Archiving.MaximumAge maximumAge = _messenger.getArchiving().getMaximumAge();
        if (maximumAge == null) {
            _messenger.getArchiving().setMaximumAge(_factory.createMessengerArchivingMaximumAge());
        }
        // Writes the enabled flag of the archiving MaximumAge, which is the same field
        // isDeleteFiles reads back first.
        _messenger.getArchiving().getMaximumAge().setEnabled(flag);
    }

    @Override
    public boolean isDeleteDatabase() throws JAXBException {
        loadConfigToMemory(false);
        // Reads the enabled flag of the log-settings MaximumAge. This is a different element from
        // the archiving MaximumAge behind isDeleteFiles.
        return _messenger.getLogSettings().getMaximumAge().isEnabled();
    }

    /**
     * Does nothing when log settings have no max-age element, so the flag cannot be set until that
     * element exists.
     */
    @Override
    public void setDeleteDatabase(boolean deleteDatabase) throws JAXBException {
        loadConfigToMemory(false);

        if (_messenger.getLogSettings().getMaximumAge() == null) {
            return;
        }
        _messenger.getLogSettings().getMaximumAge().setEnabled(deleteDatabase);
    }

    /**
     * Falls back to the database max age when archiving has no max-age element of its own.
     */
    @Override
    public int getFileMaxAge() throws JAXBException {
        loadConfigToMemory(false);
        Messenger.Archiving.MaximumAge maximumAge = _messenger.getArchiving().getMaximumAge();
        if (maximumAge == null) {
            // Example: no archiving MaximumAge and a database max age of 30 give 30.
            // getDatabaseMaxAge reloads again, which the 5 s window normally skips.
            return getDatabaseMaxAge();
        }
        return maximumAge.getValue();
    }

    @Override
    public void setFileMaxAge(int maxAge) throws JAXBException {
        loadConfigToMemory(false);
        Messenger.Archiving.MaximumAge maximumAge = _messenger.getArchiving().getMaximumAge();
        if (maximumAge == null) {
            // Once created, getFileMaxAge stops falling back to the database value, and
            // isDeleteFiles stops consulting the log settings.
            maximumAge = _factory.createMessengerArchivingMaximumAge();
            _messenger.getArchiving().setMaximumAge(maximumAge);
        }
        maximumAge.setValue(maxAge);
    }

    /**
     * Returns copies; changing them does not alter the configuration until setEMailSendSettings is
     * called.
     */
    @Override
    public List<EMailSendSetting> getEMailSendSettings() throws JAXBException {
        loadConfigToMemory(false);
        // LogSettings and EmailNotification must both exist. An empty send-setting list yields an
        // empty result.
        List<Messenger.LogSettings.EmailNotification.SendSetting> sendSettings = _messenger.getLogSettings().getEmailNotification().getSendSetting();
        List<EMailSendSetting> emailSendSettings = new ArrayList<>(sendSettings.size());
        for (Messenger.LogSettings.EmailNotification.SendSetting sendSetting : sendSettings) {
            // Only the cron expression and the maximum e-mail count are carried over into each
            // copy.
            EMailSendSetting emailSendSetting = new EMailSendSetting(sendSetting.getCronExpression(), sendSetting.getEmailMaxCount());
            emailSendSettings.add(emailSendSetting);
        }
        return emailSendSettings;
    }

    /**
     * Replaces all send settings with the given ones.
     */
    @Override
    public void setEMailSendSettings(List<EMailSendSetting> emailSendSettings) throws JAXBException {
        List<Messenger.LogSettings.EmailNotification.SendSetting> sendSettings = _messenger.getLogSettings().getEmailNotification().getSendSetting();
        // Cleared before refilling, so an empty argument removes every send setting. No reload
        // happens first.
        sendSettings.clear();
        for (EMailSendSetting emailSendSetting : emailSendSettings) {
            Messenger.LogSettings.EmailNotification.SendSetting sendSetting = new Messenger.LogSettings.EmailNotification.SendSetting();
            sendSetting.setCronExpression(emailSendSetting.getCronExpression());
            sendSetting.setEmailMaxCount(emailSendSetting.getEmailMaxCount());
            sendSettings.add(sendSetting);
        }
    }

    /**
     * Replaces all system event receivers. Each event is stored by its numeric code.
     */
    @Override
    public void setSystemEventReceivers(List<SystemEventReceiver> systemEventReceivers) {
        List<Messenger.LogSettings.EmailNotification.SystemEventReceiver> jaxbEventReceivers = _messenger.getLogSettings().getEmailNotification().getSystemEventReceiver();
        // Clearing first means passing an empty list removes all receivers.
        jaxbEventReceivers.clear();
        for (SystemEventReceiver systemEventReceiver : systemEventReceivers) {
            Messenger.LogSettings.EmailNotification.SystemEventReceiver jaxbEventReceiver = new Messenger.LogSettings.EmailNotification.SystemEventReceiver();
            jaxbEventReceiver.setEmail(systemEventReceiver.getEmail());
            jaxbEventReceiver.setSubject(systemEventReceiver.getSubject());
            for (SystemEvent systemEvent : systemEventReceiver.getEvents()) {
                // An event appearing twice for one receiver is stored twice. No duplicate check is
                // made.
                jaxbEventReceiver.getEventCode().add(Integer.valueOf(systemEvent.getCode()));
            }
            jaxbEventReceivers.add(jaxbEventReceiver);
        }
    }

    /**
     * Event codes are mapped through SystemEvent.getSystemEvent. The list is never null here and
     * is sorted by email, ignoring case.
     */
    @Override
    public List<SystemEventReceiver> getSystemEventReceivers() throws JAXBException {
        loadConfigToMemory(false);
        List<SystemEventReceiver> rtnReceivers = null;
        {
            // Receivers are read only from the in-memory tree refreshed just above.
            List<Messenger.LogSettings.EmailNotification.SystemEventReceiver> jaxbReceivers = _messenger.getLogSettings().getEmailNotification().getSystemEventReceiver();
            List<SystemEventReceiver> systemEventReceivers = new ArrayList<>(jaxbReceivers.size());
            for (Messenger.LogSettings.EmailNotification.SystemEventReceiver jaxbReceiver : jaxbReceivers) {
                List<Integer> codes = jaxbReceiver.getEventCode();
                List<SystemEvent> systemEvents = new ArrayList<>(codes.size());
                for (Integer code : codes) {
                    // Whatever SystemEvent.getSystemEvent returns for a code is added as is, in
                    // the order of the stored codes.
                    systemEvents.add(SystemEvent.getSystemEvent(code.intValue()));
                }
                systemEventReceivers.add(new SystemEventReceiver(jaxbReceiver.getEmail(), jaxbReceiver.getSubject(), systemEvents));
            }
            rtnReceivers = systemEventReceivers;
        }

        if (rtnReceivers != null) {
            // Example: emails "b@x" and "A@x" are returned as "A@x" first. Collections.sort is
            // stable, so emails equal apart from case keep their file order.
            Collections.sort(rtnReceivers, new Comparator<SystemEventReceiver>() {

                @Override
                public int compare(SystemEventReceiver r1, SystemEventReceiver r2) {

                    return r1.getEmail().compareToIgnoreCase(r2.getEmail());
                }
            });
        }

        return rtnReceivers;
    }

    /**
     * Each subject element maps to type 1 (variable), 2 (XPath) or 3 (text), checked in that
     * order. An element carrying none of the three is dropped. The result is sorted by email,
     * ignoring case.
     */
    @Override
    public List<NotificationReceiver> getNotificationReceivers() throws JAXBException {

        loadConfigToMemory(false);

        List<NotificationReceiver> rtnReceivers = null;

        List<Messenger.LogSettings.EmailNotification.Receiver> receivers = _messenger.getLogSettings().getEmailNotification().getReceiver();
        List<NotificationReceiver> notificationReceivers = new ArrayList<>(receivers.size());
        Iterator<Messenger.LogSettings.EmailNotification.Receiver> iter = receivers.iterator();
        while (iter.hasNext()) {
            Messenger.LogSettings.EmailNotification.Receiver element = iter.next();
            // Log codes are copied into a primitive array of the list's size. For example, codes
            // [3, 7] become {3, 7}.
            int[] events = new int[element.getLogCode().size()];
            int j = 0;
            Iterator<Integer> eventIterator = element.getLogCode().iterator();
            while (eventIterator.hasNext()) {
                Integer eventIdObj = eventIterator.next();
                events[j] = eventIdObj.intValue();
                j++;
            }

            // Subject element types: 1 = variable, 2 = XPath, 3 = text
            ArrayList<SubjectElement> nse = new ArrayList<>();
            Iterator<NotificationSubjectElementType> seIterator = element.getSubjectElement().iterator();
            while (seIterator.hasNext()) {
                NotificationSubjectElementType nset = seIterator.next();
                // Example: an element holding both a variable and a text becomes type 1 with the
                // variable. The text is ignored.
                if (nset.getVariable() != null) {
                    nse.add(new SubjectElement(1, nset.getVariable()));
                } else if (nset.getXPath() != null) {
                    nse.add(new SubjectElement(2, nset.getXPath()));
                } else if (nset.getText() != null) {
                    nse.add(new SubjectElement(3, nset.getText()));
                }
            }
            // Each receiver becomes a new object, so changing the result does not touch the
            // configuration.
            notificationReceivers.add(new NotificationReceiver(element.getEmail(), element.isWithAttachment(), events, nse));
        }
        rtnReceivers = notificationReceivers;

        // Receivers are sorted on every call, so the stored order does not affect callers.
        Collections.sort(rtnReceivers, new Comparator<NotificationReceiver>() {

            @Override
            public int compare(NotificationReceiver r1, NotificationReceiver r2) {

                return r1.getEmail().compareToIgnoreCase(r2.getEmail());
            }
        });

        return rtnReceivers;
    }

    /**
     * Does not reload the file. Uses the first receiver whose email matches exactly
     * (case-sensitive), and returns null if none matches.
     */
    @Override
    public NotificationReceiver getNotificationReceiverForEmail(String email) {
        NotificationReceiver receiver = null;

        List<Messenger.LogSettings.EmailNotification.Receiver> receivers = _messenger.getLogSettings().getEmailNotification().getReceiver();
        Iterator<Messenger.LogSettings.EmailNotification.Receiver> iter = receivers.iterator();
        while (iter.hasNext()) {
            Messenger.LogSettings.EmailNotification.Receiver element = iter.next();
            // A null email argument throws NullPointerException here. Emails that differ only in
            // case do not match.
            if (email.equals(element.getEmail())) {
                int[] events = new int[element.getLogCode().size()];
                int j = 0;
                Iterator<Integer> eventIterator = element.getLogCode().iterator();
                while (eventIterator.hasNext()) {
                    Integer eventIdObj = eventIterator.next();
                    events[j] = eventIdObj.intValue();
                    j++;
                }
                ArrayList<SubjectElement> nse = new ArrayList<>();
                Iterator<NotificationSubjectElementType> seIterator = element.getSubjectElement().iterator();
                while (seIterator.hasNext()) {
                    NotificationSubjectElementType nset = seIterator.next();
                    // Same type mapping and precedence as in getNotificationReceivers.
                    if (nset.getVariable() != null) {
                        nse.add(new SubjectElement(1, nset.getVariable()));
                    } else if (nset.getXPath() != null) {
                        nse.add(new SubjectElement(2, nset.getXPath()));
                    } else if (nset.getText() != null) {
                        nse.add(new SubjectElement(3, nset.getText()));
                    }
                }
                // The loop stops at the first match, so later receivers with the same email are
                // never returned.
                receiver = new NotificationReceiver(element.getEmail(), element.isWithAttachment(), events, nse);
                break;
            }
        }
        return receiver;
    }

    /**
     * For an existing receiver (exact, case-sensitive email match), only the log codes are
     * replaced; withAttachment and subjectElements are not applied. A new receiver gets all three.
     * Subject type 1 is a variable defaulting to "MessageTime". Type 2 is an XPath, falling back
     * to the text value and then "". Any other type is text, falling back to the XPath value and
     * then "".
     */
    @Override
    public void setNotificationCodesForReceiver(String email, List<Integer> codes, boolean withAttachment, List<SubjectElement> subjectElements) throws JAXBException {
        boolean found = false;
        List<Messenger.LogSettings.EmailNotification.Receiver> receivers = _messenger.getLogSettings().getEmailNotification().getReceiver();
        Iterator<Messenger.LogSettings.EmailNotification.Receiver> iter = receivers.iterator();
        while (iter.hasNext()) {
            Messenger.LogSettings.EmailNotification.Receiver element = iter.next();
            // A null email throws NullPointerException here, as in the other lookups by email.
            if (email.equals(element.getEmail())) {
                // Replaced in place, so the receiver keeps its position and its other fields.
                element.getLogCode().clear();
                element.getLogCode().addAll(codes);
                found = true;
                break;
            }
        }
        if (!found) {
            Messenger.LogSettings.EmailNotification.Receiver newReceiver = _factory.createMessengerLogSettingsEmailNotificationReceiver();
            newReceiver.setEmail(email);
            // The Integer references are copied into the element's own list, so later changes to
            // the caller's list do not reach the configuration.
            newReceiver.getLogCode().addAll(codes);
            newReceiver.setWithAttachment(withAttachment);
            newReceiver.getSubjectElement().clear();
            // A null list leaves the new receiver without subject elements, and
            // getNotificationReceivers then reports an empty subject list.
            if (subjectElements != null) {
                ArrayList<NotificationSubjectElementType> nse = new ArrayList<>();
                Iterator<SubjectElement> it = subjectElements.iterator();
                while (it.hasNext()) {
                    SubjectElement se = it.next();
                    NotificationSubjectElementType nset = _factory.createNotificationSubjectElementType();
                    if (1 == se.getType()) {
                        if (se.getVariable() != null && se.getVariable().length() > 0) {
                            nset.setVariable(se.getVariable());
                        } else {
                            // Example: a type-1 element with an empty variable is stored as the
                            // variable "MessageTime".
                            nset.setVariable("MessageTime");
                        }
                    } else if (2 == se.getType()) {
                        if (se.getXpath() != null && se.getXpath().length() > 0) {
                            nset.setXPath(se.getXpath());
                        } else if (se.getText() != null && se.getText().length() > 0) {
                            nset.setXPath(se.getText());
                        } else {
                            nset.setXPath("");
                        }
                    } else {
                        // Any type other than 1 or 2, for example 0 or 7, is stored as text.
                        if (se.getText() != null && se.getText().length() > 0) {
                            nset.setText(se.getText());
                        } else if (se.getXpath() != null && se.getXpath().length() > 0) {
                            nset.setText(se.getXpath());
                        } else {
                            nset.setText("");
                        }
                    }
                    nse.add(nset);
                }
                newReceiver.getSubjectElement().addAll(nse);
            }
            // Appended at the end. Order does not matter to readers, because
            // getNotificationReceivers sorts by email.
            receivers.add(newReceiver);
        }
    }

    /**
     * Removes only the first receiver whose email matches exactly; if none matches, nothing
     * happens.
     */
    @Override
    public void removeNotificationReceiver(String email) {
        List<Messenger.LogSettings.EmailNotification.Receiver> receivers = _messenger.getLogSettings().getEmailNotification().getReceiver();
        Messenger.LogSettings.EmailNotification.Receiver receiver = null;
        Iterator<Messenger.LogSettings.EmailNotification.Receiver> iter = receivers.iterator();
        while (iter.hasNext()) {
            // receiver is reset to null on every mismatch, so after the loop it is non-null only
            // when the break was reached.
            receiver = iter.next();
            if (email.equals(receiver.getEmail())) {
                break;
            } else {
                receiver = null;
            }
        }
        if (receiver != null) {
            // Receivers after the first match with the same email are kept.
            receivers.remove(receiver);
        }
    }

    @Override
    public void setDetailLogOnlyErrors(boolean flag) throws JAXBException {
        // No reload. LogSettings must exist, while DetailLog is created on demand.
        Messenger.LogSettings.DetailLog detailLog = _messenger.getLogSettings().getDetailLog();
        if (detailLog == null) {
            detailLog = _factory.createMessengerLogSettingsDetailLog();
            _messenger.getLogSettings().setDetailLog(detailLog);
        }
        detailLog.setOnlyErrors(flag);
    }

    /**
     * Anything other than INCLUDED, including an unset value, counts as not archived. The same
     * holds for the other archive content getters.
     */
    @Override
    public boolean isArchivePayload() throws JAXBException {
        loadConfigToMemory(false);
        // Example: EXCLUDED or an unset payload both give false. Only INCLUDED gives true.
        return ArchiveSetting.INCLUDED.equals(_messenger.getArchiving().getPayload());
    }

    @Override
    public boolean isArchiveBackendEnvelope() throws JAXBException {
        loadConfigToMemory(false);
        return ArchiveSetting.INCLUDED.equals(_messenger.getArchiving().getBackendEnvelope());
    }

    @Override
    public boolean isArchiveEbXml() throws JAXBException {
        loadConfigToMemory(false);
        return ArchiveSetting.INCLUDED.equals(_messenger.getArchiving().getEbXML());
    }

    @Override
    public boolean isArchiveCertificate() throws JAXBException {
        loadConfigToMemory(false);
        return ArchiveSetting.INCLUDED.equals(_messenger.getArchiving().getCertificate());
    }

    @Override
    public boolean isArchiveSignature() throws JAXBException {
        loadConfigToMemory(false);
        return ArchiveSetting.INCLUDED.equals(_messenger.getArchiving().getSignature());
    }

    @Override
    public boolean isArchiveAttachments() throws JAXBException {
        loadConfigToMemory(false);
        return ArchiveSetting.INCLUDED.equals(_messenger.getArchiving().getAttachments());
    }

    @Override
    public boolean isArchiveRenameAckFiles() throws JAXBException {
        loadConfigToMemory(false);
        // A plain boolean flag, unlike the INCLUDED/EXCLUDED content settings above.
        return _messenger.getArchiving().isRenameAckFiles();
    }

    @Override
    public boolean isArchiveCompression() throws JAXBException {
        loadConfigToMemory(false);
        return _messenger.getArchiving().isCompression();
    }

    @Override
    public void setArchivePayload(boolean include) throws JAXBException {
        // false writes EXCLUDED rather than clearing the value, so the file records the choice
        // explicitly. The getters read EXCLUDED and unset alike.
        if (include) {
            _messenger.getArchiving().setPayload(ArchiveSetting.INCLUDED);
        } else {
            _messenger.getArchiving().setPayload(ArchiveSetting.EXCLUDED);
        }
    }

    @Override
    public void setArchiveBackendEnvelope(boolean include) {
        if (include) {
            _messenger.getArchiving().setBackendEnvelope(ArchiveSetting.INCLUDED);
        } else {
            _messenger.getArchiving().setBackendEnvelope(ArchiveSetting.EXCLUDED);
        }
    }

    @Override
    public void setArchiveEbXml(boolean include) throws JAXBException {
        if (include) {
            _messenger.getArchiving().setEbXML(ArchiveSetting.INCLUDED);
        } else {
            _messenger.getArchiving().setEbXML(ArchiveSetting.EXCLUDED);
        }
    }

    @Override
    public void setArchiveCertificate(boolean include) throws JAXBException {
        if (include) {
            _messenger.getArchiving().setCertificate(ArchiveSetting.INCLUDED);
        } else {
            _messenger.getArchiving().setCertificate(ArchiveSetting.EXCLUDED);
        }
    }

    @Override
    public void setArchiveSignature(boolean include) throws JAXBException {
        if (include) {
            _messenger.getArchiving().setSignature(ArchiveSetting.INCLUDED);
        } else {
            _messenger.getArchiving().setSignature(ArchiveSetting.EXCLUDED);
        }
    }

    @Override
    public void setArchiveAttachments(boolean include) throws JAXBException {
        if (include) {
            _messenger.getArchiving().setAttachments(ArchiveSetting.INCLUDED);
        } else {
            _messenger.getArchiving().setAttachments(ArchiveSetting.EXCLUDED);
        }
    }

    @Override
    public void setArchiveRenameAckFiles(boolean value) throws JAXBException {
        _messenger.getArchiving().setRenameAckFiles(value);
    }

    @Override
    public void setArchiveCompression(boolean value) throws JAXBException {
        // Like the other archive setters, this requires the Archiving element to exist.
        _messenger.getArchiving().setCompression(value);
    }

    @Override
    public String getArchiveFolder() throws JAXBException {
        loadConfigToMemory(false);
        // Returned as stored. No default folder is supplied.
        return _messenger.getArchiving().getFolder();
    }

    @Override
    public void setArchiveFolder(String folder) {
        // No reload here. The value reaches the file only through a save.
        _messenger.getArchiving().setFolder(folder);
    }

    /**
     * An empty or missing failed folder is replaced by the archive folder and saved immediately.
     * This save also persists any pending setter changes and throws if the file was changed
     * externally.
     */
    @Override
    public String getArchiveFailedFolder() throws JAXBException {
        loadConfigToMemory(false);
        String failedFolder = _messenger.getArchiving().getFailedFolder();
        if (failedFolder == null || failedFolder.length() == 0) {
            // getArchiveFolder reloads again, which the 5 s window normally skips directly after
            // the check above.
            failedFolder = getArchiveFolder();
            _messenger.getArchiving().setFailedFolder(failedFolder);
            saveConfigFromMemory();
        }
        return failedFolder;
    }

    @Override
    public void setArchiveFailedFolder(String failedFolder) {
        _messenger.getArchiving().setFailedFolder(failedFolder);
    }

    /**
     * Without an XpListener element, "localhost" is returned.
     */
    @Override
    public String getListenerHost() throws JAXBException {
        loadConfigToMemory(false);
        if (_messenger.getXpListener() == null) {
            return "localhost";
        } else {
            return _messenger.getXpListener().getHost();
        }
    }

    @Override
    public void setListenerHost(String host) throws JAXBException {
        if (_messenger.getXpListener() == null) {
            // Once this element is created, getListenerPort, isListenerSSL and
            // getListenerDataConnectionCount stop using their defaults. They then read whatever
            // the new element holds.
            _messenger.setXpListener(_factory.createMessengerXpListener());
        }
        _messenger.getXpListener().setHost(host);
    }

    /**
     * Without an XpListener element, 9000 is returned.
     */
    @Override
    public int getListenerPort() throws JAXBException {
        loadConfigToMemory(false);
        if (_messenger.getXpListener() == null) {
            return 9000;
        } else {
            // With an XpListener element present, its port is returned even if it was never set.
            return _messenger.getXpListener().getPort();
        }
    }

    @Override
    public void setListenerPort(int port) throws JAXBException {
        if (_messenger.getXpListener() == null) {
            _messenger.setXpListener(_factory.createMessengerXpListener());
        }
        _messenger.getXpListener().setPort(port);
    }

    /**
     * Without an XpListener element, SSL counts as on.
     */
    @Override
    public boolean isListenerSSL() throws JAXBException {
        loadConfigToMemory(false);
        if (_messenger.getXpListener() == null) {
            // Example: with no element, true is returned. After setListenerHost creates the
            // element, the element's SSL value is returned instead.
            return true;
        } else {
            return _messenger.getXpListener().isSsl();
        }
    }

    @Override
    public void setListenerSSL(boolean ssl) throws JAXBException {
        if (_messenger.getXpListener() == null) {
            _messenger.setXpListener(_factory.createMessengerXpListener());
        }
        _messenger.getXpListener().setSsl(ssl);
    }

    /**
     * Falls back to the property-based default when no CA element exists or its email is blank.
     */
    @Override
    public String getCertificateRequestEmail() throws JAXBException {
        loadConfigToMemory(false);
        // isNotBlank treats whitespace-only, such as "  ", as blank, so such a stored email also
        // gives the property default.
        if (_messenger.getCallalorCA() != null &&  StringUtils.isNotBlank(_messenger.getCallalorCA().getCertificateRequestEmail())) {
            return _messenger.getCallalorCA().getCertificateRequestEmail();    
        }
        
        return defaultCertificateRequestEmail;
    }

    @Override
    public String getPasswordEncryption() throws JAXBException {
        loadConfigToMemory(false);
        // PasswordEncryption must be set. The enum's value() string is returned, not its constant
        // name.
        return _messenger.getPasswordEncryption().value();

    }

    @Override
    public String getDatabaseDriver() throws JAXBException {
        loadConfigToMemory(false);
        // Database must exist. This getter and most other database getters supply no default.
        return _messenger.getDatabase().getDriverClass();
    }

    // Decrypts passwords carrying the identifier prefix; others are returned unchanged
    private String getRealPassword(String password) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Base64-decodes the stored value. It is decrypted only if it starts with
        // CRYPTED_PW_IDENTIFIER and has at least one byte after that prefix; any other value is
        // returned exactly as stored. For example, 19 decoded bytes give a 16-byte ciphertext for
        // _passwordCrypt. A value that decodes to exactly the 3 prefix bytes counts as plain text.
        String realPasssword = password;
        // The stored string is always Base64-decoded first. Only the decoded bytes decide whether
        // decryption applies.
        byte[] decodedPw = Base64Decoder.decode(realPasssword);
        boolean encryptedPwFound = true;
        // Strictly greater, so a value must carry at least one byte after the prefix to count as
        // encrypted.
        if (decodedPw.length > CRYPTED_PW_IDENTIFIER.length) {
            // Compares the prefix byte by byte. The first mismatch sets the flag to false and ends
            // the loop.
            for (int i = 0; i < CRYPTED_PW_IDENTIFIER.length && encryptedPwFound; i++) {
                if (decodedPw[i] != CRYPTED_PW_IDENTIFIER[i]) {
                    encryptedPwFound = false;
                    break;
                }
            }
        } else {
            encryptedPwFound = false;
        }

        if (encryptedPwFound) {
            // The ciphertext is everything after the prefix, copied into its own array for
            // decryptPassword.
            byte[] encryptedPw = new byte[decodedPw.length - CRYPTED_PW_IDENTIFIER.length];
            for (int i = 0; i < encryptedPw.length; i++) {
                encryptedPw[i] = decodedPw[i + CRYPTED_PW_IDENTIFIER.length];
            }
            // Decryption errors propagate as InvalidKeyException, BadPaddingException or
            // IllegalBlockSizeException to the password getter's caller.
            realPasssword = _passwordCrypt.decryptPassword(encryptedPw);
        }

        return realPasssword;
    }

    @Override
    public String getDatabasePassword() throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        loadConfigToMemory(false);
        // Database must exist. Without authentication, null is returned and nothing is rewritten.
        AuthenticationType auth = _messenger.getDatabase().getAuthentication();
        if (auth == null) {
            return null;
        }
        // The stored string, before any decryption, is also what the equality check below
        // compares.
        String password = auth.getPassword();
        String realPassword = getRealPassword(password);
        // Equality means getRealPassword found no prefix, so the file holds plain text. It is
        // re-stored encrypted and written at once. Reading a password can therefore rewrite the
        // file, save any other pending in-memory edits, and throw if the file was changed by
        // someone else.
        if (password.equals(realPassword)) {
            setDatabasePassword(password);
            saveConfigFromMemory();
        }
        return realPassword;
    }

    @Override
    public String getDatabaseURL() throws JAXBException {
        loadConfigToMemory(false);
        // Database must exist. The URL is returned as stored.
        return _messenger.getDatabase().getURL();
    }

    @Override
    public String getDatabaseUser() throws JAXBException {
        loadConfigToMemory(false);
        // Requires both Database and its authentication element. No null check is made here.
        return _messenger.getDatabase().getAuthentication().getUsername();
    }

    /**
     * An unsupported dialect is only logged; the configured value is returned regardless.
     */
    @Override
    public String getDatabaseDialect() throws JAXBException {
        loadConfigToMemory(false);

        String messengerDialect = _messenger.getDatabase().getDialect();
        // contains is an exact, case-sensitive match against the Dialect.value() strings.
        if (!getSupportedDialects().contains(messengerDialect)) {
            _log.warn(messengerDialect, "Unsupported Database : " + messengerDialect);
        }
        return _messenger.getDatabase().getDialect();
    }

    /**
     * Returns Dialect.value() strings, while getSupportedDatabases returns the enum constant
     * names.
     */
    @Override
    public List<String> getSupportedDialects() {
        List<String> result = new ArrayList<>();
        // One entry per Dialect constant, in declaration order.
        Dialect[] dialects = Dialect.values();
        for (Dialect dialect : dialects) {
            result.add(dialect.value());
        }
        return result;
    }

    @Override
    public List<String> getSupportedDatabases() {
        List<String> result = new ArrayList<>();
        Dialect[] dialects = Dialect.values();
        for (Dialect dialect : dialects) {
            result.add(dialect.name());
        }
        return result;
    }

    @Override
    public int getDatabaseMaxConnections() throws JAXBException {
        loadConfigToMemory(false);
        // Database and its ConnectionOptions must exist. The same holds for the connection getters
        // below.
        return _messenger.getDatabase().getConnectionOptions().getMaxConnections();
    }

    @Override
    public int getDatabaseMinConnections() throws JAXBException {
        loadConfigToMemory(false);
        return _messenger.getDatabase().getConnectionOptions().getMinConnections();
    }

    @Override
    public boolean isDatabaseLogSQL() throws JAXBException {
        loadConfigToMemory(false);
        return _messenger.getDatabase().getConnectionOptions().isLogSQL();
    }

    @Override
    public int getDatabaseConnectionTimeout() throws JAXBException {
        loadConfigToMemory(false);
        return _messenger.getDatabase().getConnectionOptions().getConnectionTimeout();
    }

    @Override
    public boolean isHttpMultiLineUse() throws JAXBException {
        loadConfigToMemory(false);

        return false;
    }

    @Override
    public String getProxyHost() throws JAXBException {
        loadConfigToMemory(false);
        return _messenger.getProxyConfig().getProxyHost();
    }

    @Override
    public int getProxyPort() throws JAXBException {
        loadConfigToMemory(false);
        return _messenger.getProxyConfig().getProxyPort();
    }

    @Override
    public String getProxyPassword() throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        loadConfigToMemory(false);
        AuthenticationType auth = _messenger.getProxyConfig().getAuthentication();
        // A missing authentication element or a missing password string inside it both return null
        // without touching the file.
        if (auth == null || auth.getPassword() == null) {
            return null;
        }
        String password = auth.getPassword();
        String realPassword = getRealPassword(password);
        // As for the database password, equality means the file held plain text, which is
        // re-stored encrypted and saved at once.
        if (password.equals(realPassword)) {
            setProxyPassword(password);
            saveConfigFromMemory();
        }
        return realPassword;
    }

    @Override
    public String getProxyUser() throws JAXBException {
        loadConfigToMemory(false);
        // Proxy configuration must exist. Only its authentication child may be absent.
        AuthenticationType authentication = _messenger.getProxyConfig().getAuthentication();
        if (authentication != null) {
            return authentication.getUsername();
        } else {
            return null;
        }
    }

    @Override
    public List<String> getProxyBypassList() throws JAXBException {
        loadConfigToMemory(false);
        Messenger.ProxyConfig.BypassList bypassProxyFor = _messenger.getProxyConfig().getBypassList();
        if (bypassProxyFor != null) {
            return bypassProxyFor.getBypassHost();
        }
        // This empty list is new and not attached to the configuration, so adding to it changes
        // nothing. setProxyBypassList is the way to store hosts.
        return new ArrayList<>();
    }

    @Override
    public String getFtpProxyHost() throws JAXBException {
        loadConfigToMemory(false);
        // The FTP proxy section is optional, so each FTP getter checks it before reading.
        if (_messenger.getFtpProxyConfig() != null) {
            return _messenger.getFtpProxyConfig().getProxyHost();
        } else {
            return null;
        }
    }

    /**
     * 0 is returned when no FTP proxy is configured.
     */
    @Override
    public int getFtpProxyPort() throws JAXBException {
        loadConfigToMemory(false);
        if (_messenger.getFtpProxyConfig() != null) {
            return _messenger.getFtpProxyConfig().getProxyPort();
        } else {
            return 0;
        }
    }

    @Override
    public String getFtpProxyPassword() throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        loadConfigToMemory(false);
        // A missing FTP proxy section or authentication yields null. A plain-text password is
        // rewritten encrypted as for the other getters.
        if (_messenger.getFtpProxyConfig() != null) {
            AuthenticationType auth = _messenger.getFtpProxyConfig().getAuthentication();
            if (auth == null) {
                return null;
            }
            String password = auth.getPassword();
            String realPassword = getRealPassword(password);
            if (password.equals(realPassword)) {
                setFtpProxyPassword(password);
                saveConfigFromMemory();
            }
            return realPassword;
        } else {
            return null;
        }
    }

    @Override
    public String getFtpProxyUser() throws JAXBException {
        loadConfigToMemory(false);
        if (_messenger.getFtpProxyConfig() != null) {
            AuthenticationType authentication = _messenger.getFtpProxyConfig().getAuthentication();
            if (authentication != null) {
                return authentication.getUsername();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A missing registry element or blank URL falls back to the property-based default.
     * useDefaultRegistryURL reports the same case as true.
     */
    @Override
    public String getRegistryURL() throws JAXBException {
        // getCallalorRegistry(false) performs the reload, so this getter needs no call of its own.
        Messenger.CallalorRegistry reg = getCallalorRegistry(false);
        if (reg != null && StringUtils.isNotBlank(reg.getRegistryURL())) {
            return reg.getRegistryURL();
        }
        return defaultRegistryURL;
    }

    @Override
    public boolean useDefaultRegistryURL() throws JAXBException {
        Messenger.CallalorRegistry reg = getCallalorRegistry(false);
        // Uses exactly the same blank test as getRegistryURL, so the two always agree.
        if (reg != null && StringUtils.isNotBlank(reg.getRegistryURL())) {
            return false;
        }
        return true;
    }

    /**
     * A blank URL is stored as null, so getRegistryURL falls back to the default. The registry
     * element is created either way; load errors are only logged.
     */
    @Override
    public void setRegistryURL(String registryURL) {
        try {
            if (StringUtils.isNotBlank(registryURL)) {
                getCallalorRegistry(true).setRegistryURL(registryURL);
            } else {
                // Storing null rather than a blank string makes useDefaultRegistryURL report true.
                getCallalorRegistry(true).setRegistryURL(null);
            }
        } catch (JAXBException e) {
            // The error is logged with a first argument of -1 and the method returns normally. The
            // caller cannot tell whether the URL was set.
            _log.error((long)-1, e.getMessage());
        }
    }

    /**
     * With create set, a missing registry element is added to the in-memory tree; otherwise null
     * is returned for it.
     */
    private Messenger.CallalorRegistry getCallalorRegistry(boolean create) throws JAXBException {
        loadConfigToMemory(false);
        Messenger.CallalorRegistry reg = _messenger.getCallalorRegistry();
        // Without create, a missing element is not added, so read paths leave the tree unchanged.
        if (create && reg == null) {
            reg = _factory.createMessengerCallalorRegistry();
            _messenger.setCallalorRegistry(reg);
        }
        return reg;
    }

    @Override
    public boolean isRegistryConfigured() {
        try {
            // Only the element's presence counts here. Its contents are not checked.
            return getCallalorRegistry(false) != null;
        } catch (JAXBException e) {
            _log.error((long)-1, e.getMessage());
            return false;
        }
    }

    /**
     * Returns null when the registry element is missing and create is false.
     */
    private DownloadIntervalType getCallalorRegistryDownloadIntervalType(boolean create) throws JAXBException {
        DownloadIntervalType downloadInterval = null;

        Messenger.CallalorRegistry reg = getCallalorRegistry(create);
        if (reg != null) {
            downloadInterval = reg.getDownloadInterval();
            // The interval element is created only when create is set and the registry element
            // exists, which create itself guarantees.
            if (create && downloadInterval == null) {
                downloadInterval = _factory.createDownloadIntervalType();
                reg.setDownloadInterval(downloadInterval);
            }
        }
        return downloadInterval;
    }

    @Override
    public String getRegistryUsername() throws JAXBException {
        // getCallalorRegistry reloads again. Directly after this call that falls within the 5 s
        // window and skips the file check.
        loadConfigToMemory(false);
        AuthenticationType auth = getCallalorRegistryAuthenticationType(false);
        if (auth != null) {
            return auth.getUsername();
        } else {
            return null;
        }
    }

    @Override
    public void setRegistryUsername(String username) {
        // Creates the registry and authentication elements when missing.
        getCallalorRegistryAuthenticationType(true).setUsername(username);
    }

    @Override
    public String getRegistryPassword() throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        loadConfigToMemory(false);
        AuthenticationType auth = getCallalorRegistryAuthenticationType(false);
        if (auth == null) {
            return null;
        }
        String password = auth.getPassword();
        String realPassword = getRealPassword(password);
        // Same plain-text detection and immediate encrypted save as the other password getters.
        if (password.equals(realPassword)) {
            setRegistryPassword(password);
            saveConfigFromMemory();
        }
        return realPassword;
    }

    /**
     * A null password is stored as null. Otherwise it is stored encrypted with the identifier
     * prefix.
     */
    @Override
    public void setRegistryPassword(String password) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Encrypted first, so a crypto failure throws before any registry element is created.
        String registryPass = getEncryptedPassword(password);
        getCallalorRegistryAuthenticationType(true).setPassword(registryPass);
    }

    /**
     * A missing element or an unset enabled flag counts as disabled.
     */
    @Override
    public boolean isRegistryDownloadEnabled() throws JAXBException {
        loadConfigToMemory(false);
        DownloadIntervalType downloadInterval = getCallalorRegistryDownloadIntervalType(false);
        if (downloadInterval != null) {
            Boolean enabled = downloadInterval.isEnabled();
            return enabled != null && enabled.booleanValue();
        } else {
            return false;
        }
    }

    @Override
    public boolean isRegistryCleanUpEnabled() throws JAXBException {
        Messenger.CallalorRegistry callalorRegistry = getCallalorRegistry(false);
        // A missing registry element counts as disabled.
        return callalorRegistry != null && callalorRegistry.isRegistryCleanUpEnabled();
    }

    @Override
    public void setRegistryCleanUpEnabled(boolean enableCleanUp) throws JAXBException {
        // Creates the registry element if it is missing.
        Messenger.CallalorRegistry callalorRegistry = getCallalorRegistry(true);
        callalorRegistry.setRegistryCleanUpEnabled(enableCleanUp);
    }

    @Override
    public boolean isAutomaticAgreementUpdateEnabled() throws JAXBException {
        loadConfigToMemory(false);
        DownloadIntervalType downloadInterval = getCallalorRegistryDownloadIntervalType(false);
        if (downloadInterval != null) {
            // Without a download-interval element, automatic agreement update counts as off.
            return downloadInterval.isAutomaticAgreementUpdate();
        } else {
            return false;
        }
    }

    @Override
    public void setAutomaticAgreementUpdateEnabled(boolean enabled) {
        try {
            // Creates the registry and download-interval elements when missing. A load error is
            // only logged.
            getCallalorRegistryDownloadIntervalType(true).setAutomaticAgreementUpdate(enabled);
        } catch (JAXBException e) {
            _log.error((long)-1, e.getMessage());
        }
    }

    @Override
    public void setRegistryDownloadEnabled(boolean enabled) {
        try {
            getCallalorRegistryDownloadIntervalType(true).setEnabled(enabled);
        } catch (JAXBException e) {
            _log.error((long)-1, e.getMessage());
        }
    }

    /**
     * 24 is returned when no download-interval element exists.
     */
    @Override
    public int getRegistryDownloadInterval() throws JAXBException {
        loadConfigToMemory(false);
        DownloadIntervalType downloadInterval = getCallalorRegistryDownloadIntervalType(false);
        if (downloadInterval != null) {
            // With the element present, its stored value is returned, not the default 24.
            return downloadInterval.getValue();
        } else {
            return 24;
        }
    }

    @Override
    public void setRegistryDownloadInterval(int downloadInterval) {
        // Delegates with create true, so missing registry and interval elements are added before
        // the value is set.
        setRegistryDownloadInterval(downloadInterval, true);
    }

    /**
     * With create false, only an existing download-interval element is updated; otherwise the call
     * does nothing.
     */
    @Override
    public void setRegistryDownloadInterval(int downloadInterval, boolean create) {
        try {
            // Example: create false and no registry element give null, and the interval is left
            // unset.
            DownloadIntervalType dit = getCallalorRegistryDownloadIntervalType(create);
            if (dit != null) {
                dit.setValue(downloadInterval);
            }
        } catch (JAXBException e) {
            _log.error((long)-1, e.getMessage());
        }
    }

    /**
     * Load errors are only logged and yield null. With create set, the registry and its
     * authentication element are added if missing.
     */
    private AuthenticationType getCallalorRegistryAuthenticationType(boolean create) {
        AuthenticationType auth = null;
        try {
            // A load error is logged and null is returned. Callers that dereference the result
            // without checking then fail.
            Messenger.CallalorRegistry reg = getCallalorRegistry(create);
            if (reg != null) {
                auth = reg.getAuthentication();
                if (create && auth == null) {
                    auth = _factory.createAuthenticationType();
                    reg.setAuthentication(auth);
                }
            }
        } catch (JAXBException e) {
            _log.error((long)-1, e.getMessage());
        }
        return auth;
    }

    /**
     * Creates the registry element in memory as a side effect. A load error yields false.
     */
    @Override
    public boolean isRegistryPartnerCreationEnabled() {
        try {
            Messenger.CallalorRegistry reg = getCallalorRegistry(true);
            // Because the element is created when missing, a fresh element's partner-creation
            // value is returned.
            return reg.isRemotePartnerCreation();
        } catch (JAXBException ex) {
            _log.error((long)-1, ex.getMessage());
            return false;
        }
    }

    @Override
    public void setRegistryPartnerCreationEnabled(boolean enable) {
        try {
            Messenger.CallalorRegistry reg = getCallalorRegistry(true);
            // Creates the registry element if it is missing. The early return only ends the method
            // after logging.
            reg.setRemotePartnerCreation(enable);
        } catch (JAXBException e) {
            _log.error((long)-1, e.getMessage());
            return;
        }
    }

    /**
     * Only the first configured interval is returned; with none, the result is 60.
     */
    @Override
    public int getDefaultRetransmissionRetryInterval() throws JAXBException {
        loadConfigToMemory(false);
        // DefaultRetransmissionHandling must exist. Example: intervals [120, 300] give 120, and an
        // empty list gives 60.
        List<Integer> temp = _messenger.getDefaultRetransmissionHandling().getRetryInterval();
        if (temp.isEmpty()) {
            return 60;
        } else {
            return temp.get(0).intValue();
        }
    }

    /**
     * Read-only view; changes go through setDefaultRetransmissionRetryInterval.
     */
    @Override
    public List<Integer> getDefaultRetransmissionRetryIntervals() throws JAXBException {
        loadConfigToMemory(false);
        // An empty view is returned when no interval is configured. The fallback 60 applies only
        // to the single-value getter.
        return Collections.unmodifiableList(_messenger.getDefaultRetransmissionHandling().getRetryInterval());
    }

    /**
     * Without a configured value, the result is 3.
     */
    @Override
    public int getDefaultRetransmissionRetries() throws JAXBException {
        loadConfigToMemory(false);
        // Example: an unset value gives 3, while an explicit 0 is returned as 0.
        Integer temp = _messenger.getDefaultRetransmissionHandling().getRetries();
        if (temp == null) {
            return 3;
        } else {
            return temp.intValue();
        }
    }
     
    @Override
    public String getDefaultAdapterId() throws JAXBException {                                
        loadConfigToMemory(false);
        // Returned as stored, possibly null. No default adapter is chosen here.
        return _messenger.getDefaultAdapterId();
    }

    @Override
    public void setDefaultAdapterId(String adapterId) {
        _messenger.setDefaultAdapterId(adapterId);
    }

    @Override
    public String getMailServerPassword() throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        loadConfigToMemory(false);
        // InboundMailService must exist. Missing authentication yields null, and a plain-text
        // password is rewritten as for the other getters.
        AuthenticationType auth = _messenger.getInboundMailService().getAuthentication();
        if (auth == null) {
            return null;
        }
        String password = auth.getPassword();
        String realPassword = getRealPassword(password);
        if (password.equals(realPassword)) {
            setMailServerPassword(password);
            saveConfigFromMemory();
        }
        return realPassword;
    }

    @Override
    public String getMailServerHost() throws JAXBException {
        loadConfigToMemory(false);

        // InboundMailService and its MailServer must exist.
        return _messenger.getInboundMailService().getMailServer().getValue();
    }

    @Override
    public String getMailServerProtocol() throws JAXBException {
        loadConfigToMemory(false);

        // Returns the protocol enum's value() string, which setMailServerProtocol parses back with
        // fromValue.
        return _messenger.getInboundMailService().getMailServer().getProtocol().value();
    }

    @Override
    public String getMailServerUser() throws JAXBException {
        loadConfigToMemory(false);
        if (_messenger.getInboundMailService().getAuthentication() != null) {
            return _messenger.getInboundMailService().getAuthentication().getUsername();
        } else {
            return null;
        }
    }

    @Override
    public int getMailPollInterval() throws JAXBException {
        loadConfigToMemory(false);
        return _messenger.getInboundMailService().getPollInterval();
    }

    @Override
    public String getMailInboxFolder() throws JAXBException {
        loadConfigToMemory(false);
        return _messenger.getInboundMailService().getMailServer().getInboxFolder();
    }

    @Override
    public byte[] getSmimePassword() throws JAXBException {
        loadConfigToMemory(false);
        // Returned as stored bytes, without the prefix detection and decryption that the other
        // passwords go through.
        return _messenger.getInboundMailService().getSMIMEPassword();
    }

    @Override
    public String getSmtpFromAddress() throws JAXBException {
        loadConfigToMemory(false);
        // OutboundMailService must exist for this and the SMTP getters below.
        return _messenger.getOutboundMailService().getFromAddress();
    }

    @Override
    public String getSmtpPassword() throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        loadConfigToMemory(false);
        // A missing authentication yields null. A plain-text password is re-stored encrypted and
        // saved.
        AuthenticationType auth = _messenger.getOutboundMailService().getAuthentication();
        if (auth == null) {
            return null;
        }
        String password = auth.getPassword();
        String realPassword = getRealPassword(password);
        if (password.equals(realPassword)) {
            setSmtpPassword(password);
            saveConfigFromMemory();
        }
        return realPassword;
    }

    @Override
    public String getSmtpServerHost() throws JAXBException {
        loadConfigToMemory(false);
        // OutboundMailService and its SMTPServer must exist.
        return _messenger.getOutboundMailService().getSMTPServer().getValue();
    }

    @Override
    public String getSmtpServerProtocol() throws JAXBException {
        loadConfigToMemory(false);
        // Returns the protocol enum's value() string, the form setSmtpServerProtocol expects back.
        return _messenger.getOutboundMailService().getSMTPServer().getProtocol().value();
    }

    @Override
    public String getSmtpUser() throws JAXBException {
        loadConfigToMemory(false);
        AuthenticationType authentication = _messenger.getOutboundMailService().getAuthentication();
        if (authentication != null) {
            return authentication.getUsername();
        } else {
            return null;
        }
    }

    @Override
    public void setCertificateRequestEmail(String certificateRequestEmail) {
        // Creates the CA element when missing, so an empty email can be stored.
        // getCertificateRequestEmail still treats a blank email as unset.
        Messenger.CallalorCA callalorCA = _messenger.getCallalorCA();
        if (callalorCA == null) {
            callalorCA = _factory.createMessengerCallalorCA();
            _messenger.setCallalorCA(callalorCA);
        }
        callalorCA.setCertificateRequestEmail(certificateRequestEmail);

    }

    @Override
    public void setPasswordEncryption(String encryptionType) {
        // The string must be one of the PasswordEncryptionType values accepted by fromValue.
        _messenger.setPasswordEncryption(PasswordEncryptionType.fromValue(encryptionType));
    }

    @Override
    public void setDatabaseDriver(String databaseDriver) {
        // Database must exist. Nothing is created here.
        _messenger.getDatabase().setDriverClass(databaseDriver);

    }

    /**
     * Stored form is Base64(prefix + ciphertext). A 16-byte ciphertext becomes 19 bytes, which
     * encode to 28 Base64 characters. getRealPassword strips the same prefix, so both methods must
     * use CRYPTED_PW_IDENTIFIER unchanged. A null password stays null.
     */
    private String getEncryptedPassword(String password) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        if (password == null) {
            return null;
        }
        // The ciphertext comes from _passwordCrypt. getRealPassword later hands exactly these
        // bytes back to decryptPassword.
        byte[] cryptedPW = _passwordCrypt.encryptPassword(password);
        byte[] storedCryptedPw = new byte[CRYPTED_PW_IDENTIFIER.length + cryptedPW.length];

        // The prefix goes first, then the ciphertext, so the layout matches the offset
        // getRealPassword strips.
        for (int i = 0; i < CRYPTED_PW_IDENTIFIER.length; i++) {
            storedCryptedPw[i] = CRYPTED_PW_IDENTIFIER[i];
        }
        for (int i = 0; i < cryptedPW.length; i++) {
            storedCryptedPw[i + CRYPTED_PW_IDENTIFIER.length] = cryptedPW[i];
        }
        return Base64Encoder.encode(storedCryptedPw);
    }

    @Override
    public void setDatabasePassword(String databasePassword) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Encrypted before the authentication element is created, so an encryption failure leaves
        // the tree unchanged.
        String dbPassword = getEncryptedPassword(databasePassword);
        AuthenticationType auth = _messenger.getDatabase().getAuthentication();
        if (auth == null) {
            auth = _factory.createAuthenticationType();
            _messenger.getDatabase().setAuthentication(auth);
        }
        auth.setPassword(dbPassword);

    }

    @Override
    public void setDatabaseURL(String databaseURL) {
        _messenger.getDatabase().setURL(databaseURL);

    }

    @Override
    public void setDatabaseUser(String databaseUser) {
        // Unlike setDatabasePassword, this does not create the authentication element, so it must
        // already exist.
        _messenger.getDatabase().getAuthentication().setUsername(databaseUser);

    }

    @Override
    public void setDatabaseDialect(String dialect) {
        _messenger.getDatabase().setDialect(dialect);

    }

    @Override
    public void setDatabaseMaxConnections(int count) {
        // Database and ConnectionOptions must exist for this and the other connection setters.
        _messenger.getDatabase().getConnectionOptions().setMaxConnections(count);

    }

    @Override
    public void setDatabaseMinConnections(int count) {
        _messenger.getDatabase().getConnectionOptions().setMinConnections(count);

    }

    @Override
    public void setDatabaseConnectionTimeout(int timeout) {
        _messenger.getDatabase().getConnectionOptions().setConnectionTimeout(timeout);

    }

    /**
     * This boolean overload sets the SQL logging flag that isDatabaseLogSQL reads.
     */
    @Override
    public void setDatabaseConnectionTimeout(boolean flag) {
        _messenger.getDatabase().getConnectionOptions().setLogSQL(flag);

    }

    @Override
    public void setHttpMultiLineUse(boolean allowMultiLine) {
    }

    @Override
    public void setProxyHost(String proxyHost) {
        // ProxyConfig must exist for the proxy setters. Only its authentication and bypass list
        // are created on demand.
        _messenger.getProxyConfig().setProxyHost(proxyHost);

    }

    @Override
    public void setProxyPort(int proxyPort) {
        _messenger.getProxyConfig().setProxyPort(proxyPort);

    }

    private void createProxyAuthentication() {
        // Created only when absent, so existing user, password and domain settings are kept.
        if (_messenger.getProxyConfig().getAuthentication() == null) {
            AuthenticationType newAuthentication = _factory.createAuthenticationType();
            _messenger.getProxyConfig().setAuthentication(newAuthentication);
        }
    }

    private Messenger.FtpProxyConfig createFtpProxyConfig() {
        Messenger.FtpProxyConfig ftpProxyConfig = _messenger.getFtpProxyConfig();
        // Unlike the HTTP proxy, the FTP proxy section itself is optional and is created on first
        // use.
        if (ftpProxyConfig == null) {
            ftpProxyConfig = _factory.createMessengerFtpProxyConfig();
            _messenger.setFtpProxyConfig(ftpProxyConfig);
        }
        return ftpProxyConfig;
    }

    @Override
    public void setFtpProxyHost(String proxyHost) {
        createFtpProxyConfig().setProxyHost(proxyHost);
    }

    @Override
    public void setFtpProxyPort(int proxyPort) {
        createFtpProxyConfig().setProxyPort(proxyPort);
    }

    /**
     * Also creates the FTP proxy configuration if it is missing.
     */
    private AuthenticationType createFtpProxyAuthentication() {
        AuthenticationType authentication = createFtpProxyConfig().getAuthentication();
        // The second createFtpProxyConfig call returns the section already found or created by the
        // first.
        if (authentication == null) {
            authentication = _factory.createAuthenticationType();
            createFtpProxyConfig().setAuthentication(authentication);
        }
        return authentication;
    }

    @Override
    public void setFtpProxyPassword(String proxyPassword) throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        String proxyPass = getEncryptedPassword(proxyPassword);
        // Also creates the FTP proxy section and its authentication when missing. A null password
        // is stored as null.
        createFtpProxyAuthentication().setPassword(proxyPass);
    }

    @Override
    public void setFtpProxyUser(String proxyUser) throws JAXBException {
        createFtpProxyAuthentication().setUsername(proxyUser);
    }

    /**
     * Defaults are created for whichever of MessageQueues, inbound or outbound is absent: inbound scan 5000
     * ms, delivery timeout 300000 ms, retry delay 60000 ms, outbound scan 5000 ms. These match the
     * fallbacks in the queue getters.
     */
    private void createMessageQueueSettings() {
        if (_messenger.getMessageQueues() == null) {
            Messenger.MessageQueues newMessageQueue = _factory.createMessengerMessageQueues();
            _messenger.setMessageQueues(newMessageQueue);
        }
        if (_messenger.getMessageQueues().getInbound() == null) {
            // Notification retry is not set here. getInboundQueueNotificationRetry falls back to 1
            // for it.
            Messenger.MessageQueues.Inbound inqueue = _factory.createMessengerMessageQueuesInbound();
            inqueue.setScanTime(5000L);
            inqueue.setDeliveryTimeout(300000L);
            inqueue.setRetryDelay(60000L);
            _messenger.getMessageQueues().setInbound(inqueue);
        }
        if (_messenger.getMessageQueues().getOutbound() == null) {
            Messenger.MessageQueues.Outbound outqueue = _factory.createMessengerMessageQueuesOutbound();
            outqueue.setScanTime(5000L);
            _messenger.getMessageQueues().setOutbound(outqueue);
        }
    }

    @Override
    public void setProxyPassword(String proxyPassword) throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Encrypted before the authentication element is created, so a crypto failure changes
        // nothing.
        String proxyPass = getEncryptedPassword(proxyPassword);
        createProxyAuthentication();
        _messenger.getProxyConfig().getAuthentication().setPassword(proxyPass);
    }

    @Override
    public void setProxyUser(String proxyUser) throws JAXBException {
        createProxyAuthentication();
        _messenger.getProxyConfig().getAuthentication().setUsername(proxyUser);
    }

    /**
     * Also creates the proxy authentication element. An existing bypass list is emptied before the
     * new hosts are added.
     */
    @Override
    public void setProxyBypassList(List<String> bypassList) {
        createProxyAuthentication();
        // The bypass list is edited in place when present. A new list is attached only when none
        // exists.
        Messenger.ProxyConfig.BypassList bypassProxyList = _messenger.getProxyConfig().getBypassList();
        if (bypassProxyList == null) {
            bypassProxyList = new Messenger.ProxyConfig.BypassList();
            _messenger.getProxyConfig().setBypassList(bypassProxyList);
        } else {
            bypassProxyList.getBypassHost().clear();
        }
        // The caller's host strings are added after clearing, so duplicates in the argument are
        // kept.
        bypassProxyList.getBypassHost().addAll(bypassList);
    }

    /**
     * Replaces the whole interval list with this single value.
     */
    @Override
    public void setDefaultRetransmissionRetryInterval(int retransmissionInterval) {
        List<Integer> intervals = _messenger.getDefaultRetransmissionHandling().getRetryInterval();
        intervals.clear();
        intervals.add(Integer.valueOf(retransmissionInterval));
    }

    @Override
    public void setDefaultRetransmissionRetries(int retransmissionTrials) {
        // Stored as given. Only the getter falls back to 3 when the value is unset.
        _messenger.getDefaultRetransmissionHandling().setRetries(retransmissionTrials);
    }

    @Override
    public void setSmtpFromAddress(String smtpFromAddress) {
        _messenger.getOutboundMailService().setFromAddress(smtpFromAddress);

    }

    @Override
    public void setSmtpPassword(String smtpPassword) throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Same encrypt-then-create order as the other password setters.
        String smtpPass = getEncryptedPassword(smtpPassword);
        createSmtpAuthentication();
        _messenger.getOutboundMailService().getAuthentication().setPassword(smtpPass);
    }

    private void createSmtpAuthentication() {
        // Existing SMTP authentication is kept, so setting the password does not clear the user.
        if (_messenger.getOutboundMailService().getAuthentication() == null) {
            AuthenticationType newAuthentication = _factory.createAuthenticationType();
            _messenger.getOutboundMailService().setAuthentication(newAuthentication);
        }
    }

    @Override
    public void setSmtpServerHost(String smtpServerHost) {
        _messenger.getOutboundMailService().getSMTPServer().setValue(smtpServerHost);

    }

    @Override
    public void setSmtpServerProtocol(String smtpServerProtocol) {
        // The protocol string must be accepted by SmtpServerType.fromValue, the form returned by
        // getSmtpServerProtocol.
        _messenger.getOutboundMailService().getSMTPServer().setProtocol(SmtpServerType.fromValue(smtpServerProtocol));

    }

    @Override
    public void setSmtpUser(String smtpUser) throws JAXBException {
        createSmtpAuthentication();
        _messenger.getOutboundMailService().getAuthentication().setUsername(smtpUser);
    }

    @Override
    public void setMailServerPassword(String mailPassword) throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Encrypted first, then the inbound authentication is created if missing.
        String mailPass = getEncryptedPassword(mailPassword);
        createMailServerAuthentication();
        _messenger.getInboundMailService().getAuthentication().setPassword(mailPass);
    }

    private void createMailServerAuthentication() {
        if (_messenger.getInboundMailService().getAuthentication() == null) {
            AuthenticationType newAuthentication = _factory.createAuthenticationType();
            _messenger.getInboundMailService().setAuthentication(newAuthentication);
        }
    }

    @Override
    public void setMailServerHost(String mailServerHost) {

        // InboundMailService and its MailServer must exist. Nothing is created here.
        _messenger.getInboundMailService().getMailServer().setValue(mailServerHost);

    }

    @Override
    public void setMailServerProtocol(String protocol) {
        // The string must be accepted by MailServerType.fromValue, the form returned by
        // getMailServerProtocol.
        _messenger.getInboundMailService().getMailServer().setProtocol(MailServerType.fromValue(protocol));
    }

    @Override
    public void setMailServerUser(String mailUser) throws JAXBException {
        createMailServerAuthentication();
        _messenger.getInboundMailService().getAuthentication().setUsername(mailUser);
    }

    @Override
    public void setMailPollInterval(int interval) {
        // InboundMailService must exist. The interval is stored without range checks.
        _messenger.getInboundMailService().setPollInterval(interval);

    }

    @Override
    public void setMailInboxFolder(String folder) {
        _messenger.getInboundMailService().getMailServer().setInboxFolder(folder);

    }

    @Override
    public void setSmimePassword(byte[] password) {
        // Stored as raw bytes, with no encryption step like the other passwords.
        _messenger.getInboundMailService().setSMIMEPassword(password);
    }

    /**
     * A missing element or a value of 0 or below yields 5000.
     */
    @Override
    public long getInboundQueueScanTime() throws JAXBException {
        // -1 is a sentinel, so a missing queue element falls into the default branch. Example: a
        // stored 0 also gives 5000.
        long result = -1;
        loadConfigToMemory(false);

        if (_messenger.getMessageQueues() != null && _messenger.getMessageQueues().getInbound() != null) {
            result = _messenger.getMessageQueues().getInbound().getScanTime();
        }

        if (result <= 0) {
            result = 5000;
        }
        return result;
    }

    @Override
    public void setInboundQueueScanTime(long time) throws JAXBException {
        // Creates the queues if missing. A new inbound element also brings the default delivery
        // timeout and retry delay.
        createMessageQueueSettings();
        _messenger.getMessageQueues().getInbound().setScanTime(time);
    }

    /**
     * Load errors are ignored here. A missing timeout or one below 1 yields 300000.
     */
    @Override
    public long getInboundQueueDeliveryTimeout() {
        Long result = null;
        try {
            // A failed reload is ignored, and the value comes from the tree still in memory.
            loadConfigToMemory(false);

            if (_messenger.getMessageQueues() != null && _messenger.getMessageQueues().getInbound() != null) {
                result = _messenger.getMessageQueues().getInbound().getDeliveryTimeout();
            }
        } catch (JAXBException e) {

        }
        // Example: a stored 0 or -5 gives 300000. A stored 120000 is returned unchanged.
        if (result == null || result < 1) {
            result = 300000L;
        }
        return result;
    }

    @Override
    public void setInboundQueueDeliveryTimeout(long timeout) throws JAXBException {
        createMessageQueueSettings();
        _messenger.getMessageQueues().getInbound().setDeliveryTimeout(timeout);
    }

    /**
     * Load errors are ignored here. A missing value or one below 1 yields 1.
     */
    @Override
    public int getInboundQueueNotificationRetry() {
        Integer result = null;
        try {
            loadConfigToMemory(false);

            if (_messenger.getMessageQueues() != null && _messenger.getMessageQueues().getInbound() != null) {
                result = _messenger.getMessageQueues().getInbound().getNotificationRetry();
            }
        } catch (JAXBException e) {

        }
        // Example: a stored 0 gives 1. A stored 4 is returned unchanged.
        if (result == null || result.intValue() < 1) {
            result = 1;
        }
        return result.intValue();
    }

    @Override
    public void setInboundQueueNotificationRetry(int notificationRetry) throws JAXBException {
        createMessageQueueSettings();
        _messenger.getMessageQueues().getInbound().setNotificationRetry(notificationRetry);
    }

    /**
     * A missing value or one of 0 or below yields 60000.
     */
    @Override
    public long getInboundQueueRetryDelay() throws JAXBException {
        Long result = null;
        loadConfigToMemory(false);

        if (_messenger.getMessageQueues() != null && _messenger.getMessageQueues().getInbound() != null) {
            result = _messenger.getMessageQueues().getInbound().getRetryDelay();
        }

        // Unlike the delivery-timeout and notification getters, a load error propagates here.
        if (result == null || result <= 0) {
            result = 60000L;
        }
        return result;
    }

    @Override
    public void setInboundQueueRetryDelay(long delay) throws JAXBException {
        createMessageQueueSettings();
        _messenger.getMessageQueues().getInbound().setRetryDelay(delay);
    }

    /**
     * A missing element or a value of 0 or below yields 5000.
     */
    @Override
    public long getOutboundQueueScanTime() throws JAXBException {
        // Same sentinel handling as the inbound scan time.
        long result = -1;
        loadConfigToMemory(false);

        if (_messenger.getMessageQueues() != null && _messenger.getMessageQueues().getOutbound() != null) {
            result = _messenger.getMessageQueues().getOutbound().getScanTime();
        }

        if (result <= 0) {
            result = 5000;
        }
        return result;
    }

    @Override
    public void setOutboundQueueScanTime(long time) throws JAXBException {
        // Creating the queues here may also add an inbound element with its defaults.
        createMessageQueueSettings();
        _messenger.getMessageQueues().getOutbound().setScanTime(time);
    }

    @Override
    public boolean isNtpEnabled() throws JAXBException {
        loadConfigToMemory(false);

        Messenger.NtpServers cfgNtpServers = _messenger.getNtpServers();
        if (cfgNtpServers != null) {
            // An existing element's enabled flag is returned. A missing element counts as
            // disabled.
            return cfgNtpServers.isEnabled();
        }
        return false;
    }

    @Override
    public void setNtpEnabled(boolean enabled) throws JAXBException {
        Messenger.NtpServers cfgNtpServers = _messenger.getNtpServers();
        if (cfgNtpServers == null) {
            // Creates an NtpServers element. Afterwards getNtpServers returns a list instead of
            // null, so checkForNtpServers no longer seeds defaults.
            cfgNtpServers = _factory.createMessengerNtpServers();
            _messenger.setNtpServers(cfgNtpServers);
        }
        cfgNtpServers.setEnabled(enabled);
    }

    /**
     * Returns 0 when the NtpServers element is missing; checkForNtpServers treats any value of 0
     * or below as unset.
     */
    @Override
    public int getNtpServerSynchronizeIntervalHours() throws JAXBException {
        loadConfigToMemory(false);

        Messenger.NtpServers cfgNtpServers = _messenger.getNtpServers();
        if (cfgNtpServers != null) {
            // The stored interval is returned even when it is 0 or negative. Only
            // checkForNtpServers replaces such values.
            return cfgNtpServers.getSynchronizeIntervalHours();
        }
        return 0;
    }

    @Override
    public void setNtpServerSynchronizeIntervalHours(int interval) throws JAXBException {
        Messenger.NtpServers cfgNtpServers = _messenger.getNtpServers();
        if (cfgNtpServers == null) {
            cfgNtpServers = _factory.createMessengerNtpServers();
            _messenger.setNtpServers(cfgNtpServers);
        }
        cfgNtpServers.setSynchronizeIntervalHours(interval);
    }

    /**
     * Returns null rather than an empty list when the NtpServers element is missing;
     * checkForNtpServers relies on this to seed defaults only once. Servers without a configured
     * port keep NtpServer's own default.
     */
    @Override
    public ArrayList<NtpServer> getNtpServers() throws JAXBException {
        loadConfigToMemory(false);

        ArrayList<NtpServer> ntpServers = new ArrayList<>();

        Messenger.NtpServers cfgNtpServers = _messenger.getNtpServers();
        // Absence of the element is reported as null, while an element with no servers gives an
        // empty list.
        if (cfgNtpServers != null) {

            List<de.seldadex.xmlpipe.config.messenger.NtpServer> cfgNtpServerList = cfgNtpServers.getNtpServer();
            if (cfgNtpServerList != null) {
                Iterator<de.seldadex.xmlpipe.config.messenger.NtpServer> iter = cfgNtpServerList.iterator();
                while (iter.hasNext()) {
                    de.seldadex.xmlpipe.config.messenger.NtpServer ntp = iter.next();
                    // A new NtpServer is built per entry, so changes to the result do not alter
                    // the configuration.
                    NtpServer ntpServer = new NtpServer(ntp.getHostname());
                    Integer port = ntp.getPort();
                    if (port != null) {
                        ntpServer.setPort(port.intValue());
                    }
                    ntpServers.add(ntpServer);
                }
            }
        } else {
            return null;
        }

        return ntpServers;
    }

    /**
     * Replaces the whole server list and creates the NtpServers element if needed.
     */
    @Override
    public void setNtpServers(List<NtpServer> ntpServers) throws JAXBException {
        ArrayList<de.seldadex.xmlpipe.config.messenger.NtpServer> cfgNtpServerList = new ArrayList<>();

        for (NtpServer ntpServer : ntpServers) {
            de.seldadex.xmlpipe.config.messenger.NtpServer ntp = _factory.createNtpServer();
            ntp.setHostname(ntpServer.getHostname());
            // Only non-standard NTP ports are written to the configuration
            if (123 != ntpServer.getPort()) {
                ntp.setPort(ntpServer.getPort());
            }
            cfgNtpServerList.add(ntp);
        }

        Messenger.NtpServers cfgNtpServers = _messenger.getNtpServers();
        if (cfgNtpServers == null) {
            cfgNtpServers = _factory.createMessengerNtpServers();
            _messenger.setNtpServers(cfgNtpServers);
        }
        // Cleared and refilled, so an empty argument keeps an NtpServers element with no servers.
        cfgNtpServers.getNtpServer().clear();
        cfgNtpServers.getNtpServer().addAll(cfgNtpServerList);
    }

    /**
     * 0 is returned when no value is configured.
     */
    @Override
    public int getOkEventAge() throws JAXBException {
        loadConfigToMemory(false);

        // LogSettings must exist. Only the age value may be unset.
        Integer ok = _messenger.getLogSettings().getOkEventAge();

        if (ok == null) {
            return 0;
        } else {
            return ok.intValue();
        }
    }

    @Override
    public void setOkEventAge(int okEventAge) {
        // No reload. The value reaches the file only through a save.
        _messenger.getLogSettings().setOkEventAge(okEventAge);
    }

    @Override
    public void setProxyDomain(String domain) {
        // ProxyConfig must exist. The domain is stored as given.
        _messenger.getProxyConfig().setNTDomain(domain);
    }

    @Override
    public String getProxyDomain() throws JAXBException {
        loadConfigToMemory(false);

        return _messenger.getProxyConfig().getNTDomain();
    }

    @Override
    public String getWorkFolder() throws JAXBException {

        loadConfigToMemory(false);

        // Folders must exist. The work folder is returned as stored.
        return _messenger.getFolders().getWorkFolder();
    }

    @Override
    public void setWorkFolder(String workFolder) {

        // No reload and no element creation.
        _messenger.getFolders().setWorkFolder(workFolder);
    }

    /**
     * Rereads the file only if its modification time differs from the one recorded at the last
     * load.
     */
    @Override
    public void forceReload() throws JAXBException {
        // Forcing bypasses only the 5 s window, not the timestamp check. Pending setter changes
        // are dropped only when the file actually changed.
        loadConfigToMemory(true);
    }

    @Override
    public boolean isLoopback() {
        // Read from memory without a reload, as are the other communication-setting accessors that
        // take no load step.
        return _messenger.getCommunicationSettings().isLoopback();
    }

    @Override
    public void setLoopback(boolean allowLoopback) {
        _messenger.getCommunicationSettings().setLoopback(allowLoopback);
    }

    @Override
    public boolean isRequeueFailedMessagesEnabled() {
        // No reload here, so an external file change is seen only after another getter refreshes
        // the tree.
        return _messenger.getCommunicationSettings().isRequeueFailedMessages();
    }

    @Override
    public void setRequeueFailedMessages(boolean requeueFailedMessages) {
        _messenger.getCommunicationSettings().setRequeueFailedMessages(requeueFailedMessages);
    }

    /**
     * A load failure is logged and reported as disabled.
     */
    @Override
    public boolean isPingAllEnabled() {
        try {
            // A load failure is printed and logged, and false is returned, even if the tree in
            // memory has PingAll enabled.
            loadConfigToMemory(false);
        } catch (JAXBException e) {
            _log.error(null, "Could not load configuration: "+e.toString());
            e.printStackTrace();
            return false;
        }

        // CommunicationSettings must exist. Only the PingAll child may be missing.
        Messenger.CommunicationSettings.PingAll pingAllElement = _messenger.getCommunicationSettings().getPingAll();
        if (pingAllElement == null) {
            return false;
        }
        return pingAllElement.isEnabled();
    }

    @Override
    public void setPingAllEnabled(boolean enabled) {
        // Creates PingAll when missing. After that, getPingAllInterval returns the element's
        // interval instead of 30.
        Messenger.CommunicationSettings.PingAll pingAllElement = _messenger.getCommunicationSettings().getPingAll();
        if (pingAllElement == null) {
            pingAllElement = _factory.createMessengerCommunicationSettingsPingAll();
            _messenger.getCommunicationSettings().setPingAll(pingAllElement);
        }
        pingAllElement.setEnabled(enabled);
    }

    /**
     * Without a PingAll element, 30 is returned.
     */
    @Override
    public int getPingAllInterval() throws JAXBException {

        loadConfigToMemory(false);

        Messenger.CommunicationSettings.PingAll pingAllElement = _messenger.getCommunicationSettings().getPingAll();
        if (pingAllElement == null) {
            // With an element present, its interval is returned, even if it was never set.
            return 30;
        }
        return pingAllElement.getInterval();
    }

    @Override
    public void setPingAllInterval(int interval) {
        // Creates PingAll when missing, like setPingAllEnabled.
        Messenger.CommunicationSettings.PingAll pingAllElement = _messenger.getCommunicationSettings().getPingAll();
        if (pingAllElement == null) {
            pingAllElement = _factory.createMessengerCommunicationSettingsPingAll();
            _messenger.getCommunicationSettings().setPingAll(pingAllElement);
        }

        pingAllElement.setInterval(interval);
    }

    /**
     * Builds new MaintenanceService objects from the periods in memory, without reloading the
     * file.
     */
    @Override
    public List<MaintenanceService> getMaintenanceServices() {

        List<MaintenanceService> result = new ArrayList<>();
        // The null check allows a missing period list. An empty list yields an empty result.
        List<Messenger.CommunicationSettings.MaintenancePeriod> maintenancePeriods = _messenger.getCommunicationSettings().getMaintenancePeriod();
        if (maintenancePeriods != null) {
            for (Messenger.CommunicationSettings.MaintenancePeriod maintenancePeriod : maintenancePeriods) {
                // Each MaintenanceService is built from start, end and the four turn-off or reject
                // flags, in that order.
                result.add(new MaintenanceService(maintenancePeriod.getStart(), maintenancePeriod.getEnd(), maintenancePeriod.isTurnOffToAdapters(), maintenancePeriod.isTurnOffToPartners(), maintenancePeriod.isRejectInboundMSGs(), maintenancePeriod.isRejectOutboundMSGs()));
            }
        }
        return result;
    }

    /**
     * A save happens only if at least one period was removed. A failed save is only logged, and
     * the removal stays in memory.
     */
    @Override
    public void removeOldMaintenanceServices(long now) {
        // Works on memory without a reload, and saves below only when something was removed.
        List<Messenger.CommunicationSettings.MaintenancePeriod> maintenancePeriods = _messenger.getCommunicationSettings().getMaintenancePeriod();
        boolean changed = false;
        if (maintenancePeriods != null) {
            Iterator<Messenger.CommunicationSettings.MaintenancePeriod> iterator = maintenancePeriods.iterator();
            while (iterator.hasNext()) {
                Messenger.CommunicationSettings.MaintenancePeriod maintenancePeriod = iterator.next();
                // Drop periods that are over or whose start lies after their end
                if (now >= maintenancePeriod.getEnd() || maintenancePeriod.getStart() > maintenancePeriod.getEnd()) {
                    iterator.remove();
                    changed = true;
                }
            }
            if (changed) {
                try {
                    // The save may be refused by the external-change check. That is only logged,
                    // and the removal stays in memory.
                    saveConfigFromMemory();
                } catch (JAXBException e) {
                    _log.error(null, "Could not save config. "+e);
                }
            }
        }
    }

    /**
     * Replaces all configured maintenance periods with the given services, in the given order.
     */
    @Override
    public void setMaintenanceServices(List<MaintenanceService> maintenanceServices) {
        List<Messenger.CommunicationSettings.MaintenancePeriod> maintenancePeriods = _messenger.getCommunicationSettings().getMaintenancePeriod();
        if (maintenancePeriods == null) {
            maintenancePeriods = new ArrayList<>();
        } else {
            // Clearing first means an empty argument removes every stored maintenance period.
            maintenancePeriods.clear();
        }
        for (MaintenanceService maintenanceService : maintenanceServices) {
            // Each service becomes a new period element with its times and four flags copied over.
            Messenger.CommunicationSettings.MaintenancePeriod period = _factory.createMessengerCommunicationSettingsMaintenancePeriod();
            period.setStart(maintenanceService.getStartTime());
            period.setEnd(maintenanceService.getEndTime());
            period.setTurnOffToAdapters(maintenanceService.isTurnOffToAdapters());
            period.setTurnOffToPartners(maintenanceService.isTurnOffToPartners());
            period.setRejectInboundMSGs(maintenanceService.isRejectInboundMSGs());
            period.setRejectOutboundMSGs(maintenanceService.isRejectOutboundMSGs());
            maintenancePeriods.add(period);
        }        
    }

    @Override
    public boolean isClusterEnabled() {
        // The cluster getters return values fixed in the constructor and never reload.
        return _clusterEnabled;
    }

    @Override
    public int getClusterId() {
        return _clusterId;
    }

    @Override
    public String getClusterMulticastIp() {
        return _clusterMulticastIp;
    }

    @Override
    public int getClusterMulticastPort() {
        return _clusterMulticastPort;
    }

    /**
     * Read from a system property on every call, defaulting to 30. A non-numeric value throws
     * NumberFormatException.
     */
    @Override
    public int getReconnectDelay() {
        // Read on every call, so changing the system property takes effect without a reload.
        String delayString = System.getProperty("pontonxp.websocket.reconnectdelay");
        if (delayString != null) {
            return Integer.parseInt(delayString);
        } else {
            return 30;
        }
    }

    /**
     * Without an XpListener element, 3 is returned.
     */
    @Override
    public int getListenerDataConnectionCount() throws JAXBException {
        loadConfigToMemory(false);
        // With an XpListener element present, its stored count is returned instead of 3.
        if (_messenger.getXpListener() == null) {
            return 3;
        } else {
            return _messenger.getXpListener().getDataConnectionCount();
        }
    }

    @Override
    public void setListenerDataConnectionCount(int count) throws JAXBException {
        // Creates XpListener when missing, which also ends the defaults of the other listener
        // getters.
        if (_messenger.getXpListener() == null) {
            _messenger.setXpListener(_factory.createMessengerXpListener());
        }
        _messenger.getXpListener().setDataConnectionCount(count);
    }

    /**
     * Events are switched on once the manager reports started and are never switched off again
     * here.
     */
    @Override
    public void onMaintenanceChange(IMaintenanceManager maintenanceManager) {
        // A manager that is not started leaves the flag as it was, so events stay enabled once
        // switched on.
        if (maintenanceManager.isStarted()) {
            _sendEvents = true;
        }
    }
    
}
