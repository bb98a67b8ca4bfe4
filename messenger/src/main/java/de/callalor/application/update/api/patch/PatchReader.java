/*
 * Reads an update patch jar: it hands the jar and root certificate list to SingleJarVerifier,
 * loads META-INF/wrapper.conf into a WrapperConf, and parses the tab-separated META-INF/diff
 * listing into sorted diff entries. getAllDiffs opens the archive, and readAppDiff turns each line
 * into a state, type and relative path. For added or modified files it also takes the Unix mode of
 * the matching entry under dist/ and a jar: URL to that entry. createDiffEntry then picks the
 * concrete entry class by type and state. getDeleteDiffs and getModifyDiffs each re-read the whole
 * listing and filter it, returning deletes in reversed order.
 */
package de.callalor.application.update.api.patch;

import de.callalor.application.update.api.content.AddFile;
import de.callalor.application.update.api.content.AddFolder;
import de.callalor.application.update.api.content.DeleteFile;
import de.callalor.application.update.api.content.DeleteFolder;
import de.callalor.application.update.api.content.IDiffEntry;
import de.callalor.application.update.api.content.ItemState;
import de.callalor.application.update.api.content.ItemType;
import de.callalor.application.update.api.content.ModifyFile;
import de.callalor.application.update.api.jar.SingleJarVerifier;
import de.callalor.application.update.api.wrapperconf.WrapperConf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.activation.DataSource;
import javax.activation.URLDataSource;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.configuration2.ex.ConfigurationException;

public class PatchReader {

    /**
     * Folder inside the jar that holds the payload for added and modified files; readAppDiff joins
     * it with the slash-normalized relative path.
     */
    public static final String DIST_PREFIX = "dist/"; //$NON-NLS-1$
    public static final String DIFF_FILE_PATH = "META-INF/diff"; //$NON-NLS-1$
    public static final String PATCH_WRAPPER_CONF_FILE_PATH = "META-INF/wrapper.conf"; //$NON-NLS-1$

    private final File patchJarFile;
    private final List<X509Certificate> trustRootCAs;

    public PatchReader(final File patchJarFile, final List<X509Certificate> trustRootCAs) {
        super();
        Objects.requireNonNull(patchJarFile, "Patch jar file is requiered"); //$NON-NLS-1$
        Objects.requireNonNull(patchJarFile, "Trust root CA list is requiered"); //$NON-NLS-1$

        this.patchJarFile = patchJarFile;
        this.trustRootCAs = trustRootCAs;
    }

    public void verifySignedJar() throws IOException, SecurityException {
        SingleJarVerifier.verify(this.patchJarFile, this.trustRootCAs);
    }

    public WrapperConf getWrapperConf() throws IOException, ConfigurationException {
        // The jar is closed on return, which is fine because the WrapperConf constructor reads the
        // whole stream into memory before returning.
        try (JarFile patchJar = new JarFile(this.patchJarFile)) {
            final JarEntry entry = patchJar.getJarEntry(PATCH_WRAPPER_CONF_FILE_PATH);
            if (entry == null) {
                throw new IOException("Jar entry 'META-INF/wrapper.conf' does not exist."); //$NON-NLS-1$
            }

            try (InputStream inputStream = patchJar.getInputStream(entry)) {
                return new WrapperConf(inputStream);
            }
        }
    }

    public SortedSet<IDiffEntry> getAllDiffs() throws IOException {
        // The commons-compress ZipFile is used here because readAppDiff needs
        // ZipArchiveEntry.getUnixMode for file permissions.
        try (ZipFile patchJar = new ZipFile(this.patchJarFile)) {
            // Search for diff file
            final ZipArchiveEntry diffFile = patchJar.getEntry(DIFF_FILE_PATH);
            if (diffFile == null) {
                throw new IOException("Jar entry 'META-INF/diff' does not exist.");
            }

            // The archive must stay open while readAppDiff runs, because it looks up dist/ entries
            // in this same ZipFile.
            try (InputStream jarEntryInputStream = patchJar.getInputStream(diffFile)) {
                // Read diff file into a sorted set
                final SortedSet<IDiffEntry> appDiff = this.readAppDiff(jarEntryInputStream, patchJar);
                return appDiff;
            }
        }
    }

    public SortedSet<IDiffEntry> getDeleteDiffs() throws IOException {
        final SortedSet<IDiffEntry> allDiffEntries = this.getAllDiffs();

        // The comparator reverses IDiffEntry.compareTo, so deletes iterate in the opposite of the
        // natural order; entries that compare equal are still merged into one.
        final SortedSet<IDiffEntry> deleteDiffEntries = new TreeSet<>(new Comparator<IDiffEntry>() {

            @Override
            public int compare(final IDiffEntry leftDiffEntry, final IDiffEntry rightDiffEntry) {
                return rightDiffEntry.compareTo(leftDiffEntry);
            }
        });

        // Each call re-opens the jar and re-parses the whole diff file.
        for (final IDiffEntry diffEntry : allDiffEntries) {
            if (ItemState.DELETE.equals(diffEntry.getItemState())) {
                deleteDiffEntries.add(diffEntry);
            }
        }
        return deleteDiffEntries;
    }

    public SortedSet<IDiffEntry> getModifyDiffs() throws IOException {
        final SortedSet<IDiffEntry> allDiffEntries = this.getAllDiffs();

        final SortedSet<IDiffEntry> modifyDiffEntries = new TreeSet<>();

        for (final IDiffEntry diffEntry : allDiffEntries) {
            switch (diffEntry.getItemState()) {
            case ADD:
            case MODIFY:
                modifyDiffEntries.add(diffEntry);
                break;

            default:
                /*
                 * DELETE diffs are not considered here; they are provided by
                 * this.getDeleteDiffs().
                 */
                break;
            }
        }
        return modifyDiffEntries;
    }

