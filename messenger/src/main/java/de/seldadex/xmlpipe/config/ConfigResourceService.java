/*
 * Keeps the envelope, schema, agreement-template and add-on files in sync between local folders
 * and the database, and serves classpath resources from the config folder and add-on entries,
 * falling back to the application's own classpath. The constructor first seeds the database from
 * disk where entries are missing, then writes the database state back to disk, registers watcher
 * callbacks that re-extract folders, and finally builds the class loaders through init. Whole
 * folders are stored as zip byte arrays made by compressFolderToByteStream and unpacked by
 * decompressFolder. One fair lock serialises folder rewrites, class-loader swaps and resource
 * reads, so lookups never see a half-rebuilt folder or a closed loader.
 */
package de.seldadex.xmlpipe.config;

import de.seldadex.common.file.DBConfigChangeWatcher;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerAddOnAdapter;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerAddOnConfig;
import de.seldadex.xmlpipe.messenger.database.hibernate.PlugableAdapterConfig;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerAddOnDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.AntPathMatcher;

public class ConfigResourceService {

    private static final Logger LOG = LogManager.getLogger("Messenger.ConfigResourceService");
    private IServerConfigBean config;
    /**
     * Parentless loader over the config folder plus every entry of the add-on configs folder;
     * replaced by initResourceResolvers, closed before each replacement, and null after clearCache
     * until init runs again.
     */
    private URLClassLoader configClassLoader;
    private PathMatchingResourcePatternResolver configResolver;
    /**
     * The loader that loaded this class; it backs the fallback resolver used when the config
     * loader cannot resolve a name.
     */
    private ClassLoader applicationClassLoader;
    private PathMatchingResourcePatternResolver applicationResolver;
    private final MessengerConfigDAO messengerConfigDAO;
    private final MessengerAddOnDAO messengerAddOnDAO;

    /**
     * Fair lock (created with true below), so waiting threads get it roughly in arrival order;
     * every method that rewrites folders, swaps resolvers or reads resources holds it.
     */
    private final Lock configChangeLock;

