/*
 * Applies a pending update package at startup. It finds the update folder relative to where the
 * startup code was loaded from, then loads two root certificates and the running version from the
 * classpath. It renames the first jar found there to the package name, if needed, and hands all of
 * it to a PatchProcessor, together with the installed add-ons reported by the AddOnInfoReader.
 * execute runs these steps in that order, and any step that fails is logged and ends the run
 * without throwing. preparePatch and getRootCAs are package-visible and can be called on their
 * own.
 */
package de.seldadex.xmlpipe.server;

import de.callalor.application.update.api.SystemOutLogger;
import de.callalor.application.update.applicationpart.PatchProcessor;
import de.seldadex.xmlpipe.config.AddOn;
import de.seldadex.xmlpipe.config.AddOnInfoReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

public class ApplicationUpdater {

  private static final SystemOutLogger SYSTEM_OUT_LOG = new SystemOutLogger(Startup.class);

  // name of the update folder below the application home
  private static final String UPDATE_FOLDERNAME = "update";

  // accept jar files only
  private static final FilenameFilter PATCH_FILE_FILTER =
      (dir, name) -> name.endsWith(".jar") && new File(dir, name).isFile();

  /**
   * Classpath resource paths, not file paths; getRootCAs loads them in this order, and from the
   * PEM chain only the first certificate in the stream is read.
   */
  static final String PONTONCA_CERT = "update/ca/pontonca.cer";
  static final String XP_ROOT_CA =
      "update/ca/XPRootCA-chain.pem"; // PEM format certificate chain for XPRootCA

  // file name of the update package file
  private static final String PATCH_NAME = "patch.jar";
  // id of this application
  static final String APP_ID = "CALLALOR_XP";
  // compatible library API version
  private static final String API_VERSION = "3.7.0";
  /**
   * Passed to PatchProcessor alongside API_VERSION; both are fixed here, while the application
   * version is read from the classpath.
   */
  private static final String CONFIG_VERSION = "3.7.0";

  private final AddOnInfoReader addOnInfoReader;

  public ApplicationUpdater(final AddOnInfoReader addOnInfoReader) {
    this.addOnInfoReader = addOnInfoReader;
  }

  /** Performs patch. */
  void execute() {
    // Each inner try turns one expected failure into a log line and a return; the outer catch
    // covers everything else, including failures in preparePatch and the PatchProcessor, so no
    // Exception leaves execute.
    try {
      File updateFolder;
      try {
        updateFolder = determineUpdateFolder();
      } catch (URISyntaxException e) {
        SYSTEM_OUT_LOG.logError("Could not determine the update folder: " + e.toString());
        return;
      }

      List<X509Certificate> certList;
      try {
        certList = getRootCAs();
      } catch (CertificateException | IOException | NoSuchProviderException e) {
        SYSTEM_OUT_LOG.logError("Could not get Root CA Certificate: " + e.toString());
        return;
      }

      String currentAppVersion;
      try {
        currentAppVersion = determineCurrentAppVersion();
      } catch (Exception e) {
        SYSTEM_OUT_LOG.logError("Could not determine Application Version: " + e.toString());
        return;
      }

      // Runs before the add-ons are read, so a missing or empty update folder skips both the
      // add-on lookup and the patch run.
      if (!preparePatch(updateFolder)) {
        SYSTEM_OUT_LOG.logInfo("No patch files found in update folder: " + updateFolder.getAbsolutePath());
        return;
      }

      Map<String, String> installedAddOns = getInstalledAddOns();
      PatchProcessor patchProcessor = new PatchProcessor(updateFolder, PATCH_NAME,
              certList, APP_ID, currentAppVersion, API_VERSION, CONFIG_VERSION, installedAddOns);

      patchProcessor.execute();
    } catch (Exception e) {
      SYSTEM_OUT_LOG.logError("Could not check for update. " + e);
      e.printStackTrace(System.err);
    }
  }

