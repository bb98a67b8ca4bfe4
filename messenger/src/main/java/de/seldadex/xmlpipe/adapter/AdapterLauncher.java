/*
 * Starts and stops the messenger's adapters. startAdapters brings up the ping thread and the test
 * and null adapters first. It then loads pluggable adapters from jar files in the configured
 * adapters folder, and after that the embedded adapters listed in a bundled properties file. Each
 * adapter that loads and initialises is added to the API v1 list, the API v2 list or both.
 * stopAdapters later stops everything in the same order, empties both lists and clears the started
 * flag, so the two calls must alternate.
 */
package de.seldadex.xmlpipe.adapter;

import de.callalor.xp.adapter.api.IInternalAdapter2;
import de.seldadex.xmlpipe.adapter.hotfolder.HotFolderAdapter;
import de.seldadex.xmlpipe.adapter.nulladapter.NullAdapter;
import de.seldadex.xmlpipe.adapter.pingall.PingAllThread;
import de.seldadex.xmlpipe.adapter.test.TestAdapter;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

public class AdapterLauncher {
    private static final Logger LOG = LogManager.getLogger("Messenger.AdapterLauncher");

    /**
     * Classpath resource listing embedded adapters as numbered pairs of adapter.N (main class) and
     * config.N (config resource), located through IOUtil.getResourceURL.
     */
    private static final String PROPERTIES_FILE = "embedded-adapters.properties";
    private static final String KEY_ADAPTER_PREFIX = "adapter.";
    private static final String KEY_CONFIG_PREFIX = "config.";
    /**
     * Manifest attribute holding the config file extension; for a jar named foo.jar with value xml
     * the config looked up is plugableAdapterConfigs/foo.xml.
     */
    private static final String MANIFEST_ATTRIBUTE_CONFIG_FILEEXTENSION = "Adapter-Config-File-Extension";

    /**
     * Both adapter lists are locked on themselves because pluggable adapters are added from a
     * separate launch thread, not the thread calling startAdapters.
     */
    private final List<IInternalAdapter> _internalAdapters;
    private final List<IInternalAdapter2> _internalAdapters2;
    private final PingAllThread _pingAllThread;
    private final TestAdapter _testAdapter;
    private final NullAdapter _nullAdapter;
    private final IServerConfigBean serverConfig;
    /**
     * Read and written only inside the synchronized startAdapters and stopAdapters.
     */
    private boolean _adaptersStarted;
    private final ApplicationContext _parentApplicationContext;

    public AdapterLauncher(final PingAllThread pingAllThread,final TestAdapter testAdapter, final NullAdapter nullAdapter, final IServerConfigBean serverConfig, final ApplicationContext parentApplicationContext) {
        _internalAdapters = new ArrayList<IInternalAdapter>();
        _internalAdapters2 = new ArrayList<IInternalAdapter2>();
        _pingAllThread = pingAllThread;
        _testAdapter = testAdapter;
        _nullAdapter = nullAdapter;
        this.serverConfig = serverConfig;
        _parentApplicationContext = parentApplicationContext;
    }

    /**
     * Loads embedded adapters in key order until the first missing adapter.N; with keys adapter.1,
     * adapter.2 and adapter.4 only the first two are loaded.
     */
    private void startEmbeddedAdapters() {
        LOG.info("Starting embedded adapters.");
        String adapterClassName;
        String configResource;

        Properties properties = new Properties();
        try {
            // Any IOException while locating or reading the properties ends the method before any
            // embedded adapter is loaded.
            final URL propertiesFileUrl = IOUtil.getResourceURL(PROPERTIES_FILE, LogFactory.getLog(LOG.getName()));
            InputStream inputStream = null;
            try {
                inputStream = propertiesFileUrl.openStream();
                properties.load(inputStream);
            } finally {
                // Runs even if openStream or load throws; inputStream is still null when
                // openStream itself failed.
                IOUtil.closeStreamQuietly(inputStream);
            }
        } catch (IOException e) {
            LOG.error("Could not read configuration file for embedded adapters.", e);
            return;
        }
        int index = 0;

        // Pre-increment makes the first keys looked up adapter.1 and config.1; the config key
        // reuses the same index without incrementing.
        adapterClassName = properties.getProperty(KEY_ADAPTER_PREFIX + (++index));
        configResource = properties.getProperty(KEY_CONFIG_PREFIX + index);
        while (adapterClassName != null) {
            LOG.info("Found embedded adapter with main class '{}' and config resource '{}'.", adapterClassName, configResource);
            try {
                URL configUrl = null;
                // When config.N is absent or equals hotfolder.xml, no lookup is made and init
                // receives a null URL.
                if ((configResource != null) && !configResource.equals("hotfolder.xml")) {
                    configUrl = IOUtil.getResourceURL(configResource, LogFactory.getLog(LOG.getName()));
                }
                loadEmbeddedAdapter(adapterClassName, configUrl);
            } catch (IOException e) {
                // A failed config lookup skips only this adapter; the loop still moves on to the
                // next index.
                LOG.error("The given config resource '{}' does not exit.", configResource);
            }
            adapterClassName = properties.getProperty(KEY_ADAPTER_PREFIX + (++index));
            configResource = properties.getProperty(KEY_CONFIG_PREFIX + index);
        }
    }

