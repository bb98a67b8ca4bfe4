/*
 * Runs one update pass. execute finds the named package and lets PatchReader check its signature
 * against the CA list. It then asks checkApplicable whether the wrapper.conf fits, and only after
 * that calls apply, which first removes the delete entries and then writes the modify entries
 * below the home folder. Version bounds go through compareVersions, which reads each dotted part
 * as a number. Any exception along the way is caught in execute and becomes a logged refusal, and
 * a package file that was found is deleted afterwards whatever the outcome.
 */
package de.callalor.application.update.applicationpart;

import de.callalor.application.update.api.SystemOutLogger;
import de.callalor.application.update.api.content.IDiffEntry;
import de.callalor.application.update.api.content.IDiffWithContentEntry;
import de.callalor.application.update.api.content.ItemType;
import de.callalor.application.update.api.patch.PatchReader;
import de.callalor.application.update.api.wrapperconf.WrapperConf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.security.cert.X509Certificate;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Applies the update package in the update folder to the application home (the update folder's
 * parent): the package's signature must lead to one of the given CA certificates, and its
 * META-INF/wrapper.conf must name this application (or an installed add-on) and a version range
 * this installation is in. The result is logged; an applied or rejected package is removed, and
 * nothing else is left in the update folder, since the updater takes any file there as the next package.
 */
public class PatchProcessor {

    private static final SystemOutLogger LOG = new SystemOutLogger(PatchProcessor.class);

    private final File updateFolder;
    private final String patchName;
    private final List<X509Certificate> trustedCAs;
    private final String appId;
    private final String appVersion;
    /**
     * apiVersion and configVersion are checked only for add-on packages; appVersion only for
     * application packages.
     */
    private final String apiVersion;
    private final String configVersion;
    /**
     * Keyed by add-on id; only the keys are consulted here.
     */
    private final Map<String, String> installedAddOns;

    public PatchProcessor(final File updateFolder, final String patchName, final List<X509Certificate> trustedCAs,
            final String appId, final String appVersion, final String apiVersion, final String configVersion,
            final Map<String, String> installedAddOns) {
        this.updateFolder = updateFolder;
        this.patchName = patchName;
        this.trustedCAs = trustedCAs;
        this.appId = appId;
        this.appVersion = appVersion;
        this.apiVersion = apiVersion;
        this.configVersion = configVersion;
        this.installedAddOns = installedAddOns;
    }

    /** Checks and applies the package; returns true when it was applied. */
    public boolean execute() {
        final File patchFile = new File(updateFolder, patchName);
        // A missing package is only logged: nothing is deleted and false is returned.
        if (!patchFile.isFile()) {
            LOG.logInfo("No update package " + patchFile.getAbsolutePath());
            return false;
        }
        boolean applied = false;
        try {
            final PatchReader reader = new PatchReader(patchFile, trustedCAs);
            reader.verifySignedJar();
            final String refusal = checkApplicable(reader.getWrapperConf());
            if (refusal != null) {
                // The refusal is thrown so it goes through the same catch as signature and I/O
                // failures and is logged the same way.
                throw new IllegalStateException(refusal);
            }
            // getAbsoluteFile makes sure a relative folder such as "update" still has a parent to
            // serve as home.
            apply(reader, updateFolder.getAbsoluteFile().getParentFile().toPath());
            LOG.logInfo("Update package " + patchFile.getAbsolutePath() + " applied");
            applied = true;
        } catch (Exception e) {
            LOG.logError("Update package " + patchFile.getAbsolutePath() + " not applied: " + e);
        }
        try {
            // Runs after success and failure alike, so neither an applied nor a rejected package
            // stays in the folder.
            Files.deleteIfExists(patchFile.toPath());
        } catch (Exception e) {
            LOG.logError("Could not finish update: " + e);
        }
        return applied;
    }

