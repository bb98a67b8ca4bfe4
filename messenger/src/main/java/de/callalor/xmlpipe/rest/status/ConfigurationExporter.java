/*
 * Builds a ZIP snapshot of the messenger's configuration. export creates a temporary directory
 * containing an export folder with three subfolders. The metadata folder holds the caller's status
 * DTO plus the info and activation read from services. The configfolder folder is a copy of the
 * server config directory, made after stale adapter config files have been rewritten from the
 * database. The database folder gets one JSON array file per non-empty table group, each written
 * by the shared ObjectMapper. That folder is then zipped under a name made from the product
 * version and the reference date. The steps run in a fixed order, and the first IOException aborts
 * the rest.
 */
package de.callalor.xmlpipe.rest.status;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.callalor.xmlpipe.rest.activation.MessengerActivationService;
import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.cpp.CertificateRevocationStatus;
import de.seldadex.xmlpipe.cpp.ProfileStoreAccessException;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.HttpAdapterInfo;
import de.seldadex.xmlpipe.messenger.database.hibernate.KnownServerCertificate;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerCertificate;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerFTPUser;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerActivation;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerConfig;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerLicense;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerUser;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerAgreement;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerCertificateData;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerProfile;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerProfileData;
import de.seldadex.xmlpipe.messenger.database.hibernate.PlugableAdapterConfig;
import de.seldadex.xmlpipe.messenger.database.hibernate.RemoteMaintenanceInterval;
import de.seldadex.xmlpipe.messenger.database.hibernate.UserRole;
import de.seldadex.xmlpipe.messenger.database.tables.HttpAdapterInfoDAO;
import de.seldadex.xmlpipe.messenger.database.tables.KnownServerCertificateDAO;
import de.seldadex.xmlpipe.messenger.database.tables.ListenerConfigDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerActivationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerAddOnDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerUserDAO;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerAgreementDAO;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.messenger.database.tables.RemoteMaintenanceIntervalDAO;
import de.seldadex.xmlpipe.messenger.database.tables.UserRoleDAO;
import de.seldadex.xmlpipe.util.ZipCreatorFileVisitor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class ConfigurationExporter {

	private static final Logger LOG = LogManager.getLogger("Messenger.ConfigurationExporter");

	/**
	 * Each of these names is used only as a JSON file name inside the export; the status, info and
	 * activation files go to metadata, and the rest go to database.
	 */
	public static final String FILE_MESSENGER_CONFIGS = "messengerConfigs.json";
	public static final String FILE_AGREEMENTS = "agreements.json";
	public static final String FILE_KNOWN_SERVER_CERTIFICATES = "knownServerCertificates.json";
	public static final String FILE_MESSENGER_ACTIVATIONS = "messengerActivations.json";
	public static final String FILE_MESSENGER_LICENSES = "messengerLicenses.json";
	public static final String FILE_PROFILES = "profiles.json";
	public static final String FILE_MESSENGER_STATUS = "messengerStatus.json";
	public static final String FILE_MESSENGER_INFO = "messengerInfo.json";
	public static final String FILE_MESSENGER_ACTIVATION = "messengerActivation.json";
	public static final String FILE_LISTENER_FTP_USERS = "listenerFtpUsers.json";
	public static final String FILE_LISTENER_CERTIFICATES = "listenerCertificates.json";
	public static final String FILE_MESSENGER_USERS = "messengerUsers.json";
	public static final String FILE_USER_ROLES = "userRoles.json";
	public static final String FILE_HTTP_ADAPTER_INFO = "httpAdapterInfos.json";
	public static final String FILE_REMOTE_MAINTENANCE_INTERVALS = "remoteMaintenanceIntervals.json";

	/**
	 * The ZIP name is the prefix, the cleaned version, a dash, the formatted reference date, and
	 * then the suffix.
	 */
	private static final String FILE_PREFIX = "CallalorXP-";
	private static final String FILE_SUFFIX = "-Configs.zip";

	private final MessengerConfigDAO messengerConfigDAO;
	private final ObjectMapper objectMapper;
	private final ReferenceDateTask referenceDateTask;
	private final IServerConfigBean serverConfigBean;
	/**
	 * Created once but cloned on each use in zipExportFolder, because SimpleDateFormat keeps
	 * mutable state and is not thread-safe, and a Spring component is a singleton by default.
	 */
	private final SimpleDateFormat dateFormatter;
	private final MessengerInfoService messengerInfoService;
	private final MessengerActivationService messengerActivationService;
	private final PartnerAgreementDAO partnerAgreementDAO;
	private final KnownServerCertificateDAO knownServerCertificateDAO;
	private final MessengerActivationDAO messengerActivationDAO;
    private final PartnerProfileDAO partnerProfileDAO;
    private final ListenerConfigDAO listenerConfigDAO;
	private final HttpAdapterInfoDAO httpAdapterInfoDAO;
	private final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO;
    private final MessengerAddOnDAO messengerAddOnDAO;
	private final MessengerUserDAO messengerUserDAO;
    private final UserRoleDAO userRoleDAO;


    /**
     * Every collaborator is injected; the only object built here is the date pattern: four-digit
     * year, month, day, an underscore, then hour in 24-hour form and minute.
     */
    public ConfigurationExporter(
          final ObjectMapper objectMapper,
          final ReferenceDateTask referenceDateTask,
          final IServerConfigBean serverConfigBean,
          final MessengerConfigDAO messengerConfigDAO,
          final PartnerProfileDAO partnerProfileDAO,
          final MessengerInfoService messengerInfoService,
          final MessengerActivationService messengerActivationService,
          final PartnerAgreementDAO partnerAgreementDAO,
          final KnownServerCertificateDAO knownServerCertificateDAO,
          final MessengerActivationDAO messengerActivationDAO,
          ListenerConfigDAO listenerConfigDAO, HttpAdapterInfoDAO httpAdapterInfoDAO,
          final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO,
          MessengerAddOnDAO messengerAddOnDAO,
		  MessengerUserDAO messengerUserDAO, UserRoleDAO userRoleDAO) {
		this.objectMapper = objectMapper;
		this.remoteMaintenanceIntervalDAO = remoteMaintenanceIntervalDAO;
		this.messengerConfigDAO = messengerConfigDAO;
		this.partnerProfileDAO = partnerProfileDAO;
		this.referenceDateTask = referenceDateTask;
		this.serverConfigBean = serverConfigBean;
		this.messengerInfoService = messengerInfoService;
		this.messengerActivationService = messengerActivationService;
		this.partnerAgreementDAO = partnerAgreementDAO;
		this.knownServerCertificateDAO = knownServerCertificateDAO;
		this.messengerActivationDAO = messengerActivationDAO;
		this.listenerConfigDAO = listenerConfigDAO;
		this.httpAdapterInfoDAO = httpAdapterInfoDAO;
		this.messengerAddOnDAO = messengerAddOnDAO;
		this.messengerUserDAO = messengerUserDAO;
		this.dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmm");
        this.userRoleDAO = userRoleDAO;
    }


	/**
	 * Runs the steps in the order metadata, config folder, database and zip, and returns the ZIP
	 * file. The temporary base folder and the unzipped export folder beside it are not removed by
	 * this method.
	 */
	public File export(final MessengerStatusDto messengerStatus) throws IOException {
		try {
			// createTempDirectory gives a fresh, uniquely named directory on every call, so
			// concurrent exports never write into the same folder.
			File exportBaseFolder = Files.createTempDirectory("ConfigExport").toFile();
			// The export content lives one level below the base folder, so the ZIP written into
			// the base folder is outside the tree being walked and cannot include itself.
			File exportFolder = newFolder(exportBaseFolder, "export");
			writeMetaData(newFolder(exportFolder, "metadata"), messengerStatus);
			exportConfigFolder(newFolder(exportFolder, "configfolder"));
			exportDB(newFolder(exportFolder, "database"));
			return zipExportFolder(exportBaseFolder, exportFolder);
		} catch (IOException e) {
			// The stack trace is logged only when debug is enabled; otherwise just the message is
			// logged, and the original exception is rethrown unchanged.
			LOG.error("Can't generate ConfigFileExport: %s".formatted(e.getMessage()), LOG.isDebugEnabled() ? e : null);
			throw e;
		}
	}

	/**
	 * Writes three JSON files: the status passed in by the caller, and the info and activation
	 * fetched fresh from their services at export time.
	 */
	private void writeMetaData(final File exportFolder, final MessengerStatusDto messengerStatus) throws IOException {
		objectMapper.writeValue(new File(exportFolder, FILE_MESSENGER_STATUS), messengerStatus);
		objectMapper.writeValue(new File(exportFolder, FILE_MESSENGER_INFO), messengerInfoService.getMessengerInfo());
        try {
        	objectMapper.writeValue(new File(exportFolder, FILE_MESSENGER_ACTIVATION), messengerActivationService.getMessengerActivation());
        }
        catch(final ActivationException e) {
        	// ActivationException is wrapped so that every failure reaches export as an
        	// IOException and goes through its single log-and-rethrow path.
        	throw new IOException(e);
        }
	}

	private void exportConfigFolder(final File exportFolder) throws IOException {
        // Adapter config files live in a fixed subfolder of the server config directory, and each
        // one is addressed by the filename stored in its database row.
        File plugableAdapterConfigFolder = new File(serverConfigBean.getConfigFolder(), "plugableAdapterConfigs");
        // refresh outdated adapter config files from the database before copying the config folder
        for(final PlugableAdapterConfig plugableAdapterConfig : messengerAddOnDAO.loadAllPlugableAdapterConfigs()) {
            File file =  new File(plugableAdapterConfigFolder, plugableAdapterConfig.getFilename());
			// lastModified returns 0 for a missing file, so a missing file is always recreated;
			// for example, a file modified at 1000 ms with a row timestamp of 2000 ms is
			// rewritten, while an equal or newer file is left alone.
			if(file.lastModified() < plugableAdapterConfig.getTimestamp().toInstant().toEpochMilli()) {
				// TRUNCATE_EXISTING ensures that shorter database content leaves no trailing bytes
				// from the old file. If the subfolder itself is missing, the write fails with an
				// IOException that aborts the export.
				Files.write(file.toPath(), plugableAdapterConfig.getData(),
					StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
			}
        }

		// Runs only after the refresh loop so that the copied folder contains the database
		// versions of the adapter configs.
		FileUtils.copyDirectory(serverConfigBean.getConfigFolder(), exportFolder);
	}

	/**
	 * Each step reads one table group and writes its own file only when rows exist, so a missing
	 * JSON file in the ZIP means an empty table. An IOException in any step skips all the steps
	 * after it.
	 */
	private void exportDB(File exportFolder) throws IOException {
		exportMessengerConfig(exportFolder);
		exportAgreements(exportFolder);
        exportProfiles(exportFolder);
		exportKnownServerCertificates(exportFolder);
		exportMessengerActivation(exportFolder);
		exportMessengerLicense(exportFolder);
        exportListenerFtpUsers(exportFolder);
        exportListenerCertificates(exportFolder);
		exportHttpAdapterInfo(exportFolder);
		exportUserRoles(exportFolder);
		exportMessengerUsers(exportFolder);
        exportRemoteMaintenanceIntervals(exportFolder);
	}

	private File zipExportFolder(File targetFolder, File exportFolder) throws IOException {
		// The regex removes every parenthesis and space from the version, so a value shaped like
		// "A (B)" becomes "AB", which is safe in a file name.
		String zipFilename = FILE_PREFIX + Constants.getXP_VERSION().replaceAll("[() ]", "")
				+ "-" + ((SimpleDateFormat) dateFormatter.clone()).format(referenceDateTask.getReferenceDate())
				+ FILE_SUFFIX;
		// The ZIP is placed in the temporary base folder, next to the export folder rather than
		// inside it.
		File configZipFile = new File(targetFolder, zipFilename);
		// try-with-resources closes the visitor before the file is returned, including when the
		// walk throws.
		try (ZipCreatorFileVisitor visitor = new ZipCreatorFileVisitor(exportFolder.toPath(), configZipFile.toPath())) {
			Files.walkFileTree(exportFolder.toPath(), visitor);
		}
		return configZipFile;
	}

	/**
	 * An empty list writes no file at all, rather than a file holding an empty array; the export
	 * methods below follow the same rule.
	 */
	private void exportMessengerConfig(final File exportDir) throws IOException {
		List<MessengerConfig> messengerConfigs = messengerConfigDAO.loadAllMessengerConfigs();
		if(!messengerConfigs.isEmpty()) {
			objectMapper.writeValue(new File(exportDir, FILE_MESSENGER_CONFIGS),
					messengerConfigs);
		}
	}

	private void exportRemoteMaintenanceIntervals(final File exportDir) throws IOException {
		final List<RemoteMaintenanceInterval> remoteMaintenanceIntervals = this.remoteMaintenanceIntervalDAO.readAll();
		if(!remoteMaintenanceIntervals.isEmpty()) {
			objectMapper.writeValue(new File(exportDir, FILE_REMOTE_MAINTENANCE_INTERVALS), remoteMaintenanceIntervals);
		}
	}

	private void exportAgreements(final File exportDir) throws IOException {
		List<PartnerAgreement> agreementList = partnerAgreementDAO.loadAllPartnerAgreements();
		if(!agreementList.isEmpty()) {
			objectMapper.writeValue(new File(exportDir, FILE_AGREEMENTS), agreementList);
		}
	}

	private void exportKnownServerCertificates(final File exportDir) throws IOException {
		List<KnownServerCertificate> certificateList = knownServerCertificateDAO.loadAllKnownServerCertificates();
		if(!certificateList.isEmpty()) {
			objectMapper.writeValue(new File(exportDir, FILE_KNOWN_SERVER_CERTIFICATES), certificateList);
		}
	}

	private void exportMessengerActivation(final File exportDir) throws IOException {
		List<MessengerActivation> activationList = messengerActivationDAO.loadAllMessengerActivations();
		if(!activationList.isEmpty()) {
			objectMapper.writeValue(new File(exportDir, FILE_MESSENGER_ACTIVATIONS), activationList);
		}
	}

	private void exportMessengerUsers(final File exportDir) throws IOException {
		List<MessengerUser> messengerUsers = messengerUserDAO.getAll();
		if(!messengerUsers.isEmpty()) {
			objectMapper.writeValue(new File(exportDir, FILE_MESSENGER_USERS), messengerUsers);
		}
	}

	private void exportUserRoles(final File exportDir) throws IOException {
		List<UserRole> userRoles = userRoleDAO.getAllUserRoles();
		if(!userRoles.isEmpty()) {
			objectMapper.writeValue(new File(exportDir, FILE_USER_ROLES), userRoles);
		}
	}

	private void exportMessengerLicense(final File exportDir) throws IOException {
		// Licenses come from the activation DAO rather than a DAO of their own, and are written to
		// a separate file from the activations.
		List<MessengerLicense> licenseList = messengerActivationDAO.loadAllMessengerLicenses();
		if(!licenseList.isEmpty()) {
			objectMapper.writeValue(new File(exportDir, FILE_MESSENGER_LICENSES), licenseList);
		}
	}

	/**
	 * Assembles one exchange record per partner profile from three sources: the profile row, its
	 * public and private profile data, and its certificates reduced to a map from internal
	 * certificate ID to revocation status. This means two extra DAO lookups per profile.
	 */
	private void exportProfiles(final File exportDir) throws IOException {
        List<PartnerProfileExchangeFormat> partnerProfiles= partnerProfileDAO.getAllPartnerProfiles()
                .stream().map(partnerProfile -> {
                    try {
                        // The lookup is keyed by partner ID, so each profile's data and
                        // certificates are fetched separately.
                        PartnerProfileData partnerProfileData = partnerProfileDAO.getPartnerProfileData(partnerProfile.getPartnerId());
                        // Certificates without an internal ID are dropped before the map is built.
                        // When two certificates share an ID, the merge function keeps the first
                        // one met, so toMap never throws for a duplicate key.
                        return new PartnerProfileExchangeFormat()
                                .setPartnerId(partnerProfile.getPartnerId())
                                .setUsername(partnerProfile.getUsername())
                                .setLastChange(partnerProfile.getLastChange())
                                .setPublicProfile(partnerProfileData.getPublicProfile())
                                .setPrivateProfile(partnerProfileData.getPrivateProfile())
                                .setCertificateRevocationStatus(partnerProfileDAO.getAllPartnerCertificatesForPartnerId(partnerProfile.getPartnerId())
                                        .stream()
                                        .filter(certificate -> certificate.getInternalCertId() != null)
                                        .collect(Collectors.toMap(
                                                PartnerCertificateData::getInternalCertId,
                                                certificate -> new CertificateRevocationStatus(
                                                        certificate.isRevoked(),
                                                        certificate.getLastSuccessfulRevocationCheck()
                                                ), (first, second) -> first)
                                        )
                                );
                    } catch (ProfileStoreAccessException e) {
                        // A checked exception cannot leave the stream lambda, so it is wrapped. As
                        // a RuntimeException, it passes through export's IOException catch without
                        // being logged there.
                        throw new RuntimeException(e);
                    }
                }).toList();
        // The empty check is applied after mapping, so no partner profiles means no profiles file.
        if(!partnerProfiles.isEmpty()) {
            objectMapper.writeValue(new File(exportDir, FILE_PROFILES), partnerProfiles);
        }
    }

    /**
     * FTP users and listener certificates both come from the listener config DAO but are written
     * to separate files.
     */
    private void exportListenerFtpUsers(File exportDir) throws IOException {
		List<ListenerFTPUser> ftpUsers = listenerConfigDAO.loadFtpUsers();
        if(!ftpUsers.isEmpty()) {
            objectMapper.writeValue(new File(exportDir, FILE_LISTENER_FTP_USERS), ftpUsers);
        }
    }

    private void exportListenerCertificates(File exportDir) throws IOException {
       List<ListenerCertificate> certs = listenerConfigDAO.loadListenerCertificates();
        if(!certs.isEmpty()) {
            objectMapper.writeValue(new File(exportDir, FILE_LISTENER_CERTIFICATES), certs);
        }
    }

	private void exportHttpAdapterInfo(File exportDir) throws IOException {
		List<HttpAdapterInfo> httpAdapters = httpAdapterInfoDAO.getAllHttpAdapters();
        if(!httpAdapters.isEmpty()) {
            objectMapper.writeValue(new File(exportDir, FILE_HTTP_ADAPTER_INFO), httpAdapters);
        }
    }

	/**
	 * Returns the child folder, creating it along with any missing parents. An existing folder is
	 * reused as it is.
	 */
	private File newFolder(File baseFolder, String newFolderName) throws IOException {
		File newFolder = new File(baseFolder, newFolderName);
		// Because of the short-circuit, mkdirs runs only when the path does not exist yet, and a
		// false result from it is turned into an IOException naming the folder.
		if(!newFolder.exists() && !newFolder.mkdirs()) {
			throw new IOException("Export folder " + newFolder + " can't be created");
		}
		return newFolder;
	}
}
