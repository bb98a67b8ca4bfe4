package de.seldadex.xmlpipe.config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Lists and extracts the entries of a zip file.
 */
public class UnzipFile {

	/**
	 * Extracts every entry below the destination folder, replacing existing files. An entry whose
	 * path would lead outside the folder is refused.
	 */
	public void unzip(final String zipFile, final String destinationFolder) throws IOException {
		final Path destination = Path.of(destinationFolder).toAbsolutePath().normalize();
		try (ZipFile zip = new ZipFile(zipFile)) {
			final Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				final ZipEntry entry = entries.nextElement();
				final Path target = destination.resolve(entry.getName()).normalize();
				if (!target.startsWith(destination)) {
					throw new IOException("zip entry outside of the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					Files.createDirectories(target.getParent());
					try (InputStream in = zip.getInputStream(entry)) {
						Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}

	/**
	 * @return the names of the file entries (folders left out)
	 */
	public List<String> listFiles(final String zipFile) throws IOException {
		final List<String> files = new ArrayList<>();
		try (ZipFile zip = new ZipFile(zipFile)) {
			final Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				final ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory()) {
					files.add(entry.getName());
				}
			}
		}
		return files;
	}
}