    /**
     * Order matters: disk is pushed to the database first, the database is then written back to
     * disk, and init runs last so the class loader sees the add-on files just written.
     */
    public ConfigResourceService(IServerConfigBean config, MessengerConfigDAO messengerConfigDAO, MessengerAddOnDAO messengerAddOnDAO
            , DBConfigChangeWatcher schemataChangeWatcher,
                                 DBConfigChangeWatcher envelopesChangeWatcher, DBConfigChangeWatcher agreementTemplateConfigWatcher) throws IOException {
        this.config = config;
        this.messengerConfigDAO = messengerConfigDAO;
        this.messengerAddOnDAO = messengerAddOnDAO;
        configChangeLock = new ReentrantLock(true);
        File schemataFolder = config.getSchemaSetFolder();
        File envelopeFolder = config.getEnvelopesFolder();
        File addOnsConfigFolder = config.getAddonsConfigsFolder();
        File addOnsAdaptersFolder = config.getAdaptersFolder();
        File agreementTemplateFolder = config.getAgreementTemplateFolder();
        File plugableAdapterConfigFolder = new File(config.getConfigFolder(), "plugableAdapterConfigs");
        // createDirectory makes only this one level, so it throws if the config folder itself does
        // not exist.
        if (Files.notExists(plugableAdapterConfigFolder.toPath())) {
            Files.createDirectory(plugableAdapterConfigFolder.toPath());
        }

        // Every non-directory .jar in the adapters folder is stored with its file modification
        // time as a UTC timestamp; listFiles returns null when the folder is missing or
        // unreadable, hence the null check.
        File[] adapters = addOnsAdaptersFolder.listFiles(e -> e.getName().endsWith(".jar"));
        if (adapters != null) {
            for (File addOnAdapter : adapters) {
                if (!addOnAdapter.isDirectory()) {
                    messengerAddOnDAO.storeMessengerAddOnAdapter(
                            new MessengerAddOnAdapter()
                                    .setFilename(addOnAdapter.getName())
                                    .setData(Files.readAllBytes(addOnAdapter.toPath()))
                                    .setTimestamp(OffsetDateTime.ofInstant(Instant.ofEpochMilli(addOnAdapter.lastModified()), ZoneOffset.UTC)));

                }
            }
        }
        File[] configs = addOnsConfigFolder.listFiles(e -> e.getName().endsWith(".jar"));
        if (configs != null) {
            for (File addOnConfig : configs) {
                if (!addOnConfig.isDirectory()) {
                    messengerAddOnDAO.storeMessengerAddOnConfig(new MessengerAddOnConfig()
                            .setFilename(addOnConfig.getName())
                            .setData(Files.readAllBytes(addOnConfig.toPath()))
                            .setTimestamp(OffsetDateTime.ofInstant(Instant.ofEpochMilli(addOnConfig.lastModified()), ZoneOffset.UTC)));

                }
            }
        }

        // Envelopes and schemata are seeded only when the database has no entry yet, so an
        // existing database copy wins over disk at startup; the author is recorded as SYSTEM.
        if (!messengerConfigDAO.doesMessengerConfigExist("envelopes") && envelopeFolder.exists()) {
            messengerConfigDAO.storeMessengerConfig(compressFolderToByteStream(envelopeFolder), "envelopes", "SYSTEM");
        }

        if (!messengerConfigDAO.doesMessengerConfigExist("schemata") && schemataFolder.exists()) {
            messengerConfigDAO.storeMessengerConfig(compressFolderToByteStream(schemataFolder), "schemata", "SYSTEM");
        }
        if (agreementTemplateFolder.exists()) {
            try (Stream<Path> stream = Files.list(agreementTemplateFolder.toPath())) {
                // Files.list sees only the top level, so templates are seeded only if a direct
                // child ends with public.vm or private.vm; because of the short-circuit, the
                // stream is scanned only when no database entry exists.
                if (!messengerConfigDAO.doesMessengerConfigExist("agreement_templates") && stream.anyMatch(path -> path.toString().endsWith("public.vm") || path.toString().endsWith("private.vm"))) {
                    messengerConfigDAO
                            .storeMessengerConfig(compressFolderToByteStream(agreementTemplateFolder)
                                    , "agreement_templates"
                                    , "SYSTEM");
                }
            }
        }
        // Local pluggable adapter config files with no database record are deleted; requireNonNull
        // throws if the listing fails, which the directory creation above normally prevents.
        for (File file : Objects.requireNonNull(plugableAdapterConfigFolder.listFiles(e -> !e.isDirectory()))) {
            if (messengerAddOnDAO.loadPlugableAdapterConfig(file.getName()).isEmpty()) {
                Files.deleteIfExists(file.toPath());
            }
        }

        // Each call replaces the folder with the database zip, so a folder seeded just above is
        // deleted and re-extracted from its own copy.
        loadConfig("envelopes", envelopeFolder);
        loadConfig("schemata", schemataFolder);
        loadConfig("agreement_templates", agreementTemplateFolder);


        List<MessengerAddOnConfig> messengerAddOnConfigs = messengerAddOnDAO.loadAllConfigs();
        for (MessengerAddOnConfig messengerAddOnConfig : messengerAddOnConfigs) {
            File file = new File(addOnsConfigFolder, messengerAddOnConfig.getFilename());
            // Null data marks a removed add-on, whose file is deleted. Otherwise the file is
            // rewritten only when older than the database timestamp; lastModified gives 0 for a
            // missing file, so a missing file is written whenever the timestamp is after the
            // epoch.
            if (messengerAddOnConfig.getData() == null) {
                Files.deleteIfExists(file.toPath());
            } else if (file.lastModified() < messengerAddOnConfig.getTimestamp().toInstant().toEpochMilli()) {
                Files.write(file.toPath(), messengerAddOnConfig.getData(), StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
                // Setting the file time to the database timestamp makes both equal, so the next
                // start does not rewrite the file.
                Files.setLastModifiedTime(file.toPath(), FileTime.from(messengerAddOnConfig.getTimestamp().toInstant()));
            }
        }

        List<MessengerAddOnAdapter> messengerAddOnAdapters = messengerAddOnDAO.loadAllAdapters();
        for (MessengerAddOnAdapter messengerAddOnAdapter : messengerAddOnAdapters) {
            File file = new File(addOnsAdaptersFolder, messengerAddOnAdapter.getFilename());
            if (messengerAddOnAdapter.getData() == null) {
                Files.deleteIfExists(file.toPath());
            } else if (file.lastModified() < messengerAddOnAdapter.getTimestamp().toInstant().toEpochMilli()) {
                // Unlike add-on configs, the file time is not reset here, so a written adapter
                // keeps the current time, which is normally later than its database timestamp.
                Files.write(file.toPath(), messengerAddOnAdapter.getData(), StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            }
        }

        List<PlugableAdapterConfig> pluggableAdapterConfigs = messengerAddOnDAO.loadAllPlugableAdapterConfigs();
        for (PlugableAdapterConfig plugableAdapterConfig : pluggableAdapterConfigs) {
            File file = new File(plugableAdapterConfigFolder, plugableAdapterConfig.getFilename());
            // Same newer-than-disk rule, but with no null-data branch, so every record is expected
            // to carry data.
            if (file.lastModified() < plugableAdapterConfig.getTimestamp().toInstant().toEpochMilli()) {
                Files.write(file.toPath(), plugableAdapterConfig.getData(), StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            }
        }

        // Each watcher callback re-extracts its folder from the database; an IOException is only
        // logged, leaving the folder in whatever state the failed extraction reached.
        schemataChangeWatcher.addFileChangeListener(() -> {
            try {
                loadConfig("schemata", schemataFolder);
            } catch (IOException e) {
                LOG.error("Error while loading schemata", e);
            }
        });

        envelopesChangeWatcher.addFileChangeListener(() -> {
            try {
                loadConfig("envelopes", envelopeFolder);
            } catch (IOException e) {
                LOG.error("Error while loading envelopes", e);
            }
        });
        agreementTemplateConfigWatcher.addFileChangeListener(() -> {
            try {
                loadConfig("agreement_templates", agreementTemplateFolder);
            } catch (IOException e) {
                LOG.error("Error while loading agreementTemplates", e);
            }
        });

        // Built last so the class loader includes the add-on config files written above.
        init();
    }

    /**
     * Does nothing when the database has no entry for type. Otherwise it deletes the whole folder
     * and unpacks the stored zip into it, holding the lock so resource lookups wait until
     * extraction ends. The parameter serves every folder type despite its name.
     */
    private void loadConfig(String type, File envelopeFolder) throws IOException {
        if (messengerConfigDAO.doesMessengerConfigExist(type)) {
            configChangeLock.lock();
            try {
                LOG.debug("Loading config {} from database.", type);
                deleteFolder(envelopeFolder);
                decompressFolder(messengerConfigDAO.loadMessengerConfig(type).getData(), envelopeFolder);
            } finally {
                configChangeLock.unlock();
            }
        }
    }


    /**
     * The two stores are separate calls, so if the schemata store fails the envelopes are already
     * saved under username.
     */
    public void storeSchemataAndEnvelopes(String username) throws IOException {
        File schemataFolder = config.getSchemaSetFolder();
        File envelopeFolder = config.getEnvelopesFolder();
        messengerConfigDAO.storeMessengerConfig(compressFolderToByteStream(envelopeFolder), "envelopes", username);
        messengerConfigDAO.storeMessengerConfig(compressFolderToByteStream(schemataFolder), "schemata", username);
    }

    /**
     * Zips the whole agreement template folder; the public.vm/private.vm check used at startup is
     * not applied here.
     */
    public void storeAgreementTemplates(String username) throws IOException {
        File agreementTemplateFolder = config.getAgreementTemplateFolder();
        messengerConfigDAO.storeMessengerConfig(compressFolderToByteStream(agreementTemplateFolder), "agreement_templates", username);
    }


    /**
     * Creates the folder on demand; if creation fails the error is logged and the path is still
     * returned.
     */
    public Path getAgreementTemplateFolder() {
        Path folderPath = config.getAgreementTemplateFolder().toPath();
        if (Files.notExists(folderPath)) {
            try {
                Files.createDirectories(folderPath);
            } catch (IOException e) {
                LOG.error("Error creating agreement template folder: {}", folderPath.toAbsolutePath(), e);
            }
        }
        return folderPath;
    }

    /**
     * Closes any previous config loader before building new resolvers, so the old loader's open
     * jar files are released.
     */
    public void init() {
        configChangeLock.lock();
        try {
            closeConfigClassLoader();
            initResourceResolvers();
        } finally {
            configChangeLock.unlock();
        }
    }


    /**
     * The database is read before taking the lock, keeping the lock hold short. Files are written
     * only when missing or different in content, yet the file time is reset for every add-on with
     * data; the finally block rebuilds the resolvers even on an IOException, so lookups never use
     * the closed loader.
     */
    public void refreshAddOnConfigs() throws IOException {
        List<MessengerAddOnConfig> configs = messengerAddOnDAO.loadAllConfigs();
        configChangeLock.lock();
        try {
            closeConfigClassLoader();
            try {
                Files.createDirectories(config.getAddonsConfigsFolder().toPath());
                for (MessengerAddOnConfig addOn : configs) {
                    Path file = config.getAddonsConfigsFolder().toPath().resolve(addOn.getFilename());
                    if (addOn.getData() == null) {
                        Files.deleteIfExists(file);
                    } else {
                        if (Files.notExists(file) || !Arrays.equals(Files.readAllBytes(file), addOn.getData())) {
                            Files.write(file, addOn.getData());
                        }
                        Files.setLastModifiedTime(file, FileTime.from(addOn.getTimestamp().toInstant()));
                    }
                }
            } finally {
                initResourceResolvers();
            }
        } finally {
            configChangeLock.unlock();
        }
    }

    /**
     * Only closes; the field keeps the closed loader until a caller assigns a new one or nulls it.
     */
    private void closeConfigClassLoader() {
        if (configClassLoader != null) {
            try {
                configClassLoader.close();
            } catch (IOException e) {
                throw new UncheckedIOException("Could not close config resource loader", e);
            }
        }
    }

    /**
     * URLClassLoader searches URLs in order, so the config folder comes before any add-on, and
     * add-ons are sorted by absolute path ignoring case, giving a stable precedence, e.g.
     * Alpha.jar before beta.jar.
     */
    private void initResourceResolvers() {
        ArrayList<URL> urls = new ArrayList<>();
        // add config folder to classpath
        addFileToList(urls, config.getConfigFolder());
        // add add-on folder to classpath
        File addonFolder = config.getAddonsConfigsFolder();
        File[] addons = addonFolder.listFiles();
        if (addons != null) {
            Arrays.sort(addons, (a, b) -> a.getAbsolutePath().compareToIgnoreCase(b.getAbsolutePath()));
            for (File file : addons) {
                addFileToList(urls, file);
            }
        }
        // With a null parent only bootstrap classes are visible, so application resources reach
        // callers only through applicationResolver.
        configClassLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]),
                // no parent class loader
                null);
        configResolver = new PathMatchingResourcePatternResolver(configClassLoader);
        // don't use jar caching
        configResolver.setUseCaches(false);
        AntPathMatcher matcher = new AntPathMatcher();
        // Case-insensitive matching lets a pattern such as *.XSD match schema.xsd.
        matcher.setCaseSensitive(false);
        configResolver.setPathMatcher(matcher);
        applicationClassLoader = getClass().getClassLoader();
        applicationResolver = new PathMatchingResourcePatternResolver(applicationClassLoader);
    }

