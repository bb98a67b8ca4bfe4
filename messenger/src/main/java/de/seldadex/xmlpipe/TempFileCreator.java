/*
 * Delegates temp file and folder creation to java.nio Files; the deletes skip null or nonexistent
 * paths, and directories go with their contents through Commons IO.
 */
package de.seldadex.xmlpipe;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

public class TempFileCreator {

	public File createTempFile(final String prefix, final String suffix) throws IOException {
		return Files.createTempFile(prefix, suffix).toFile();
	}

	public File createTempFile(final String prefix, final String suffix, final Path directory) throws IOException {
		return Files.createTempFile(directory, prefix, suffix).toFile();
	}

	public Path createTempFolder(final String prefix) throws IOException {
		return Files.createTempDirectory(prefix);
	}

	public void deleteFile(final Path path) throws IOException {
		if (Objects.nonNull(path) && Files.exists(path)) {
			Files.delete(path);
		}
	}

	/**
	 * Converting to Path reuses the null and existence checks.
	 */
	public void deleteFile(final File file) throws IOException {
		if (Objects.nonNull(file)) {
			deleteFile(file.toPath());
		}
	}

	public void deleteDirectory(final Path path) throws IOException {
		if (Objects.nonNull(path) && Files.exists(path)) {
			FileUtils.deleteDirectory(path.toFile());
		}
	}

}
