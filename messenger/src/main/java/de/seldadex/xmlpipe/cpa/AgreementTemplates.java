/*
 * Manages agreement templates stored as file pairs named <id>_public.vm and <id>_private.vm, on
 * top of a registry of lists, entries and bundles kept by DistributionConfigFinder and the folder
 * and resource lookups of ConfigResourceService. Create, save and delete each start by asking the
 * finder to refresh its template list. They then resolve a template's file through its bundle,
 * write, move or delete files in the template folder, and call storeAgreementTemplates with the
 * acting user after changing a file. Templates flagged custom are edited in place. Default ones
 * get a custom copy in the folder when saved, and they are not deleted.
 */
package de.seldadex.xmlpipe.cpa;

import de.callalor.xmlpipe.rest.cpa.AgreementTemplateListItemDto;
import de.seldadex.xmlpipe.config.AgreementTemplateBundle;
import de.seldadex.xmlpipe.config.ConfigResourceService;
import de.seldadex.xmlpipe.config.DistributionConfigFinder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AgreementTemplates {
	private static final Log LOG = LogFactory.getLog("Messenger.AgreementTemplates");

	/**
	 * Source of the template list, the list entries and the bundles that every method reads and
	 * updates; create, save and delete refresh it before using it.
	 */
	private final DistributionConfigFinder distributionConfigFinder;
	/**
	 * Supplies the template folder and resource lookups, and is told through
	 * storeAgreementTemplates after each file change.
	 */
	private final ConfigResourceService configResourceService;

	public AgreementTemplates(final DistributionConfigFinder distributionConfigFinder,
							  final ConfigResourceService configResourceService) {
		this.distributionConfigFinder = distributionConfigFinder;
		this.configResourceService = configResourceService;
	}

	/**
	 * Resolves the file for one half of a template. Returns null when path resolution fails, which
	 * is already logged, and throws FileNotFoundException when the path resolves but no file
	 * exists there. isPublic must be non-null because it is unboxed. For a jar resource the
	 * returned file is a temporary copy.
	 */
	public File loadAgreementTemplate(final String agreementTemplateId, final Boolean isPublic) throws FileNotFoundException {
		final Path templatePath;
		try {
			templatePath = getTemplatePath(agreementTemplateId, isPublic);
		}
		catch (IOException | URISyntaxException e) {
			LOG.error("Error getting agreement template file path for: " + agreementTemplateId, e);
			return null;
		}

		final File templateFile = templatePath.toFile();
		if (!templateFile.exists()) {
			throw new FileNotFoundException();
		}
		return templateFile;
	}

	/**
	 * An unresolvable path and a read failure both yield an empty string, while a resolved but
	 * missing file still throws FileNotFoundException.
	 */
	public String getAgreementTemplateContent(final String agreementTemplateId, final Boolean isPublic) throws FileNotFoundException {
		final File file = loadAgreementTemplate(agreementTemplateId, isPublic);
		if (file == null) {
			return "";
		}
		try {
			// Files.readString decodes UTF-8, the same charset the save paths write with.
			return Files.readString(file.toPath());
		}
		catch (IOException e) {
			LOG.error("Error reading agreement template file: " + file.getAbsolutePath(), e);
			return "";
		}
	}

	/**
	 * Installs an uploaded pair of files as a new custom template. The ID comes from the public
	 * file's name, so .../offer_public.vm gives offer; the private file's name is not checked. An
	 * existing custom template with that ID causes an IllegalArgumentException. A default template
	 * with the same ID is allowed.
	 */
	public void createAgreementTemplate(final URL publicFileUrl, final URL privateFileUrl, final String username) throws IOException {
		try {
			// Refreshed first so the duplicate check below runs against the current list.
			distributionConfigFinder.checkForAgreementTemplatesRefresh();

			final String agreementTemplateId = extractTemplateId(publicFileUrl);
			final List<AgreementTemplateListItemDto> templateList = distributionConfigFinder.getAgreementTemplateList();
			for (AgreementTemplateListItemDto template : templateList) {
				if (template.getAgreementTemplateId().equals(agreementTemplateId) && template.getIsCustom()) {
					throw new IllegalArgumentException("A custom agreement template with the same ID already exists: " + agreementTemplateId);
				}
			}
			final Path folderPath = configResourceService.getAgreementTemplateFolder().toAbsolutePath();
			final Path targetPublicFilePath = folderPath.resolve(agreementTemplateId + "_public.vm");
			final Path targetPrivateFilePath = folderPath.resolve(agreementTemplateId + "_private.vm");

			// REPLACE_EXISTING overwrites any file already in the folder under these target names.
			moveFiles(publicFileUrl, privateFileUrl, targetPublicFilePath, targetPrivateFilePath);
			configResourceService.storeAgreementTemplates(username);
		}
		catch (IOException e) {
			LOG.error("Error creating agreement template files", e);
			throw e;
		}
	}

	/**
	 * Writes new content for one half of a template. Custom templates are overwritten where they
	 * resolve. Default templates get a custom copy in the template folder and are then registered
	 * through addTemplateToList. An ID the finder has no entry for throws FileNotFoundException,
	 * even if its path resolved.
	 */
	public void saveAgreementTemplate(final String agreementTemplateId, final Boolean isPublic, final String content,
			final String username) throws IOException {
		try {
			distributionConfigFinder.checkForAgreementTemplatesRefresh();

			// A null path means resolution failed and was already logged; the save then fails
			// with an error.
			final Path templatePath = getTemplatePathSafely(agreementTemplateId, isPublic);
			if (templatePath == null) {
				throw new IOException("Could not resolve agreement template file path: " + agreementTemplateId);
			}
			final AgreementTemplateListItemDto agreementTemplateDto = distributionConfigFinder.getAgreementTemplateListItem(
					agreementTemplateId, isPublic);
			if (agreementTemplateDto == null) {
				throw new FileNotFoundException("Agreement template not found: " + agreementTemplateId);
			}
			if (agreementTemplateDto.getIsCustom()) {
				saveContentToFile(templatePath, content, username);
			}
			else {
				// The default's file name is reused inside the template folder, so a default
				// resolved to .../templates/offer_public.vm is written as
				// <folder>/offer_public.vm.
				final Path configFolderPath = configResourceService.getAgreementTemplateFolder().toAbsolutePath();
				final Path customTemplatePath = configFolderPath.resolve(templatePath.getFileName());
				// A ".tmp" name means the default came from a jar and resolved to a temp copy,
				// named after the original file plus generated characters and ".tmp". The content
				// is therefore written under that name in the folder and then renamed to
				// <id>_public.vm or <id>_private.vm.
				if (customTemplatePath.toString().endsWith(".tmp")) {
					try (Writer writer = Files.newBufferedWriter(customTemplatePath, StandardCharsets.UTF_8)) {
						writer.write(content);
						writer.flush();
					}
					catch (IOException e) {
						LOG.error("Error writing to temporary agreement template file: " + customTemplatePath.toAbsolutePath(), e);
						throw e;
					}
					final Path renamedPath = configFolderPath.resolve(
							agreementTemplateId + "_" + (isPublic? "public" : "private") + ".vm");
					// REPLACE_EXISTING lets an earlier custom copy with the target name be
					// overwritten.
					Files.move(customTemplatePath, renamedPath, StandardCopyOption.REPLACE_EXISTING);
					configResourceService.storeAgreementTemplates(username);
				}
				else {
					saveContentToFile(customTemplatePath, content, username);
				}
				// Reached only after the write succeeded, since any IOException above leaves the
				// method first.
				distributionConfigFinder.addTemplateToList(agreementTemplateId, isPublic);
			}
		}
		catch (IOException e) {
			LOG.error("Error saving agreement template file: " + agreementTemplateId, e);
			throw e;
		}
	}

	/**
	 * Deletes one half of a custom template. An ID the finder has no entry for returns quietly,
	 * and a default template is left untouched with a warning; neither case throws.
	 */
	public void deleteAgreementTemplate(final String agreementTemplateId, final Boolean isPublic, final String username)
			throws IOException {
		try {
			distributionConfigFinder.checkForAgreementTemplatesRefresh();

			final AgreementTemplateListItemDto agreementTemplateDto = distributionConfigFinder.getAgreementTemplateListItem(
					agreementTemplateId, isPublic);
			if (agreementTemplateDto == null) {
				return;
			}
			if (agreementTemplateDto.getIsCustom()) {
				final Path templatePath = getTemplatePathSafely(agreementTemplateId, isPublic);
				if (templatePath != null) {
					// deleteIfExists turns a file that is already gone into a no-op instead of an
					// error.
					Files.deleteIfExists(templatePath);
					configResourceService.storeAgreementTemplates(username);
				}
				else {
					LOG.info("Agreement template file not found: " + agreementTemplateId);
				}
				// Runs even when the path did not resolve, so the list entry is removed in both
				// cases.
				updateTemplateList(agreementTemplateId, isPublic, username);
			}
			else {
				LOG.warn("Could not delete agreement template '" + agreementTemplateId + "' because it is a default template.");
			}
		}
		catch (IOException e) {
			LOG.error("Error deleting agreement template: " + agreementTemplateId, e);
			throw e;
		}
	}

	/**
	 * Failures here are logged as warnings and not rethrown, so the caller still sees the file
	 * deletion as successful.
	 */
	private void updateTemplateList(final String agreementTemplateId, final Boolean isPublic, final String username) {
		try {
			distributionConfigFinder.removeAgreementTemplateListItem(agreementTemplateId, isPublic);
			restoreDefaultTemplateIfNeeded(agreementTemplateId, isPublic, username);
		}
		catch (IOException e) {
			LOG.warn("Could not retrieve agreement template URL from resources services", e);
		}
	}

	/**
	 * Decides what remains after a custom half is deleted. If a resource for this half still
	 * exists under a path containing /classes/ or inside a jar, it is listed again as a default
	 * with its last-modified time. Otherwise the other half is removed too.
	 */
	private void restoreDefaultTemplateIfNeeded(final String agreementTemplateId, final Boolean isPublic, final String username)
			throws IOException {
		final Map.Entry<URI, InputStream> templateUrlSafely = getTemplateUrlSafely(agreementTemplateId, isPublic);

		// A null entry short-circuits here before getKey is dereferenced; the default is restored
		// only when both location tests fail to reject it.
		if (templateUrlSafely == null ||
			(!templateUrlSafely.getKey().toURL().getPath().contains("/classes/") &&
			!"jar".equalsIgnoreCase(templateUrlSafely.getKey().toURL().getProtocol()))) {
			removeOtherPartOfTemplate(agreementTemplateId, isPublic, username);
			return;
		}
		final FileTime lastModified = distributionConfigFinder.getFileLastModified(templateUrlSafely.getKey().toURL(), false);
		distributionConfigFinder.addDefaultTemplateToList(agreementTemplateId, isPublic, lastModified);
	}

	/**
	 * Removes the opposite half (the private file when the public one was deleted, and the
	 * reverse), its list entry and the whole bundle, so the template goes away as a pair. Does
	 * nothing if the finder has no entry for that half.
	 */
	private void removeOtherPartOfTemplate(final String agreementTemplateId, final Boolean isPublic, final String username)
			throws IOException {
		final AgreementTemplateListItemDto oppositeTemplateDto = distributionConfigFinder.getAgreementTemplateListItem(agreementTemplateId, !isPublic);
		if (oppositeTemplateDto != null) {
			final Path oppositeTemplatePath = getTemplatePathSafely(agreementTemplateId, !isPublic);
			if (oppositeTemplatePath != null) {
				Files.deleteIfExists(oppositeTemplatePath);
				configResourceService.storeAgreementTemplates(username);
			}
			else {
				LOG.info("Agreement template file not found: " + agreementTemplateId);
			}
			// Runs even when the path did not resolve, so the list matches the bundle removal that
			// follows.
			distributionConfigFinder.removeAgreementTemplateListItem(agreementTemplateId, !isPublic);
			distributionConfigFinder.removeAgreementTemplateBundle(agreementTemplateId);
		}
	}

	/**
	 * Picks the public or private location string from the template's bundle; getTemplatePath
	 * makes the same choice inline.
	 */
	private String getTemplateLocation(final String agreementTemplateId, final Boolean isPublic) {
		final AgreementTemplateBundle bundle = distributionConfigFinder.getAgreementTemplateBundle(agreementTemplateId);
		return isPublic ? bundle.getAgreementTemplate() : bundle.getAgreementPrivateTemplate();
	}

	private Map.Entry<URI, InputStream> getTemplateUrlSafely(final String agreementTemplateId, final Boolean isPublic) {
		try {
			return configResourceService.getResource(getTemplateLocation(agreementTemplateId, isPublic));
		}
		catch (FileNotFoundException e) {
			LOG.info("Default template file not found for: " + agreementTemplateId + ". Removing Agreement template bundle.");
		}
		catch (IOException e) {
			LOG.warn("Error getting agreement template URL for: " + agreementTemplateId, e);
		}
		return null;
	}

	/**
	 * Wraps getTemplatePath, logging its failures and turning them into null so callers branch on
	 * null instead of catching.
	 */
	private Path getTemplatePathSafely(final String agreementTemplateId, final Boolean isPublic) {
		try {
			return getTemplatePath(agreementTemplateId, isPublic);
		}
		catch (IOException | URISyntaxException e) {
			LOG.error("Error getting agreement template file path for: " + agreementTemplateId, e);
			return null;
		}
	}

	/**
	 * A jar resource cannot become a Path on the default file system, so it is copied to a new
	 * temp file ending in ".tmp". saveAgreementTemplate relies on that suffix. Each call creates
	 * another temp file, removed when the JVM exits.
	 */
	private Path getTemplatePath(final String agreementTemplateId, final Boolean isPublic) throws IOException, URISyntaxException {
		final AgreementTemplateBundle bundle = distributionConfigFinder.getAgreementTemplateBundle(agreementTemplateId);
		final String templateLocation = isPublic ? bundle.getAgreementTemplate() : bundle.getAgreementPrivateTemplate();

		final Map.Entry<URI, InputStream> resourceAsStream = configResourceService.getResource(templateLocation);
		// Only the jar protocol needs a copy; every other resource becomes a Path straight from
		// its URI below.
		if ("jar".equalsIgnoreCase(resourceAsStream.getKey().toURL().getProtocol())) {
			final Path tempFile = Files.createTempFile(String.valueOf(Paths.get(templateLocation).getFileName()), ".tmp");
			tempFile.toFile().deleteOnExit();
			final Path extracted = extractFileFromJar(resourceAsStream.getKey().toURL(), tempFile);
			if (extracted == null) {
				throw new IOException("Could not extract agreement template from JAR: " + templateLocation);
			}
			return extracted;
		}

		return Paths.get(resourceAsStream.getKey());
	}

	/**
	 * Splits a path like "file:/app/x.jar!/t/a.vm" at "!" into the jar and the entry. The jar file
	 * system must already be open, because getFileSystem does not open it. Copy failures are
	 * logged, the temp file is removed and null is returned.
	 */
	private static Path extractFileFromJar(final URL jarUrl, final Path tempFile) {
		try {
			final String[] parts = jarUrl.getPath().split("!");
			final URI jarFileUri = URI.create("jar:" + parts[0] + "/");
			final FileSystem fs = FileSystems.getFileSystem(jarFileUri);
			final Path filePath = fs.getPath(parts[1]);

			Files.copy(filePath, tempFile, StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e) {
			LOG.error("Error extracting agreement template file from JAR: " + jarUrl, e);
			// The temp file is deleted so a failed copy does not leave a partial file behind.
			tempFile.toFile().delete();
			return null;
		}
		return tempFile;
	}


	/**
	 * Takes the last '/'-separated segment of the URL's file part and strips "_public.vm", so
	 * file:/up/offer_public.vm gives offer. Any name without that suffix, including an empty path,
	 * throws IllegalArgumentException.
	 */
	private static String extractTemplateId(final URL publicFileUrl) {
		final String[] parts = publicFileUrl.getFile().split("/");
		if (parts.length > 0) {
			final String fileName = parts[parts.length - 1];
			if (fileName.endsWith("_public.vm")) {
				return fileName.substring(0, fileName.length() - "_public.vm".length());
			}
		}
		throw new IllegalArgumentException("Invalid file URL: " + publicFileUrl);
	}

	/**
	 * Moves the public file before the private one, so if the private move fails the public file
	 * is already at its target.
	 */
	private static void moveFiles(final URL publicFileUrl, final URL privateFileUrl, final Path targetPublicFilePath,
			final Path targetPrivateFilePath) throws IOException {
		try {
			final Path tempPublicFilePath = Paths.get(publicFileUrl.toURI());
			final Path tempPrivateFilePath = Paths.get(privateFileUrl.toURI());
			Files.move(tempPublicFilePath, targetPublicFilePath, StandardCopyOption.REPLACE_EXISTING);
			Files.move(tempPrivateFilePath, targetPrivateFilePath, StandardCopyOption.REPLACE_EXISTING);
		}
		catch (URISyntaxException e) {
			LOG.error("Error getting agreement template file paths", e);
			// Wrapping in IOException lets createAgreementTemplate log and rethrow it together
			// with its other I/O failures.
			throw new IOException(e);
		}
	}

	/**
	 * Overwrites the file as UTF-8 and calls storeAgreementTemplates only after the flush, so the
	 * buffered text has been handed to the file first.
	 */
	private void saveContentToFile(final Path filePath, final String content, final String username) throws IOException {
		try (Writer writer = Files.newBufferedWriter(filePath, StandardCharsets.UTF_8)) {
			writer.write(content);
			writer.flush();
			configResourceService.storeAgreementTemplates(username);
		}
		catch (IOException e) {
			LOG.error("Error saving agreement template file: " + filePath.toAbsolutePath(), e);
			throw e;
		}
	}
}
