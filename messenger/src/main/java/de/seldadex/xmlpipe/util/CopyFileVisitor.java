package de.seldadex.xmlpipe.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Copies the tree below the source folder into the target folder (Files.walkFileTree on the
 * source), creating folders as needed and replacing existing files.
 */
public class CopyFileVisitor extends SimpleFileVisitor<Path> {

	private final Path _source;
	private final Path _target;

	public CopyFileVisitor(final Path source, final Path target) {
		_source = source;
		_target = target;
	}

	@Override
	public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
		Files.createDirectories(_target.resolve(_source.relativize(dir)));
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
		Files.copy(file, _target.resolve(_source.relativize(file)), StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.COPY_ATTRIBUTES);
		return FileVisitResult.CONTINUE;
	}
}