    /**
     * A file whose URL cannot be built is logged and left out, so the loader is still built from
     * the remaining entries.
     */
    private void addFileToList(ArrayList<URL> urls, File file) {
        try {
            urls.add(file.toURI().toURL());
        } catch (MalformedURLException e) {
            LOG.warn("could not add File to ResourceLoader " + file + e.toString());
        }
    }

    /**
     * Tries the config resolver first; if getting the URI throws an IOException the name was not
     * resolvable there and the application resolver is tried, and a failure there propagates to
     * the caller. The content is read fully into memory under the lock, so the returned stream
     * stays readable after the loader is closed or replaced.
     */
    public Map.Entry<URI, InputStream> getResource(String name) throws IOException {
        configChangeLock.lock();
        try {
            Resource resource;
            URI result;
            try {
                resource = configResolver.getResource(name);
                result = resource.getURI();
            } catch (IOException e) {
                resource = applicationResolver.getResource(name);
                result = resource.getURI();
            }
            LOG.debug("resolved {} to {}", name, result);
            // Disables URL connection caching before the read, so a rewritten jar is read fresh.
            if (resource instanceof UrlResource urlResource) {
                urlResource.setUseCaches(false);
            }
            return new AbstractMap.SimpleEntry<>(result, new ByteArrayInputStream(resource.getContentAsByteArray()));
        } finally {
            configChangeLock.unlock();
        }
    }

