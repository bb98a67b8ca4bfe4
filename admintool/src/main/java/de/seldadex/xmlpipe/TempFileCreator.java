package de.seldadex.xmlpipe;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

/**
 * Class to help creating and deleting temporary files.
 */
public class TempFileCreator {
    /**
     * Creates a new, not opened temporary file.
     *
     * @param prefix The file prefix.
     * @param suffix The file suffix.
     *
     * @return The newly created and closed temporary file.
     *
     * @throws IOException Temp file could not be created or written to.
     */
    public File createTempFile(final String prefix, final String suffix) throws IOException {
        // Creates an empty file in java.io.tmpdir. The prefix needs at least three characters, and
        // a null suffix becomes ".tmp".
        return File.createTempFile(prefix, suffix);
    }

    /**
     * Creates a new temporary folder.
     *
     * @param prefix The directory prefix.
     *
     * @return The path to the newly created directory.
     *
     * @throws IOException Directory can't be created or written to.
     */
    public Path createTempFolder(final String prefix) throws IOException {
        // Created in the default temp directory.
        return Files.createTempDirectory(prefix);
    }

    /**
     * Deletes the file/directory at the provided location.
     *
     * @param file The file/directory.
     *
     * @throws IOException File could not be deleted.
     */
    public void deleteFile(final Path file) throws IOException {
        // Null and missing paths are ignored. A non-empty directory makes Files.delete throw
        // DirectoryNotEmptyException.
        if (Objects.nonNull(file) && Files.exists(file)) {
            Files.delete(file);
        }
    }

    /**
     * Deletes the provided file.
     *
     * @param file The file.
     *
     * @throws IOException File could not be deleted.
     */
    public void deleteFile(final File file) throws IOException {
        // A null file is ignored.
        if (Objects.nonNull(file)) {
            deleteFile(file.toPath());
        }
    }
}
