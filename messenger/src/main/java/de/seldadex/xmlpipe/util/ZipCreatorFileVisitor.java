/*
 * Packs a directory tree into a zip archive while a Files.walkFileTree walk passes over it. The
 * archive stream is opened when the walk pre-visits the root directory, and it is finished and
 * closed when the walk post-visits that same root, so the walk must start at the directory given
 * to the constructor. Each directory and file in between becomes one entry. Its name is the root's
 * own name plus its path relative to the root, with forward slashes. It also carries the
 * last-modified time and a Unix mode taken from POSIX permissions where the file system has them.
 */
package de.seldadex.xmlpipe.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.IOUtils;

public class ZipCreatorFileVisitor implements FileVisitor<Path>, AutoCloseable {

    private static final String UNIX_PATH_SEPARATOR = "/";
    private static final String REGEX_WINDOWS_PATH_SEPARATOR = "\\\\";//regex-safe
    /**
     * Octal rwxr-xr-x, used for every entry when the file system offers no POSIX attribute view.
     */
    private static final int DEFAULT_FILE_UNIX_MODE = 0755;
    /**
     * Normalized so that it compares equal to the normalized visited paths when the root is
     * detected.
     */
    private final Path toZipPath;
    private final Path zipFilePath;
    /**
     * Null until the root is pre-visited and again after close; every visit callback writes to it.
     */
    private ZipArchiveOutputStream zipOutputStream;
    private final String prefix;

    public ZipCreatorFileVisitor(final Path toZipPath, final Path zipFilePath) {
        this.toZipPath = toZipPath.normalize();
        // Every entry name starts with the root directory's own name, so unpacking recreates that
        // folder, e.g. root /data/out gives entries under out/.
        this.prefix = toZipPath.getFileName() + UNIX_PATH_SEPARATOR;
        if (Files.isDirectory(toZipPath) == false) {
            throw new IllegalArgumentException("ToZipPath must be a directory.");
        }

        this.zipFilePath = zipFilePath;
    }