    private SortedSet<IDiffEntry> readAppDiff(final InputStream jarEntryInputStream, final ZipFile zipFile) throws IOException {

        // The TreeSet orders entries by IDiffEntry.compareTo, so lines that yield entries
        // comparing equal collapse into a single entry.
        final SortedSet<IDiffEntry> diffs = new TreeSet<>();

        try (LineNumberReader lineNumberReader = new LineNumberReader(new InputStreamReader(jarEntryInputStream, "UTF-8"))) { //$NON-NLS-1$
            String line = null;
            while ((line = lineNumberReader.readLine()) != null) {
                // Each line is state TAB type TAB path, e.g. "ADD\tFILE\tlib\x.jar".
                // StringTokenizer skips empty tokens, so an empty line or a missing field throws
                // NoSuchElementException, and an unknown state or type name throws
                // IllegalArgumentException from valueOf; either one aborts the whole read.
                final StringTokenizer tokenizer = new StringTokenizer(line, "\t"); //$NON-NLS-1$
                ItemState itemState;

                itemState = ItemState.valueOf(tokenizer.nextToken());

                final ItemType itemType = ItemType.valueOf(tokenizer.nextToken());
                // File and Path use the platform separator, so the string form may hold
                // backslashes on Windows; getNormalizedPath turns them into '/' for the jar
                // lookups.
                final Path relativePath = new File(tokenizer.nextToken()).toPath();

                int unixMode;
                DataSource content;
                // Only added or modified files have payload in the jar; folders and deletes get
                // null content and the 0755 default mode.
                if (ItemType.FILE.equals(itemType) && (ItemState.ADD.equals(itemState) || ItemState.MODIFY.equals(itemState))) {

                    // If no dist/ entry exists for the path, getEntry returns null and
                    // getUnixModeFor throws a NullPointerException.
                    final ZipArchiveEntry zipArchiveEntry = zipFile.getEntry(PatchReader.DIST_PREFIX + this.getNormalizedPath(relativePath));
                    unixMode = this.getUnixModeFor(zipArchiveEntry);
                    // For path lib\x.jar this yields "jar:file:/…/patch.jar!/dist/lib/x.jar".
                    // URLDataSource opens the URL only when its stream is requested, so the patch
                    // jar must still exist when the content is consumed, after this method has
                    // closed the ZipFile.
                    content = new URLDataSource(
                            new URL("jar:" + this.patchJarFile.toURI().toURL().toExternalForm() + "!/" + PatchReader.DIST_PREFIX + this.getNormalizedPath(relativePath)));
                } else {
                    content = null;
                    // 0755 (rwxr-xr-x)
                    unixMode = 493;
                }

                final IDiffEntry diffEntry = this.createDiffEntry(itemState, itemType, relativePath, content, unixMode);
                diffs.add(diffEntry);
            }
        }

        return diffs;
    }

    private int getUnixModeFor(final ZipArchiveEntry zipArchiveEntry) {
        // getUnixMode returns 0 unless the entry was written with Unix platform attributes, and a
        // nonzero value can include file-type bits above the permission bits.
        final int unixMode = zipArchiveEntry.getUnixMode();
        if (unixMode > 0) {
            return unixMode;
        } else {
            /*
             * Files within jar file do not have specific UnixMode values, so we use 0755
             * ("rwxr-xr-x") as default.
             */
            return 493;
        }
    }

    private String getNormalizedPath(final Path path) {
        // The regex "\\\\" matches one literal backslash, so "lib\x.jar" becomes "lib/x.jar".
        return path.toString().replaceAll("\\\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private IDiffEntry createDiffEntry(final ItemState itemState, final ItemType itemType,
            final Path relativePath, final DataSource content, final int unixMode) {

        // Any type other than FOLDER or FILE is rejected with IllegalArgumentException, which ends
        // readAppDiff.
        switch (itemType) {
        case FOLDER:
            return this.createDiffEntryForFolder(itemState, relativePath);

        case FILE:
            return this.createDiffEntryForFile(itemState, relativePath, content, unixMode);

        default:
            throw new IllegalArgumentException("Not supported item type found: " + itemType.toString()); //$NON-NLS-1$
        }
    }

    private IDiffEntry createDiffEntryForFile(final ItemState itemState, final Path relativePath,
            final DataSource content, final int diffUnixModeToBeApplied) {

        // DELETE ignores content and mode, which readAppDiff has already set to null and 493 for
        // that state.
        switch (itemState) {
        case ADD:
            return new AddFile(relativePath, content, diffUnixModeToBeApplied);

        case MODIFY:
            return new ModifyFile(relativePath, content, diffUnixModeToBeApplied);

        case DELETE:
            return new DeleteFile(relativePath);

        default:
            throw new IllegalArgumentException("Not supported item state found: " + itemState.toString()); //$NON-NLS-1$
        }
    }

    private IDiffEntry createDiffEntryForFolder(final ItemState diffItemState, final Path relativePath) {

        // Folders support only ADD and DELETE, so a "MODIFY\tFOLDER" line makes readAppDiff throw
        // and aborts reading the whole diff.
        switch (diffItemState) {
        case ADD:
            return new AddFolder(relativePath);

        case DELETE:
            return new DeleteFolder(relativePath);

        default:
            throw new IllegalArgumentException("Not supported item state found: " + diffItemState.toString()); //$NON-NLS-1$
        }
    }
}