    /**
     * The classpath*: prefix collects every match rather than the first. The LinkedHashMap keeps
     * config resources ahead of application ones, and an application resource is skipped only when
     * its URI equals one already collected. Read failures become UncheckedIOException.
     */
    public Map<URI, InputStream> getResources(String pattern) {
        configChangeLock.lock();
        Map<URI, InputStream> map = new LinkedHashMap<>();
        try {
            LOG.trace("looking for resources: " + pattern);
            try {
                Resource[] resources = configResolver.getResources("classpath*:" + pattern);
                for (Resource resource : resources) {
                    // don't use jar file caches
                    if (resource instanceof UrlResource) {
                        ((UrlResource) resource).setUseCaches(false);
                    }
                    LOG.trace("found config resource:" + resource.getURL());
                    map.put(resource.getURI(), new ByteArrayInputStream(resource.getContentAsByteArray()));
                }
            } catch (IOException ioe) {
                throw new UncheckedIOException("Could not read config resources for " + pattern, ioe);
            }

            // read application resources, but only if that file hasn't been overwritten.
            try {
                Resource[] resources = applicationResolver.getResources("classpath*:" + pattern);
                for (Resource resource : resources) {
                    LOG.trace("found app resource:" + resource.getURI());
                    if (!map.containsKey(resource.getURI())) {
                        map.put(resource.getURI(), new ByteArrayInputStream(resource.getContentAsByteArray()));
                    }
                }
            } catch (IOException ioe) {
                throw new UncheckedIOException("Could not read application resources for " + pattern, ioe);
            }
        } finally {
            configChangeLock.unlock();
        }
        return map;
    }


