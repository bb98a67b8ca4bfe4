/*
 * Restores an exported configuration from an uploaded zip. The archive is unpacked into a new temp
 * directory, and its metadata version is checked against the running messenger's major.minor
 * version. The config folder contents are then copied into the server config folder, and the JSON
 * files under export/database are read with Jackson and passed record by record to the matching
 * DAOs. Only the metadata file is required; every database file and the config folder are
 * optional. The temp directory is removed afterwards whether or not the import succeeded.
 */
package de.callalor.xmlpipe.rest.status;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.database.hibernate.HttpAdapterInfo;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerCertificate;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerFTPUser;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerActivation;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerConfig;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerLicense;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerUser;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerAgreement;
import de.seldadex.xmlpipe.messenger.database.hibernate.PlugableAdapterConfig;
import de.seldadex.xmlpipe.messenger.database.hibernate.RemoteMaintenanceInterval;
import de.seldadex.xmlpipe.messenger.database.hibernate.UserRole;
import de.seldadex.xmlpipe.messenger.database.tables.HttpAdapterInfoDAO;
import de.seldadex.xmlpipe.messenger.database.tables.ListenerConfigDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerActivationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerAddOnDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerUserDAO;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerAgreementDAO;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.messenger.database.tables.RemoteMaintenanceIntervalDAO;
import de.seldadex.xmlpipe.messenger.database.tables.UserRoleDAO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class ConfigurationImporter {

  /**
   * The logger name is the class name prefixed with "Messenger.", so it falls under that logger
   * hierarchy rather than the package one.
   */
  private static final Logger LOG = LogManager.getLogger("Messenger." + ConfigurationImporter.class.getName());

  private final ObjectMapper objectMapper;  
  private final IServerConfigBean serverConfigBean;
  private final MessengerConfigDAO messengerConfigDAO;
  private final PartnerAgreementDAO partnerAgreementDAO;
  private final PartnerProfileDAO partnerProfileDAO;
  private final Profiles profiles;
  private final MessengerActivationDAO messengerActivationDAO;
  private final ListenerConfigDAO listenerConfigDAO;
  private final HttpAdapterInfoDAO httpAdapterInfoDAO;
  private final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO;
  private final MessengerAddOnDAO messengerAddOnDAO;
  private final MessengerUserDAO messengerUserDAO;
  private final UserRoleDAO userRoleDAO;
  /**
   * Holds the "major.minor.x" form produced by getMajorMinorVersion and is compared verbatim with
   * the archive's version. It is not final because setMessengerVersion can replace it.
   */
  private String messengerVersion;

  /**
   * All entry paths are relative to the extraction root, so the archive must have its "export"
   * folder at top level; an entry nested one folder deeper is not found.
   */
  private static final String MESSENGER_INFO_FILE = "export/metadata/messengerInfo.json";
  private static final String DATABASE_PREFIX = "export/database/";
  private static final String CONFIG_FOLDER_PREFIX = "export/configfolder/";
  private static final String DB_FILE_PROFILES = DATABASE_PREFIX + "profiles.json";
  private static final String DB_FILE_AGREEMENTS = DATABASE_PREFIX + "agreements.json";
  private static final String DB_FILE_MESSENGER_CONFIGS = DATABASE_PREFIX + "messengerConfigs.json";
  private static final String DB_FILE_ACTIVATIONS = DATABASE_PREFIX + "messengerActivations.json";
  private static final String DB_FILE_LICENSES = DATABASE_PREFIX + "messengerLicenses.json";
  private static final String DB_FILE_LISTENER_FTP_USERS = DATABASE_PREFIX + "listenerFtpUsers.json";
  private static final String DB_FILE_LISTENER_CERTIFICATES = DATABASE_PREFIX + "listenerCertificates.json";
  private static final String DB_FILE_MESSENGER_USERS = DATABASE_PREFIX + "messengerUsers.json";
  private static final String DB_FILE_USER_ROLES = DATABASE_PREFIX + "userRoles.json";
  private static final String DB_FILE_HTTP_ADAPTER_INFOS = DATABASE_PREFIX + "httpAdapterInfos.json";
  private static final String DB_FILE_REMOTE_MAINTENANCE_INTERVALS = DATABASE_PREFIX + "remoteMaintenanceIntervals.json";

  public ConfigurationImporter(final ObjectMapper objectMapper,
                               final IServerConfigBean serverConfigBean,
                               final MessengerConfigDAO messengerConfigDAO,
                               final PartnerAgreementDAO partnerAgreementDAO,
                               final PartnerProfileDAO partnerProfileDAO,
                               final Profiles profiles,
                               final MessengerActivationDAO messengerActivationDAO,
                               final ListenerConfigDAO listenerConfigDAO,
                               final HttpAdapterInfoDAO httpAdapterInfoDAO,
                               final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO,
                               final MessengerAddOnDAO messengerAddOnDAO,
                               final MessengerUserDAO messengerUserDAO,
                               final UserRoleDAO userRoleDAO) {
    this.objectMapper = objectMapper;
    this.serverConfigBean = serverConfigBean;
    this.messengerConfigDAO = messengerConfigDAO;
    this.partnerAgreementDAO = partnerAgreementDAO;
    this.partnerProfileDAO = partnerProfileDAO;
    this.profiles = profiles;
    this.messengerAddOnDAO = messengerAddOnDAO;
    this.messengerUserDAO = messengerUserDAO;
    // Derived once here, so a later build version is only seen by a new instance; for example
    // "3.2.1" becomes "3.2.x".
    this.messengerVersion = getMajorMinorVersion(Constants.getXP_VERSION());
    this.messengerActivationDAO = messengerActivationDAO;
    this.listenerConfigDAO = listenerConfigDAO;
    this.httpAdapterInfoDAO = httpAdapterInfoDAO;
    this.remoteMaintenanceIntervalDAO = remoteMaintenanceIntervalDAO;
    this.userRoleDAO = userRoleDAO;
  }

  /**
   * Runs the whole import synchronously. Any IOException, FileNotFoundException or the
   * IllegalStateException from the version check reaches the caller after the temp files have been
   * removed.
   */
  public void importConfigFile(MultipartFile configFileZip) throws IOException {
    LOG.info("Start import of config file zip {}", configFileZip.getOriginalFilename());

    Path configImportDir = extractZipToTempDirectory(configFileZip);

    try {
      // The check runs before anything is written, so an archive from another major.minor release
      // changes neither the config folder nor the database.
      checkFileVersion(configImportDir);

      // Files go first, then database rows; the plugable adapter configs stored during the file
      // step are read from the merged config folder.
      importToConfigFolder(configImportDir);
      importToDatabase(configImportDir);
    } finally {
      // In finally so the extracted copy is deleted even when the version check or an import
      // throws.
      deleteTempDirectory(configImportDir);
    }

    LOG.info("Finished import of config file zip");
  }

  private Path extractZipToTempDirectory(MultipartFile configFileZip) throws IOException {
    Path tempDir = Files.createTempDirectory("configFileZip");

    // Each entry's bytes are copied straight from the zip stream. Files.copy reads only up to the
    // end of the current entry, and getNextEntry then moves on.
    try (ZipInputStream zis = new ZipInputStream(configFileZip.getInputStream())) {
      ZipEntry entry;
      while ((entry = zis.getNextEntry()) != null) {
        // Directory entries are skipped; the folders a file needs are created from its own path
        // instead.
        if (!entry.isDirectory()) {
          // Normalizing collapses "." and ".." segments, so an entry named "a/../../x" resolves
          // outside tempDir. It is rejected below with an IOException that aborts the whole
          // extraction.
          Path newFile = tempDir.resolve(entry.getName()).normalize();
          if (newFile.startsWith(tempDir.normalize())) {
            Files.createDirectories(newFile.getParent());
            // A repeated entry name overwrites the earlier file, so the last occurrence in the
            // archive wins.
            Files.copy(zis, newFile, StandardCopyOption.REPLACE_EXISTING);
          } else {
            LOG.error("tmpDir {} / newFile {}", tempDir, newFile);
            throw new IOException("Path out of target dir: " + newFile);
          }
        }
      }
    }

    return tempDir;
  }

  /**
   * A failed delete is only logged, so it never replaces the import's own result or exception.
   */
  private void deleteTempDirectory(Path configTempDir) {
    try {
      FileUtils.deleteDirectory(configTempDir.toFile());
    } catch (IOException e) {
      LOG.warn("Could not delete directory {}", configTempDir, e);
    }
  }

  private void importToConfigFolder(Path configTempDir) throws IOException {
    File configFolderImportDir = configTempDir.resolve(CONFIG_FOLDER_PREFIX).toFile();
    // Returns early when the folder is absent or empty. requireNonNull throws if the path exists
    // but is a regular file, because File.list returns null for non-directories.
    if (!configFolderImportDir.exists() || Objects.requireNonNull(configFolderImportDir.list()).length == 0) {
      return;
    }

    File targetConfigFolder = serverConfigBean.getConfigFolder();
    // Merges into the live config folder: same-named files are overwritten and files not in the
    // archive stay.
    FileUtils.copyDirectory(configFolderImportDir, targetConfigFolder);

    // Creates the folder if it is missing so that listFiles below returns an array rather than
    // null.
    File plugableAdapterConfigFolder = new File(serverConfigBean.getConfigFolder(), "plugableAdapterConfigs");
    if (Files.notExists(plugableAdapterConfigFolder.toPath())) {
      Files.createDirectory(plugableAdapterConfigFolder.toPath());
    }

    // do the import through DAO for the database
    for (File file : Objects.requireNonNull(plugableAdapterConfigFolder.listFiles(e -> !e.isDirectory()))) {
      // The loop covers every regular file in the folder, including files that were there before
      // this import, not only those from the archive. Subdirectories are skipped by the filter.
      PlugableAdapterConfig plugableAdapterConfig = new PlugableAdapterConfig()
        .setData(Files.readAllBytes(file.toPath()));
      plugableAdapterConfig.setFilename(file.getName());
      // The file's last-modified time in epoch milliseconds is stored as a UTC OffsetDateTime.
      plugableAdapterConfig.setTimestamp(OffsetDateTime.ofInstant(Instant.ofEpochMilli(file.lastModified()), ZoneOffset.UTC));

      messengerAddOnDAO.storePlugableAdapterConfig(plugableAdapterConfig);
    }
  }

  /**
   * Runs the eleven database imports in a fixed order, with activations before licenses and user
   * roles before users. Each file is skipped when absent. A parse error in one file throws and
   * leaves every later file in this list unimported.
   */
  private void importToDatabase(Path configImportDir) throws IOException {
    importProfiles(configImportDir.resolve(DB_FILE_PROFILES).toFile());
    importAgreements(configImportDir.resolve(DB_FILE_AGREEMENTS).toFile());
    importActivations(configImportDir.resolve(DB_FILE_ACTIVATIONS).toFile());
    importLicenses(configImportDir.resolve(DB_FILE_LICENSES).toFile());
    importMessengerConfigs(configImportDir.resolve(DB_FILE_MESSENGER_CONFIGS).toFile());
    importListenerFtpUsers(configImportDir.resolve(DB_FILE_LISTENER_FTP_USERS).toFile());
    importListenerCertificates(configImportDir.resolve(DB_FILE_LISTENER_CERTIFICATES).toFile());
    importHttpAdapterInfos(configImportDir.resolve(DB_FILE_HTTP_ADAPTER_INFOS).toFile());
    importRemoteMaintenanceIntervals(configImportDir.resolve(DB_FILE_REMOTE_MAINTENANCE_INTERVALS).toFile());
    importUserRoles(configImportDir.resolve(DB_FILE_USER_ROLES).toFile());
    importMessengerUsers(configImportDir.resolve(DB_FILE_MESSENGER_USERS).toFile());
  }

  /**
   * Each entry carries a partner id plus public and private profile bytes.
   * profiles.parseCppPartner turns these into a CppPartner, which is stored with the entry's last
   * change time and username.
   */
  private void importProfiles(File profilesFile) throws IOException {
    if (!profilesFile.exists()) {
      return;
    }

    // The anonymous TypeReference keeps the full List<PartnerProfileExchangeFormat> type, inferred
    // from the assignment, so Jackson builds typed elements instead of maps. The other import
    // methods use the same pattern.
    List<PartnerProfileExchangeFormat> partnerProfiles = objectMapper.readValue(
      profilesFile,
      new TypeReference<>() {
      });

    partnerProfiles.forEach(partnerProfileExchangeFormat -> {
      try {
        CppPartner cppPartner = profiles.parseCppPartner(
          partnerProfileExchangeFormat.getPartnerId(),
          new ByteArrayInputStream(partnerProfileExchangeFormat.getPublicProfile()),
          new ByteArrayInputStream(partnerProfileExchangeFormat.getPrivateProfile()));
        cppPartner.setImportedRevocationStatus(partnerProfileExchangeFormat.getCertificateRevocationStatus());

        partnerProfileDAO.storePartnerProfile(
          cppPartner,
          // this call requires epoch milli
          partnerProfileExchangeFormat.getLastChange().toInstant().toEpochMilli(),
          partnerProfileExchangeFormat.getUsername());

        LOG.info("Imported PartnerProfile {}", partnerProfileExchangeFormat.getPartnerId());
      } catch (ProfileException e) {
        LOG.error("Error importing PartnerProfile {}", partnerProfileExchangeFormat.getPartnerId(), e);
      }
    });
  }

  private void importAgreements(File agreementsFile) throws IOException {
    if (!agreementsFile.exists()) {
      return;
    }

    List<PartnerAgreement> agreements = objectMapper.readValue(
      agreementsFile,
      new TypeReference<>() {
      });

    // Agreements are stored one by one in file order; an exception from the DAO stops the loop and
    // leaves the later agreements unimported.
    for (PartnerAgreement agreement : agreements) {
      partnerAgreementDAO.importPartnerAgreement(agreement);

      LOG.info("Imported Agreement {} ({} => {})", agreement.getId(), agreement.getOwnPartnerId(), agreement.getCommunicationPartnerId());
    }
  }

  private void importActivations(File activationsFile) throws IOException {
    if (!activationsFile.exists()) {
      return;
    }

    List<MessengerActivation> activations = objectMapper.readValue(
      activationsFile,
      new TypeReference<>() {
      });

    for (MessengerActivation activation : activations) {
      // Licenses go through this same activation DAO in a separate step that runs right after all
      // activations.
      messengerActivationDAO.importMessengerActivation(activation);

      LOG.info("Imported Activation {}", activation.getInstanceId());
    }
  }

  private void importMessengerUsers(File usersFile) throws IOException {
    if (!usersFile.exists()) {
      return;
    }

    List<MessengerUser> messengerUsers = objectMapper.readValue(
      usersFile,
      new TypeReference<>() {
      });

    for (MessengerUser messengerUser : messengerUsers) {
      messengerUserDAO.save(messengerUser);

      LOG.info("Imported Messenger User {}", messengerUser.getUsername());
    }
  }

  private void importUserRoles(File usersFile) throws IOException {
    if (!usersFile.exists()) {
      return;
    }

    List<UserRole> userRoles = objectMapper.readValue(
      usersFile,
      new TypeReference<>() {
      });

    // Roles are saved before any user, because importToDatabase calls importUserRoles ahead of
    // importMessengerUsers.
    for (UserRole userRole : userRoles) {
      userRoleDAO.save(userRole);

      LOG.info("Imported User Role {}", userRole.getId());
    }
  }
  
  
  private void importLicenses(File licensesFile) throws IOException {
    if (!licensesFile.exists()) {
      return;
    }

    List<MessengerLicense> licenses = objectMapper.readValue(
      licensesFile,
      new TypeReference<>() {
      });

    for (MessengerLicense license : licenses) {
      messengerActivationDAO.importMessengerLicense(license);

      LOG.info("Imported License {}", license.getId());
    }
  }

  private void importListenerFtpUsers(File ftpUsersFile) throws IOException {
    if (!ftpUsersFile.exists()) {
      return;
    }

    List<ListenerFTPUser> listenerFTPUsers = objectMapper.readValue(
      ftpUsersFile,
      new TypeReference<>() {
      });

    for (ListenerFTPUser listenerFTPUser : listenerFTPUsers) {
      listenerConfigDAO.importFtpUser(listenerFTPUser);

      // The whole object is passed to the log, so the message shows whatever its toString
      // produces; the certificate and HTTP adapter imports log the same way.
      LOG.info("Imported ListenerFTPUser {}", listenerFTPUser);
    }
  }

  private void importListenerCertificates(File certificatesFiles) throws IOException {
    if (!certificatesFiles.exists()) {
      return;
    }

    List<ListenerCertificate> listenerCertificates = objectMapper.readValue(
      certificatesFiles,
      new TypeReference<>() {
      });

    for (ListenerCertificate listenerCertificate : listenerCertificates) {
      listenerConfigDAO.saveListenerCertificate(listenerCertificate);

      LOG.info("Imported ListenerCertificate {}", listenerCertificate);
    }
  }

  private void importHttpAdapterInfos(File adapterInfoFile) throws IOException {
    if (!adapterInfoFile.exists()) {
      return;
    }

    List<HttpAdapterInfo> httpAdapterInfos = objectMapper.readValue(
      adapterInfoFile,
      new TypeReference<>() {
      });
    for (HttpAdapterInfo httpAdapterInfo : httpAdapterInfos) {
      httpAdapterInfoDAO.importHttpAdapter(httpAdapterInfo);

      LOG.info("Imported HttpAdapterInfo {}", httpAdapterInfo);
    }
  }

  private void importMessengerConfigs(File configsFile) throws IOException {
    if (!configsFile.exists()) {
      return;
    }

    List<MessengerConfig> configs = objectMapper.readValue(
      configsFile,
      new TypeReference<>() {
      });
    for (MessengerConfig config : configs) {
      messengerConfigDAO.importMessengerConfig(config);

      LOG.info("Imported MessengerConfig {}", config.getType());
    }
  }

  private void importRemoteMaintenanceIntervals(File remoteMaintenacneIntervalFile) throws IOException {
    if(!remoteMaintenacneIntervalFile.exists()) {
      return;
    }

    List<RemoteMaintenanceInterval> remoteMaintenanceIntervals = objectMapper.readValue(
      remoteMaintenacneIntervalFile,
      new TypeReference<>() {
      });

    // The full list goes to the DAO in one replaceAll call rather than entry by entry, and unlike
    // the other imports nothing is logged per entry.
    remoteMaintenanceIntervalDAO.replaceAll(remoteMaintenanceIntervals);
  }

  /**
   * Reads the archive's metadata file and accepts it only when its version reduces to
   * messengerVersion. For example, "3.2.0" and "3.2.7" both give "3.2.x" and pass, while "3.3.0"
   * gives "3.3.x" and throws.
   */
  private void checkFileVersion(Path configTempDir) throws IOException {
    File messengerInfoFile = configTempDir.resolve(MESSENGER_INFO_FILE).toFile();
    if (!messengerInfoFile.exists()) {
      LOG.error("{} not found in ConfigFileZip", MESSENGER_INFO_FILE);
      throw new FileNotFoundException(MESSENGER_INFO_FILE + " not found in ConfigFileZip");
    }

    MessengerInfoDto messengerInfoDto = objectMapper.readValue(
      messengerInfoFile,
      MessengerInfoDto.class);

    String fileVersion = getMajorMinorVersion(messengerInfoDto.getVersion());
    if (messengerVersion.equals(fileVersion)) {
      LOG.info("Found {} in config file zip with MessengerVersion {}", MESSENGER_INFO_FILE, fileVersion);
      return;
    }

    LOG.error("Found {} in config file zip with MessengerVersion {}. Supported MessengerVersion is {}",
      MESSENGER_INFO_FILE, fileVersion, messengerVersion);
    // The exception is unchecked, so it is not in the throws clause yet still propagates through
    // importConfigFile after cleanup.
    throw new IllegalStateException("Invalid MessengerVersion of ConfigFileZip. " +
      "Required MessengerVersion is: " + messengerVersion);
  }

  /**
   * Keeps everything up to and including the second dot and appends "x". For "3.2.1" the dots are
   * at 1 and 3, so substring(0, 4) is "3.2." and the result is "3.2.x". With fewer than two dots
   * the inner search yields -1, the cut is empty and the result is just "x"; a null version throws
   * NullPointerException.
   */
  private String getMajorMinorVersion(final String version) {
    return version.substring(0, version.indexOf('.', version.indexOf('.') + 1) + 1) + "x";
  }

  /**
   * Package-private; it replaces the value compared in checkFileVersion, so the argument must
   * already be in the "major.minor.x" form.
   */
  void setMessengerVersion(String messengerVersion) {
    this.messengerVersion = messengerVersion;
  }
}