    private void startPluggableAdapters() {
        LOG.info("Starting pluggable adapters.");
        // The loader that loaded IInternalAdapter becomes the parent of each pluggable adapter's
        // own class loader.
        ClassLoader parentClassLoader = IInternalAdapter.class.getClassLoader();
        File adaptersFolder = serverConfig.getAdaptersFolder();

        if (adaptersFolder.exists()) {
            // The suffix check is case-insensitive, so FOO.JAR matches; listFiles returns null
            // when the folder cannot be listed.
            File[] adapterJars = adaptersFolder.listFiles(pathname -> pathname.getName().toLowerCase().endsWith(".jar"));
            if (adapterJars == null) {
                LOG.debug("no adapters found in adapter folder '{}'.", adaptersFolder.getAbsolutePath());
                return;
            }
            for (File adapterJar : adapterJars) {
                LOG.info("Found pluggable adapter jar: {}", adapterJar);
                JarFile jarFile = null;
                try {
                    jarFile = new JarFile(adapterJar);
                    Manifest manifest = jarFile.getManifest();
                    if (manifest != null) {
                        Attributes attributes = manifest.getMainAttributes();
                        String adapterMainClassName = attributes.getValue(Attributes.Name.MAIN_CLASS);
                        if (adapterMainClassName != null) {
                            // Slashes in the Main-Class value are turned into dots so the name can
                            // be passed to loadClass.
                            adapterMainClassName = adapterMainClassName.replace('/', '.');
                            String configFileExtension = attributes.getValue(MANIFEST_ATTRIBUTE_CONFIG_FILEEXTENSION);
                            if (configFileExtension == null) {
                                // Caught by the catch below, logged as a manifest failure, and the
                                // loop goes on to the next jar.
                                throw new IllegalArgumentException("No configuration file extension set in the jar: " + adapterJar);
                            }
                            String configResource = IOUtil.getFileNameWithoutExtension(adapterJar.getName()) + "." + configFileExtension;

                            URL configUrl;
                            try {
                                configUrl = IOUtil.getResourceURL("plugableAdapterConfigs/" + configResource, LogFactory.getLog(LOG.getName()));
                            } catch (IOException ioe) {
                                LOG.error("Could not start a pluggable adapter from {}: {}", adapterJar, ioe.getMessage());
                                // if there is no config file, don't load the adapter
                                continue;
                            }
                            // Class loading is given the jar's URL rather than this JarFile, so
                            // the finally block can close the JarFile once the manifest has been
                            // read.
                            loadPluggableAdapter(parentClassLoader, adapterMainClassName, configUrl, adapterJar.toURI().toURL());
                        } else {
                            LOG.error("No main class found in the jar '{}'.", adapterJar);
                        }
                    }
                } catch (Exception e) {
                    LOG.error("Could not read manifest of the file '{}'.", adapterJar, e);
                } finally {
                    // jarFile is still null if the JarFile constructor threw.
                    IOUtil.closeZipFileQuietly(jarFile);
                }
            }
        } else {
            LOG.warn("The folder '{}' does not exist.", adaptersFolder.getAbsolutePath());
        }
    }