    // Helper method to delete a folder and its contents
    private void deleteFolder(File folder) {
        // Depth-first: children are deleted before their folder. Delete results are ignored, and
        // for a missing folder listFiles returns null and nothing happens.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteFolder(file);
                } else {
                    file.delete();
                }
            }
        }
        folder.delete();
    }

    // Helper method to compress the contents of a folder to a byte stream
    private byte[] compressFolderToByteStream(File folder) throws IOException {
        // Closing the zip stream in the try block writes the central directory, which must happen
        // before toByteArray, or the bytes would not form a complete archive.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream)) {
            compressFolder(folder, ".", zipOutputStream);
        }
        return byteArrayOutputStream.toByteArray();
    }

    // Helper method to compress folder contents into a zip output stream
    private void compressFolder(File folder, String parentFolder, ZipOutputStream zipOutputStream) throws IOException {
        // Entry names carry the path from the root, e.g. a file b.xsd in subfolder a becomes
        // ./a/b.xsd; empty folders produce no entries and are not restored.
        File[] files = folder.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Recursively compress nested folders
                    compressFolder(file, parentFolder + "/" + file.getName(), zipOutputStream);
                } else {
                    // Add file to the zip output stream
                    try (InputStream fileInputStream = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
                        ZipEntry zipEntry = new ZipEntry(parentFolder + "/" + file.getName());
                        zipOutputStream.putNextEntry(zipEntry);

                        // read returns -1 at end of file, which ends the loop; each chunk of up to
                        // 1024 bytes goes into the current entry.
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = fileInputStream.read(buffer)) > 0) {
                            zipOutputStream.write(buffer, 0, length);
                        }
                        zipOutputStream.closeEntry();

                    }
                }
            }
        }
    }

    // Decompress the folder contents from a byte array
    public void decompressFolder(byte[] compressedData, File outputDir) throws IOException {

        // Entries are resolved against outputDir, so ./a/b.xsd normalises to outputDir/a/b.xsd and
        // passes the containment check, while ../x normalises outside it and is skipped with a
        // warning.
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        Path outputPath = outputDir.toPath().toAbsolutePath().normalize();

        try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(compressedData))) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File file = new File(outputDir, entry.getName());
                // skip entries that would be written outside of the output folder
                if (!file.toPath().toAbsolutePath().normalize().startsWith(outputPath)) {
                    LOG.warn("Skipping zip entry outside of {}: {}", outputDir, entry.getName());
                } else if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are created per file because compressFolder writes no
                    // directory entries; newOutputStream truncates any existing file.
                    file.getParentFile().mkdirs();
                    try (OutputStream fileOutputStream = new BufferedOutputStream(Files.newOutputStream(file.toPath()))) {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = zipInputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, length);
                        }
                    }
                }

                // Closing each entry moves the stream to the next one whether the entry was
                // written or skipped.
                zipInputStream.closeEntry();
            }

        }
    }

    /**
     * Leaves all resolvers null, so getResource and getResources cannot be used again until init
     * rebuilds them.
     */
    public void clearCache() {
        configChangeLock.lock();
        try {
            closeConfigClassLoader();
            configClassLoader = null;
            configResolver = null;
            applicationClassLoader = null;
            applicationResolver = null;
        } finally {
            configChangeLock.unlock();
        }
    }
}