    /** Returns why the package does not fit this installation, or null when it fits. */
    String checkApplicable(final WrapperConf conf) {
        final String addOnId = conf.getProperty(WrapperConf.PROPERTY_ADDON_ID);
        // A non-blank add-on id switches to the add-on checks only; the application id and version
        // range below are not consulted. The package's API and config versions act as minimums, so
        // addOnApi 2.1 against apiVersion 2.0 is refused.
        if (addOnId != null && !addOnId.isBlank()) {
            if (!installedAddOns.containsKey(addOnId)) {
                return "Add-on " + addOnId + " is not installed";
            }
            final String addOnApi = conf.getProperty(WrapperConf.PROPERTY_ADDON_API_VERSION);
            if (addOnApi != null && compareVersions(addOnApi, apiVersion) > 0) {
                return "Add-on update needs API version " + addOnApi + ", this is " + apiVersion;
            }
            final String addOnConfig = conf.getProperty(WrapperConf.PROPERTY_ADDON_CONFIG_VERSION);
            if (addOnConfig != null && compareVersions(addOnConfig, configVersion) > 0) {
                return "Add-on update needs config version " + addOnConfig + ", this is " + configVersion;
            }
            return null;
        }
        // A missing app id reads as null, which never equals appId, so such a package is refused.
        if (!appId.equals(conf.getProperty(WrapperConf.PROPERTY_APP_ID))) {
            return "Update package is for application " + conf.getProperty(WrapperConf.PROPERTY_APP_ID) + ", not " + appId;
        }
        final String minVersion = conf.getProperty(WrapperConf.PROPERTY_APP_MIN_VERSION);
        // The range is inclusive at min and exclusive at after: with min 3.5 and after 3.8,
        // version 3.7.0 passes both checks, while 3.8 or 3.8.0 is refused as already patched.
        if (minVersion != null && compareVersions(appVersion, minVersion) < 0) {
            return "Update package needs version " + minVersion + " or later, this is " + appVersion;
        }
        final String afterVersion = conf.getProperty(WrapperConf.PROPERTY_APP_AFTER_PATCH_VERSION);
        if (afterVersion != null && compareVersions(appVersion, afterVersion) >= 0) {
            return "Version " + appVersion + " is already at or beyond " + afterVersion;
        }
        return null;
    }

    private void apply(final PatchReader reader, final Path home) throws IOException {
        // Deletions run before modifications, so a path that is both deleted and rewritten ends
        // with the new content.
        for (final IDiffEntry entry : reader.getDeleteDiffs()) {
            final Path target = home.resolve(entry.getNormalizedPath());
            if (ItemType.FOLDER.equals(entry.getItemType()) && Files.isDirectory(target)) {
                try (Stream<Path> paths = Files.walk(target)) {
                    // Reverse order puts every child before its parent, since a/b/c sorts after
                    // a/b, so each directory is already empty when it is deleted.
                    for (final Path p : paths.sorted(Comparator.reverseOrder()).toList()) {
                        Files.delete(p);
                    }
                }
            } else {
                Files.deleteIfExists(target);
            }
        }
        for (final IDiffEntry entry : reader.getModifyDiffs()) {
            final Path target = home.resolve(entry.getNormalizedPath());
            // Entries with content become files, with their parent folders created first; other
            // modify entries only create a folder.
            if (entry instanceof IDiffWithContentEntry contentEntry) {
                Files.createDirectories(target.getParent());
                try (InputStream in = contentEntry.getContent().getInputStream()) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
                setUnixMode(target, contentEntry.getUnixMode());
            } else {
                Files.createDirectories(target);
            }
        }
    }

    private static void setUnixMode(final Path target, final int mode) {
        final PosixFilePermission[] bits = PosixFilePermission.values(); // OWNER_READ .. OTHERS_EXECUTE
        final Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
        for (int i = 0; i < bits.length; i++) {
            // The nine permissions map to the low nine mode bits, from OWNER_READ at 0400 down to
            // OTHERS_EXECUTE at 01. For example, 0755 gives the owner rwx and group and others
            // read and execute; higher bits such as setuid are ignored.
            if ((mode & (1 << (bits.length - 1 - i))) != 0) {
                permissions.add(bits[i]);
            }
        }
        // A failure keeps the file's current permissions and is not reported.
        try {
            Files.setPosixFilePermissions(target, permissions);
        } catch (UnsupportedOperationException | IOException e) {
            // file system without POSIX permissions
        }
    }

    /** Compares dotted versions number by number, e.g. 3.7.0 < 3.10. */
    static int compareVersions(final String left, final String right) {
        // Dots and hyphens both split, and missing parts count as zero. So 3.10 equals 3.10.0, and
        // 3.7.0 against 3.10 compares 7 with 10 and returns a negative result.
        final String[] l = left.trim().split("[.-]");
        final String[] r = right.trim().split("[.-]");
        for (int i = 0; i < Math.max(l.length, r.length); i++) {
            final int a = i < l.length ? parse(l[i]) : 0;
            final int b = i < r.length ? parse(r[i]) : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }

    private static int parse(final String part) {
        // Everything from the first non-digit on is dropped, so 1rc2 reads as 1 and SNAPSHOT as 0.
        // A digit run beyond int range throws NumberFormatException, which execute logs as a
        // refusal.
        final String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