    /**
     * Instantiates and initialises one pluggable adapter on a separate daemon thread and waits a
     * bounded time for it, so a hanging init cannot block startup indefinitely.
     */
    private void loadPluggableAdapter(final ClassLoader parentClassLoader, final String className, final URL configUrl, final URL adapterJar) {
        // The daemon flag keeps this thread from holding the JVM open if an adapter's init never
        // returns.
        Thread start = Thread.ofPlatform().name("launch-adapter").daemon(true).start(() -> {
            try {
                // Build an independent class loader for the adapter jar

                ClassLoader classLoaderForAdapter = buildClassLoader(adapterJar, parentClassLoader);
                // Code inside the adapter that uses the context class loader then sees the config
                // folders and the adapter jar.
                Thread.currentThread().setContextClassLoader(classLoaderForAdapter);
                Class<?> clazz = classLoaderForAdapter.loadClass(className);
                Object instance = clazz.getDeclaredConstructor().newInstance();
                // The v1 and v2 checks are independent, so an instance implementing both
                // interfaces gets both init calls and ends up in both lists.
                if (instance instanceof IInternalAdapter api1Adapter) {
                    LOG.debug("Starting API v1 adapter: {}", className);
                    api1Adapter.init(configUrl);
                    synchronized (_internalAdapters) {
                        _internalAdapters.add(api1Adapter);
                    }
                    LOG.info("Started adapter(API1): {}", className);
                }
                if (instance instanceof IInternalAdapter2 api2Adapter) {
                    LOG.debug("Starting API v2 adapter: {}", className);
                    // API v2 adapters also receive the server's adapter interface port.
                    api2Adapter.init(configUrl, serverConfig.getAdapterInterfacePort());
                    synchronized (_internalAdapters2) {
                        _internalAdapters2.add(api2Adapter);
                    }
                    LOG.info("Started adapter(API2): {}", className);
                }
            } catch (Exception e) {
                // Avoid breaking startup due to a bad adapter
                LOG.error("could not start adapter: {}", className, e);
            }
        });
        try {
            // Waits at most 30 seconds; after a timeout startup continues while the thread keeps
            // running and may still add the adapter to a list later.
            start.join(Duration.ofSeconds(30));
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared, so the caller can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Embedded adapters load on the caller's thread through this class's own loader; a class that
     * is not an IInternalAdapter fails the cast and, like any other Throwable, is only logged.
     */
    private void loadEmbeddedAdapter(final String className, final URL configUrl) {
        try {
            LOG.info("Starting embedded adapter: {}", className);

            Class<?> clazz = getClass().getClassLoader().loadClass(className);
            IInternalAdapter internalAdapter = (IInternalAdapter) clazz.getDeclaredConstructor().newInstance();

            // HotFolderAdapter receives the parent Spring context before init is called.
            if (internalAdapter instanceof HotFolderAdapter) {
                ((HotFolderAdapter) internalAdapter).setParentApplicationContext(_parentApplicationContext);
            }
            internalAdapter.init(configUrl);
            synchronized (_internalAdapters) {
                _internalAdapters.add(internalAdapter);
            }
            LOG.info("Started embedded adapter: {}", className);
        } catch (Throwable e) {
            // Avoid breaking startup due to a bad adapter
            LOG.error("could not start adapter: {}", className, e);
        }
    }

    /**
     * The class path is searched in this order: the config folder, its plugableAdapterConfigs
     * subfolder, then the adapter jar.
     */
    private ClassLoader buildClassLoader(final URL adapterJar, final ClassLoader parentClassLoader) throws MalformedURLException {
        return new AdapterURLClassLoader(
                new URL[]{
                        serverConfig.getConfigFolder().toURI().toURL(),
                        new File(serverConfig.getConfigFolder(), "plugableAdapterConfigs").toURI().toURL(),
                        adapterJar},
                parentClassLoader);
    }

    /**
     * Does not check the started flag, so it can also run when nothing was started.
     */
    public synchronized void stopAdapters() {
        LOG.info("Stopping PingAllThread.");
        String result = _pingAllThread.shutdown();
        LOG.info("Stopped PingAllThread: {}" ,result);
        // Each stop has its own try block so that one failing adapter does not prevent the others
        // from stopping.
        try {
            LOG.info("Stopping TestAdapter.");
            _testAdapter.stop();
            LOG.info("Stopped TestAdapter.");
        } catch (Exception e) {
            LOG.error("could not stop TestAdapter.", e);
        }
        try {
            LOG.info("Stopping NullAdapter.");
            _nullAdapter.stop();
            LOG.info("Stopped NullAdapter.");
        } catch (Exception e) {
            LOG.error("could not stop NullAdapter.", e);
        }

        // The lock is held for the whole loop so that a launch thread cannot add to the list while
        // it is being iterated.
        synchronized (_internalAdapters) {
            for (IInternalAdapter internalAdapter : _internalAdapters) {
                try {
                    LOG.info("Stopping adapter: {}", internalAdapter.getClass().getName());
                    internalAdapter.stop();
                    LOG.info("Stopped adapter: {}", internalAdapter.getClass().getName());
                } catch (Exception e) {
                    LOG.error("could not stop adapter: {}", internalAdapter.getClass().getName(), e);
                }
            }

            _internalAdapters.clear();
        }

        synchronized (_internalAdapters2) {
            for (IInternalAdapter2 internalAdapter : _internalAdapters2) {
                try {
                    LOG.info("Stopping adapter: {}", internalAdapter.getClass().getName());
                    internalAdapter.stop();
                    LOG.info("Stopped adapter: {}", internalAdapter.getClass().getName());
                } catch (Exception e) {
                    LOG.error("could not stop adapter: {}", internalAdapter.getClass().getName(), e);
                }
            }

            _internalAdapters2.clear();
        }

        // Cleared so that startAdapters can run again after a stop.
        _adaptersStarted = false;
    }

    /**
     * Calling this a second time without stopAdapters in between throws IllegalStateException. A
     * failure in an individual adapter is only logged and does not fail the call.
     */
    public synchronized void startAdapters() {
        if (!_adaptersStarted) {
            _adaptersStarted = true;
            LOG.info("Starting PingAllThread.");
            _pingAllThread.startAdapter();
            LOG.info("Started PingAllThread.");
            try {
                LOG.info("Starting TestAdapter.");
                _testAdapter.start();
                LOG.info("Started TestAdapter.");
            } catch (Exception e) {
                LOG.error("could not start TestAdapter.", e);
            }
            try {
                LOG.info("Starting NullAdapter.");
                _nullAdapter.start();
                LOG.info("Started NullAdapter.");
            } catch (Exception e) {
                LOG.error("could not start NullAdapter.", e);
            }
            // Pluggable adapters are started before embedded ones. Each pluggable jar can add up
            // to 30 seconds to this call.
            startPluggableAdapters();
            startEmbeddedAdapters();
        } else {
            throw new IllegalStateException("Internal adapters were already started.");
        }
    }
}