  /**
   * Returns false when the folder is missing or unreadable (list gives null) or holds no regular
   * .jar file. Otherwise, if the first listed jar is not patch.jar and no patch.jar exists yet,
   * that jar is renamed; e.g. a folder holding only update-1.jar ends with patch.jar. If patch.jar
   * already exists nothing moves, and true is returned either way. A failed move throws
   * IOException.
   */
  static boolean preparePatch(final File updateFolder) throws IOException {
    String[] patchFiles = updateFolder.list(PATCH_FILE_FILTER);
    if (patchFiles == null || patchFiles.length == 0) {
      return false;
    }
    if (!patchFiles[0].equals(PATCH_NAME)
        && !Files.exists(Path.of(updateFolder.getAbsolutePath(), PATCH_NAME))) {
      // not patch.jar -> rename to patch.jar
      Files.move(Path.of(updateFolder.getAbsolutePath(), patchFiles[0]),
                 Path.of(updateFolder.getAbsolutePath(), PATCH_NAME));
    }

    return true;
  }

  /**
   * Maps add-on name to version; a repeated name keeps the last version read, though every entry
   * is still logged.
   */
  private Map<String, String> getInstalledAddOns() {
    List<AddOn> addOns = addOnInfoReader.getAddOnInfos();
    Map<String, String> installedAddOns = new HashMap<>(addOns.size());
    for (AddOn addOn : addOns) {
      installedAddOns.put(addOn.getName(), addOn.getVersion());
      SYSTEM_OUT_LOG.logInfo(
          String.format("Found installed addon (id: %s, version: %s)", addOn.getName(),
              addOn.getVersion()));
    }

    return installedAddOns;
  }

  /**
   * Retrieves the application version from the version properties file on the classpath.
   *
   * @return version
   * @throws Exception if loading application version from the given resource fails
   */
  private String determineCurrentAppVersion() throws Exception {
    Properties properties = new Properties();
    URL mesengerVersionUrl =
        Startup.class.getClassLoader().getResource("callalor-messenger-version.properties");
    if (mesengerVersionUrl == null) {
      throw new FileNotFoundException(
          "Could not find resource 'callalor-messenger-version.properties' in classpath.");
    }
    try (InputStream inputStream = mesengerVersionUrl.openStream()) {
      properties.load(inputStream);
      String version = properties.getProperty("callalor.version");
      // A properties file that loads but lacks the version key fails here with a
      // NullPointerException, which execute reports as a version failure.
      Objects.requireNonNull(version, "No version property found.");
      return version;
    }
  }

  /**
   * Needs a security provider registered as BC, as BouncyCastleProviderInitializer.initialize
   * installs; without it getInstance throws NoSuchProviderException. A missing resource throws
   * FileNotFoundException, so no partial list is ever returned.
   */
  List<X509Certificate> getRootCAs()
      throws IOException, CertificateException, NoSuchProviderException {
    List<X509Certificate> rootCAs = new ArrayList<>();
    for (String ca : new String[] {PONTONCA_CERT, XP_ROOT_CA}) {
      URL rootCaUrl = Startup.class.getClassLoader().getResource(ca);
      if (rootCaUrl == null) {
        throw new FileNotFoundException("Could not find resource '" + ca + "' in classpath.");
      }
      try (InputStream inputStream = rootCaUrl.openStream()) {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");
        X509Certificate certificate =
            (X509Certificate) certificateFactory.generateCertificate(inputStream);
        rootCAs.add(certificate);
      }
    }

    return rootCAs;
  }

  /** Evaluates path to directory where the patch archive patch.jar is located. */
  private File determineUpdateFolder() throws URISyntaxException {
    // Location of the code holding Startup: a jar file when packaged, a class directory otherwise.
    URL jarUrl = Startup.class.getProtectionDomain().getCodeSource().getLocation();
    Path path = Paths.get(jarUrl.toURI());
    File jarFile = path.toFile();
    File appHome;
    // E.g. /opt/app/lib/messenger.jar and /opt/app/classes both give /opt/app, so the result is
    // /opt/app/update; whether that folder exists is not checked here.
    if (jarFile.isFile()) {
      // the path is to a jar file -> the application home is the parent of the jar's folder
      appHome = jarFile.getParentFile().getParentFile();
    } else {
      appHome = jarFile.getParentFile();
    }

    return new File(appHome, UPDATE_FOLDERNAME);
  }
}