    @Override
    public FileVisitResult preVisitDirectory(final Path dirPath, final BasicFileAttributes attrs) throws IOException {
        // Only the root opens the stream; if the walk began anywhere else, zipOutputStream is
        // still null here.
        if (toZipPath.equals(dirPath.normalize())) {
            zipOutputStream = new ZipArchiveOutputStream(Files.newOutputStream(zipFilePath));
        }

        // Directory entries carry a trailing slash and no data, so the entry is closed right after
        // it is put.
        final String entryName = buildEntryName(dirPath, true);
        final ZipArchiveEntry outputJarEntry = new ZipArchiveEntry(entryName);
        zipOutputStream.putArchiveEntry(outputJarEntry);
        outputJarEntry.setLastModifiedTime(Files.getLastModifiedTime(dirPath));
        outputJarEntry.setUnixMode(determineUnixMode(dirPath));
        zipOutputStream.closeArchiveEntry();

        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(final Path filePath, final BasicFileAttributes attrs) throws IOException {
        final String entryName = buildEntryName(filePath, false);
        final ZipArchiveEntry outputJarEntry = new ZipArchiveEntry(entryName);
        zipOutputStream.putArchiveEntry(outputJarEntry);
        outputJarEntry.setSize(Files.size(filePath));
        outputJarEntry.setLastModifiedTime(Files.getLastModifiedTime(filePath));
        outputJarEntry.setUnixMode(determineUnixMode(filePath));
        // The whole file is copied into the current entry before that entry is closed.
        try (InputStream sourceInputStream = new BufferedInputStream(Files.newInputStream(filePath))) {
            IOUtils.copy(sourceInputStream, zipOutputStream);
        }//sourceInputStream is closed in any case here (use of try-with-resources)
        zipOutputStream.closeArchiveEntry();

        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(final Path filePath, final IOException exc) throws IOException {
        close();//in case of error always close
        throw exc;
    }

    @Override
    public FileVisitResult postVisitDirectory(final Path dirPath, final IOException exc) throws IOException {
        if (exc == null) {
            //only close the zip here, if exception is null = no error
            if (toZipPath.equals(dirPath.normalize())) {
                try {
                    // finish writes the archive's central directory; the finally still releases
                    // the stream if that write fails.
                    zipOutputStream.finish();
                } finally {
                    close();//the initial save folder has been finished so close zip
                }
            }
            return FileVisitResult.CONTINUE;
        } else {
            close();//in case of error always close
            throw exc;
        }
    }

    @Override
    public void close() {
        IOUtil.closeStreamQuietly(zipOutputStream);
        // Clearing the reference makes a second close pass null rather than the already closed
        // stream.
        this.zipOutputStream = null;
    }

    private int determineUnixMode(final Path path) throws IOException {
        // getPosixFilePermissions throws UnsupportedOperationException without a POSIX view, hence
        // the check first.
        if (supportPOSIX(path)) {
            Set<PosixFilePermission> posixFilePermissions = Files.getPosixFilePermissions(path);
            return toMode(posixFilePermissions);
        } else {
            return DEFAULT_FILE_UNIX_MODE;
        }
    }

    private boolean supportPOSIX(final Path path) {
        PosixFileAttributeView posixView = Files.getFileAttributeView(path, PosixFileAttributeView.class);
        return (posixView != null);
    }

    private int toMode(final Set<PosixFilePermission> permissions) {
        // Each permission adds its digit at a decimal place value, so rwxr-xr-x sums to
        // 400+200+100+40+10+4+1 = 755, read below as the octal text 0755 and returned as 493.
        int unixMode = 0;
        for (PosixFilePermission posixFilePermission : permissions) {
            unixMode = unixMode + permissionToInt(posixFilePermission);
        }
        String octalUnixMode = "0" + String.valueOf(unixMode);
        // Left-pads with zeros; with no permissions the sum 0 becomes "000", which parses to 0.
        switch (octalUnixMode.length()) {
            case 1:
                octalUnixMode = "0" + octalUnixMode;
                break;
            case 2:
                octalUnixMode = "0" + octalUnixMode;
                break;
            case 3:
                octalUnixMode = "0" + octalUnixMode;
                break;
            default:
                break;
        }
        unixMode = Integer.parseInt(octalUnixMode, 8);
        return unixMode;
    }

    /**
     * Owner digits go in the hundreds, group in the tens and others in the ones, with read 4,
     * write 2 and execute 1.
     */
    private int permissionToInt(final PosixFilePermission permission) {
        switch (permission) {
            case OWNER_EXECUTE:
                return 100;
            case GROUP_EXECUTE:
                return 10;
            case OTHERS_EXECUTE:
                return 1;
            case OWNER_WRITE:
                return 200;
            case GROUP_WRITE:
                return 20;
            case OTHERS_WRITE:
                return 2;
            case OWNER_READ:
                return 400;
            case GROUP_READ:
                return 40;
            case OTHERS_READ:
                return 4;
            default:
                return 0;
        }
    }

    private String buildEntryName(final Path path, final boolean isDirectory) {
        // Relativizing the root itself yields an empty path, so the root's entry is just the
        // prefix, which already ends with a slash.
        String entryName = prefix + getNormalizedPath(toZipPath.relativize(path.normalize()));
        if (isDirectory && !entryName.endsWith(UNIX_PATH_SEPARATOR)) {
            entryName = entryName + UNIX_PATH_SEPARATOR;
        }
        return entryName;
    }

    private String getNormalizedPath(final Path path) {
        // The regex matches a single backslash, turning Windows separators into the forward
        // slashes that zip entry names use.
        return path.toString().replaceAll(REGEX_WINDOWS_PATH_SEPARATOR, UNIX_PATH_SEPARATOR);
    }
}
